/*
 * Tells ButterKnife how to bind ImageBodyFragment by returning an ImageBodyFragmentBinding built
 * from the target, finder and source.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImageBodyFragment_ViewBinder implements ViewBinder<ImageBodyFragment> {
    @Override
    public Unbinder bind(Finder finder, ImageBodyFragment target, Object source) {
        return new ImageBodyFragmentBinding<>(target, finder, source);
    }
}
