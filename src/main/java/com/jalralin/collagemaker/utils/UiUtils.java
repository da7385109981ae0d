/*
 * Thin aliases that forward to AppUtils.setTextFont and ViewUtils.setViewEnabled; setVisible
 * therefore switches between VISIBLE and GONE, never INVISIBLE.
 */
package com.jalralin.collagemaker.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class UiUtils {
    private UiUtils() {
    }

    public static void applyFont(Context context, TextView view) {
        AppUtils.setTextFont(view, context);
    }

    public static void setVisible(View view, boolean visible) {
        ViewUtils.setViewEnabled(view, visible);
    }
}
