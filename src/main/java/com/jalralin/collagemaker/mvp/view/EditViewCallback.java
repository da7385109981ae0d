package com.jalralin.collagemaker.mvp.view;

import android.graphics.Rect;

/**
 * What an editor presenter asks of its screen.
 */
public interface EditViewCallback {
    void lockEditing();

    void unlockEditing();

    Rect getContentRect();

    void setToolBarClickable(boolean clickable);

    void onCompareStart();

    void onCompareEnd();
}
