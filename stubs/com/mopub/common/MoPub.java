/*
 * Stand-in for the MoPub SDK's lifecycle entry: nothing to resume here.
 */
package com.mopub.common;

import android.app.Activity;

public final class MoPub {
    private MoPub() {
    }

    public static void onResume(Activity activity) {
    }
}
