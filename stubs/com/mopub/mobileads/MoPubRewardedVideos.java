/*
 * Stand-in for the MoPub SDK's rewarded videos. No ad server is reachable here: a load makes a
 * placeholder video ready at once; showing it uses it up.
 */
package com.mopub.mobileads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class MoPubRewardedVideos {
    private static final Set<String> READY = new HashSet<>();
    private static boolean initialized;

    private MoPubRewardedVideos() {
    }

    public static void initializeRewardedVideo(Activity activity) {
        initialized = true;
    }

    public static void loadRewardedVideo(String adUnitId) {
        if (initialized) {
            READY.add(adUnitId);
        }
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return READY.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        READY.remove(adUnitId);
    }
}
