/*
 * Stand-in for the promote SDK's native ad loader. No ad network is reachable here: loadAd fills
 * the holder's views at once with an empty placeholder ad, puts it into the container and reports
 * it loaded.
 */
package com.cc.promote;

import android.app.Activity;
import android.view.ViewGroup;

import com.cc.promote.ads.AdListener;
import com.cc.promote.ads.NativeAdViewHolder;

public class NativeAdLoader {

    public void loadAd(Activity activity, ViewGroup container, AdListener listener, NativeAdViewHolder holder) {
        holder.getTitleView().setText("Ad");
        container.removeAllViews();
        container.addView(holder.getRootView());
        holder.showView((byte) 0);
        listener.onAdLoaded();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
