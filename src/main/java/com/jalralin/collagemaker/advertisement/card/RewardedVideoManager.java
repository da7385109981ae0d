/*
 * Wraps MoPub rewarded video for one ad unit. loadVideo initializes rewarded video once, while ads
 * are not removed, and then requests a video. showVideo plays one only when isVideoReady reports
 * it available. onResume requests a replacement after a shown video, then forwards the resume to
 * MoPub.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.app.Activity;

import com.jalralin.collagemaker.ads.RemoveAdsChecker;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubRewardedVideos;

final public class RewardedVideoManager {
    private static RewardedVideoManager instance;
    private boolean initialized = false;
    /**
     * Set by showVideo and consumed once by onResume, which then loads the next video.
     */
    private boolean shown = false;

    public static RewardedVideoManager getInstance() {
        if (instance == null)
            instance = new RewardedVideoManager();
        return instance;
    }

    final public void loadVideo(final Activity activity) {
        if (activity == null) return;
        if (!RemoveAdsChecker.getInstance(CollageMakerApplication
                .getAppContext()).isRemoved() && !initialized) {
            MoPubRewardedVideos.initializeRewardedVideo(activity);
            // Marks the SDK set up for the process's single instance, so later loads skip
            // initialization.
            initialized = true;
        }
        MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_VIDEO_AD_UNIT_ID");
    }

    final public void showVideo() {
        if (isVideoReady()) {
            MoPubRewardedVideos.showRewardedVideo("YOUR_MOPUB_REWARDED_VIDEO_AD_UNIT_ID");
            shown = true;
        }
    }

    /**
     * Static, so it can be checked without the instance; removed ads make it false even if a video
     * is cached.
     */
    final public static boolean isVideoReady() {
        if (RemoveAdsChecker.getInstance(CollageMakerApplication
                .getAppContext()).isRemoved()) {
            return false;
        }
        return MoPubRewardedVideos.hasRewardedVideo("YOUR_MOPUB_REWARDED_VIDEO_AD_UNIT_ID");
    }

    public final void onResume(Activity activity) {
        // Cleared before loading so a second resume does not request another video.
        if (shown) {
            shown = false;
            loadVideo(activity);
        }
        MoPub.onResume(activity);
    }
}
