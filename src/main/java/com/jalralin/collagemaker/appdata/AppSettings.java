package com.jalralin.collagemaker.appdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, all kept in the default shared preferences.
 */
public final class AppSettings {
    private AppSettings() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    public static SharedPreferences getPrefsForChanges(Context context) {
        return getPrefs(context);
    }

    public static boolean isAdFree(Context context) {
        return getPrefs(context).getBoolean("bodyeditor.removeads", false);
    }

    public static boolean isPermissionDenied(Context context) {
        return getPrefs(context).getBoolean("HasDeniedStorageAccess", false);
    }

    /**
     * The GPU renderer found by the GPU test, empty until one was stored.
     */
    public static String getGpuModel(Context context) {
        return getPrefs(context).getString("gpuModel", "");
    }

    /**
     * True once the sticker was unlocked: by a rewarded video, a purchase, or a free sticker taken.
     */
    public static boolean isStickerUnlocked(Context context, String stickerName) {
        return getPrefs(context).getBoolean("StickerUnlocked_" + stickerName, false);
    }

    public static void setStickerUnlocked(Context context, String stickerName) {
        getPrefs(context).edit().putBoolean("StickerUnlocked_" + stickerName, true).apply();
    }

    /**
     * The day (ms / 86400000) the app wall card was last clicked.
     */
    public static long getAppWallClickDay(Context context) {
        return getPrefs(context).getLong("appWallClickedTime", 0);
    }

    public static boolean isNewBackgroundMarkShown(Context context) {
        return getPrefs(context).getBoolean("NewBackgroundMarkShown", true);
    }

    /**
     * Hides the Background tab's new-mark for good.
     */
    public static void setNewBackgroundMarkShown(Context context) {
        getPrefs(context).edit().putBoolean("NewBackgroundMarkShown", false).apply();
    }

    public static void setCollageSelected(Context context, boolean selected) {
        getPrefs(context).edit().putBoolean("CollageSelected", selected).apply();
    }

    public static void setCollageSelected(Context context, int template) {
        getPrefs(context).edit().putInt("SelectedCollageTemplate", template).apply();
    }
}
