/*
 * Resizes the view to the ad width whenever its laid-out width differs, keeping its height in
 * proportion.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.view.View;
import android.view.ViewGroup;

/**
 * Scales the banner's cover, once laid out, to the ad width CardAdManager computed, keeping its
 * aspect.
 */
final class CoverSizeListener implements View.OnLayoutChangeListener {
    private final CardAdManager manager;
    private final int adWidth;

    CoverSizeListener(CardAdManager manager, int adWidth) {
        this.manager = manager;
        this.adWidth = adWidth;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        // Skips a zero width, which would divide by zero, and a width that already matches, so
        // setting the params does not loop. Also skips while the manager's container is null.
        if (width > 0 && width != adWidth && manager.container != null) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Example: a view laid out at 300x150 with adWidth 600 gets height 150*600/300 = 300.
            params.height = (bottom - top) * adWidth / width;
            params.width = adWidth;
            v.setLayoutParams(params);
        }
    }
}
