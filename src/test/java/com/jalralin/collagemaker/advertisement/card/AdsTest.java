/*
 * Checks the card ad, the banner, the rewarded video and the app-wall card on the gift page
 * (FunnyAdActivity) and on home. Time moves only when Robolectric's main looper is idled. Because
 * the advertisement package is instrumented, its clock follows that looper, so the once-a-minute
 * card swap and the app wall's daily badge can be driven with idleFor. Every test resets the app
 * first and then reads the CardAdManager, CardAdCache and RewardedVideoManager singletons
 * directly.
 */
package com.jalralin.collagemaker.advertisement.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alphamobiletech.bodyApp.R;
import com.cc.promote.AdProvider;
import com.jalralin.collagemaker.Hosts;
import com.jalralin.collagemaker.activity.FunnyAdActivity;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

/**
 * The ad package is instrumented so that its clock follows the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalralin.collagemaker.advertisement")
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        Hosts.resetApp();
    }

    /**
     * Fully sets up the gift page, then advances one second of looper time so the slide-in has
     * finished by the time alpha and translation are read.
     */
    private static ActivityController<FunnyAdActivity> funnyAd() {
        ActivityController<FunnyAdActivity> controller = Robolectric.buildActivity(FunnyAdActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /**
     * Advances looper time, which the instrumented ad code also reads as its clock.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void giftPageSlidesInTheCardAdAndThePaddedMoPubBannerAndReleasesIt() {
        ActivityController<FunnyAdActivity> controller = funnyAd();
        FunnyAdActivity page = controller.get();
        ViewGroup card = page.findViewById(R.id.funny_card_container);
        // Exactly one card, fully slid in: alpha 1 and no vertical offset.
        assertEquals(1, card.getChildCount());
        assertNotNull(card.findViewById(R.id.ad_title));
        assertEquals(1f, card.getAlpha(), 0f);
        assertEquals(0f, card.getTranslationY(), 0f);

        View banner = page.findViewById(R.id.funny_banner_container);
        ViewGroup padded = page.findViewById(R.id.ad_layout_with_padding);
        // A MoPub banner goes into the padded layout, and the unpadded one is hidden.
        assertTrue(padded.getChildAt(0) instanceof MoPubView);
        assertEquals(View.GONE, page.findViewById(R.id.ad_layout_without_padding).getVisibility());
        assertEquals(1f, banner.getAlpha(), 0f);
        controller.pause().stop().destroy();
        // Destroying the page takes the banner out of the padded layout.
        assertEquals(0, padded.getChildCount());
        // The next visit loads a fresh banner for its own page.
        FunnyAdActivity again = funnyAd().get();
        // The banner on the second visit has the new page as its context, not the destroyed one.
        assertSame(again, ((ViewGroup) again.findViewById(R.id.ad_layout_with_padding)).getChildAt(0).getContext());
    }

    @Test
    public void aNonMoPubBannerGoesIntoTheUnpaddedLayout() {
        FunnyAdActivity page = funnyAd().get();
        // Forcing a type other than MoPub through the public field makes showAd use the unpadded
        // layout, even though the view is still a MoPubView.
        CardAdManager.getInstance().adType = AdProvider.Type.UNKNOW;
        assertTrue(CardAdManager.getInstance().showAd(page.findViewById(R.id.funny_banner_container)));
        assertTrue(((ViewGroup) page.findViewById(R.id.ad_layout_without_padding)).getChildAt(0) instanceof MoPubView);
        ViewGroup padded = page.findViewById(R.id.ad_layout_with_padding);
        // The padded layout is hidden and left empty, so only one layout holds the banner.
        assertEquals(View.GONE, padded.getVisibility());
        assertEquals(0, padded.getChildCount());
    }

    @Test
    public void theNextCardAdReplacesTheShownOneAtMostOnceAMinute() {
        FunnyAdActivity page = funnyAd().get();
        ViewGroup card = page.findViewById(R.id.funny_card_container);
        View first = card.getChildAt(0);
        // Once the first card slid in, the next one loaded.
        assertTrue(CardAdCache.getInstance().showCard(page, card));
        // Within the first minute the shown card stays in place.
        assertSame(first, card.getChildAt(0));
        // 61 s takes the clock past the one-minute limit, so the loaded card replaces the shown
        // one.
        idle(61);
        assertTrue(CardAdCache.getInstance().showCard(page, card));
        View second = card.getChildAt(0);
        assertFalse(first == second);
        // 30 s after the swap is still within the minute, so the second card stays.
        idle(30);
        CardAdCache.getInstance().showCard(page, card);
        assertSame(second, card.getChildAt(0));
    }

    @Test
    public void rewardedVideoIsPreloadedOnTheHomeUsedByShowAndReloadedOnResume() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home preloads a video during setup; showVideo consumes it and onResume loads the next
        // one.
        assertTrue(RewardedVideoManager.isVideoReady());
        RewardedVideoManager.getInstance().showVideo();
        assertFalse(RewardedVideoManager.isVideoReady());
        RewardedVideoManager.getInstance().onResume(home);
        assertTrue(RewardedVideoManager.isVideoReady());
    }

    @Test
    public void anAdFreeUserIsShownNoAd() {
        // The removeads preference switches off every surface checked below: card, banner, video
        // and the home gift button.
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("bodyeditor.removeads", true).apply();
        FunnyAdActivity page = funnyAd().get();
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.funny_card_container)).getChildCount());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.ad_layout_with_padding)).getChildCount());
        // INVISIBLE, not GONE, so the banner container keeps its layout space.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.funny_banner_container).getVisibility());
        RewardedVideoManager.getInstance().loadVideo(page);
        assertFalse(RewardedVideoManager.isVideoReady());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work home posted during setup run before the gift button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.home_gift).getVisibility());
    }

    @Test
    public void appWallBadgeShowsUntilTheCardIsClickedThatDay() {
        // The instrumented ad package reads Robolectric's clock.
        long today = ShadowSystem.currentTimeMillis() / 86400000L;
        // Days are whole UTC days since the epoch (86 400 000 ms each). Yesterday as the last
        // click makes the badge show today.
        AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putLong("appWallClickedTime", today - 1).apply();
        FunnyAdActivity page = funnyAd().get();
        AppWallCard card = page.findViewById(R.id.app_wall_card);
        final boolean[] forwarded = {false};
        card.setOnClickListener(v -> forwarded[0] = true);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the badge sits.
        assertNotNull(card.button.getCompoundDrawables()[2]);
        AnimationDrawable started = (AnimationDrawable) card.icon.getDrawable();
        assertTrue(started.isRunning());
        // Shown again, the animation restarts from its first frame.
        card.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);
        idle(1);
        // A new, running AnimationDrawable replaces the one that started earlier.
        assertTrue(card.icon.getDrawable() != started && ((AnimationDrawable) card.icon.getDrawable()).isRunning());

        card.findViewById(R.id.app_wall_entrance).performClick();
        // The card forwards its entrance click to the listener set on the card itself.
        assertTrue(forwarded[0]);
        assertNull(card.button.getCompoundDrawables()[2]);
        // Today's day number is stored, so the badge is gone, and a card built later the same day
        // starts without it.
        assertEquals(today, AppSettings.getAppWallClickDay(page));
        assertNull(new AppWallCard(page).button.getCompoundDrawables()[2]);
    }
}
