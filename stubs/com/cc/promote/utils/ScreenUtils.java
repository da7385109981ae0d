/*
 * Stand-in for the promote SDK's screen helper.
 */
package com.cc.promote.utils;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
