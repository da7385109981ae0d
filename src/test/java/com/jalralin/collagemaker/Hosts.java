/*
 * Static helpers shared by the Robolectric tests and the launcher. resetApp clears singletons and
 * static fields between tests; startCloud and stopCloud keep at most one CloudServer in the static
 * field cloud. grantStorage and runStartedService do for the app what the system would do, and
 * waitFor and settle drive the main looper in short rounds so results posted from background
 * threads get handled. homeRows, bannersLoaded and rowButton read only the home RecyclerView's
 * laid-out children and tell rows apart by the view ids they contain.
 */
package com.jalralin.collagemaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.baseutils.utils.ClickThrottle;
import com.jalralin.collagemaker.activity.MainActivity;
import com.jalralin.collagemaker.advertisement.card.CardAdCache;
import com.jalralin.collagemaker.advertisement.card.CardAdManager;
import com.jalralin.collagemaker.advertisement.card.RewardedVideoManager;
import com.jalralin.collagemaker.appdata.FileSourceState;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsLoader;
import com.jalralin.collagemaker.store.StoreManager;
import com.jalralin.collagemaker.udpate.StickerUpgradeService;
import com.mopub.mobileads.MoPubRewardedVideos;

import example.cloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What the host does for the app in the tests and the launcher: the cloud stand-in, the user's
 * storage grant, the started service, and waiting for background work.
 */
public final class Hosts {
    /**
     * The one running server, or null when none runs, so stopCloud can be called any number of
     * times.
     */
    private static CloudServer cloud;

    private Hosts() {
    }

    /**
     * Drops the singletons and static state an earlier test left in this sandbox.
     */
    public static void resetApp() throws Exception {
        // Each of these classes must declare a static field named instance; getDeclaredField
        // throws NoSuchFieldException for a missing one, so a renamed field fails every test in
        // setUp.
        for (Class<?> singleton : new Class<?>[]{StoreManager.class, GraphicsLoader.class, CardAdCache.class,
                CardAdManager.class, RewardedVideoManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The static map is cleared in place, since the field keeps pointing at the same map
        // object.
        Field clicks = ClickThrottle.class.getDeclaredField("LAST_CLICKS");
        clicks.setAccessible(true);
        ((Map<?, ?>) clicks.get(null)).clear();
        CollageState.items.clear();
        FileSourceState.state = 0;
        FileSourceState.activity = null;
        // ButterKnife's DebouncingOnClickListener turns this static flag off on a click and posts
        // its re-enabling, so a click near the end of an earlier test could leave it false for
        // this one.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // Both the READY set and the initialized flag are static, so they outlive a single test
        // unless reset here.
        Field videos = MoPubRewardedVideos.class.getDeclaredField("READY");
        videos.setAccessible(true);
        ((Set<?>) videos.get(null)).clear();
        Field videosStarted = MoPubRewardedVideos.class.getDeclaredField("initialized");
        videosStarted.setAccessible(true);
        videosStarted.set(null, false);
    }

    /**
     * Serves stubs/cloud (or another folder) as the cloud, through the JVM's proxy setting.
     */
    public static CloudServer startCloud(File root) throws Exception {
        // Any earlier server is stopped first, so a test that calls startCloud twice still leaves
        // one server and one proxy setting.
        stopCloud();
        cloud = new CloudServer(root);
        cloud.useAsProxy();
        return cloud;
    }

    public static CloudServer startCloud() throws Exception {
        return startCloud(new File("stubs/cloud"));
    }

    public static void stopCloud() {
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
    }

    /**
     * Grants only WRITE_EXTERNAL_STORAGE, on the application's shadow; a test that skips this runs
     * as a user who has not granted storage.
     */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the service the activity started, as the host would.
     */
    public static void runStartedService(MainActivity activity) {
        // getNextStartedService removes the intent from the shadow's queue and only this first
        // intent is checked: if it names another service, nothing runs and the intent is gone.
        Intent intent = shadowOf(activity).getNextStartedService();
        if (intent != null && StickerUpgradeService.class.getName().equals(intent.getComponent().getClassName())) {
            // Robolectric records started services but never runs them, hence the manual create
            // and startCommand with flags 0 and start id 1.
            Robolectric.buildService(StickerUpgradeService.class, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most about ten seconds.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds, each sleeping 20 ms on top of the idle, make the roughly ten seconds.
        return waitFor(condition, 500);
    }

    /**
     * Lets posted and background work run for a moment.
     */
    public static void settle() throws Exception {
        // The condition never holds, so this always runs all 10 rounds, about 200 ms, and returns
        // false.
        waitFor(() -> false, 10);
    }

    private static boolean waitFor(Callable<Boolean> condition, int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            // Each round first runs everything due on the main looper, then checks, then sleeps so
            // background threads can post more; a condition already true returns after one idle
            // and no sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Each laid-out home row as "kind | title | button".
     */
    public static List<String> homeRows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.main_recycler_view);
        List<String> rows = new ArrayList<>();
        // Only children the RecyclerView has laid out are read, so rows below the 1200dp window
        // are missing from the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The settings button marks the header and btn_shop1 marks the footer; any other row
            // is taken as a store row and must contain store_title.
            if (row.findViewById(R.id.btn_setting) != null) {
                boolean gift = row.findViewById(R.id.home_gift).getVisibility() == View.VISIBLE;
                rows.add("header | entries" + (gift ? " | gift" : ""));
            } else if (row.findViewById(R.id.btn_shop1) != null) {
                rows.add("footer | " + ((TextView) row.findViewById(R.id.btn_shop1)).getText());
            } else {
                TextView title = row.findViewById(R.id.store_title);
                // A store row whose title is not visible counts as the placeholder row.
                rows.add(title.getVisibility() != View.VISIBLE ? placeholder(row)
                        : "store | " + title.getText() + " | " + rowButton(row).getText());
            }
        }
        return rows;
    }

    /**
     * A visible reload image reports the row as reload; anything else reports it as still loading.
     */
    private static String placeholder(View row) {
        return "placeholder | " + (row.findViewById(R.id.image_reload).getVisibility() == View.VISIBLE
                ? "reload" : "loading");
    }

    /**
     * True once no laid-out store row waits for its banner image.
     */
    public static boolean bannersLoaded(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.main_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without an image_loading view, such as header and footer, never hold this up;
            // an empty list returns true.
            View loading = list.getChildAt(i).findViewById(R.id.image_loading);
            if (loading != null && loading.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * The row's action button; its id changes with its state, so it is found by place.
     */
    public static TextView rowButton(View row) {
        // Takes child index 4 of the row's root ViewGroup, so changing the order of the row
        // layout's children changes which view this returns.
        return (TextView) ((ViewGroup) row).getChildAt(4);
    }
}
