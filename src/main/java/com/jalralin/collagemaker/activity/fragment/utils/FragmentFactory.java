/*
 * Static helpers for fragments: creating one by class with arguments, showing a dialog that leads
 * to the app's system settings page, reading the back stack size, and removing a fragment found by
 * its class-name tag. removeFragment only finds fragments added with their class name as tag, as
 * FragmentTransactionUtils.addFragment does.
 */
package com.jalralin.collagemaker.activity.fragment.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alphamobiletech.bodyApp.R;

public final class FragmentFactory {
    private FragmentFactory() {
    }

    public static Fragment createFragment(Activity activity, Class<? extends Fragment> cls, Bundle args) {
        // Fragment.instantiate builds the fragment from its class name through its no-argument
        // constructor and sets args as its arguments.
        return Fragment.instantiate(activity, cls.getName(), args);
    }

    /**
     * Explains how to allow storage access in the system settings, with a button that opens the
     * app's settings page.
     */
    public static void showStorageGuide(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.storage_guide)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package-scheme uri built from the app's own package name selects
                        // this app's details page.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static int getStackSize(FragmentActivity activity) {
        // Counts only the support fragment manager's back stack entries.
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Removes the fragment of that class from the activity that shows rootView.
     */
    public static void removeFragment(View rootView, Class<?> cls) {
        Context context = rootView.getContext();
        // A view's context may be a wrapper around the activity. Unwrapping stops at the first
        // FragmentActivity or at a context that is no wrapper, so rootView must belong to a
        // FragmentActivity for the cast below to hold.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        if (fragment != null) {
            // Allowing state loss lets the removal run even after the activity saved its state.
            // When no fragment has that tag, nothing happens.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
