/*
 * Stand-in for the MoPub SDK's banner view. No ad server is reachable here: loadAd fills the
 * banner at once with an empty placeholder ad (the layout named by the "LayoutId" extra, if any)
 * and reports it loaded.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MoPubView extends FrameLayout {
    private Map<String, Object> localExtras = new HashMap<>();
    private BannerAdListener listener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void loadAd() {
        removeAllViews();
        Object layoutId = localExtras.get("LayoutId");
        View ad = layoutId instanceof Integer
                ? LayoutInflater.from(getContext()).inflate((Integer) layoutId, this, false)
                : new TextView(getContext());
        if (Boolean.TRUE.equals(localExtras.get("adLoadCover"))
                && localExtras.get("coverSizeListener") instanceof OnLayoutChangeListener) {
            ad.addOnLayoutChangeListener((OnLayoutChangeListener) localExtras.get("coverSizeListener"));
        }
        addView(ad);
        if (listener != null) {
            listener.onBannerLoaded(this);
        }
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
