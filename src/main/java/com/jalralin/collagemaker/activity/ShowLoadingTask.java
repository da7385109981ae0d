package com.jalralin.collagemaker.activity;

import android.view.View;

/**
 * Shows the home's progress view while the store loads.
 */
final class ShowLoadingTask implements Runnable {
    private final MainActivity activity;

    ShowLoadingTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mProgressView != null) {
            activity.mProgressView.setVisibility(View.VISIBLE);
        }
    }
}
