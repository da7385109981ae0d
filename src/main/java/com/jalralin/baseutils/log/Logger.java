/*
 * Forwards info, warning and debug messages to the matching android.util.Log levels, passing tag
 * and message through unchanged and keeping no state.
 */
package com.jalralin.baseutils.log;

import android.util.Log;

/**
 * Thin wrapper around android.util.Log.
 */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
