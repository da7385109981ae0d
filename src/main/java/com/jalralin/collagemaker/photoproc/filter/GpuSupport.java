/*
 * Checks whether the device declares OpenGL ES 2.0 or later. It reads the version from the
 * activity manager's device configuration, and a missing manager or configuration counts as
 * unsupported.
 */
package com.jalralin.collagemaker.photoproc.filter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public final class GpuSupport {
    private GpuSupport() {
    }

    /**
     * True when the device declares OpenGL ES 2.0 or later.
     */
    public static boolean isSupported(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = manager == null ? null : manager.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
