/*
 * Logs a "Shown" event, labelled with its layout name, when the banner animation ends.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.utils.EventTracker;

/**
 * Records that CardAdManager's banner finished sliding into ad_layout_with_padding.
 */
class PaddedFadeInListener extends AnimatorListenerAdapter {
    /**
     * Package-visible, so the subclass works on the same manager.
     */
    final CardAdManager manager;
    private final String layout;

    PaddedFadeInListener(CardAdManager manager) {
        // The default label is "padded"; the subclass passes "unpadded".
        this(manager, "padded");
    }

    PaddedFadeInListener(CardAdManager manager, String layout) {
        this.manager = manager;
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // No event is logged when the manager's container is null by the time the animation ends.
        if (manager.container != null) {
            EventTracker.trackEvent(CollageMakerApplication.getAppContext(), "CardAdManager", "Shown", layout);
        }
    }
}
