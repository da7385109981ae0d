/*
 * Null-safe bitmap helpers: decodeResource passes straight to BitmapFactory, and isValid and
 * recycle treat null and already-recycled bitmaps alike.
 */
package com.jalralin.collagemaker.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Skips null or already-recycled bitmaps, so calling it twice on the same bitmap is harmless.
     */
    public static void recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }
}
