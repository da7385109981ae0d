package com.jalralin.collagemaker.mvp.presenter;

import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBodyFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentFactory;
import com.jalralin.collagemaker.mvp.base.BasePresenter;
import com.jalralin.collagemaker.mvp.view.EditViewCallback;
import com.jalralin.collagemaker.photoproc.body.ItemBodyHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;

/**
 * Body editing of the selected photo through the item view's ItemBodyHelper. Parts are the
 * helper's modes: breast 1, waist 2, hip 3, face 4, height 5, slim 6. Progress is in tenths of the
 * helper's warp strength, as the helper stores it.
 */
public class BodyEditPresenter extends BasePresenter {
    private final EditViewCallback view;

    public BodyEditPresenter(EditViewCallback view) {
        this.view = view;
    }

    private ItemBodyHelper helper() {
        return itemView.getBodyHelper();
    }

    /**
     * False when the part is already the one being edited.
     */
    public boolean selectPart(int part) {
        return helper().setMode(part);
    }

    public int getProgress() {
        return helper().getProgress();
    }

    public void setProgress(int progress) {
        helper().applyWarp(progress / 10f, true, false);
    }

    /**
     * The compare button hides while the photo equals its original.
     */
    public boolean isCompareHidden() {
        return helper().isMeshOriginal();
    }

    public void onCompareStart() {
        helper().setDrawEnabled(false);
        helper().refreshMesh(true);
    }

    public void onCompareEnd() {
        helper().setDrawEnabled(true);
        helper().refreshMesh(false);
    }

    /**
     * The warped photo, with the width or height that slim and stretch changed, becomes the photo.
     */
    public void applyEdit() {
        view.lockEditing();
        view.setToolBarClickable(false);
        helper().commitOffsets();
        CollageState.getSelectedMeshItem().applyMesh();
        close();
    }

    /**
     * The original photo comes back.
     */
    public void cancelEdit() {
        close();
    }

    private void close() {
        helper().release();
        itemView.invalidate();
        FragmentFactory.removeFragment(itemView, ImageBodyFragment.class);
    }
}
