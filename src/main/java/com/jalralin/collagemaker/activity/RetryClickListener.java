/*
 * Click handler for a banner row's reload view. It switches the row back to its loading spinner,
 * hides the reload view, and then asks the StoreManager singleton to refresh.
 */
package com.jalralin.collagemaker.activity;

import android.view.View;

import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.utils.UiUtils;

/**
 * The placeholder row's reload view: shows the spinner again and reloads the store.
 */
final class RetryClickListener implements View.OnClickListener {
    private final MainActivity.MainAdapter adapter;
    private final MainActivity.BannerViewHolder holder;

    RetryClickListener(MainActivity.MainAdapter adapter, MainActivity.BannerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The row is switched to loading before the refresh starts, so it shows the pending state
        // straight away.
        UiUtils.setVisible(holder.loadingView, true);
        UiUtils.setVisible(holder.reloadView, false);
        StoreManager.getInstance().refresh();
    }
}
