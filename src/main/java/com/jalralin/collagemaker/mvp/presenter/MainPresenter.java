package com.jalralin.collagemaker.mvp.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.activity.SettingActivity;
import com.jalralin.collagemaker.activity.gallery.GalleryActivity;
import com.jalralin.collagemaker.mvp.base.BasePresenter2;
import com.jalralin.collagemaker.utils.PermissionUtils;

public class MainPresenter extends BasePresenter2 {

    /**
     * Opens the gallery for the editor mode. The caller's extras travel along, so a chosen
     * sticker's name and type reach the editor.
     */
    public static void startMode(Activity activity, int mode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        intent.putExtra("EXTRA_KEY_MODE", mode);
        activity.startActivity(intent);
    }

    /**
     * On return from sharing: 2 when storage access had to be asked for (request code 2), -1 when
     * the one-time rate prompt was shown, else 0.
     */
    public int handleShareIntent(final Activity activity, boolean feedbackReported) {
        if (!PermissionUtils.requestStoragePermission(activity)) {
            return 2;
        }
        if (feedbackReported) {
            return 0;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
        return -1;
    }

    public void showSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }
}
