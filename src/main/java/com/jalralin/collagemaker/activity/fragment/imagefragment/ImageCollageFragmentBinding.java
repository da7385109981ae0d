/*
 * ButterKnife binding for the collage tool. It fills the three tab TextViews, their three selected
 * marks and the background new-mark, then sends clicks on the tabs through one shared debouncing
 * listener to onClickView. unbind detaches the tab listeners before nulling every bound field, and
 * any later call throws.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.alphamobiletech.bodyApp.R;

/**
 * Binds ImageCollageFragment's tabs, their selected marks and the new-mark, and wires the three
 * tabs to onClickView.
 */
public class ImageCollageFragmentBinding<T extends ImageCollageFragment> implements Unbinder {
    protected T target;

    public ImageCollageFragmentBinding(final T target, Finder finder, Object source) {
        this.target = target;
        target.mBtnLayout = finder.findRequiredViewAsType(source, R.id.btn_layout, "field 'mBtnLayout'", TextView.class);
        target.mBtnBorder = finder.findRequiredViewAsType(source, R.id.btn_border, "field 'mBtnBorder'", TextView.class);
        target.mBtnBackground = finder.findRequiredViewAsType(source, R.id.btn_background,
                "field 'mBtnBackground'", TextView.class);
        target.mSelectedLayout = finder.findRequiredView(source, R.id.selected_layout, "field 'mSelectedLayout'");
        target.mSelectedBorder = finder.findRequiredView(source, R.id.selected_border, "field 'mSelectedBorder'");
        target.mSelectedBackground = finder.findRequiredView(source, R.id.selected_background,
                "field 'mSelectedBackground'");
        target.mNewMarkBackground = finder.findRequiredView(source, R.id.new_mark_background,
                "field 'mNewMarkBackground'");
        // One listener serves all three tabs and passes the tapped view along, so the fragment can
        // tell the tabs apart.
        DebouncingOnClickListener listener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        };
        target.mBtnLayout.setOnClickListener(listener);
        target.mBtnBorder.setOnClickListener(listener);
        target.mBtnBackground.setOnClickListener(listener);
    }

    @Override
    public void unbind() {
        // A local copy, so the null check and the clearing below act on the same reference.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Listeners are removed while the fields still point at the buttons; nulling the fields
        // first would lose the references needed to detach them.
        target.mBtnLayout.setOnClickListener(null);
        target.mBtnBorder.setOnClickListener(null);
        target.mBtnBackground.setOnClickListener(null);
        target.mBtnLayout = null;
        target.mBtnBorder = null;
        target.mBtnBackground = null;
        target.mSelectedLayout = null;
        target.mSelectedBorder = null;
        target.mSelectedBackground = null;
        target.mNewMarkBackground = null;
        // Clearing the target last makes a repeated unbind hit the check above.
        this.target = null;
    }
}
