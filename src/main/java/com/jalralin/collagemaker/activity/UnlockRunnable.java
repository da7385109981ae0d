/*
 * Marks the sticker as unlocked in AppSettings under its name, then asks StoreManager to download
 * it. The settings write comes first, so the unlock is stored before the download starts.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;

import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StickerBean;

/**
 * Runs after a rewarded video: records the sticker's unlock and starts its download.
 */
public final class UnlockRunnable implements Runnable {
    private final Activity activity;
    private final StickerBean item;

    public UnlockRunnable(Activity activity, StickerBean item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        AppSettings.setStickerUnlocked(activity, item.name);
        StoreManager.getInstance().download(item);
    }
}
