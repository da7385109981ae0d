package com.jalralin.collagemaker.activity.fragment.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alphamobiletech.bodyApp.R;

/**
 * Adds, shows and hides tab fragments in the tab_fragment_container, at once, tagged with their
 * class names.
 */
public final class FragmentTransactionUtils {
    private FragmentTransactionUtils() {
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, Class<?> cls) {
        manager.beginTransaction().add(R.id.tab_fragment_container, fragment, cls.getName())
                .commitNowAllowingStateLoss();
    }

    /**
     * Shows or hides the fragment of that class; nothing when there is none.
     */
    public static void showFragment(FragmentManager manager, Class<?> cls, boolean show) {
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        if (fragment != null) {
            if (show) {
                manager.beginTransaction().show(fragment).commitNowAllowingStateLoss();
            } else {
                manager.beginTransaction().hide(fragment).commitNowAllowingStateLoss();
            }
        }
    }
}
