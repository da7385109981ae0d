package com.jalralin.collagemaker.activity;

/**
 * Redraws the placeholder row (row 1) after a failed load, so it shows the reload view.
 */
final class ShowLoadFailedTask implements Runnable {
    private final MainActivity activity;

    ShowLoadFailedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adapter != null) {
            activity.adapter.notifyItemChanged(1);
        }
    }
}
