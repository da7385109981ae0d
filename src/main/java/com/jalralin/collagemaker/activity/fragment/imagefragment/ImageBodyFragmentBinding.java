/*
 * Finds the six body-part buttons, each one required, and gives each a debouncing listener that
 * calls the fragment's onClick with the tapped view. unbind removes those listeners and drops the
 * target, and a second call throws.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.alphamobiletech.bodyApp.R;

/**
 * Wires ImageBodyFragment's six part buttons to its onClick.
 */
public class ImageBodyFragmentBinding<T extends ImageBodyFragment> implements Unbinder {
    private static final int[] PART_IDS = {R.id.btn_body_breast, R.id.btn_body_waist, R.id.btn_body_hip,
            R.id.btn_body_face, R.id.btn_body_height, R.id.btn_body_slim};
    protected T target;
    /**
     * Kept so unbind can detach the listeners without looking the views up again.
     */
    private final View[] views = new View[PART_IDS.length];

    public ImageBodyFragmentBinding(final T target, Finder finder, Object source) {
        this.target = target;
        for (int i = 0; i < PART_IDS.length; i++) {
            views[i] = finder.findRequiredView(source, PART_IDS[i], "method 'onClick'");
            // The debouncing listener ignores rapid repeat clicks, so a double tap does not run
            // onClick twice.
            views[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        for (View view : views) {
            view.setOnClickListener(null);
        }
        target = null;
    }
}
