/*
 * Preloads ads by type for the resumed activity; only the sticker-unlock type does anything.
 */
package com.jalralin.collagemaker.advertisement.loader;

import android.app.Activity;

import com.jalralin.collagemaker.advertisement.card.RewardedVideoManager;

public final class AdLoader {
    private AdLoader() {
    }

    /**
     * Preloads the ad of that type for the resumed activity.
     */
    public static void load(Activity activity, AdType type) {
        if (type == AdType.AD_TYPE_PHOTO_UNLOCK_STICKERS) {
            RewardedVideoManager manager = RewardedVideoManager.getInstance();
            // The manager gets the activity through onResume before any load starts.
            manager.onResume(activity);
            // A video that is already ready is not loaded again.
            if (!RewardedVideoManager.isVideoReady()) {
                manager.loadVideo(activity);
            }
        }
    }
}
