/*
 * Drives the home list and the sticker store through Robolectric against a cloud started locally
 * by Hosts, and checks the state a sticker row's button shows (price, unlock, Free, percent, Use,
 * Retry) and what each click starts. Each test resets the app, launches the home screen, clicks
 * row buttons found by child position and polls with Hosts.waitFor until the text changes. The
 * cloud is stopped after every test. Download progress is observed by registering a
 * ProgressRecorder with the StoreManager singleton. Two tests serve altered files from a temporary
 * copy of stubs/cloud.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.Hosts;
import com.jalralin.collagemaker.advertisement.card.RewardedVideoManager;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.store.StoreActivity;
import com.jalralin.collagemaker.store.StoreDetailFragment;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.store.bean.StickerBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Home rows against the cloud stand-in: 1, 2 banners; 3 Hearts (free), 4 Coronas (video), 5 Summer (paid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class StickerStoreTest {
    /**
     * Home activity of the running test. button, redraw and nextStarted read it, so each test
     * assigns it before using them.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Every test begins from Hosts.resetApp, because the code under test keeps state in
        // singletons such as StoreManager.getInstance() and in saved settings that later tests
        // read.
        Hosts.resetApp();
    }

    @After
    public void tearDown() {
        // Runs even for tests that never started the cloud, so the next test can start its own,
        // possibly from a different folder.
        Hosts.stopCloud();
    }

    /**
     * getChildAt counts attached child views, not adapter positions, so a position matches the
     * adapter only while the list shows its top rows. It returns null for a row that is not
     * attached yet, which the banner-reload test checks for.
     */
    private static View row(Activity activity, int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(position);
    }

    private TextView button(int position) {
        return Hosts.rowButton(row(home, R.id.main_recycler_view, position));
    }

    /**
     * Rebinds every home row so that a change made behind the adapter, such as an unlock setting
     * or a progress entry, reaches the buttons. Hosts.settle then lets pending work run.
     */
    private void redraw() throws Exception {
        ((RecyclerView) home.findViewById(R.id.main_recycler_view)).getAdapter().notifyDataSetChanged();
        Hosts.settle();
    }

    /**
     * Consumes one recorded start, so a second call returns the following start, or null when
     * there is none.
     */
    private Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * A copy of the stand-in's folder, to change what it serves.
     */
    private static File cloudCopy() throws Exception {
        // A relative path, resolved against the directory the tests run in.
        Path source = Paths.get("stubs/cloud");
        Path copy = Files.createTempDirectory("cloud");
        // Files.walk lists a directory before its entries, so copying a directory (which creates
        // it empty) always comes before the files beneath it. try-with-resources closes the
        // directory handles the stream holds open.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // relativize gives the path inside stubs/cloud, for example
                // cloud-packages/banners/taller.png, and resolving its string against the temp dir
                // mirrors the tree. The root relativizes to an empty path and resolves to copy
                // itself.
                Path target = copy.resolve(source.relativize(file).toString());
                // copy already exists when the root comes up, and Files.copy throws if its target
                // exists, so the check skips it.
                if (!Files.exists(target)) {
                    Files.copy(file, target);
                }
            }
        }
        return copy.toFile();
    }

    @Test
    public void freeStickerDownloadsAndIsUsedFromHomeAndStore() throws Exception {
        home = HomeListTest.launchWithStore();
        final List<Integer> percents = new ArrayList<>();
        // Registered before the click so every progress callback of the Hearts download is
        // recorded.
        StoreManager.getInstance().addDataListener(new ProgressRecorder(percents));
        button(3).performClick();
        // The result of waitFor is asserted, so a download that never reaches Use fails here
        // rather than in a later check.
        assertTrue(Hosts.waitFor(() -> button(3).getText().toString().equals("Use")));
        List<Integer> rising = new ArrayList<>(percents);
        Collections.sort(rising);
        // A sorted copy that equals the list proves the percents never went down. Equal repeats
        // are allowed.
        assertEquals(rising, percents);
        // Throws on an empty list, so at least one progress callback is required, and the last one
        // must be 100.
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertTrue(StoreManager.isDownloaded("hearts") && AppSettings.isStickerUnlocked(home, "hearts"));
        // The same button, now labelled Use, starts the gallery instead of a download.
        button(3).performClick();
        Intent gallery = nextStarted();
        // 0 is the default returned when the extra is missing, so a start without a mode fails
        // this check.
        assertEquals(2, gallery.getIntExtra("EXTRA_KEY_MODE", 0));
        assertEquals("hearts", gallery.getStringExtra("STORE_STICKER_NAME"));
        // The rows' upgrade info names this version: nothing is offered.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The store shows the same buttons; a paid pack's purchase is refused, Use returns the pack.
        row(home, R.id.main_recycler_view, 6).findViewById(R.id.btn_shop1).performClick();
        // The store is opened for a result with request code 100. That code is passed back to
        // home.onActivityResult below.
        assertEquals(100, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // Robolectric records the started intent but does not launch it, so the store activity is
        // built directly.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        Hosts.settle();
        // The store list has its own order: the paid pack is its third child and Hearts its first.
        assertEquals("$0.99", Hosts.rowButton(row(store, R.id.store_list, 2)).getText().toString());
        Hosts.rowButton(row(store, R.id.store_list, 2)).performClick();
        assertEquals(store.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        Hosts.rowButton(row(store, R.id.store_list, 0)).performClick();
        // Robolectric does not deliver activity results, so the store's result intent is handed to
        // home by hand. Home then starts the gallery for the returned pack.
        home.onActivityResult(100, Activity.RESULT_OK, shadowOf(store).getResultIntent());
        assertEquals("hearts", nextStarted().getStringExtra("STORE_STICKER_NAME"));
    }

    @Test
    public void videoStickerUnlocksAfterTheVideoOrTellsWhenNoneIsReady() throws Exception {
        home = HomeListTest.launchWithStore();
        // Before the unlock, the video row's button carries the store_id_unlock id.
        assertEquals(R.id.store_id_unlock, button(4).getId());
        button(4).performClick();
        // The click alone saves nothing; the unlock arrives after the video.
        assertFalse(AppSettings.isStickerUnlocked(home, "crowns"));
        // 1100 ms of main-looper time is enough for the unlock that follows the click to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(AppSettings.isStickerUnlocked(home, "crowns"));
        assertTrue(Hosts.waitFor(() -> button(4).getText().toString().equals("Use")));
        // The video was used up.
        assertFalse(RewardedVideoManager.isVideoReady());
        StickerBean crowns = StoreManager.getInstance().getStickers().get(2);
        // With the pack already unlocked and no video ready, canUnlock returns false and shows the
        // video_not_ready toast that is checked next.
        assertFalse(StoreManager.getInstance().canUnlock(home, crowns));
        assertEquals(home.getString(R.string.video_not_ready), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLockedPaidPackIsOnlyBoughtAndOnceUnlockedAMissingZipEndsInRetry() throws Exception {
        home = HomeListTest.launchWithStore();
        // The price asks for the purchase on a fresh row and on one rebound from a Free download row.
        button(5).performClick();
        RecyclerView list = home.findViewById(R.id.main_recycler_view);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(5);
        // Binding the holder as Hearts (position 3, a Free download row) and then back as Summer
        // checks that binding resets the price button's click handler instead of keeping the one
        // from the previous row.
        list.getAdapter().bindViewHolder(holder, 3);
        list.getAdapter().bindViewHolder(holder, 5);
        button(5).performClick();
        Hosts.settle();
        // One toast per price click, both of them purchase_failed.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        // getProgress returns a boxed Integer, and null here means no download was ever started.
        assertNull(StoreManager.getInstance().getProgress("summer"));
        assertNull(nextStarted());
        assertFalse(AppSettings.isStickerUnlocked(home, "summer"));
        // An unlock by hand turns the paid row into a Free download.
        AppSettings.setStickerUnlocked(home, "summer");
        redraw();
        assertEquals("Free", button(5).getText().toString());
        button(5).performClick();
        // The Summer zip is missing from the cloud, so the download fails and the row shows Retry.
        assertTrue(Hosts.waitFor(() -> button(5).getText().toString().equals("Retry")));
        // A failed download is stored as progress -1. The cast unboxes the Integer returned by
        // getProgress.
        assertEquals(-1, (int) StoreManager.getInstance().getProgress("summer"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRunningDownloadShowsItsPercentAndTakesNoClick() throws Exception {
        home = HomeListTest.launchWithStore();
        AppSettings.setStickerUnlocked(home, "hearts");
        // Plants 42 for hearts in the private progress map by reflection, as if a download were
        // under way. This relies on the field's name and on its Map<String, Integer> type, which
        // is why the cast is unchecked.
        Field field = StoreManager.class.getDeclaredField("progress");
        field.setAccessible(true);
        ((Map<String, Integer>) field.get(StoreManager.getInstance())).put("hearts", 42);
        redraw();
        assertEquals("42%", button(3).getText().toString());
        // While a download runs the button has no click listener, so a second download cannot
        // start from it.
        assertFalse(button(3).hasOnClickListeners());
    }

    @Test
    public void stickerBannerOpensItsDetailWithTheLabelledPriceAndBackClosesIt() throws Exception {
        home = HomeListTest.launchWithStore();
        // The row at child position 5, Summer, opens its detail in the full-screen store fragment.
        row(home, R.id.main_recycler_view, 5).performClick();
        Hosts.settle();
        View detail = home.findViewById(R.id.store_detail_row);
        // The detail uses the labelled price text, which is the same form getPriceText gives with
        // its last argument set to true.
        assertEquals("Buy for $0.99", Hosts.rowButton(detail).getText().toString());
        assertEquals(StoreDetailFragment.class, home.getSupportFragmentManager()
                .findFragmentById(R.id.full_screen_fragment_for_store).getClass());
        // Back is sent as a down and up pair, like a real key press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Hosts.settle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment_for_store));
        // Back removes only the detail fragment; home stays open.
        assertFalse(home.isFinishing());
    }

    @Test
    public void priceTextByPriceTypeAndLabel() {
        StoreManager store = StoreManager.getInstance();
        // From these cases: price type 0 prefixes a dollar sign to the bare amount, and type 1
        // returns the label as given. The label flag adds "Buy for ", and an empty amount gives a
        // plain "Buy".
        assertEquals("$0.99", store.getPriceText(0, "0.99", false));
        assertEquals("1,09 €", store.getPriceText(1, "1,09 €", false));
        assertEquals("Buy for $0.99", store.getPriceText(0, "0.99", true));
        assertEquals("Buy", store.getPriceText(0, "", true));
    }

    @Test
    public void reloadAfterTheStandInWasDownLoadsOnceItIsUp() throws Exception {
        // Starting and then stopping the cloud leaves it down when home launches, so the first
        // load fails.
        Hosts.startCloud();
        Hosts.stopCloud();
        Hosts.grantStorage();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records started services, so the one home starts is run here by hand.
        Hosts.runStartedService(home);
        assertTrue(Hosts.waitFor(() -> Hosts.homeRows(home).contains("placeholder | reload")));
        Hosts.startCloud();
        // Clicking reload once the cloud is back fetches the list again. Seven rows is the full
        // home list, including the row at position 6 that holds the shop button.
        row(home, R.id.main_recycler_view, 1).findViewById(R.id.image_reload).performClick();
        assertTrue(Hosts.waitFor(() -> Hosts.homeRows(home).size() == 7));
    }

    @Test
    public void aBannerImageThatFailsShowsReloadWhichLoadsItAgain() throws Exception {
        File cloud = cloudCopy();
        File image = new File(cloud, "cloud-packages/banners/taller.png");
        File aside = new File(cloud, "taller.png");
        // The banner image is moved out of the served tree so that its load fails, and it is moved
        // back before the reload. renameTo returns false on failure, hence the asserts.
        assertTrue(image.renameTo(aside));
        Hosts.startCloud(cloud);
        Hosts.grantStorage();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.runStartedService(home);
        // Row 1 may not be attached yet, so null is checked before findViewById.
        assertTrue(Hosts.waitFor(() -> row(home, R.id.main_recycler_view, 1) != null
                && row(home, R.id.main_recycler_view, 1).findViewById(R.id.image_reload).getVisibility() == View.VISIBLE));
        assertTrue(aside.renameTo(image));
        row(home, R.id.main_recycler_view, 1).findViewById(R.id.image_reload).performClick();
        assertTrue(Hosts.waitFor(() -> row(home, R.id.main_recycler_view, 1)
                .findViewById(R.id.image_reload).getVisibility() == View.GONE));
    }

    @Test
    public void aNewerVersionForTheChannelIsOffered() throws Exception {
        File cloud = cloudCopy();
        // Replaces the upgrade file in the copy with versionCode 2 for the google channel, which
        // is newer than the running app, so a dialog is offered. The unchanged file names the
        // app's own version and offers nothing.
        Files.write(new File(cloud, "bodyeditor/upgrade/android_upgrade.json").toPath(),
                "{\"google\": {\"versionCode\": 2, \"versionName\": \"1.1\", \"url\": \"market://x\"}}".getBytes());
        Hosts.startCloud(cloud);
        Hosts.grantStorage();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Hosts.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The dialog message is built from versionName.
        assertEquals("Version 1.1 is available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Records every progress percent in arrival order and ignores the other callbacks.
     */
    private static final class ProgressRecorder implements StoreManager.DownloadListener {
        private final List<Integer> percents;

        ProgressRecorder(List<Integer> percents) {
            this.percents = percents;
        }

        @Override
        public void onDownloadStart(String stickerName) {
        }

        @Override
        public void onDownloadProgress(String stickerName, int currentProgress) {
            percents.add(currentProgress);
        }

        @Override
        public void onDownloadSuccess(String stickerName) {
        }

        @Override
        public void onDownloadFailed(String stickerName) {
        }
    }
}
