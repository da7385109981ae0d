/*
 * Robolectric tests that start the image edit activity in collage mode with generated one-colour
 * photos, then check what the collage fragment draws, which tab fragments it shows and what it
 * saves. open writes the photos, starts the activity, waits for its fragments and looks up the
 * collage fragment. tap and tapOption press tab buttons and entries of the visible tab's option
 * list, and tapOption needs open to have set collage first. pixel reads back single colours, so
 * each photo's cell can be found by its exact colour.
 */
package com.jalralin.collagemaker.photoproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.Hosts;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BackgroundFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.BorderFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageCollageFragment;
import com.jalralin.collagemaker.activity.fragment.imagefragment.LayoutFragment;
import com.jalralin.collagemaker.appdata.AppSettings;
import com.jalralin.collagemaker.photoproc.graphicsitems.GraphicsLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which every pixel check here
 * compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {
    /**
     * Set by open or by a test that builds the activity itself; collage stays null until open has
     * run.
     */
    private ImageEditActivity editor;
    private ImageCollageFragment collage;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each starts from Hosts.resetApp's state; within one test,
        // state carries across a second open, as backgroundNewMarkHidesForGoodOnItsFirstTap shows.
        Hosts.resetApp();
    }

    /**
     * Opens the collage editor with one plain photo per colour.
     */
    private void open(int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors) {
            // A 100x100 photo filled with one colour, saved as lossless PNG, so any pixel drawn
            // from it equals that colour exactly.
            Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            // Files are named by index (0.png, 1.png, ...) in the cache dir, so a second open
            // overwrites the first one's files.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), paths.size() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // The intent carries mode value 2 and the paths in the order of colors.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("EXTRA_KEY_MODE", 2).putStringArrayListExtra("EXTRA_KEY_PATHS", paths);
        editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // Fails the test if the activity never adds a fragment; settle then lets pending work
        // finish before the collage fragment is looked up by its class-name tag.
        assertTrue(Hosts.waitFor(() -> editor.getSupportFragmentManager().getFragments().size() > 0));
        Hosts.settle();
        collage = (ImageCollageFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(ImageCollageFragment.class.getName());
    }

    /**
     * Renders item_view into a new bitmap of the view's own size, so x and y are relative to its
     * top-left; a point outside it makes getPixel throw.
     */
    private int pixel(int x, int y) {
        View itemView = editor.findViewById(R.id.item_view);
        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        // The tabs' clicks are debounced until the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The last visible child fragment wins; if none is visible, options stays null and the click
     * throws.
     */
    private void tapOption(int index) {
        ViewGroup options = null;
        for (Fragment tab : collage.getChildFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                options = tab.getView().findViewById(R.id.option_list);
            }
        }
        options.getChildAt(index).performClick();
    }

    @Test
    public void tabsChangeTheDrawnCollageAndApplyClosesIt() throws Exception {
        open(Color.RED, Color.BLUE);
        // Side by side: the lower left is the first photo; stacked, it is the second.
        assertEquals(Color.RED, pixel(80, 220));
        // Option 1 picks the second template; the same spot now shows the second photo, BLUE.
        tapOption(1);
        assertEquals(Color.BLUE, pixel(80, 220));

        // With border width 10, the corner pixel (2,2) is border white; choosing background option
        // 1 turns it black.
        tap(R.id.btn_border);
        ((SeekBar) editor.findViewById(R.id.border_seekbar)).setProgress(10);
        assertEquals(Color.WHITE, pixel(2, 2));
        tap(R.id.btn_background);
        tapOption(1);
        assertEquals(Color.BLACK, pixel(2, 2));

        // The saved state holds the photo count and the template index; apply then removes the
        // fragment and keeps template 1 in prefs, where -1 would mean nothing was stored.
        Bundle state = new Bundle();
        collage.onSaveInstanceState(state);
        assertEquals(2, state.getInt("KEY_PHOTO_COUNT"));
        assertEquals(1, state.getInt("KEY_SELECTED_COLLAGE_TEMPLATE"));
        tap(R.id.grid_apply);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(ImageCollageFragment.class.getName()));
        assertEquals(1, AppSettings.getPrefs(editor).getInt("SelectedCollageTemplate", -1));
    }

    @Test
    public void eachTabKeepsOneInstanceAndATapOnTheShownTabDoesNothing() throws Exception {
        open(Color.RED, Color.BLUE);
        FragmentManager tabs = collage.getChildFragmentManager();
        Fragment layout = tabs.findFragmentByTag(LayoutFragment.class.getName());
        tap(R.id.btn_border);
        tap(R.id.btn_border);
        tap(R.id.btn_layout);
        tap(R.id.btn_background);
        assertEquals(3, tabs.getFragments().size());
        assertTrue(layout == tabs.findFragmentByTag(LayoutFragment.class.getName()) && layout.isHidden());
        assertTrue(tabs.findFragmentByTag(BorderFragment.class.getName()).isHidden());
        assertTrue(tabs.findFragmentByTag(BackgroundFragment.class.getName()).isVisible());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.selected_background).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.selected_layout).getVisibility());
        assertEquals(0.4f, editor.findViewById(R.id.btn_layout).getAlpha(), 0.001f);
    }

    @Test
    public void backgroundNewMarkHidesForGoodOnItsFirstTap() throws Exception {
        open(Color.RED, Color.BLUE);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.new_mark_background).getVisibility());
        tap(R.id.btn_background);
        assertEquals(View.GONE, editor.findViewById(R.id.new_mark_background).getVisibility());
        open(Color.RED, Color.BLUE);
        assertEquals(View.GONE, editor.findViewById(R.id.new_mark_background).getVisibility());
    }

    @Test
    public void applyIsIgnoredWhilePhotosLoad() throws Exception {
        open(Color.RED, Color.BLUE);
        String tag = ImageCollageFragment.class.getName();
        // Loading a path with no file keeps the shared loader busy for a while, and a tap on
        // circle_view during that load leaves the collage open.
        GraphicsLoader.getInstance(editor).load(Collections.singletonList("/none.png"), () -> { });
        tap(R.id.circle_view);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(tag));
        // Once loading stops, the same tap closes the collage; the waitFor result is not asserted
        // here.
        Hosts.waitFor(() -> !GraphicsLoader.getInstance(editor).isLoading());
        tap(R.id.circle_view);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void gridTemplateLaysThreePhotosInTwoRows() throws Exception {
        // Template 2 puts the first two photos side by side on top (x 80 and 240 at y 70), and the
        // third spans the bottom row.
        open(Color.RED, Color.GREEN, Color.BLUE);
        tapOption(2);
        assertEquals(Color.RED, pixel(80, 70));
        assertEquals(Color.GREEN, pixel(240, 70));
        assertEquals(Color.BLUE, pixel(80, 220));
        assertEquals(Color.BLUE, pixel(240, 220));
    }

    @Test
    public void withoutPhotosTheCollageRemovesItself() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("EXTRA_KEY_MODE", 2)
                .putStringArrayListExtra("EXTRA_KEY_PATHS", new ArrayList<>(Collections.singletonList("/none.png")));
        editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        Hosts.waitFor(() -> !GraphicsLoader.getInstance(editor).isLoading());
        Hosts.settle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(ImageCollageFragment.class.getName()));
    }
}
