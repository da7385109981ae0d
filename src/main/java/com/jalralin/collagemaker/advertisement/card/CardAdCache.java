/*
 * Keeps a native card ad loaded off-screen in an inflated container so it can be shown at once,
 * with a second loader prepared in the background. preload creates the first loader; showCard, at
 * most once per 60 seconds, promotes the background container if it has content, then moves the
 * current container into the caller's view and slides it up while fading in. When that animation
 * ends, CardFadeInListener messages CardHandler, which on the main looper starts loading the next
 * ad unless one is already pending. State lives in one singleton; preload and the handler
 * synchronize on it.
 */
package com.jalralin.collagemaker.advertisement.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.baseutils.log.Logger;
import com.jalralin.collagemaker.ads.RemoveAdsChecker;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.FileSourceState;
import com.cc.promote.NativeAdLoader;
import com.cc.promote.ads.AdListener;
import com.cc.promote.ads.NativeAdViewHolder;

public final class CardAdCache {
	private static CardAdCache instance;
	/**
	 * Loader whose ad fills cacheContainer, the one showCard displays; destroyed when nextManager
	 * replaces it.
	 */
	private NativeAdLoader cacheManager;
	/**
	 * Set by CardHandler; while non-null no further background load starts, until showCard
	 * promotes it.
	 */
	private NativeAdLoader nextManager;
	private ViewGroup cacheContainer;
	private ViewGroup nextContainer;
	private Handler handler = new CardHandler(this);
	/**
	 * Starts at 0, so the first showCard always passes the 60-second check.
	 */
	private long lastRefreshTime;
	private boolean shown;
	/**
	 * Last activity taken from FileSourceState.activity; CardNativeAdHolder inflates with it, so
	 * it must be set before a holder is built.
	 */
	Context context;
	private AdListener adListener = new CardAdListener(this);

	public static synchronized CardAdCache getInstance() {
		if (instance == null) instance = new CardAdCache();
		return instance;
	}

	public final synchronized void preload() {
		if (RemoveAdsChecker.getInstance(CollageMakerApplication.getAppContext())
				.isRemoved()) return;
		// Only the first successful call creates a loader; later calls return here.
		if (cacheManager != null) return;
		if (FileSourceState.activity == null) return;
		cacheManager = new NativeAdLoader();

		// Assigned before new CardNativeAdHolder below, whose constructor inflates with this
		// field.
		context = FileSourceState.activity;
		cacheContainer = (ViewGroup) LayoutInflater.from(FileSourceState.activity)
				.inflate(R.layout.cache_card_native_ad_layout, null);
		// Kept invisible until showCard places it on screen.
		cacheContainer.setVisibility(View.INVISIBLE);
		cacheManager.loadAd(FileSourceState.activity, cacheContainer, adListener,
				new CardNativeAdHolder());
	}

	public final boolean showCard(final Context context, final ViewGroup container) {
		if (RemoveAdsChecker.getInstance(CollageMakerApplication.getAppContext()).isRemoved()) {
			return false;
		}
		// E.g. last refresh at t: a call at t+30 s reuses the current container; at t+61 s the
		// background container is swapped in if it has children, and the timer resets even when it
		// has none.
		if (System.currentTimeMillis() - lastRefreshTime > 60 * 1000) {
			if (nextContainer != null && nextContainer.getChildCount() > 0) {
				if (cacheManager != null) {
					cacheManager.destroy();
					cacheManager = null;
				}
				cacheManager = nextManager;
				nextManager = null;

				cacheContainer = nextContainer;
				nextContainer = null;
			}
			lastRefreshTime = System.currentTimeMillis();
		}
		// Nothing loaded yet: returns false before touching the caller's container.
		if (cacheContainer == null || cacheContainer.getChildCount() <= 0) return false;
		shown = true;
		container.removeAllViews();
		// A view can have only one parent, so it is detached from its previous host first; that
		// host loses all its children, not just this one.
		ViewGroup parent = (ViewGroup) cacheContainer.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		container.addView(cacheContainer);
		container.setVisibility(View.VISIBLE);
		cacheContainer.setVisibility(View.VISIBLE);

		// Starts transparent with its top at 4/5 of the screen height (1536 px on a 1920 px
		// screen); animating translationY to 0 brings it back to its laid-out position over 800
		// ms.
		container.setAlpha(0);
		int height = context.getResources().getDisplayMetrics().heightPixels;
		container.setY(height * 4 / 5);
		container.animate().setListener(new CardFadeInListener(this)).translationY(0).alpha(1).setDuration(800).start();

		return true;
	}

	public final void pause() {
		if (cacheManager != null) cacheManager.pause();
	}

	/**
	 * Detaches the cached container from its host by clearing that host, but keeps the loader and
	 * container for the next showCard.
	 */
	final public void clearContainer() {
		if (cacheContainer != null) {
			ViewGroup parent = (ViewGroup) cacheContainer.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
	}

	public final void resume() {
		if (cacheManager != null) cacheManager.resume();
	}

	/**
	 * Supplies the ad views from a native_ad_container_layout inflated with the outer context;
	 * each getter looks its id up on every call, and the root stays GONE until showView.
	 */
	private final class CardNativeAdHolder extends NativeAdViewHolder {
		View adView = null;

		public CardNativeAdHolder() {
			adView = LayoutInflater.from(context).inflate(R.layout.native_ad_container_layout, null);
			adView.setVisibility(View.GONE);
		}

		@Override
		public final ImageView getCoverImage() {
			return adView.findViewById(R.id.ad_cover_image);
		}

		@Override
		public final ImageView getIconImage() {
			return adView.findViewById(R.id.ad_icon);
		}

		@Override
		public final TextView getTitleView() {
			return adView.findViewById(R.id.ad_title);
		}

		@Override
		public final TextView getDescView() {
			return adView.findViewById(R.id.ad_desc);
		}

		@Override
		public final TextView getActionButton() {
			return adView.findViewById(R.id.ad_action_button);
		}

		@Override
		public final View getFanLayout() {
			return adView.findViewById(R.id.fan_native_ad_layout);
		}

		@Override
		public final View getAdmobLayout() {
			return adView.findViewById(R.id.admob_native_layout);
		}

		@Override
		public final boolean shouldShowBadge(boolean fillFull) {
			return false;
		}

		@Override
		public final View getRootView() {
			return adView;
		}

		@Override
		public final View getSponsoredView() {
			return adView.findViewById(R.id.ad_sponsed);
		}

		@Override
		public final void showView(byte type) {
			adView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the next ad in the background once a card was shown, for a later showCard to swap
	 * in.
	 */
	private static final class CardHandler extends Handler {
		private final CardAdCache cache;

		CardHandler(CardAdCache cache) {
			super(Looper.getMainLooper());
			this.cache = cache;
		}

		@Override
		public void handleMessage(Message msg) {
			// Locks the cache like preload, so the two do not build loaders at the same time.
			synchronized (cache) {
				// Only one background load at a time, and none without a current activity.
				if (cache.nextManager != null || FileSourceState.activity == null) return;
				cache.context = FileSourceState.activity;
				cache.nextManager = new NativeAdLoader();
				cache.nextContainer = (ViewGroup) LayoutInflater.from(FileSourceState.activity)
						.inflate(R.layout.cache_card_native_ad_layout, null);
				cache.nextContainer.setVisibility(View.INVISIBLE);
				cache.nextManager.loadAd(FileSourceState.activity, cache.nextContainer, cache.adListener,
						cache.new CardNativeAdHolder());
			}
		}
	}

	/**
	 * One instance is shared by both loaders; it only logs the load.
	 */
	private static final class CardAdListener implements AdListener {
		private final CardAdCache cache;

		CardAdListener(CardAdCache cache) {
			this.cache = cache;
		}

		@Override
		public void onAdLoaded() {
			Logger.info("CardAdCache", "card ad loaded, shown=" + cache.shown);
		}
	}

	/**
	 * Once the card has slid in, the next ad starts loading.
	 */
	private static final class CardFadeInListener extends AnimatorListenerAdapter {
		private final CardAdCache cache;

		CardFadeInListener(CardAdCache cache) {
			this.cache = cache;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The message code is not read; any message triggers the next load.
			cache.handler.sendEmptyMessage(0);
		}
	}
}
