/*
 * Decodes a list of photo paths on a new background thread, shrinking each so its longest side is
 * at most 1280 pixels, then posts the results to the app handler. Only in that posted step are
 * CollageState's shared items replaced and the session settings reset, with the whole list swapped
 * in one step. The loading flag is raised when load starts and dropped just before the callback
 * runs, so isLoading covers both the decoding and the hand-over.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jalralin.collagemaker.activity.CollageMakerApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the chosen photos in the background into CollageState's items; each editing session
 * starts with the first template, no border and a white background.
 */
public final class GraphicsLoader {
    /**
     * Longest side a photo is decoded at.
     */
    private static final int MAX_SIDE = 1280;
    private static GraphicsLoader instance;
    private volatile boolean loading;

    public interface Callback {
        void onLoaded();
    }

    public static synchronized GraphicsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new GraphicsLoader();
        }
        return instance;
    }

    public boolean isLoading() {
        return loading;
    }

    public void load(final List<String> paths, final Callback callback) {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageMeshItem> loaded = new ArrayList<>();
                for (String path : paths) {
                    Bitmap bitmap = decode(path);
                    // Photos that fail to decode are dropped, so the item count can be lower than
                    // the path count.
                    if (bitmap != null) {
                        loaded.add(new ImageMeshItem(bitmap));
                    }
                }
                CollageMakerApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        CollageState.items.clear();
                        CollageState.items.addAll(loaded);
                        CollageState.setSelectedCollageTemplate(0);
                        CollageState.borderWidth = 0;
                        CollageState.backgroundColor = Color.WHITE;
                        loading = false;
                        callback.onLoaded();
                    }
                });
            }
        }).start();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills in the bounds and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For a 4000 x 3000 photo, 4000/1 and
        // 4000/2 are above 1280 but 4000/4 = 1000 fits, so it decodes at 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }
}
