/*
 * Tells the device kind from build constants and screen configuration: emulator images by their
 * build strings, and tablets by their smallest screen width.
 */
package com.jalralin.collagemaker.utils;

import android.content.Context;
import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * True if any one of the six checks matches; each is a prefix or substring test on the
     * fingerprint, model or hardware string.
     */
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /**
     * A tablet is a screen whose smallest side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        // For example, a phone with a smallest width of 411 dp gives false, and exactly 600 dp
        // gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
