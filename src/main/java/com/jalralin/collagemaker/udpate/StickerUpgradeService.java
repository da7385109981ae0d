package com.jalralin.collagemaker.udpate;

import android.app.IntentService;
import android.content.Intent;

import com.jalralin.baseutils.log.Logger;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.store.StoreManager;

import java.io.IOException;

/**
 * Fetches the seasonal banner list and the sticker pack list named by its extras, saves them
 * where StoreManager reads them, then refreshes the store.
 */
public class StickerUpgradeService extends IntentService {
    private static final String[] URL_KEYS = {StoreManager.KEY_SEASONAL_URL, StoreManager.KEY_CLOUD_URL};

    public StickerUpgradeService() {
        super("StickerUpgradeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        for (String key : URL_KEYS) {
            String url = intent.getStringExtra(key);
            if (url != null) {
                // The url is kept so that a later refresh can fetch a list that failed here.
                AppSettings.getPrefs(this).edit().putString(key, url).apply();
                try {
                    StoreManager.fetch(url, StoreManager.getListFile(this, key));
                } catch (IOException e) {
                    Logger.warning("StickerUpgradeService", "fetch failed: " + url + " " + e);
                }
            }
        }
        StoreManager.getInstance().refresh();
    }
}
