/*
 * Starts an endless shaking animation on an image view.
 */
package com.jalralin.collagemaker.advertisement;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public final class AdViewHelper {
    private AdViewHelper() {
    }

    /**
     * Starts the gift's shake, which runs until the view's animation is cleared.
     */
    public static void bindAd(ImageView view) {
        // Swings between -12 and 12 degrees around the view's centre.
        Animation shake = new RotateAnimation(-12, 12, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(250);
        // Reverse mode swings back on each repeat, so one full back-and-forth takes 500 ms.
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(Animation.INFINITE);
        view.startAnimation(shake);
    }
}
