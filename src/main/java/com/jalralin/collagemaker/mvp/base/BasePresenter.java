package com.jalralin.collagemaker.mvp.base;

import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;

/**
 * Base of the image fragments' presenters; they work on the editor's ItemView.
 */
public abstract class BasePresenter {
    protected ItemView itemView;

    public void attach(ItemView itemView) {
        this.itemView = itemView;
    }
}
