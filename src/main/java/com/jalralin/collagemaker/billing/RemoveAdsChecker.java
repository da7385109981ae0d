/*
 * Answers whether ads are removed by reading the Remove Ads flag from the app's shared
 * preferences.
 */
package com.jalralin.collagemaker.billing;

import android.content.Context;

import com.jalralin.collagemaker.appdata.AppSettings;

/**
 * Tells whether the user bought Remove Ads.
 */
public final class RemoveAdsChecker {
    private final Context context;

    private RemoveAdsChecker(Context context) {
        // Keeps the application context, so holding a checker doesn't keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static RemoveAdsChecker get(Context context) {
        return new RemoveAdsChecker(context);
    }

    public boolean isAdFree() {
        return AppSettings.isAdFree(context);
    }
}
