/*
 * Stand-in for the crash reporting SDK: reports go to the log.
 */
package com.crash.report;

import android.util.Log;

public final class CrashReporter {
    private CrashReporter() {
    }

    public static void log(Throwable throwable) {
        Log.e("CrashReporter", "reported", throwable);
    }
}
