package com.jalralin.collagemaker.activity;

/**
 * AllowStorageAccessFragment's Allow after a denied request: asks for storage access again.
 */
final class StorageAccessResultListener extends StorageAccessRequestListener {
    StorageAccessResultListener(MainActivity activity) {
        super(activity);
    }
}
