/*
 * Tests the body editor's warps in two ways: end to end through ImageEditActivity with a drawn
 * photo, and directly on ItemBodyHelper with a recording mesh item. The end-to-end tests save the
 * photo to the cache dir and open the editor in a mode. They move the seek bar with synthetic
 * touches and compare rendered snapshots, either by counting dark pixels with figure or by the
 * share of changed pixels. The direct tests put a MeshRecorder into CollageState.items, take the
 * helper from a fresh ItemView and read how far single grid vertices moved. Native graphics mode
 * makes drawing and getPixel produce real pixels.
 */
package com.jalralin.collagemaker.photoproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.collagemaker.Hosts;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBodyFragment;
import com.jalralin.collagemaker.photoproc.body.ItemBodyHelper;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageMeshItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;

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
 * A 200 x 300 white photo with a black figure at x 70..130, y 50..250.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyEditorTest {
    /**
     * Set by open; the direct mesh tests leave it and itemView null.
     */
    private ImageEditActivity editor;
    private ItemView itemView;

    @Before
    public void setUp() throws Exception {
        Hosts.resetApp();
    }

    /**
     * Draws the photo from the class comment and saves it as a lossless PNG. The editor is then
     * started with that photo and the mode in EXTRA_KEY_MODE. With mode 8 the seek bar works
     * without a part being chosen first.
     */
    private void open(int mode) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(photo).drawRect(70, 50, 130, 250, black);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("EXTRA_KEY_MODE", mode)
                .putStringArrayListExtra("EXTRA_KEY_PATHS", new ArrayList<>(Collections.singletonList(file.getPath())));
        editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // Waits for the editor's first fragment, then settles so layout and the photo load finish
        // before itemView is looked up.
        assertTrue(Hosts.waitFor(() -> editor.getSupportFragmentManager().getFragments().size() > 0));
        Hosts.settle();
        itemView = editor.findViewById(R.id.item_view);
    }

    /**
     * Each call renders the current state of itemView into a new bitmap of the view's size, giving
     * an independent snapshot.
     */
    private Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Dark pixels along a row through the figure, clear of the handles (horizontal), or along the
     * column through the view's centre.
     */
    private static int figure(Bitmap bitmap, boolean horizontal) {
        int count = 0;
        int length = horizontal ? bitmap.getWidth() : bitmap.getHeight();
        for (int i = 0; i < length; i++) {
            int pixel = horizontal ? bitmap.getPixel(i, bitmap.getHeight() / 6) : bitmap.getPixel(bitmap.getWidth() / 2, i);
            // A pixel counts as dark when both red and blue are under 60 of 255, so the black
            // figure counts and the white background does not.
            count += Color.red(pixel) < 60 && Color.blue(pixel) < 60 ? 1 : 0;
        }
        return count;
    }

    private static double changedShare(Bitmap a, Bitmap b) {
        int changed = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                changed += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        // Gives 0 to 1. a must be no larger than b in either direction, which holds because both
        // come from screen().
        return changed / (double) (a.getWidth() * a.getHeight());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with metaState 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void seekTo(double value) throws Exception {
        View seekBar = editor.findViewById(R.id.body_seekbar);
        // Maps 0..100 onto x from 10 px past the left end to 10 px short of the right. For
        // example, on a 420 px bar, 80 gives 10 + 400 × 0.8 = 330.
        float x = 10 + (float) ((seekBar.getWidth() - 20) * value / 100);
        touch(seekBar, MotionEvent.ACTION_DOWN, x, 20);
        touch(seekBar, MotionEvent.ACTION_UP, x, 20);
        // Past the click throttle, as a user's next tap would be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void slimNarrowsTheFigureCompareShowsTheOriginalAndApplyMakesThePhotoNarrower() throws Exception {
        open(0);
        Bitmap original = screen();
        editor.findViewById(R.id.btn_body_slim).performClick();
        View compare = editor.findViewById(R.id.body_compare_btn);
        // Compare stays hidden until an edit exists.
        assertEquals(View.GONE, compare.getVisibility());
        seekTo(80);
        // Slim at 80 must cut the figure's dark width by more than a fifth.
        assertTrue(figure(screen(), true) < figure(original, true) * 0.8);
        assertEquals(View.VISIBLE, compare.getVisibility());

        // Held, the unwarped photo shows without the handles (the mesh only resamples its edges).
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(changedShare(screen(), original) < 0.01);
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        // Once released, more than 5% of pixels differ again, showing the warp.
        assertTrue(changedShare(screen(), original) > 0.05);

        editor.findViewById(R.id.btn_tattoo_apply).performClick();
        Hosts.settle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(ImageBodyFragment.class.getName()));
        // Applying slim at 80 narrows the saved image by 30 px: 200 becomes 170.
        assertEquals(200 - 30, CollageState.getSelectedMeshItem().getImageWidth());
        assertEquals(View.GONE, editor.findViewById(R.id.tattoo_tool_bar_layout).getVisibility());
    }

    @Test
    public void heightStretchesTheFigureAndApplyMakesThePhotoTaller() throws Exception {
        open(8);
        Bitmap original = screen();
        seekTo(80);
        assertTrue(figure(screen(), false) > figure(original, false));
        editor.findViewById(R.id.btn_tattoo_apply).performClick();
        Hosts.settle();
        // Applying height at 80 adds 30 px: 300 becomes 330.
        assertEquals(300 + 30, CollageState.getSelectedMeshItem().getImageHeight());
    }

    @Test
    public void cancelRestoresThePhotoPixelForPixel() throws Exception {
        open(0);
        Bitmap original = screen();
        editor.findViewById(R.id.btn_body_breast).performClick();
        seekTo(100);
        assertFalse(screen().sameAs(original));
        editor.findViewById(R.id.btn_tattoo_cancel).performClick();
        Hosts.settle();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(ImageBodyFragment.class.getName()));
        // sameAs compares every pixel, so cancel must restore the view exactly.
        assertTrue(screen().sameAs(original));
    }

    /**
     * A blank 200 x 300 photo that keeps a copy of each mesh the helper hands it.
     */
    private static final class MeshRecorder extends ImageMeshItem {
        /**
         * Copy of the last mesh set; null after release.
         */
        float[] mesh;

        MeshRecorder() {
            super(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void setMesh(float[] verts, int cols, int rows) {
            // Cloned so that later writes to the passed array cannot change the recorded copy.
            mesh = verts == null ? null : verts.clone();
            super.setMesh(verts, cols, rows);
        }

        /**
         * How far the grid vertex at image point (x, y) moved; x even, y a multiple of 3.
         */
        float moved(int x, int y, boolean vertical) {
            // The grid has 101 columns, one vertex every 2 px across 200 px, and a row every 3 px.
            // Point (x, y) is row y / 3, column x / 2, so (0, 150) is vertex 50 × 101 = 5050.
            int vertex = y / 3 * 101 + x / 2;
            // Each vertex takes two floats, x then y. The movement is the current coordinate minus
            // the rest position.
            return vertical ? mesh[vertex * 2 + 1] - y : mesh[vertex * 2] - x;
        }
    }

    /**
     * Adds the photo to the shared CollageState.items, then builds an ItemView whose body helper
     * works on that photo.
     */
    private static ItemBodyHelper helperFor(MeshRecorder photo) {
        CollageState.items.add(photo);
        return new ItemView(RuntimeEnvironment.getApplication(), null).getBodyHelper();
    }

    @Test
    public void eachPartMovesTheMeshAsItsCommentsSay() {
        MeshRecorder photo = new MeshRecorder();
        ItemBodyHelper helper = helperFor(photo);
        // Slim (6): left of the band moves right by offset / 2, right of it left, the centre stays.
        helper.setMode(6);
        // Offset 2 moves the edge 10 px, which is 5 px per unit. The tenths test below relies on
        // the same factor.
        helper.applyWarp(2f, true, false);
        assertEquals(10, photo.moved(0, 150, false), 0.01);
        assertEquals(-10, photo.moved(200, 150, false), 0.01);
        assertEquals(0, photo.moved(100, 150, false), 0.01);
        // Height (5): above the band moves up, below it down.
        helper.release();
        helper.setMode(5);
        helper.applyWarp(2f, true, false);
        assertEquals(-10, photo.moved(100, 0, true), 0.01);
        assertEquals(10, photo.moved(100, 300, true), 0.01);
        // Face (4): points in the circle at (100, 75) are pulled toward its centre.
        helper.release();
        helper.setMode(4);
        helper.applyWarp(2f, true, false);
        assertTrue(photo.moved(130, 75, false) < 0 && photo.moved(70, 75, false) > 0);
        // Hip (3): the left lobe at y 225 moves left, the right lobe right.
        helper.release();
        helper.setMode(3);
        helper.applyWarp(2f, true, false);
        assertTrue(photo.moved(60, 225, false) < 0 && photo.moved(140, 225, false) > 0);
        // Waist (2): the lobes at y 180 move toward the centre.
        helper.release();
        helper.setMode(2);
        helper.applyWarp(2f, true, false);
        assertTrue(photo.moved(60, 180, false) > 0 && photo.moved(140, 180, false) < 0);
        // Breast (1): points in the two circles are pushed out from their centres.
        helper.release();
        helper.setMode(1);
        helper.applyWarp(2f, true, false);
        assertTrue(photo.moved(60, 150, false) > 0 && photo.moved(140, 150, false) < 0);
        // Setting the mode that is already active returns false.
        assertFalse(helper.setMode(1));
    }

    @Test
    public void progressIsKeptInTenthsAndAReplayUsesTheTruncatedValue() {
        MeshRecorder photo = new MeshRecorder();
        ItemBodyHelper helper = helperFor(photo);
        helper.setMode(6);
        helper.applyWarp(3.57f, true, false);
        // The progress is stored as 35 tenths, truncated, while the first warp uses the exact
        // value: 3.57 × 5 = 17.85 px.
        assertEquals(35, helper.getProgress());
        assertEquals(17.85, photo.moved(0, 150, false), 0.01);
        helper.applyWarp(0f, false, false);
        // The replay, with the flag false, reapplies the stored 35 tenths: 3.5 × 5 = 17.5 px, not
        // 17.85.
        assertEquals(17.5, photo.moved(0, 150, false), 0.01);
    }

    @Test
    public void compareShowsTheUnwarpedGridAndReleaseDropsTheEdit() {
        MeshRecorder photo = new MeshRecorder();
        ItemBodyHelper helper = helperFor(photo);
        assertTrue(helper.isMeshOriginal());
        helper.setMode(6);
        helper.applyWarp(2f, true, false);
        assertFalse(helper.isMeshOriginal());
        // true shows the rest grid, and false brings back the warped one.
        helper.refreshMesh(true);
        assertEquals(0, photo.moved(0, 150, false), 0.01);
        helper.refreshMesh(false);
        assertEquals(10, photo.moved(0, 150, false), 0.01);
        helper.release();
        // release passes a null mesh, and the progress goes back to 0.
        assertNull(photo.mesh);
        assertTrue(helper.isMeshOriginal());
        assertEquals(0, helper.getProgress());
    }

    /**
     * Keeps the circles the helper draws: centre x, centre y, radius.
     */
    private static final class CircleRecorder extends Canvas {
        final ArrayList<float[]> circles = new ArrayList<>();

        CircleRecorder() {
            super(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Records each circle instead of drawing it.
            circles.add(new float[]{cx, cy, radius});
        }
    }

    /**
     * Draws the helper onto a recorder and takes the first circle drawn as the left one.
     */
    private float[] leftCircle() {
        CircleRecorder canvas = new CircleRecorder();
        itemView.getBodyHelper().draw(canvas);
        return canvas.circles.get(0);
    }

    @Test
    public void draggingACircleMovesItAndKeepsItInsideThePhoto() throws Exception {
        open(0);
        editor.findViewById(R.id.btn_body_breast).performClick();
        screen();
        float[] circle = leftCircle();
        float radius = circle[2];
        // The photo is drawn at 0.75 scale, 85 px from the view's left (one matrix maps view to image).
        float viewX = 85 + circle[0] * 0.75f;
        float viewY = circle[1] * 0.75f;
        touch(itemView, MotionEvent.ACTION_DOWN, viewX, viewY);
        touch(itemView, MotionEvent.ACTION_MOVE, viewX + 15, viewY - 30);
        // A move of (15, −30) view px is (20, −40) image px at 0.75 scale: 15 / 0.75 = 20 and 30 /
        // 0.75 = 40.
        assertArrayEquals(new float[]{circle[0] + 20, circle[1] - 40, radius}, leftCircle(), 0.01f);
        touch(itemView, MotionEvent.ACTION_MOVE, -100, -100);
        // Dragged far past the top-left, the centre is clamped to one radius from both edges, so
        // the circle stays inside the photo.
        assertArrayEquals(new float[]{radius, radius, radius}, leftCircle(), 0.01f);
        touch(itemView, MotionEvent.ACTION_MOVE, 400, 400);
        touch(itemView, MotionEvent.ACTION_UP, 400, 400);
        // Past the bottom-right, the centre is clamped to 200 − radius and 300 − radius.
        assertArrayEquals(new float[]{200 - radius, 300 - radius, radius}, leftCircle(), 0.01f);
    }
}
