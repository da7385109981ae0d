/*
 * Checks the home RecyclerView rows that Hosts.homeRows reports: the header, one row per banner
 * and visible sticker pack from the local cloud server, and the footer, or a placeholder row while
 * nothing is loaded or loading failed. launchWithStore is shared with EditorEntryTest and returns
 * only after the store has stickers and seven rows are laid out.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.Hosts;
import com.jalralin.collagemaker.store.StoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class HomeListTest {
    /**
     * Every test here expects the header with the gift shown and this footer text.
     */
    private static final String HEADER = "header | entries | gift";
    private static final String FOOTER = "footer | See all stickers";

    @Before
    public void setUp() throws Exception {
        Hosts.resetApp();
    }

    @After
    public void tearDown() {
        Hosts.stopCloud();
    }

    /**
     * The server and the grant come before setup, and the queued service is then run by hand to
     * fill the store.
     */
    static MainActivity launchWithStore() throws Exception {
        Hosts.startCloud();
        Hosts.grantStorage();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.runStartedService(activity);
        assertTrue(Hosts.waitFor(() -> StoreManager.getInstance().getStickers().size() > 0
                && Hosts.homeRows(activity).size() == 7));
        return activity;
    }

    @Test
    public void homeListShowsBannersThenVisibleStickersInOrderBetweenHeaderAndFooter() throws Exception {
        MainActivity activity = launchWithStore();
        // The hidden "Secret" pack is left out.
        assertEquals(Arrays.asList(HEADER, "store | Look taller | Use", "store | Shape your body | Use",
                "store | Hearts | Free", "store | Coronas | Free", "store | Summer | $0.99", FOOTER),
                Hosts.homeRows(activity));
        assertTrue(activity.findViewById(R.id.main_layout).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aShorterStickerListOnRefreshDropsTheMissingRows() throws Exception {
        final MainActivity activity = launchWithStore();
        // Overwrites the cached list file for the cloud key with only the hearts pack; on refresh
        // the Coronas and Summer rows go, leaving five rows.
        try (FileWriter out = new FileWriter(StoreManager.getListFile(activity, StoreManager.KEY_CLOUD_URL))) {
            out.write("{\"stickers\":[{\"name\":\"hearts\",\"banner\":{\"width\":600,\"height\":276,"
                    + "\"titles\":{\"en\":{\"text\":\"Hearts\"}}}}]}");
        }
        StoreManager.getInstance().refresh();
        assertTrue(Hosts.waitFor(() -> Hosts.homeRows(activity).size() == 5));
        assertEquals(Arrays.asList(HEADER, "store | Look taller | Use", "store | Shape your body | Use",
                "store | Hearts | Free", FOOTER), Hosts.homeRows(activity));
    }

    @Test
    @Config(qualifiers = "fr-w400dp-h1200dp")
    public void titleIsInDeviceLanguageElseEnglishElseFirstListed() throws Exception {
        List<String> rows = Hosts.homeRows(launchWithStore());
        assertEquals("store | Look taller | Use", rows.get(1));
        // Under the fr qualifier the second banner has a French title, while the first and the
        // Coronas row at index 4 keep their English titles.
        assertEquals("store | Sculptez votre silhouette | Use", rows.get(2));
        assertEquals("store | Coronas | Free", rows.get(4));
    }

    @Test
    public void placeholderRowShowsSpinnerWhileNothingIsLoaded() throws Exception {
        // No server, no grant and no service run, so the placeholder stays in its loading state.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.settle();
        assertEquals(Arrays.asList(HEADER, "placeholder | loading", FOOTER), Hosts.homeRows(activity));
    }

    @Test
    public void placeholderRowShowsReloadAfterFailedLoad() throws Exception {
        // The server is started and stopped at once, so the service's load fails and the
        // placeholder offers reload.
        Hosts.startCloud();
        Hosts.stopCloud();
        Hosts.grantStorage();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.runStartedService(activity);
        assertTrue(Hosts.waitFor(() -> Hosts.homeRows(activity).contains("placeholder | reload")));
    }

    @Test
    public void placeholderRowShowsReloadWithoutNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the home show the reload placeholder without any load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.settle();
        assertEquals(Arrays.asList(HEADER, "placeholder | reload", FOOTER), Hosts.homeRows(activity));
    }
}
