package com.jalralin.collagemaker.ga;

import com.jalralin.baseutils.log.Logger;

/**
 * Analytics of the screens shown, written to the log.
 */
public final class ScreenTracker {
    private ScreenTracker() {
    }

    public static void trackScreen(String screen) {
        Logger.info("ScreenTracker", "start " + screen);
    }

    public static void endScreen(String screen) {
        Logger.info("ScreenTracker", "end " + screen);
    }
}
