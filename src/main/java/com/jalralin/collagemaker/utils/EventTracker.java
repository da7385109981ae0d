/*
 * Three entry points that all write the same info log line under the tag "EventTracker"; the
 * context is passed along but not read.
 */
package com.jalralin.collagemaker.utils;

import android.content.Context;

import com.jalralin.baseutils.log.Logger;

/**
 * Analytics events, written to the log.
 */
public final class EventTracker {
    private EventTracker() {
    }

    /**
     * Joins the parts with slashes, so a null part appears as the text "null".
     */
    public static void log(Context context, String category, String action, String label) {
        Logger.info("EventTracker", category + "/" + action + "/" + label);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        log(context, category, action, label);
    }

    public static void logEvent(Context context, String category, String action, String label) {
        log(context, category, action, label);
    }
}
