package com.jalralin.collagemaker.advertisement.card;

import com.cc.promote.AdProvider;
import com.mopub.mobileads.MoPubView;

/**
 * Marks CardAdManager's banner loaded, and no longer loading, once its MoPubView filled; callbacks
 * of an older banner are ignored.
 */
final class BannerAdListener implements MoPubView.BannerAdListener {
    private final CardAdManager manager;
    private final MoPubView moPubView;

    BannerAdListener(CardAdManager manager, MoPubView moPubView) {
        this.manager = manager;
        this.moPubView = moPubView;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        if (banner == moPubView) {
            manager.adType = AdProvider.Type.MOPUB;
            manager.adLoaded = true;
            manager.loading = false;
        }
    }
}
