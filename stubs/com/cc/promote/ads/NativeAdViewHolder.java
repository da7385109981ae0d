/*
 * Stand-in for the promote SDK's native ad views: the app names the views a native ad fills.
 */
package com.cc.promote.ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class NativeAdViewHolder {
    public abstract ImageView getCoverImage();

    public abstract ImageView getIconImage();

    public abstract TextView getTitleView();

    public abstract TextView getDescView();

    public abstract TextView getActionButton();

    public abstract View getFanLayout();

    public abstract View getAdmobLayout();

    public abstract boolean shouldShowBadge(boolean fillFull);

    public abstract View getRootView();

    public abstract View getSponsoredView();

    public abstract void showView(byte type);
}
