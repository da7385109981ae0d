/*
 * Tells ButterKnife how to bind ImageCollageFragment by returning an ImageCollageFragmentBinding
 * built from the target, finder and source.
 */
package com.jalralin.collagemaker.activity.fragment.imagefragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImageCollageFragment_ViewBinder implements ViewBinder<ImageCollageFragment> {
    @Override
    public Unbinder bind(Finder finder, ImageCollageFragment target, Object source) {
        return new ImageCollageFragmentBinding<>(target, finder, source);
    }
}
