/*
 * Settings screen that shows the installed version name inside a formatted string. The activity is
 * its own click listener and starts the remove-ads purchase when the button is tapped.
 */
package com.jalralin.collagemaker.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.store.StoreManager;

/**
 * The app's version, and Remove Ads, bought through the billing helper.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        String version;
        // Looks up this app's own package; if the lookup fails, the version shows as an empty
        // string rather than the screen failing.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.setting_version)).setText(getString(R.string.version, version));
        findViewById(R.id.setting_remove_ads).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the remove-ads button is registered, so every click buys that product id.
        StoreManager.purchase(this, "bodyeditor.removeads");
    }
}
