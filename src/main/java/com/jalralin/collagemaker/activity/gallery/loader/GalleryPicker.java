package com.jalralin.collagemaker.activity.gallery.loader;

import android.os.Environment;

import com.jalralin.collagemaker.activity.CollageMakerApplication;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the photos in the shared picture folders (DCIM, Pictures). The last list found is kept
 * and handed out at once on the next pick, before the folders are scanned again.
 */
public final class GalleryPicker {
    private static List<String> cachedPaths;
    private final Listener listener;

    public interface Listener {
        void onPicked(List<String> paths);
    }

    private GalleryPicker(Listener listener) {
        this.listener = listener;
    }

    /**
     * A picker for the listener; null only fills the cache.
     */
    public static GalleryPicker start(Listener listener) {
        return new GalleryPicker(listener);
    }

    /**
     * Scans in the background for files of the MIME type ("image/*" takes every image) and hands
     * the paths, newest first, to the listener on the main thread.
     */
    public void pick(final String mimeType) {
        if (cachedPaths != null) {
            deliver(cachedPaths);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> files = new ArrayList<>();
                scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), mimeType, files);
                scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mimeType, files);
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                List<String> paths = new ArrayList<>();
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
                deliver(paths);
            }
        }).start();
    }

    private void deliver(final List<String> paths) {
        CollageMakerApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                cachedPaths = paths;
                if (listener != null) {
                    listener.onPicked(paths);
                }
            }
        });
    }

    private static void scan(File folder, String mimeType, List<File> found) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        String prefix = mimeType.endsWith("*") ? mimeType.substring(0, mimeType.length() - 1) : mimeType;
        for (File file : files) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                scan(file, mimeType, found);
            } else if (type != null && type.startsWith(prefix)) {
                found.add(file);
            }
        }
    }
}
