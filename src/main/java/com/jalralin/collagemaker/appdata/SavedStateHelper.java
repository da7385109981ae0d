package com.jalralin.collagemaker.appdata;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Reads back what MainActivity saved in onSaveInstanceState.
 */
public final class SavedStateHelper {
    private SavedStateHelper() {
    }

    public static boolean readFeedbackReported(Bundle state) {
        return state != null && state.getBoolean("HAS_REPORT_FEEDBACK", false);
    }

    /**
     * The camera image's uri; an empty string was saved when there was none.
     */
    public static Uri readImageUri(Bundle state) {
        String path = state != null ? state.getString("IMAGE_PATH_FROM_CAMERA") : null;
        return TextUtils.isEmpty(path) ? null : Uri.parse(path);
    }
}
