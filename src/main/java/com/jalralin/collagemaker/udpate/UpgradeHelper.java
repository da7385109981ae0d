/*
 * Checks for a newer app version on a background thread. The thread saves the cloud's upgrade JSON
 * into the cache folder through StoreManager.fetch and reads the object stored under the given
 * channel. It compares that object's versionCode with the installed one, and if the cloud's is
 * higher it posts offerUpgrade to the application handler. Any failure along the way, such as a
 * network error or a missing channel key, is only logged.
 */
package com.jalralin.collagemaker.udpate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.baseutils.log.Logger;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.utils.AppUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

/**
 * Checks the cloud's upgrade info for the channel and offers a newer version.
 */
public final class UpgradeHelper {
    private static final String UPGRADE_URL = "http://cloud.example/bodyeditor/upgrade/android_upgrade.json";

    private UpgradeHelper() {
    }

    public static void checkUpgrade(final Context context, final String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each check overwrites the same cache file, and fetch replaces it only once
                    // the whole body has arrived.
                    File file = new File(context.getCacheDir(), "upgrade.json");
                    StoreManager.fetch(UPGRADE_URL, file);
                    String json = new String(AppUtils.readStream(new FileInputStream(file)), "UTF-8");
                    // getJSONObject throws when the channel has no entry, which ends the check
                    // silently through the catch below.
                    JSONObject info = new JSONObject(json).getJSONObject(channel);
                    final int newest = info.getInt("versionCode");
                    final String versionName = info.getString("versionName");
                    final String url = info.getString("url");
                    int current = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Only a strictly higher code is offered; for example, a newest of 12 against
                    // an installed 11 shows the dialog, while 11 against 11 does not.
                    if (newest > current) {
                        CollageMakerApplication.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                offerUpgrade(context, versionName, url);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.warning("UpgradeHelper", "upgrade check failed: " + e);
                }
            }
        }).start();
    }

    private static void offerUpgrade(final Context context, String versionName, final String url) {
        // A finishing activity is skipped because a dialog cannot be shown on it; other contexts
        // go on to the dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.upgrade_available, versionName))
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the url from the upgrade info with whatever app handles
                        // ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
