/*
 * Wraps a Glide image-view target so its load callbacks also switch a loading view and a reload
 * view. The loading view shows when a load starts, both views hide on success, and the reload view
 * shows on failure. The same target is reused for retries: a click on the reload view calls load
 * again with the stored URL.
 */
package com.jalralin.collagemaker.store;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.alphamobiletech.bodyApp.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jalralin.collagemaker.utils.UiUtils;

/**
 * Loads a store banner image: the loading view shows while it loads, the reload view after it
 * failed, and a click on the reload view loads it again.
 */
public class StoreBannerTarget extends GlideDrawableImageViewTarget implements View.OnClickListener {
    private final View loadingView;
    private final View reloadView;
    private final String url;

    public StoreBannerTarget(ImageView view, View loadingView, View reloadView, String url) {
        super(view);
        this.loadingView = loadingView;
        this.reloadView = reloadView;
        this.url = url;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        // The super call puts the placeholder in place; after it, only the loading view is left
        // showing.
        UiUtils.setVisible(loadingView, true);
        UiUtils.setVisible(reloadView, false);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        UiUtils.setVisible(loadingView, false);
        UiUtils.setVisible(reloadView, true);
        // The click listener is set only after a failure, so the reload view does nothing before
        // one.
        reloadView.setOnClickListener(this);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        super.onResourceReady(resource, animation);
        UiUtils.setVisible(loadingView, false);
        UiUtils.setVisible(reloadView, false);
    }

    @Override
    public void onClick(View v) {
        load();
    }

    /**
     * Loads the image into this target.
     */
    public void load() {
        // The source data is cached on disk, the placeholder shows while loading, and dontAnimate
        // shows the image without a fade.
        Glide.with(getView().getContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.bg_banner_loading)
                .dontAnimate()
                .into(this);
    }
}
