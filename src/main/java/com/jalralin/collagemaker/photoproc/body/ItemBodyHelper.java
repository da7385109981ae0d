/*
 * Warps an image through a 101 by 101 vertex grid to reshape a body with one of six tools chosen
 * by setMode, and draws each tool's overlay on the canvas. setMode snapshots the current grid into
 * savedMeshPoints and places the tool's handle. draw paints the circle, box or band and records
 * the hit rectangles that onTouchEvent tests on ACTION_DOWN to decide whether a touch moves or
 * resizes it. applyWarp rebuilds grid points from that snapshot for a progress value, and
 * ACTION_UP reruns it with the stored progress so the warp follows a moved handle. Every result
 * reaches the mesh item through setMesh; commitOffsets hands it the accumulated width and height
 * offsets, and release tears the state down.
 */
package com.jalralin.collagemaker.photoproc.body;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.alphamobiletech.bodyApp.R;
import com.jalralin.baseutils.geometry.GeometryUtils;
import com.jalralin.baseutils.utils.MathUtils;
import com.jalralin.baseutils.utils.TypefaceUtils;
import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.activity.fragment.imagefragment.ImageBodyFragment;
import com.jalralin.collagemaker.activity.fragment.utils.FragmentUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageMeshItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.CollageState;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.utils.BitmapUtils;
import com.jalralin.collagemaker.utils.DisplayUtils;

import java.util.Arrays;

/**
 * Holds all body-editing state for one ItemView, and instances come only from create(). The point
 * arrays store vertices interleaved as x then y, row by row, so vertex (col, row) sits at index
 * 2·(row·101 + col).
 */
public final class ItemBodyHelper {
    private static final String tag = "ItemBodyHelper";
    /**
     * The undeformed grid built by initMesh; refreshMesh(true) shows it and isMeshOriginal
     * compares against it.
     */
    private float[] initialMeshPoints;
    /**
     * Set by release so the next reset or setMode rebuilds the grid and re-reads the selected
     * item; initMesh clears it only when an item was found.
     */
    private boolean meshDirty;
    /**
     * The item whose mesh is edited, assigned from CollageState's selected mesh item by initMesh,
     * or by ACTION_MOVE while still null.
     */
    private ImageMeshItem meshItem;
    /**
     * The current, possibly warped grid passed to setMesh; applyWarp writes it using
     * savedMeshPoints as the base.
     */
    private float[] meshPoints;
    /**
     * MODE_NONE means no tool, in which case draw() does nothing.
     */
    private int mode = MODE_NONE;
    private static final int MODE_NONE = 0;
    private static final int MODE_BREAST = 1;
    private static final int MODE_WAIST = 2;
    private static final int MODE_HIP = 3;
    private static final int MODE_FACE = 4;
    private static final int MODE_HEIGHT = 5;
    private static final int MODE_SLIM = 6;
    private static final int DRAG_NONE = 0;
    private static final int DRAG_LEFT_BREAST = 1;
    private static final int DRAG_RIGHT_BREAST = 2;
    private static final int DRAG_LEFT_BREAST_SIZE = 3;
    private static final int DRAG_RIGHT_BREAST_SIZE = 4;
    private static final int DRAG_HIP = 5;
    private static final int DRAG_HIP_SIZE = 6;
    private static final int DRAG_WAIST = 7;
    private static final int DRAG_WAIST_SIZE = 8;
    private static final int DRAG_FACE = 9;
    private static final int DRAG_FACE_SIZE = 10;
    private static final int DRAG_HEIGHT = 11;
    private static final int DRAG_HEIGHT_TOP = 12;
    private static final int DRAG_HEIGHT_BOTTOM = 13;
    private static final int DRAG_SLIM = 14;
    private static final int DRAG_SLIM_LEFT = 15;
    private static final int DRAG_SLIM_RIGHT = 16;
    /**
     * Tool sizes changed by the resize drags: radiusF and radiusG are the left and right
     * MODE_BREAST circles, radiusH and radiusI half the height of the MODE_HIP and MODE_WAIST
     * boxes, radiusJ the MODE_FACE circle, and radiusK and radiusL half the width of the
     * MODE_HEIGHT and MODE_SLIM bands.
     */
    private float radiusL;
    private float radiusK;
    private float radiusJ;
    private float radiusI;
    private float radiusH;
    private float radiusG;
    private float radiusF;
    /**
     * Slider values per tool, stored in tenths: applyWarp keeps (int)(progress·10) and reads it
     * back times 0.1, so 2.37 is stored as 23 and replayed as 2.3.
     */
    private int slimProgress;
    private int heightProgress;
    private int faceProgress;
    private int hipProgress;
    private int waistProgress;
    private int breastProgress;
    /**
     * Upper limit for radius changes, set per tool by setMode from the image size; the starting
     * 150 and 25 apply only until the first setMode, which also sets minRadius to 2·unitPx.
     */
    private int maxRadius = 150;
    private int minRadius = 25;
    /**
     * Tool centres: handle1 and handle2 for the MODE_BREAST circles, handle3 for MODE_HIP, handle4
     * for MODE_WAIST, handle5 for MODE_FACE, handle6 for MODE_HEIGHT (only y moves) and handle7
     * for MODE_SLIM (only x moves).
     */
    private PointF handle1 = new PointF();
    private PointF handle2 = new PointF();
    private PointF handle3 = new PointF();
    private PointF handle4 = new PointF();
    private PointF handle5 = new PointF();
    private PointF handle6 = new PointF();
    private PointF handle7 = new PointF();
    /**
     * Handle position captured on ACTION_DOWN; together with dragRange it marks the area whose old
     * warp applyWarp undoes when the drag ends.
     */
    private PointF dragStart = new PointF();
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 5 dp in pixels, the unit for text spacing and for minRadius and defaultRadius.
     */
    private float unitPx;
    private float defaultRadius;
    /**
     * Move hit box for the band and box tools, rebuilt on every draw, so ACTION_DOWN tests
     * whatever the last frame placed.
     */
    private RectF dragArea = new RectF();
    /**
     * The tool's radius at ACTION_DOWN, paired with dragStart.
     */
    private float dragRange;
    /**
     * Bounds of the drawn resize icons, recorded by draw as the translated bitmap box without its
     * rotation.
     */
    private RectF startIconRect = new RectF();
    private RectF endIconRect = new RectF();
    /**
     * Reused oval bounds for the MODE_HIP and MODE_WAIST arcs.
     */
    private RectF tempRect = new RectF();
    private Bitmap iconBitmap;
    private Matrix iconMatrix = new Matrix();
    private Context context;
    /**
     * 100 by 100 cells give 101 by 101 vertices, so gridPointCount is 10201 and each point array
     * holds 20402 floats.
     */
    private int gridCols = 100, gridRows = 100;
    private int gridPointCount = (gridCols + 1) * (gridRows + 1);
    /**
     * The grid as it stood when the current tool was chosen; every applyWarp case writes base plus
     * shift from it, so moving the slider replaces the tool's warp rather than stacking it.
     */
    private float[] savedMeshPoints = new float[gridPointCount * 2];
    private ItemView itemView;
    /**
     * Previous pointer position; each ACTION_MOVE works with the difference from it, so handles
     * follow the finger step by step.
     */
    private float lastTouchX, lastTouchY;
    /**
     * DRAG_NONE means nothing is dragged; the other DRAG_ values name the grabbed handle, edge or
     * icon.
     */
    private int dragHandle;
    private int itemWidth;
    private int itemHeight;
    /**
     * Offsets from tools used earlier; setMode adds pendingDx and pendingDy into them at each tool
     * switch.
     */
    private float totalDx, totalDy;
    /**
     * Offset of the current MODE_SLIM or MODE_HEIGHT warp: minus offset in x for slim, plus offset
     * in y for height.
     */
    private float pendingDx, pendingDy;
    private Bitmap cachedBitmap;
    /**
     * Turned back on by every tool switch; setDrawEnabled can hide the overlay without leaving the
     * tool.
     */
    private boolean drawEnabled = true;

    /**
     * Private, so create() is the only way to get an instance; loads the resize icon and prepares
     * the overlay paints from the application context.
     */
    private ItemBodyHelper(ItemView itemView) {
        context = CollageMakerApplication.getContext();
        this.itemView = itemView;
        linePaint.setDither(true);
        linePaint.setColor(0xFF8366FF);
        linePaint.setFilterBitmap(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DisplayUtils.dp2px(context, 3.0f));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.dp2px(context, 12));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTypeface(TypefaceUtils.getTypeface(context, "Roboto-Medium.ttf"));
        iconBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.icon_body_adjust_up_down);
        // defaultRadius is 7 units, or 35 dp; at a density of 3 that gives 15 px for unitPx and
        // 105 px for defaultRadius.
        unitPx = DisplayUtils.dp2px(context, 5.0f);
        defaultRadius = 7 * unitPx;
    }

    public static ItemBodyHelper create(ItemView view) {
        return new ItemBodyHelper(view);
    }

    /**
     * Returns every radius to defaultRadius, every stored progress to zero and every handle to the
     * origin. It then rebuilds the grid if needed and caches the image size; mode and snapshot
     * stay as they are. It relies on initMesh finding a selected mesh item, because meshItem is
     * read right afterwards.
     */
    public final void reset() {
        radiusF = radiusG = radiusH = radiusI = radiusJ = radiusK = radiusL = defaultRadius;
        breastProgress = waistProgress = hipProgress = faceProgress = heightProgress = slimProgress = 0;
        handle1.set(0f, 0f);
        handle2.set(0f, 0f);
        handle3.set(0f, 0f);
        handle4.set(0f, 0f);
        handle5.set(0f, 0f);
        handle6.set(0f, 0f);
        handle7.set(0f, 0f);
        if (meshItem == null || meshDirty) {
            initMesh();
        }
        itemWidth = meshItem.getImageWidth();
        itemHeight = meshItem.getImageHeight();
    }

    /**
     * Returns false and changes nothing when the tool is already active; otherwise switches tool
     * and returns true. The snapshot of meshPoints taken here is the base for every later warp in
     * the new tool, so warps left by earlier tools stay and the new one is built on top of them.
     */
    public final boolean setMode(int mode) {
        if (this.mode != mode) {
            drawEnabled = true;
            if (meshItem == null || meshDirty) {
                initMesh();
            }
            System.arraycopy(meshPoints, 0, savedMeshPoints, 0, meshPoints.length);
            int itemWidth = meshItem.getImageWidth();
            int itemHeight = meshItem.getImageHeight();
            // The start size is the smaller of defaultRadius and a sixth of the image's shorter
            // side. With defaultRadius 105 and a 600 by 900 image, 600/6 = 100 is smaller, so all
            // seven radii start at 100.
            radiusF = Math.min(defaultRadius, Math.min(itemWidth, itemHeight) / 6f);
            radiusH = radiusG = radiusF;
            radiusJ = radiusI = radiusH;
            radiusL = radiusK = radiusJ;
            breastProgress = waistProgress = hipProgress = faceProgress = heightProgress = slimProgress = 0;
            minRadius = (int) (2 * unitPx);
            // The item is marked as body editing for any tool except MODE_NONE and gets the
            // current grid.
            meshItem.setBodyEditing(mode != MODE_NONE);
            meshItem.setMesh(meshPoints, gridCols, gridRows);
            // The finished tool's slim or height offset is added to the totals before its pending
            // value is cleared, so the new tool starts with no pending offset.
            totalDx += pendingDx;
            totalDy += pendingDy;
            pendingDx = pendingDy = 0f;
            this.mode = mode;
            // Each case sets the largest radius a resize can reach and places the handle using
            // integer division; for a 600 by 900 image, MODE_HIP gets maxRadius 150 and handle3 at
            // (300, 675).
            switch (mode) {
                case MODE_HIP:
                    maxRadius = itemWidth / 4;
                    handle3.set(itemWidth / 2, itemHeight * 3 / 4);
                    break;
                case MODE_HEIGHT:
                    maxRadius = Math.max(itemWidth, itemHeight) / 2;
                    handle6.set(itemWidth / 2, itemHeight / 2);
                    break;
                case MODE_SLIM:
                    maxRadius = Math.max(itemWidth, itemHeight) / 2;
                    handle7.set(itemWidth / 2, itemHeight / 2);
                    break;
                case MODE_WAIST:
                    maxRadius = itemWidth / 4;
                    handle4.set(itemWidth / 2, itemHeight * 3 / 5);
                    break;
                case MODE_BREAST:
                    maxRadius = Math.min(itemWidth, itemHeight) / 2;
                    // The circles sit at mid-height, each radius plus 20 px from the centre line;
                    // with width 600, height 900 and radius 100 they start at (180, 450) and (420,
                    // 450).
                    handle1.set(itemWidth / 2 - radiusF - 20, itemHeight / 2);
                    handle2.set(itemWidth / 2 + radiusG + 20, itemHeight / 2);
                    break;
                case MODE_FACE:
                    maxRadius = Math.min(itemWidth, itemHeight) / 2;
                    handle5.set(itemWidth / 2, itemHeight / 4);
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds meshPoints and initialMeshPoints as an even grid over the selected item's image, with
     * vertices width/100 and height/100 apart, e.g. 6 px across a 600 px wide image. When no item
     * is selected, meshItem becomes null and the arrays and meshDirty stay as they were. It also
     * reloads the icon after release has recycled it.
     */
    private void initMesh() {
        if (iconBitmap == null) {
            iconBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.icon_body_adjust_up_down);
        }
        meshItem = CollageState.getSelectedMeshItem();
        if (meshItem != null) {
            meshDirty = false;
            meshPoints = new float[gridPointCount * 2];
            initialMeshPoints = new float[gridPointCount * 2];
            float width = meshItem.getImageWidth();
            float height = meshItem.getImageHeight();
            // Regular grid of (gridCols + 1) x (gridRows + 1) vertices covering the image
            for (int i = 0, y = 0; y < gridRows + 1; y++) {
                float yFloat = y * height / gridRows;
                for (int x = 0; x < gridCols + 1; x++) {
                    float xFloat = x * width / gridCols;
                    // i counts vertices in row-major order, so the x and y of vertex i land at 2i
                    // and 2i + 1 in both arrays.
                    meshPoints[i * 2] = xFloat;
                    initialMeshPoints[i * 2] = meshPoints[i * 2];
                    meshPoints[i * 2 + 1] = yFloat;
                    initialMeshPoints[i * 2 + 1] = meshPoints[i * 2 + 1];
                    i++;
                }
            }
        }
    }

    /**
     * Returns false while ImageBodyFragment is not visible. Otherwise it takes every event,
     * returns true and requests a redraw. DOWN picks a drag target, MOVE changes that target's
     * position or size, and UP or CANCEL reapplies the warp at the new place.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        if (!FragmentUtils.isFragmentVisible((AppCompatActivity) itemView.getContext(), ImageBodyFragment.class)) {
            return false;
        }
        // Uses the masked action, so extra pointers' DOWN and UP fall outside these cases;
        // coordinates come from the first pointer.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                float touchX = event.getX();
                float touchY = event.getY();
                lastTouchY = touchY;
                lastTouchX = touchX;
                // Icon rectangles are tested before dragArea or the circle, so a touch on an icon
                // that overlaps the shape resizes it instead of moving it. A touch that hits
                // nothing leaves dragHandle at the DRAG_NONE set by the last UP.
                switch (mode) {
                    case MODE_SLIM:
                        if (startIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_SLIM_LEFT;
                            dragStart.set(handle7);
                            dragRange = radiusL;
                        } else if (endIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_SLIM_RIGHT;
                            dragStart.set(handle7);
                            dragRange = radiusL;
                        } else if (dragArea.contains(touchX, touchY)) {
                            dragHandle = DRAG_SLIM;
                            dragStart.set(handle7);
                            dragRange = radiusL;
                        }
                        break;
                    case MODE_HEIGHT:
                        if (startIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_HEIGHT_TOP;
                            dragStart.set(handle6);
                            dragRange = radiusK;
                        } else if (endIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_HEIGHT_BOTTOM;
                            dragStart.set(handle6);
                            dragRange = radiusK;
                        } else if (dragArea.contains(touchX, touchY)) {
                            dragHandle = DRAG_HEIGHT;
                            dragStart.set(handle6);
                            dragRange = radiusK;
                        }
                        break;
                    case MODE_FACE:
                        if (endIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_FACE_SIZE;
                            dragStart.set(handle5);
                            dragRange = radiusJ;
                        } else if (MathUtils.distance(touchX, touchY, handle5.x, handle5.y) < radiusJ) {
                            dragHandle = DRAG_FACE;
                            dragStart.set(handle5);
                            dragRange = radiusJ;
                        }
                        break;
                    case MODE_HIP:
                        if (startIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_HIP_SIZE;
                            dragStart.set(handle3);
                            dragRange = radiusH;
                        } else if (dragArea.contains(touchX, touchY)) {
                            dragHandle = DRAG_HIP;
                            dragStart.set(handle3);
                            dragRange = radiusH;
                        }
                        break;
                    case MODE_WAIST:
                        if (startIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_WAIST_SIZE;
                            dragStart.set(handle4);
                            dragRange = radiusI;
                        } else if (dragArea.contains(touchX, touchY)) {
                            dragHandle = DRAG_WAIST;
                            dragStart.set(handle4);
                            dragRange = radiusI;
                        }
                        break;
                    case MODE_BREAST:
                        if (startIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_LEFT_BREAST_SIZE;
                            dragStart.set(handle1);
                            dragRange = radiusF;
                        } else if (endIconRect.contains(touchX, touchY)) {
                            dragHandle = DRAG_RIGHT_BREAST_SIZE;
                            dragStart.set(handle2);
                            dragRange = radiusG;
                        } else if (MathUtils.distance(touchX, touchY, handle1.x, handle1.y) < radiusF) {
                            dragHandle = DRAG_LEFT_BREAST;
                            dragStart.set(handle1);
                            dragRange = radiusF;
                        } else if (MathUtils.distance(touchX, touchY, handle2.x, handle2.y) < radiusG) {
                            dragHandle = DRAG_RIGHT_BREAST;
                            dragStart.set(handle2);
                            dragRange = radiusG;
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A null meshItem is fetched from the selected item here. width and height start
                // as the image size; the circle and box drags replace them with the layout size.
                if (meshItem == null) {
                    meshItem = CollageState.getSelectedMeshItem();
                }
                touchX = event.getX();
                touchY = event.getY();
                // Deltas since the previous event, not since DOWN; each case may shrink them to
                // keep the shape within its bounds.
                float dx = touchX - lastTouchX;
                float dy = touchY - lastTouchY;
                float width = meshItem.getImageWidth();
                float height = meshItem.getImageHeight();
                switch (dragHandle) {
                    case DRAG_LEFT_BREAST:
                        width = meshItem.getLayoutWidth();
                        height = meshItem.getLayoutHeight();
                        // Clamps the circle inside the layout: with handle1.x 50, radiusF 40 and
                        // dx −20, the left edge would reach −10, so dx becomes −10 and the circle
                        // ends touching x = 0.
                        if (handle1.x - radiusF + dx <= 0f) {
                            dx = radiusF - handle1.x;
                        } else if (handle1.x + radiusF + dx >= width) {
                            dx = width - radiusF - handle1.x;
                        }
                        if (handle1.y - radiusF + dy <= 0f) {
                            dy = radiusF - handle1.y;
                        } else if (handle1.y + radiusF + dy >= height) {
                            dy = height - radiusF - handle1.y;
                        }
                        handle1.offset(dx, dy);
                        break;
                    case DRAG_RIGHT_BREAST:
                        width = meshItem.getLayoutWidth();
                        height = meshItem.getLayoutHeight();
                        if (handle2.x - radiusG + dx <= 0f) {
                            dx = radiusG - handle2.x;
                        } else if (handle2.x + radiusG + dx >= width) {
                            dx = width - radiusG - handle2.x;
                        }
                        if (handle2.y - radiusG + dy <= 0f) {
                            dy = radiusG - handle2.y;
                        } else if (handle2.y + radiusG + dy >= height) {
                            dy = height - radiusG - handle2.y;
                        }
                        handle2.offset(dx, dy);
                        break;
                    case DRAG_LEFT_BREAST_SIZE:
                        // The radius argument only sets the diagonal's end points;
                        // adjustCircleRadius chooses the field to change from dragHandle.
                        adjustCircleRadius(new PointF(touchX, touchY), new PointF(lastTouchX, lastTouchY),
                                handle1, radiusF);
                        break;
                    case DRAG_RIGHT_BREAST_SIZE:
                        adjustCircleRadius(new PointF(touchX, touchY), new PointF(lastTouchX, lastTouchY),
                                handle2, radiusG);
                        break;
                    case DRAG_HIP:
                        width = meshItem.getLayoutWidth();
                        height = meshItem.getLayoutHeight();
                        // Keeps the centre 2·radiusH from the sides and radiusH from the top and
                        // bottom, matching the dragArea drawn for MODE_HIP.
                        if (handle3.x - radiusH * 2 + dx <= 0f) {
                            dx = radiusH * 2 - handle3.x;
                        } else if (handle3.x + radiusH * 2 + dx >= width) {
                            dx = width - radiusH * 2 - handle3.x;
                        }
                        if (handle3.y - radiusH + dy <= 0f) {
                            dy = radiusH - handle3.y;
                        } else if (handle3.y + radiusH + dy >= height) {
                            dy = height - radiusH - handle3.y;
                        }
                        handle3.offset(dx, dy);
                        break;
                    case DRAG_HIP_SIZE:
                        adjustBarRadius(new PointF(touchX, touchY), new PointF(lastTouchX, lastTouchY),
                                handle3, radiusH);
                        break;
                    case DRAG_WAIST:
                        width = meshItem.getLayoutWidth();
                        height = meshItem.getLayoutHeight();
                        if (handle4.x - radiusI * 2 + dx <= 0f) {
                            dx = radiusI * 2 - handle4.x;
                        } else if (handle4.x + radiusI * 2 + dx >= width) {
                            dx = width - radiusI * 2 - handle4.x;
                        }
                        if (handle4.y - radiusI + dy <= 0f) {
                            dy = radiusI - handle4.y;
                        } else if (handle4.y + radiusI + dy >= height) {
                            dy = height - radiusI - handle4.y;
                        }
                        handle4.offset(dx, dy);
                        break;
                    case DRAG_WAIST_SIZE:
                        adjustBarRadius(new PointF(touchX, touchY), new PointF(lastTouchX, lastTouchY),
                                handle4, radiusI);
                        break;
                    case DRAG_FACE:
                        width = meshItem.getLayoutWidth();
                        height = meshItem.getLayoutHeight();
                        if (handle5.x - radiusJ + dx <= 0f) {
                            dx = radiusJ - handle5.x;
                        } else if (handle5.x + radiusJ + dx >= width) {
                            dx = width - radiusJ - handle5.x;
                        }
                        if (handle5.y - radiusJ + dy <= 0f) {
                            dy = radiusJ - handle5.y;
                        } else if (handle5.y + radiusJ + dy >= height) {
                            dy = height - radiusJ - handle5.y;
                        }
                        handle5.offset(dx, dy);
                        break;
                    case DRAG_FACE_SIZE:
                        adjustCircleRadius(new PointF(touchX, touchY), new PointF(lastTouchX, lastTouchY),
                                handle5, radiusJ);
                        break;
                    case DRAG_HEIGHT:
                        // Like DRAG_SLIM and unlike the circle and box drags, the band is clamped
                        // against the image height rather than the layout height.
                        if (handle6.y - radiusK + dy <= 0f) {
                            dy = radiusK - handle6.y;
                        } else if (handle6.y + radiusK + dy >= height) {
                            dy = height - radiusK - handle6.y;
                        }
                        handle6.offset(0, dy);
                        break;
                    case DRAG_HEIGHT_TOP:
                        // The top edge moves and the bottom edge stays: the centre moves by dy/2
                        // and radiusK shrinks by dy/2. With handle6.y 500, radiusK 100 and dy −20,
                        // the centre goes to 490 and the radius to 110, so the top moves from 400
                        // to 380 and the bottom stays at 600. Touches within minRadius of the
                        // centre, or more than half an icon above the top, are ignored.
                        if (touchY <= handle6.y - minRadius &&
                                touchY >= -startIconRect.height() / 2) {
                            // If the new radius would be minRadius or less, dy is cut so the
                            // radius ends exactly at minRadius; the same happens at maxRadius.
                            if (radiusK - dy / 2 <= minRadius) {
                                dy = 2 * (radiusK - minRadius);
                            } else if (radiusK - dy / 2 >= maxRadius) {
                                dy = 2 * (radiusK - maxRadius);
                            }
                            // If the new top edge would reach 0 or pass above it, dy is set so
                            // that centre minus radius ends exactly at 0.
                            if (handle6.y + dy / 2 <= radiusK - dy / 2) {
                                dy = radiusK - handle6.y;
                            }
                            handle6.offset(0, dy / 2);
                            radiusK -= dy / 2;
                        }
                        break;
                    case DRAG_HEIGHT_BOTTOM:
                        // Mirror of DRAG_HEIGHT_TOP: the top edge stays and the bottom follows,
                        // with centre and radius both growing by dy/2; dy 20 takes centre 500 and
                        // radius 100 to 510 and 110, moving the bottom from 600 to 620.
                        if (touchY >= handle6.y + minRadius &&
                                touchY <= endIconRect.height() / 2 + height) {
                            if (radiusK + dy / 2 <= minRadius) {
                                dy = 2 * (minRadius - radiusK);
                            } else if (radiusK + dy / 2 >= maxRadius) {
                                dy = 2 * (maxRadius - radiusK);
                            }
                            // Caps the bottom edge at the image height: dy becomes height −
                            // handle6.y − radiusK, which puts centre plus radius exactly at
                            // height.
                            if (handle6.y + dy / 2 + radiusK + dy / 2 >= height) {
                                dy = height - handle6.y - radiusK;
                            }
                            handle6.offset(0, dy / 2);
                            radiusK += dy / 2;
                        }
                        break;
                    case DRAG_SLIM:
                        // Horizontal counterpart of DRAG_HEIGHT, clamped against the image width.
                        if (handle7.x - radiusL + dx <= 0f) {
                            dx = radiusL - handle7.x;
                        } else if (handle7.x + radiusL + dx >= width) {
                            dx = width - radiusL - handle7.x;
                        }
                        handle7.offset(dx, 0);
                        break;
                    case DRAG_SLIM_LEFT:
                        // Left-edge counterpart of DRAG_HEIGHT_TOP along x; the right edge stays
                        // fixed.
                        if (touchX <= handle7.x - minRadius &&
                                touchX >= -startIconRect.width() / 2) {
                            // Same arithmetic as the top edge: with handle7.x 300, radiusL 100 and
                            // dx −30, radiusL becomes 115 and the centre 285, so the left edge
                            // goes from 200 to 170 and the right stays at 400.
                            if (radiusL - dx / 2 <= minRadius) {
                                dx = 2 * (radiusL - minRadius);
                            } else if (radiusL - dx / 2 >= maxRadius) {
                                dx = 2 * (radiusL - maxRadius);
                            }
                            if (handle7.x + dx / 2 <= radiusL - dx / 2) {
                                dx = radiusL - handle7.x;
                            }
                            radiusL -= dx / 2;
                            handle7.offset(dx / 2, 0);
                        }
                        break;
                    case DRAG_SLIM_RIGHT:
                        // Right-edge counterpart of DRAG_HEIGHT_BOTTOM along x.
                        if (touchX >= handle7.x + minRadius &&
                                touchX <= endIconRect.width() / 2 + width) {
                            if (radiusL + dx / 2 <= minRadius) {
                                dx = 2 * (minRadius - radiusL);
                            } else if (radiusL + dx / 2 >= maxRadius) {
                                dx = 2 * (maxRadius - radiusL);
                            }
                            if (handle7.x + dx / 2 + radiusL + dx / 2 >= width) {
                                dx = width - handle7.x - radiusL;
                            }
                            radiusL += dx / 2;
                            handle7.offset(dx / 2, 0);
                        }
                        break;
                }
                lastTouchX = touchX;
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reruns the warp with the stored progress, first undoing it around dragStart, so
                // the effect follows the moved or resized shape. It is skipped when no drag was
                // active or the tool's progress is zero.
                if (dragHandle != DRAG_NONE && getProgress() != 0) {
                    applyWarp(0f, false, true);
                }
                lastTouchX = lastTouchY = 0f;
                // No handle, so later MOVE events do nothing until a DOWN hits something.
                dragHandle = DRAG_NONE;
                break;
        }
        // postInvalidateOnAnimation schedules the redraw for the next animation frame.
        if (itemView != null) {
            ViewCompat.postInvalidateOnAnimation(itemView);
        }
        return true;
    }

    // Changes a circle's radius by the drag movement measured along the resize icon's diagonal
    private void adjustCircleRadius(PointF touchP, PointF lastTouchP, PointF handleP, float radiusValue) {
        // The left circle's icon sits lower-left of it, so touches must be left of and below
        // the centre; the other icons sit lower-right.
        boolean isLeftBreast = dragHandle == DRAG_LEFT_BREAST_SIZE;
        if (isLeftBreast) {
            if (touchP.x >= handleP.x || touchP.y <= handleP.y) {
                return;
            }
        } else if (touchP.x <= handleP.x || touchP.y <= handleP.y) {
            return;
        }
        // Both the current and the previous touch offsets are needed, because the radius changes
        // by the difference between their positions along the diagonal.
        float touchDx = touchP.x - handleP.x;
        float touchDy = touchP.y - handleP.y;
        float lastDx = lastTouchP.x - handleP.x;
        float lastDy = lastTouchP.y - handleP.y;
        float touchDistSq = touchDx * touchDx + touchDy * touchDy;
        // Touches more than maxRadius from the centre are ignored; with maxRadius 150, a touch 160
        // px away changes nothing.
        if (touchDistSq > maxRadius * maxRadius) {
            return;
        }
        // p1 and p2 are opposite corners of the circle's bounding square, so the line through them
        // crosses the centre in the icon's direction: upper-right to lower-left for the left
        // circle, upper-left to lower-right otherwise.
        PointF p1, p2;
        if (isLeftBreast) {
            p1 = new PointF(handleP.x + radiusValue, handleP.y - radiusValue);
        } else {
            p1 = new PointF(handleP.x - radiusValue, handleP.y - radiusValue);
        }
        if (isLeftBreast) {
            p2 = new PointF(handleP.x - radiusValue, handleP.y + radiusValue);
        } else {
            p2 = new PointF(handleP.x + radiusValue, handleP.y + radiusValue);
        }
        double lastDistToDiag = GeometryUtils.distanceToLine(p1, p2, lastTouchP);
        double touchDistToDiag = GeometryUtils.distanceToLine(p1, p2, touchP);
        // Taking the squared distanceToLine from the squared distance to the centre leaves the
        // squared distance along the diagonal, by Pythagoras. With centre (100, 100), last touch
        // (130, 130) and touch (140, 140), both on the diagonal, that gives about 42.4 and 56.6,
        // so the radius grows by about 14.1.
        double touchDistToOrigin = Math.sqrt(touchDistSq - touchDistToDiag * touchDistToDiag);
        double lastDistToOrigin = Math.sqrt(lastDx * lastDx + lastDy * lastDy - lastDistToDiag * lastDistToDiag);
        float deltaRadius = (float) (touchDistToOrigin - lastDistToOrigin);
        // Rounding can make a square-root argument negative and give NaN; such a move is dropped.
        if (Float.isNaN(deltaRadius)) {
            return;
        }
        // The radius that changes is picked by dragHandle, not by radiusValue:
        // DRAG_LEFT_BREAST_SIZE gives radiusF, DRAG_FACE_SIZE gives radiusJ, otherwise radiusG.
        // Each is clamped to [minRadius, maxRadius].
        if (isLeftBreast) {
            radiusF += deltaRadius;
            if (radiusF > maxRadius) {
                radiusF = maxRadius;
            } else if (radiusF < minRadius) {
                radiusF = minRadius;
            }
        } else if (dragHandle == DRAG_FACE_SIZE) {
            radiusJ += deltaRadius;
            if (radiusJ > maxRadius) {
                radiusJ = maxRadius;
            } else if (radiusJ < minRadius) {
                radiusJ = minRadius;
            }
        } else {
            radiusG += deltaRadius;
            if (radiusG > maxRadius) {
                radiusG = maxRadius;
            } else if (radiusG < minRadius) {
                radiusG = minRadius;
            }
        }
    }

    /**
     * Resizes the MODE_HIP or MODE_WAIST box by projecting touch movement onto its diagonal, the
     * line from (x − 2r, y − r) to (x + 2r, y + r) through the centre, whose slope of one half
     * matches the 4r by 2r drag box. Touches must lie below and right of the centre, toward the
     * icon.
     */
    private void adjustBarRadius(PointF touchP, PointF lastTouchP, PointF handleP, float radiusValue) {
        if (touchP.x <= handleP.x || touchP.y <= handleP.y) {
            return;
        }
        float touchDx = touchP.x - handleP.x;
        float touchDy = touchP.y - handleP.y;
        float lastDx = lastTouchP.x - handleP.x;
        float lastDy = lastTouchP.y - handleP.y;
        float touchDistSq = touchDx * touchDx + touchDy * touchDy;
        // maxRadius·4·maxRadius is (2·maxRadius)², so with maxRadius 150 touches farther than 300
        // px from the centre are ignored.
        if (touchDistSq > maxRadius * 4 * maxRadius) {
            return;
        }
        PointF p1 = new PointF(handleP.x - 2 * radiusValue, handleP.y - radiusValue);
        PointF p2 = new PointF(handleP.x + 2 * radiusValue, handleP.y + radiusValue);
        double lastDistToDiag = GeometryUtils.distanceToLine(p1, p2, lastTouchP);
        double touchDistToDiag = GeometryUtils.distanceToLine(p1, p2, touchP);
        double touchDistToOrigin = Math.sqrt(touchDistSq - touchDistToDiag * touchDistToDiag);
        double lastDistToOrigin = Math.sqrt(lastDx * lastDx + lastDy * lastDy - lastDistToDiag * lastDistToDiag);
        float deltaWidth = (float) (touchDistToOrigin - lastDistToOrigin);
        if (Float.isNaN(deltaWidth)) {
            return;
        }
        // Half the projected movement is added, so dragging 20 px along the diagonal grows the
        // radius by 10. DRAG_WAIST_SIZE changes radiusI, otherwise radiusH; both are clamped.
        if (dragHandle == DRAG_WAIST_SIZE) {
            radiusI += deltaWidth / 2;
            if (radiusI > maxRadius) {
                radiusI = maxRadius;
            } else if (radiusI < minRadius) {
                radiusI = minRadius;
            }
        } else {
            radiusH += deltaWidth / 2;
            if (radiusH > maxRadius) {
                radiusH = maxRadius;
            } else if (radiusH < minRadius) {
                radiusH = minRadius;
            }
        }
    }

    public final void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    /**
     * Paints the current tool's overlay and also stores the hit rectangles that the next
     * ACTION_DOWN tests, so touches can only hit what the last draw placed. Colour and style
     * changed for the shading are set back to the stroke before the outlines are drawn.
     */
    public final void draw(Canvas canvas) {
        if (mode == MODE_NONE || !drawEnabled) {
            return;
        }
        canvas.save();
        switch (mode) {
            case MODE_SLIM:
                linePaint.setColor(0x68000000);
                linePaint.setStyle(Paint.Style.FILL);
                // The shaded rectangles reach past the canvas by half the combined offsets: with
                // totalDx 0 and pendingDx −20, the left one starts at x = 10 and the right one
                // ends at width − 10.
                canvas.drawRect(new Rect((int) (-(totalDx + pendingDx) / 2), (int) (-totalDy / 2),
                        (int) (handle7.x - radiusL), (int) (canvas.getHeight() + totalDy / 2)), linePaint);
                canvas.drawRect(new Rect((int) (handle7.x + radiusL), (int) (-totalDy / 2),
                        (int) (canvas.getWidth() + (totalDx + pendingDx) / 2),
                        (int) (canvas.getHeight() + totalDy / 2)), linePaint);
                linePaint.setColor(0xFF8365FF);
                linePaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(handle7.x - radiusL, 0f, handle7.x - radiusL, canvas.getHeight(), linePaint);
                canvas.drawLine(handle7.x + radiusL, 0f, handle7.x + radiusL, canvas.getHeight(), linePaint);
                dragArea.set(handle7.x - radiusL, 0f, handle7.x + radiusL, canvas.getHeight());
                if (BitmapUtils.isValid(iconBitmap)) {
                    // The icon is centred on the left band edge with its top two icon heights
                    // above the canvas bottom, then turned 90 degrees about its own centre.
                    float dx = handle7.x - radiusL - iconBitmap.getWidth() / 2;
                    float dy = canvas.getHeight() - iconBitmap.getHeight() * 2;
                    iconMatrix.reset();
                    iconMatrix.postTranslate(dx, dy);
                    iconMatrix.postRotate(90, dx + iconBitmap.getWidth() / 2, dy + iconBitmap.getHeight() / 2);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    startIconRect.set(dx, dy, dx + iconBitmap.getWidth(), dy + iconBitmap.getHeight());
                    // postTranslate after the rotation moves the already turned icon by the band
                    // width onto the right edge, so both icons face the same way.
                    iconMatrix.postTranslate(radiusL * 2, 0f);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    endIconRect.set(dx + radiusL * 2, dy, dx + radiusL * 2 + iconBitmap.getWidth(),
                            dy + iconBitmap.getHeight());
                }
                break;
            case MODE_HEIGHT:
                linePaint.setColor(0x68000000);
                linePaint.setStyle(Paint.Style.FILL);
                // The MODE_SLIM shading turned vertical: the areas above and below the band are
                // filled, reaching past the canvas by half the offsets.
                canvas.drawRect(new Rect((int) (-totalDx / 2), (int) (-(totalDy + pendingDy) / 2),
                        (int) (canvas.getWidth() + totalDx / 2), (int) (handle6.y - radiusK)), linePaint);
                canvas.drawRect(new Rect((int) (-totalDx / 2), (int) (handle6.y + radiusK),
                        (int) (canvas.getWidth() + totalDx / 2),
                        (int) (canvas.getHeight() + (totalDy + pendingDy) / 2)), linePaint);
                linePaint.setColor(0xFF8365FF);
                linePaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(0f, handle6.y - radiusK, canvas.getWidth(), handle6.y - radiusK, linePaint);
                canvas.drawLine(0f, handle6.y + radiusK, canvas.getWidth(), handle6.y + radiusK, linePaint);
                dragArea.set(0f, handle6.y - radiusK, canvas.getWidth(), handle6.y + radiusK);
                if (BitmapUtils.isValid(iconBitmap)) {
                    // Icons sit flush with the canvas's right edge, the first centred on the top
                    // line and the second moved down 2·radiusK onto the bottom line.
                    float dx = canvas.getWidth() - iconBitmap.getWidth();
                    float dy = handle6.y - radiusK - iconBitmap.getHeight() / 2;
                    iconMatrix.reset();
                    iconMatrix.postTranslate(dx, dy);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    startIconRect.set(dx, dy, dx + iconBitmap.getWidth(), dy + iconBitmap.getHeight());
                    iconMatrix.postTranslate(0f, radiusK * 2);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    endIconRect.set(dx, dy + radiusK * 2, dx + iconBitmap.getWidth(),
                            dy + radiusK * 2 + iconBitmap.getHeight());
                }
                // Labels start 4 units from the left, just above the top line and just below the
                // bottom line.
                canvas.drawText(context.getString(R.string.body_hip), unitPx * 4,
                        handle6.y - radiusK - unitPx * 2, textPaint);
                canvas.drawText(context.getString(R.string.body_ankle), unitPx * 4,
                        handle6.y + radiusK + unitPx * 3.5f, textPaint);
                break;
            case MODE_FACE:
                // Only endIconRect is set here, matching the single icon test in case MODE_FACE of
                // ACTION_DOWN.
                canvas.drawCircle(handle5.x, handle5.y, radiusJ, linePaint);
                if (BitmapUtils.isValid(iconBitmap)) {
                    iconMatrix.reset();
                    // The icon is centred on the lower-right corner of the circle's bounding
                    // square, (x + r, y + r), and turned −45 degrees.
                    float dx = handle5.x + radiusJ - iconBitmap.getWidth() / 2;
                    float dy = handle5.y + radiusJ - iconBitmap.getHeight() / 2;
                    iconMatrix.postTranslate(dx, dy);
                    iconMatrix.postRotate(-45, dx + iconBitmap.getWidth() / 2,
                            dy + iconBitmap.getHeight() / 2);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    endIconRect.set(dx, dy, dx + iconBitmap.getWidth(), dy + iconBitmap.getHeight());
                }
                break;
            case MODE_HIP:
                // dragArea is 4·radiusH wide and 2·radiusH tall, the same box that DRAG_HIP
                // clamps against.
                dragArea.set(handle3.x - radiusH * 2, handle3.y - radiusH,
                        handle3.x + radiusH * 2, handle3.y + radiusH);
                // A short bar 1.5·radiusH long marks the centre.
                canvas.drawLine(handle3.x - radiusH * 3 / 4, handle3.y,
                        handle3.x + radiusH * 3 / 4, handle3.y, linePaint);
                // Both ovals are 4·radiusH square and drawArc angles run clockwise from 3 o'clock.
                // The 150–210 degree arc of the oval centred at x + 0.5r bulges left at x − 1.5r,
                // and the 330–30 degree arc of the oval centred at x − 0.5r bulges right at x +
                // 1.5r.
                tempRect.set(handle3.x - radiusH * 3 / 2, handle3.y - radiusH * 2,
                        handle3.x + radiusH * 5 / 2, handle3.y + radiusH * 2);
                canvas.drawArc(tempRect, 150, 60, false, linePaint);
                tempRect.set(handle3.x - radiusH * 5 / 2, handle3.y - radiusH * 2,
                        handle3.x + radiusH * 3 / 2, handle3.y + radiusH * 2);
                canvas.drawArc(tempRect, 330, 60, false, linePaint);
                if (BitmapUtils.isValid(iconBitmap)) {
                    // The icon is centred on the lower-right corner of dragArea.
                    float dx = handle3.x + radiusH * 2 - iconBitmap.getWidth() / 2;
                    float dy = handle3.y + radiusH - iconBitmap.getHeight() / 2;
                    iconMatrix.reset();
                    iconMatrix.postTranslate(dx, dy);
                    iconMatrix.postRotate(-45, dx + iconBitmap.getWidth() / 2,
                            dy + iconBitmap.getHeight() / 2);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    startIconRect.set(dx, dy, dx + iconBitmap.getWidth(), dy + iconBitmap.getHeight());
                }
                break;
            case MODE_WAIST:
                dragArea.set(handle4.x - radiusI * 2, handle4.y - radiusI,
                        handle4.x + radiusI * 2, handle4.y + radiusI);
                // A vertical bar through the centre spans the box height of 2·radiusI.
                canvas.drawLine(handle4.x, handle4.y - radiusI, handle4.x,
                        handle4.y + radiusI, linePaint);
                // Mirror of the MODE_HIP arcs: the ovals are centred at x ∓ 3.5r and their arcs
                // point in to x ∓ 1.5r, so the brackets bulge toward the centre.
                tempRect.set(handle4.x - radiusI * 11 / 2, handle4.y - radiusI * 2,
                        handle4.x - radiusI * 3 / 2, handle4.y + radiusI * 2);
                canvas.drawArc(tempRect, 330, 60, false, linePaint);
                tempRect.set(handle4.x + radiusI * 3 / 2, handle4.y - radiusI * 2,
                        handle4.x + radiusI * 11 / 2, handle4.y + radiusI * 2);
                canvas.drawArc(tempRect, 150, 60, false, linePaint);
                if (BitmapUtils.isValid(iconBitmap)) {
                    // Here the icon's top-left corner, not its centre, sits on the lower-right
                    // corner of dragArea.
                    float dx = handle4.x + radiusI * 2;
                    float dy = handle4.y + radiusI;
                    iconMatrix.reset();
                    iconMatrix.postTranslate(dx, dy);
                    iconMatrix.postRotate(-45, dx + iconBitmap.getWidth() / 2,
                            dy + iconBitmap.getHeight() / 2);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    startIconRect.set(dx, dy, dx + iconBitmap.getWidth(), dy + iconBitmap.getHeight());
                }
                break;
            case MODE_BREAST:
                canvas.drawCircle(handle1.x, handle1.y, radiusF, linePaint);
                canvas.drawCircle(handle2.x, handle2.y, radiusG, linePaint);
                if (BitmapUtils.isValid(iconBitmap)) {
                    iconMatrix.reset();
                    // The left icon is centred on the lower-left corner of the left circle's
                    // bounding square and turned 45 degrees; the right icon is centred on the
                    // lower-right corner of the right circle's square and turned −45.
                    float dx = handle1.x - radiusF - iconBitmap.getWidth() / 2;
                    float dy = handle1.y + radiusF - iconBitmap.getHeight() / 2;
                    iconMatrix.postTranslate(dx, dy);
                    iconMatrix.postRotate(45, dx + iconBitmap.getWidth() / 2,
                            dy + iconBitmap.getHeight() / 2);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    startIconRect.set(dx, dy, dx + iconBitmap.getWidth(), dy + iconBitmap.getHeight());
                    iconMatrix.reset();
                    float dx2 = handle2.x + radiusG - iconBitmap.getWidth() / 2;
                    float dy2 = handle2.y + radiusG - iconBitmap.getHeight() / 2;
                    iconMatrix.postTranslate(dx2, dy2);
                    iconMatrix.postRotate(-45, dx2 + iconBitmap.getWidth() / 2,
                            dy2 + iconBitmap.getHeight() / 2);
                    canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
                    endIconRect.set(dx2, dy2, dx2 + iconBitmap.getWidth(), dy2 + iconBitmap.getHeight());
                }
                break;
        }
        canvas.restore();
    }

    /**
     * Rebuilds meshPoints for the current tool from savedMeshPoints and pushes them to the item.
     * With updateProgressFlag the given progress is stored in tenths; without it the stored value
     * replaces the argument, as on ACTION_UP. skipCurrentHandle first returns points within
     * dragRange of dragStart to the snapshot, removing the warp at the old position before
     * rebuilding it at the new one. It needs a grid and a mesh item from setMode.
     */
    public final void applyWarp(float progress, boolean updateProgressFlag, boolean skipCurrentHandle) {
        switch (mode) {
            case MODE_SLIM: {
                if (updateProgressFlag) {
                    slimProgress = (int) (progress * 10);
                } else {
                    progress = slimProgress * 0.1f;
                }
                meshItem.setSlimApplied(progress != 0);
                // offset is the total horizontal shrink in pixels: progress 2.0 gives 20, and
                // pendingDx becomes −20.
                double offset = progress * 10f;
                pendingDx = (float) -offset;
                for (int k = 0; k < gridPointCount * 2; k += 2) {
                    if (skipCurrentHandle) {
                        meshPoints[k] = savedMeshPoints[k];
                    }
                    // Band membership uses the point's current x, which with skipCurrentHandle is
                    // the snapshot value. Points outside the band shift toward it by offset/2, and
                    // points inside scale linearly about handle7.x, meeting that shift at both
                    // edges. With handle7.x 300, radiusL 100 and offset 20, x = 150 becomes 160, x
                    // = 450 becomes 440 and x = 350 becomes 345.
                    if (meshPoints[k] < handle7.x - radiusL) {
                        meshPoints[k] = (float) (savedMeshPoints[k] + offset / 2.0);
                    } else if (meshPoints[k] > handle7.x + radiusL) {
                        meshPoints[k] = (float) (savedMeshPoints[k] - offset / 2.0);
                    } else {
                        meshPoints[k] = (float) (savedMeshPoints[k] -
                                (savedMeshPoints[k] - handle7.x) / (2f * radiusL) * offset);
                    }
                }
                break;
            }
            case MODE_HEIGHT: {
                if (updateProgressFlag) {
                    heightProgress = (int) (progress * 10);
                } else {
                    progress = heightProgress * 0.1f;
                }
                meshItem.setStretchApplied(progress != 0);
                double offset = progress * 10f;
                // The image's vertical extent grows by offset pixels, so progress 1.5 gives 15.
                pendingDy = (float) offset;
                for (int k = 0; k < gridPointCount * 2; k += 2) {
                    if (skipCurrentHandle) {
                        meshPoints[k + 1] = savedMeshPoints[k + 1];
                    }
                    // Vertical counterpart of MODE_SLIM with opposite signs: points above the band
                    // move up, points below move down, and points inside stretch linearly about
                    // handle6.y. pendingDy records +offset.
                    if (meshPoints[k + 1] < handle6.y - radiusK) {
                        meshPoints[k + 1] = (float) (savedMeshPoints[k + 1] - offset / 2.0);
                    } else if (meshPoints[k + 1] > handle6.y + radiusK) {
                        meshPoints[k + 1] = (float) (savedMeshPoints[k + 1] + offset / 2.0);
                    } else {
                        // With handle6.y 500, radiusK 100 and offset 15, y = 550 becomes 553.75
                        // and y = 700 becomes 707.5.
                        meshPoints[k + 1] = (float) (savedMeshPoints[k + 1] +
                                (savedMeshPoints[k + 1] - handle6.y) / (2f * radiusK) * offset);
                    }
                }
                break;
            }
            case MODE_FACE:
                if (updateProgressFlag) {
                    faceProgress = (int) (progress * 10);
                } else {
                    progress = faceProgress * 0.1f;
                }
                meshItem.setShrinkApplied(progress != 0);
                for (int k = 0; k < gridPointCount * 2; k += 2) {
                    if (skipCurrentHandle) {
                        float startDx = meshPoints[k] - dragStart.x;
                        float startDy = meshPoints[k + 1] - dragStart.y;
                        if ((float) Math.sqrt(startDx * startDx + startDy * startDy) < dragRange) {
                            meshPoints[k] = savedMeshPoints[k];
                            meshPoints[k + 1] = savedMeshPoints[k + 1];
                        }
                    }
                    // Inside radiusJ each point moves toward handle5 by its offset times
                    // d²/r²·progress·0.01, so the pull grows toward the rim. With r 100, progress
                    // 5 and a point 50 px out, the factor is 0.0125 and the point moves 0.625 px
                    // inward; a negative progress pushes outward.
                    float dx = meshPoints[k] - handle5.x;
                    float dy = meshPoints[k + 1] - handle5.y;
                    float distSq = dx * dx + dy * dy;
                    if ((float) Math.sqrt(distSq) < radiusJ) {
                        double factor = distSq / (radiusJ * radiusJ) * progress * 0.01;
                        meshPoints[k] = (float) (savedMeshPoints[k] - dx * factor);
                        meshPoints[k + 1] = (float) (savedMeshPoints[k + 1] - dy * factor);
                    }
                }
                break;
            case MODE_HIP:
                if (updateProgressFlag) {
                    hipProgress = (int) (progress * 10);
                } else {
                    progress = hipProgress * 0.1f;
                }
                meshItem.setWidenApplied(progress != 0);
                for (int k = 0; k < gridPointCount * 2; k += 2) {
                    // Only x is restored, and only inside the two old lobes centred dragRange to
                    // the left and right of dragStart, because this tool never moves y.
                    if (skipCurrentHandle) {
                        float leftDx = meshPoints[k] - (dragStart.x - dragRange);
                        float leftDy = meshPoints[k + 1] - dragStart.y;
                        if ((float) Math.sqrt(leftDx * leftDx + leftDy * leftDy) < dragRange) {
                            meshPoints[k] = savedMeshPoints[k];
                        }
                        float rightDx = meshPoints[k] - (dragStart.x + dragRange);
                        float rightDy = meshPoints[k + 1] - dragStart.y;
                        if ((float) Math.sqrt(rightDx * rightDx + rightDy * rightDy) < dragRange) {
                            meshPoints[k] = savedMeshPoints[k];
                        }
                    }
                    // Two lobes of radius r = radiusH sit at handle3.x ∓ r and touch at the
                    // centre. shift is (r² − d²)² / (r² − d² + (2r)²)² · 1.5·progress·r, zero on a
                    // lobe's rim and r/25·1.5·progress at its middle, so with r 100 and progress 5
                    // a lobe's middle moves 30 px. The left lobe moves left and the right lobe
                    // moves right.
                    float outerRadius = 2f * radiusH;
                    float dx = meshPoints[k] - (handle3.x - radiusH);
                    float dy = meshPoints[k + 1] - handle3.y;
                    float dSq = dx * dx + dy * dy;
                    if ((float) Math.sqrt(dSq) < radiusH) {
                        float numerator = (radiusH * radiusH - dSq) * (radiusH * radiusH - dSq);
                        float denominator = radiusH * radiusH - dSq + outerRadius * outerRadius;
                        double shift = numerator / ((radiusH * radiusH - dSq + outerRadius * outerRadius) * denominator)
                                * (1.5 * progress * radiusH);
                        meshPoints[k] = (float) (savedMeshPoints[k] - shift);
                    }
                    dx = meshPoints[k] - (handle3.x + radiusH);
                    dy = meshPoints[k + 1] - handle3.y;
                    dSq = dx * dx + dy * dy;
                    if ((float) Math.sqrt(dSq) < radiusH) {
                        float numerator = (radiusH * radiusH - dSq) * (radiusH * radiusH - dSq);
                        float denominator = radiusH * radiusH - dSq + outerRadius * outerRadius;
                        double shift = numerator / ((radiusH * radiusH - dSq + outerRadius * outerRadius) * denominator)
                                * (1.5 * progress * radiusH);
                        meshPoints[k] = (float) (shift + savedMeshPoints[k]);
                    }
                }
                break;
            case MODE_WAIST:
                if (updateProgressFlag) {
                    waistProgress = (int) (progress * 10);
                } else {
                    progress = waistProgress * 0.1f;
                }
                meshItem.setNarrowApplied(progress != 0);
                for (int k = 0; k < gridPointCount * 2; k += 2) {
                    if (skipCurrentHandle) {
                        float leftDx = meshPoints[k] - (dragStart.x - dragRange);
                        float leftDy = meshPoints[k + 1] - dragStart.y;
                        if ((float) Math.sqrt(leftDx * leftDx + leftDy * leftDy) < dragRange) {
                            meshPoints[k] = savedMeshPoints[k];
                        }
                        float rightDx = meshPoints[k] - (dragStart.x + dragRange);
                        float rightDy = meshPoints[k + 1] - dragStart.y;
                        if ((float) Math.sqrt(rightDx * rightDx + rightDy * rightDy) < dragRange) {
                            meshPoints[k] = savedMeshPoints[k];
                        }
                    }
                    // Same lobe layout as MODE_HIP with the signs swapped: left-lobe points move
                    // right and right-lobe points move left, toward handle4.x.
                    float outerRadius = 2f * radiusI;
                    float dx = meshPoints[k] - (handle4.x - radiusI);
                    float dy = meshPoints[k + 1] - handle4.y;
                    float dSq = dx * dx + dy * dy;
                    if ((float) Math.sqrt(dSq) < radiusI) {
                        float numerator = (radiusI * radiusI - dSq) * (radiusI * radiusI - dSq);
                        float denominator = radiusI * radiusI - dSq + outerRadius * outerRadius;
                        double shift = numerator / ((radiusI * radiusI - dSq + outerRadius * outerRadius) * denominator)
                                * (1.5 * progress * radiusI);
                        // Same magnitude as MODE_HIP: with radiusI 100 and progress 5, the middle
                        // of each lobe moves 30 px toward handle4.x.
                        meshPoints[k] = (float) (shift + savedMeshPoints[k]);
                    }
                    dx = meshPoints[k] - (handle4.x + radiusI);
                    dy = meshPoints[k + 1] - handle4.y;
                    dSq = dx * dx + dy * dy;
                    if ((float) Math.sqrt(dSq) < radiusI) {
                        float numerator = (radiusI * radiusI - dSq) * (radiusI * radiusI - dSq);
                        float denominator = radiusI * radiusI - dSq + outerRadius * outerRadius;
                        double shift = numerator / ((radiusI * radiusI - dSq + outerRadius * outerRadius) * denominator)
                                * (1.5 * progress * radiusI);
                        meshPoints[k] = (float) (savedMeshPoints[k] - shift);
                    }
                }
                break;
            case MODE_BREAST:
                if (updateProgressFlag) {
                    breastProgress = (int) (progress * 10);
                } else {
                    progress = breastProgress * 0.1f;
                }
                meshItem.setEnlargeApplied(progress != 0);
                for (int k = 0; k < gridPointCount * 2; k += 2) {
                    // While finishing a drag, only the circle that was moved is rebuilt
                    // (DRAG_LEFT_BREAST or its _SIZE for the left, DRAG_RIGHT_BREAST or its _SIZE
                    // for the right), so the other circle keeps its existing warp.
                    if (!skipCurrentHandle || dragHandle == DRAG_LEFT_BREAST || dragHandle == DRAG_LEFT_BREAST_SIZE) {
                        if (skipCurrentHandle) {
                            float startDx = meshPoints[k] - dragStart.x;
                            float startDy = meshPoints[k + 1] - dragStart.y;
                            if ((float) Math.sqrt(startDx * startDx + startDy * startDy) < dragRange) {
                                meshPoints[k] = savedMeshPoints[k];
                                meshPoints[k + 1] = savedMeshPoints[k + 1];
                            }
                        }
                        float dx = meshPoints[k] - handle1.x;
                        float dy = meshPoints[k + 1] - handle1.y;
                        float distSq = dx * dx + dy * dy;
                        if ((float) Math.sqrt(distSq) < radiusF) {
                            // The outward push is d·(1 − d²/r²)·progress·0.1, zero at the centre
                            // and at the rim; with r 90, progress 3 and d 30 the factor is about
                            // 0.267, moving the point 8 px outward.
                            double factor = (1f - distSq / (radiusF * radiusF)) * progress * 0.1;
                            meshPoints[k] = (float) (savedMeshPoints[k] + dx * factor);
                            meshPoints[k + 1] = (float) (savedMeshPoints[k + 1] + dy * factor);
                        }
                    }
                    if (!skipCurrentHandle || dragHandle == DRAG_RIGHT_BREAST || dragHandle == DRAG_RIGHT_BREAST_SIZE) {
                        if (skipCurrentHandle) {
                            float startDx = meshPoints[k] - dragStart.x;
                            float startDy = meshPoints[k + 1] - dragStart.y;
                            if ((float) Math.sqrt(startDx * startDx + startDy * startDy) < dragRange) {
                                meshPoints[k] = savedMeshPoints[k];
                                meshPoints[k + 1] = savedMeshPoints[k + 1];
                            }
                        }
                        float dx = meshPoints[k] - handle2.x;
                        float dy = meshPoints[k + 1] - handle2.y;
                        float distSq = dx * dx + dy * dy;
                        if ((float) Math.sqrt(distSq) < radiusG) {
                            double factor = (1f - distSq / (radiusG * radiusG)) * progress * 0.1;
                            meshPoints[k] = (float) (savedMeshPoints[k] + dx * factor);
                            meshPoints[k + 1] = (float) (savedMeshPoints[k + 1] + dy * factor);
                        }
                    }
                }
                break;
        }
        // Pushed even in MODE_NONE, where no case runs.
        meshItem.setMesh(meshPoints, gridCols, gridRows);
        ViewCompat.postInvalidateOnAnimation(itemView);
    }

    /**
     * Shows either the undeformed grid or the current warp without touching meshPoints, so a later
     * refreshMesh(false) brings the edit back.
     */
    public final void refreshMesh(boolean reset) {
        meshItem.setMesh(reset ? initialMeshPoints : meshPoints, gridCols, gridRows);
        itemView.invalidate();
    }

    /**
     * Compares element by element; also true when both arrays are null, as after release.
     */
    public final boolean isMeshOriginal() {
        return Arrays.equals(initialMeshPoints, meshPoints);
    }

    /**
     * Hands the item the summed offsets, including the current tool's pending slim or height
     * offset that setMode has not yet folded in.
     */
    public final void commitOffsets() {
        meshItem.setExtraWidth(totalDx + pendingDx);
        meshItem.setExtraHeight(totalDy + pendingDy);
    }

    /**
     * The active tool's stored progress in tenths, or 0 for MODE_NONE.
     */
    public final int getProgress() {
        switch (mode) {
            case MODE_SLIM:
                return slimProgress;
            case MODE_HEIGHT:
                return heightProgress;
            case MODE_FACE:
                return faceProgress;
            case MODE_HIP:
                return hipProgress;
            case MODE_WAIST:
                return waistProgress;
            case MODE_BREAST:
                return breastProgress;
            default:
                return 0;
        }
    }

    /**
     * Ends editing: forgets the tool and drag, zeroes the offsets, removes the mesh and extra size
     * from the item, and recycles the bitmaps. meshDirty makes the next reset or setMode rebuild
     * the grid, and initMesh then reloads the icon.
     */
    public final void release() {
        meshDirty = true;
        mode = MODE_NONE;
        dragHandle = DRAG_NONE;
        pendingDy = pendingDx = totalDy = totalDx = 0;
        if (meshItem != null) {
            meshItem.setBodyEditing(false);
            meshItem.setMesh(null, 0, 0);
            meshItem.setExtraWidth(0);
            meshItem.setExtraHeight(0);
        }
        BitmapUtils.recycle(iconBitmap);
        BitmapUtils.recycle(cachedBitmap);
        iconBitmap = null;
        cachedBitmap = null;
        meshPoints = null;
        initialMeshPoints = null;
    }
}
