/*
 * Small static helpers used across the app: screen sizes and layout direction, the device
 * language, store text display, a fixed upgrade channel, reading a whole stream into bytes, the
 * shared text font, and the selected collage template. Most helpers read from the given context's
 * resources and keep no state of their own.
 */
package com.jalralin.collagemaker.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalralin.baseutils.utils.TypefaceUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Delegates to DisplayUtils.dp2px; for example, 16 dp at density 2.0 gives 32 px.
     */
    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The device's language code, such as "en", used to pick a store title.
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * A store text as shown to the user; a missing text shows empty.
     */
    public static String getLocalizedText(String text, Context context) {
        // The context is not read; null becomes an empty string, and any other text is returned
        // unchanged.
        return text == null ? "" : text;
    }

    /**
     * The distribution channel whose upgrade info this build follows.
     */
    public static String getChannel(Context context) {
        // Returns a fixed channel name, which UpgradeHelper uses as the key into the upgrade info.
        return "google";
    }

    /**
     * Reads until end of stream and closes the stream in finally, even when a read throws, so
     * callers need not close it.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            is.close();
        }
    }

    public static void setTextFont(TextView view, Context context) {
        if (view != null) {
            view.setTypeface(TypefaceUtils.getTypeface(context, "Roboto-Medium.ttf"));
        }
    }

    public static void setFont(TextView view, Context context) {
        setTextFont(view, context);
    }

    public static int getCurrentCollageTemplate(Context context) {
        return CollageState.getSelectedCollageTemplate();
    }
}
