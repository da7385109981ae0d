/*
 * Dialog fragment built as an AlertDialog with a reason message, an Allow button that forwards to
 * an optional listener, and a Cancel button that only dismisses. show(FragmentManager) adds the
 * dialog under its class name as the tag.
 */
package com.jalralin.collagemaker.activity.fragment.commonfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.alphamobiletech.bodyApp.R;

/**
 * Explains why the app needs storage access; Allow calls the listener, which asks again.
 */
public class AllowStorageAccessFragment extends DialogFragment {
    /**
     * Not kept in the arguments or the saved state, so after the fragment is recreated it stays
     * null until set again, and Allow then does nothing.
     */
    private Listener listener;

    public interface Listener {
        void onAllowClick();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        // The class-name tag lets a caller find an instance that is already showing with
        // findFragmentByTag.
        show(manager, AllowStorageAccessFragment.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.storage_access_reason)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onAllowClick();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
