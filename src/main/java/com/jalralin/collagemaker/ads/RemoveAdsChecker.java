/*
 * Wraps the billing package's RemoveAdsChecker under the name the ad code uses. Each getInstance
 * call builds a new wrapper with a new inner checker.
 */
package com.jalralin.collagemaker.ads;

import android.content.Context;

/**
 * The ad code's name for the billing package's RemoveAdsChecker.
 */
public final class RemoveAdsChecker {
    private final com.jalralin.collagemaker.billing.RemoveAdsChecker checker;

    private RemoveAdsChecker(Context context) {
        checker = com.jalralin.collagemaker.billing.RemoveAdsChecker.get(context);
    }

    public static RemoveAdsChecker getInstance(Context context) {
        return new RemoveAdsChecker(context);
    }

    public boolean isRemoved() {
        // Passes on the billing checker's answer.
        return checker.isAdFree();
    }
}
