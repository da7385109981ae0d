package com.jalralin.baseutils.utils;

/**
 * Debug logging under the utils package; the work is done by the log package's Logger.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String message) {
        com.jalralin.baseutils.log.Logger.debug(tag, message);
    }
}
