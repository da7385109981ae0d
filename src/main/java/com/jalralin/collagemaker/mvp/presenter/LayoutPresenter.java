package com.jalralin.collagemaker.mvp.presenter;

import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;

/**
 * The collage tabs' changes: each one is stored in CollageState and redrawn at once.
 */
public class LayoutPresenter extends BasePresenter {

    public void selectTemplate(int template) {
        CollageState.setSelectedCollageTemplate(template);
        itemView.invalidate();
    }

    public void setBorderWidth(int borderWidthDp) {
        CollageState.borderWidth = borderWidthDp;
        itemView.invalidate();
    }

    public void setBackgroundColor(int color) {
        CollageState.backgroundColor = color;
        itemView.invalidate();
    }
}
