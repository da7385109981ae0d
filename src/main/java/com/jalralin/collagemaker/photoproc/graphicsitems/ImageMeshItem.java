package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A photo of the editor. While body editing it is drawn through a warp mesh of image
 * coordinates; the item is laid out at its image size.
 */
public class ImageMeshItem {
    private Bitmap bitmap;
    private float[] mesh;
    private int meshCols;
    private int meshRows;
    private boolean bodyEditing;
    private boolean enlargeApplied;
    private boolean narrowApplied;
    private boolean widenApplied;
    private boolean shrinkApplied;
    private boolean stretchApplied;
    private boolean slimApplied;
    private float extraWidth;
    private float extraHeight;

    public ImageMeshItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getImageWidth() {
        return bitmap.getWidth();
    }

    public int getImageHeight() {
        return bitmap.getHeight();
    }

    public int getLayoutWidth() {
        return bitmap.getWidth();
    }

    public int getLayoutHeight() {
        return bitmap.getHeight();
    }

    /**
     * Interleaved x, y vertices of a (cols + 1) x (rows + 1) grid; null draws the photo as it is.
     */
    public void setMesh(float[] verts, int cols, int rows) {
        mesh = verts;
        meshCols = cols;
        meshRows = rows;
    }

    public boolean isBodyEditing() {
        return bodyEditing;
    }

    public void setBodyEditing(boolean bodyEditing) {
        this.bodyEditing = bodyEditing;
    }

    public void setEnlargeApplied(boolean applied) {
        enlargeApplied = applied;
    }

    public void setNarrowApplied(boolean applied) {
        narrowApplied = applied;
    }

    public void setWidenApplied(boolean applied) {
        widenApplied = applied;
    }

    public void setShrinkApplied(boolean applied) {
        shrinkApplied = applied;
    }

    public void setStretchApplied(boolean applied) {
        stretchApplied = applied;
    }

    public void setSlimApplied(boolean applied) {
        slimApplied = applied;
    }

    /**
     * Width the warp added to the photo (negative when slimmed).
     */
    public void setExtraWidth(float extraWidth) {
        this.extraWidth = extraWidth;
    }

    public void setExtraHeight(float extraHeight) {
        this.extraHeight = extraHeight;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (mesh != null) {
            canvas.drawBitmapMesh(bitmap, meshCols, meshRows, mesh, 0, null, 0, paint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /**
     * Bakes the warp into the photo: the new photo is the warped image, its size changed by the
     * extra width and height, which slim and stretch spread evenly over both sides.
     */
    public void applyMesh() {
        boolean warped = enlargeApplied || narrowApplied || widenApplied || shrinkApplied
                || stretchApplied || slimApplied;
        if (mesh == null || !warped) {
            return;
        }
        Bitmap result = Bitmap.createBitmap(Math.round(getImageWidth() + extraWidth),
                Math.round(getImageHeight() + extraHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(extraWidth / 2, extraHeight / 2);
        draw(canvas, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap = result;
    }
}
