/*
 * Stand-in for the WebP backport library, which decodes WebP on old Android versions; here the
 * platform's BitmapFactory decodes the image.
 */
package de.marcreichelt.webp_backport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class WebPBackport {
    private WebPBackport() {
    }

    public static Bitmap a(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
