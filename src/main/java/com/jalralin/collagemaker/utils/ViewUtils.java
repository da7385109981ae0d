/*
 * Null-safe view helpers: each returns without effect when the view is null, so callers can pass
 * views that a layout may lack.
 */
package com.jalralin.collagemaker.utils;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Shows the view when enabled, else removes it from the layout.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Both INVISIBLE and GONE count as not visible, as does a null view; the parents' visibility
     * is not checked.
     */
    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
