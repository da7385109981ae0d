/*
 * Connects the explanation dialog's Allow button to PermissionUtils, which requests storage
 * permission through the MainActivity passed in; the result-listener subclass reuses this
 * unchanged.
 */
package com.jalralin.collagemaker.activity;

import com.jalralin.collagemaker.activity.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.utils.PermissionUtils;

/**
 * AllowStorageAccessFragment's Allow: asks for storage access again.
 */
class StorageAccessRequestListener implements AllowStorageAccessFragment.Listener {
    private final MainActivity activity;

    StorageAccessRequestListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAllowClick() {
        PermissionUtils.requestStoragePermission(activity);
    }
}
