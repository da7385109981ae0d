package com.jalralin.collagemaker.activity.fragment.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Looks up fragments by their tag, which is their class name.
 */
public final class FragmentUtils {
    private FragmentUtils() {
    }

    /**
     * True when the fragment is added and not hidden.
     */
    public static boolean isFragmentShown(FragmentManager manager, Class<?> cls) {
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    public static boolean isFragmentVisible(AppCompatActivity activity, Class<?> cls) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
        return fragment != null && fragment.isVisible();
    }
}
