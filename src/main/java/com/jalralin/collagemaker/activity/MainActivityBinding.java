/*
 * ButterKnife binding that fills MainActivity's progress view and RecyclerView from the layout
 * and, on unbind, nulls both so the activity no longer holds its views.
 */
package com.jalralin.collagemaker.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alphamobiletech.bodyApp.R;

/**
 * Binds MainActivity's progress view and list.
 */
public class MainActivityBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    public MainActivityBinding(T target, Finder finder, Object source) {
        this.target = target;
        // A required lookup throws if the id is missing from the layout, naming the field in the
        // message.
        target.mProgressView = finder.findRequiredView(source, R.id.main_progress_view, "field 'mProgressView'");
        target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.main_recycler_view, "field 'mRecyclerView'",
                RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mProgressView = null;
        target.mRecyclerView = null;
        this.target = null;
    }
}
