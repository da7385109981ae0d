/*
 * Manages one MoPub banner view that renders a native card ad, preloading it off-screen and later
 * placing it into one of two slots of a caller's FrameLayout. preloadAd builds the MoPubView with
 * local extras describing layout and pixel size, replacing any earlier banner that is not still
 * loading. showAd picks the padded slot for MoPub-type ads and the unpadded slot for every other
 * type, moves the banner there and slides the container up while fading in. BannerAdListener,
 * CoverSizeListener and the fade-in listeners receive this manager and can reach its
 * package-visible loading, adLoaded, adType and container fields; release detaches the banner and
 * clears loading so the next preloadAd rebuilds it.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.ads.RemoveAdsChecker;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.FileSourceState;
import com.jalralin.collagemaker.utils.AppUtils;
import com.jalralin.collagemaker.utils.EventTracker;
import com.cc.promote.AdProvider;
import com.cc.promote.utils.ScreenUtils;
import com.crash.report.CrashReporter;
import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

public final class CardAdManager {

    private static CardAdManager instance;
    private MoPubView bannerView;
    /**
     * Last container passed to showAd; cleared by release.
     */
    FrameLayout container;
    /**
     * Set when a load starts; while true, preloadAd keeps the existing banner instead of replacing
     * it.
     */
    boolean loading;
    /**
     * Reset for each new banner; showAd needs it true.
     */
    boolean adLoaded;
    private boolean shown;
    /**
     * Starts as UNKNOW, which takes the unpadded path in showAd.
     */
    AdProvider.Type adType = AdProvider.Type.UNKNOW;

    public static synchronized CardAdManager getInstance() {
        if (instance == null)
            instance = new CardAdManager();
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private CardAdManager() {

    }

    public final void preloadAd() {
        Context context = CollageMakerApplication.getAppContext();
        if (RemoveAdsChecker.getInstance(context).isRemoved()) {
            return;
        }
        if (FileSourceState.activity == null) {
            EventTracker.trackEvent(context, "CardAdManager", "preload", "NoContext");
            return;
        }
        // A banner that is not loading (finished or released) is destroyed so a fresh request
        // follows; one still loading survives and the next check returns.
        if (!loading && bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (bannerView != null) return;
        loading = true;
        try {
            final Activity activity = FileSourceState.activity;
            MoPubView moPubView = new MoPubView(activity);
            adLoaded = false;
            moPubView.setAdUnitId("YOUR_MOPUB_CARD_AD_UNIT_ID");
            Map<String, Object> localExtras = new HashMap<>();
            // E.g. 1080 px screen, 16 dp at density 3 = 48 px per side: 1080 - 96 = 984 wide, 984
            // * 8 / 9 = 874 high after integer truncation.
            int adWidth = ScreenUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 16.0f) * 2;
            int adHeight = adWidth * 8 / 9;

            // The generic size entries are layout constants, while the express entries below carry
            // the computed pixel sizes.
            localExtras.put("adWidth", ViewGroup.LayoutParams.MATCH_PARENT);
            localExtras.put("adHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
            localExtras.put("LayoutId", R.layout.native_card_ad_layout);
            localExtras.put("adLoadCover", true);
            localExtras.put("adMopubId", "YOUR_MOPUB_CARD_AD_UNIT_ID");

            localExtras.put("expressWidth", adWidth);
            localExtras.put("expressHeight", adHeight);

            CoverSizeListener coverSizeListener = new CoverSizeListener(this, adWidth);
            localExtras.put("coverSizeListener", coverSizeListener);

            moPubView.setLocalExtras(localExtras);
            moPubView.setBannerAdListener(new BannerAdListener(this, moPubView));
            moPubView.loadAd();
            // Assigned only after loadAd returns; if anything above throws, bannerView stays null
            // and the next call tries again.
            bannerView = moPubView;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            CrashReporter.log(throwable);
        }
    }

    public final boolean showAd(final FrameLayout container) {
        Context context = CollageMakerApplication.getAppContext();
        if (RemoveAdsChecker.getInstance(context).isRemoved()) {
            return false;
        }
        this.container = container;
        boolean result = false;
        // Without a banner that reports loaded, showAd returns false and changes no views.
        boolean ready = bannerView != null && adLoaded;
        if (ready) {
            if (adType == AdProvider.Type.MOPUB) {
                if (this.container == null) {
                    result = false;
                } else {
                    RelativeLayout withPaddingLayout = this.container.findViewById(R.id.ad_layout_with_padding);
                    if (withPaddingLayout == null) {
                        result = false;
                    } else {
                        RelativeLayout removePaddingLayout = this.container.findViewById(R.id.ad_layout_without_padding);
                        // The other slot is emptied and hidden so the banner shows in only one
                        // place.
                        if (removePaddingLayout != null) {
                            removePaddingLayout.setVisibility(View.GONE);
                            removePaddingLayout.removeAllViews();
                        }
                        // The banner may still sit in an earlier container; addView needs it
                        // detached first.
                        ViewGroup parent = (ViewGroup) bannerView.getParent();
                        if (parent != null) {
                            parent.removeView(bannerView);
                        }
                        withPaddingLayout.removeAllViews();
                        withPaddingLayout.addView(bannerView);
                        withPaddingLayout.setVisibility(View.VISIBLE);
                        this.container.setVisibility(View.VISIBLE);

                        bannerView.setVisibility(View.VISIBLE);

                        // Same slide-in as the card cache: transparent, top at 4/5 of the screen
                        // height, then translationY to 0 and alpha 1 over 800 ms.
                        this.container.setAlpha(0);
                        int height = AppUtils.getScreenHeight(CollageMakerApplication.getAppContext());
                        this.container.setY(height * 4 / 5);
                        this.container.animate().setListener(new PaddedFadeInListener(this)).translationY(0).alpha(1).setDuration(800).start();

                        result = true;
                    }

                }
            } else {
                // Every non-MoPub type, including UNKNOW, uses the slot without padding.
                if (this.container != null) {
                    //remove the with-padding MoPub view
                    RelativeLayout withPaddingLayout = this.container.findViewById(R.id.ad_layout_with_padding);
                    if (withPaddingLayout != null) {
                        withPaddingLayout.setVisibility(View.GONE);
                        withPaddingLayout.removeAllViews();
                    }

                    RelativeLayout removePaddingLayout = this.container.findViewById(R.id.ad_layout_without_padding);
                    if (removePaddingLayout != null) {
                        ViewGroup parent = (ViewGroup) bannerView.getParent();
                        if (parent != null) {
                            parent.removeView(bannerView);
                        }
                        removePaddingLayout.removeAllViews();
                        removePaddingLayout.addView(bannerView);
                        removePaddingLayout.setVisibility(View.VISIBLE);
                        this.container.setVisibility(View.VISIBLE);

                        bannerView.setVisibility(View.VISIBLE);

                        //show the ad
                        this.container.setAlpha(0);
                        int height = AppUtils.getScreenHeight(CollageMakerApplication.getAppContext());
                        this.container.setY(height * 4 / 5);
                        this.container.animate().setListener(new UnpaddedFadeInListener(this)).translationY(0).alpha(1).setDuration(800).start();
                        result = true;
                    }
                }
            }
            if (result)
                bannerView.setAutorefreshEnabled(true);
            shown = true;
        }
        return result;
    }

    /**
     * Detaches the banner and drops its listener so later callbacks do not reach a released
     * container; the banner object itself is kept until the next preloadAd replaces it.
     */
    public final void release() {
        container = null;
        // Clearing loading lets the next preloadAd destroy the kept banner and request a new one.
        loading = false;
        Views.removeFromParent(bannerView);
        if (bannerView != null) {
            bannerView.setBannerAdListener(null);
            bannerView.setAutorefreshEnabled(false);
        }
    }

}
