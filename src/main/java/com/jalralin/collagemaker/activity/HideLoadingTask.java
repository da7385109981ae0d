package com.jalralin.collagemaker.activity;

import android.view.View;

/**
 * Hides the home's progress view once the store has loaded.
 */
final class HideLoadingTask implements Runnable {
    private final MainActivity activity;

    HideLoadingTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mProgressView != null) {
            activity.mProgressView.setVisibility(View.GONE);
        }
    }
}
