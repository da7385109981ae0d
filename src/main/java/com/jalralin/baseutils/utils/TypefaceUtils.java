/*
 * Loads a Typeface from the app's assets on its first request and keeps it in a static map keyed
 * by asset name, so later calls with that name return the same instance.
 */
package com.jalralin.baseutils.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets folder, created once per asset name.
 */
public final class TypefaceUtils {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceUtils() {
    }

    /**
     * Synchronized so two threads asking for one name cannot both create it; the context is used
     * only on a cache miss.
     */
    public static synchronized Typeface getTypeface(Context context, String assetName) {
        Typeface typeface = CACHE.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            CACHE.put(assetName, typeface);
        }
        return typeface;
    }
}
