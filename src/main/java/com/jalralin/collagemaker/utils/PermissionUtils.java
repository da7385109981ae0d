/*
 * Checks and requests runtime permissions, with a preset array for storage write access;
 * requestStoragePermission asks only when something is missing and leaves the answer to
 * onRequestPermissionsResult.
 */
package com.jalralin.collagemaker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    public static final String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when storage access is already held; otherwise asks for it with request code 2 and
     * returns false, the answer arriving in onRequestPermissionsResult.
     */
    public static boolean requestStoragePermission(Activity activity) {
        if (hasPermissions(activity, STORAGE_PERMISSION)) {
            return true;
        }
        // 2 is the request code that onRequestPermissionsResult receives with the user's answer.
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSION, 2);
        return false;
    }

    /**
     * Null or empty results, as a cancelled request delivers, count as denied; otherwise every
     * result must be granted.
     */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
