/*
 * Logs tracking events for the home, body and collage screens under the FragmentTracker tag.
 */
package com.jalralin.collagemaker.ga;

import com.jalralin.baseutils.log.Logger;

/**
 * Analytics of the editor screens, written to the log.
 */
public final class FragmentTracker {
    private FragmentTracker() {
    }

    public static void track() {
        Logger.info("FragmentTracker", "home");
    }

    public static void startBodyTracking() {
        Logger.info("FragmentTracker", "start body");
    }

    public static void startCollageTracking() {
        Logger.info("FragmentTracker", "start collage");
    }

    /**
     * Pairs with startCollageTracking, though nothing here checks that a start came first.
     */
    public static void stopCollageTracking() {
        Logger.info("FragmentTracker", "stop collage");
    }
}
