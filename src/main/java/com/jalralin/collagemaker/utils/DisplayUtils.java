/*
 * Converts dp to pixels by the screen density, rounded to the nearest pixel; for example, 15 dp at
 * density 1.5 is 22.5, which rounds to 23.
 */
package com.jalralin.collagemaker.utils;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
