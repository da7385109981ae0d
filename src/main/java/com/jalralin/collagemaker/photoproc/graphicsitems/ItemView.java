package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.collagemaker.photoproc.body.ItemBodyHelper;

/**
 * Draws CollageState's photos into the content rect: one photo whole, several cropped into the
 * selected template's cells, with the border between them and the background colour behind.
 * While the selected photo is body edited, its mesh and ItemBodyHelper's handles are drawn and
 * touches go to the helper, both in the photo's coordinates.
 */
public class ItemView extends View {
    private final ItemBodyHelper bodyHelper;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Maps the selected photo's coordinates to the view's.
     */
    private final Matrix imageMatrix = new Matrix();
    private Rect contentRect;
    private Bitmap handleLayer;
    private ImageCanvas handleCanvas;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bodyHelper = ItemBodyHelper.create(this);
    }

    public ItemBodyHelper getBodyHelper() {
        return bodyHelper;
    }

    /**
     * The part of the view the photos are drawn in; the whole view when null.
     */
    public void setContentRect(Rect contentRect) {
        this.contentRect = contentRect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = CollageState.getPhotoCount();
        if (count == 0) {
            return;
        }
        RectF bounds = new RectF(contentRect != null ? contentRect : new Rect(0, 0, getWidth(), getHeight()));
        paint.setColor(CollageState.backgroundColor);
        canvas.drawRect(bounds, paint);
        paint.setColor(Color.BLACK);
        float border = CollageState.borderWidth * getResources().getDisplayMetrics().density;
        bounds.inset(border / 2, border / 2);
        RectF[] cells = CollageState.getCells(count, CollageState.getSelectedCollageTemplate());
        for (int i = 0; i < count; i++) {
            ImageMeshItem item = CollageState.items.get(i);
            RectF cell = new RectF(bounds.left + cells[i].left * bounds.width(),
                    bounds.top + cells[i].top * bounds.height(),
                    bounds.left + cells[i].right * bounds.width(),
                    bounds.top + cells[i].bottom * bounds.height());
            cell.inset(border / 2, border / 2);
            float scaleX = cell.width() / item.getImageWidth();
            float scaleY = cell.height() / item.getImageHeight();
            // One photo shows whole; collage cells are filled, cropping the photo.
            float scale = count == 1 ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(cell.centerX() - item.getImageWidth() * scale / 2,
                    cell.centerY() - item.getImageHeight() * scale / 2);
            canvas.save();
            canvas.clipRect(count == 1 ? bounds : cell);
            canvas.concat(matrix);
            item.draw(canvas, paint);
            canvas.restore();
            if (item == CollageState.getSelectedMeshItem()) {
                imageMatrix.set(matrix);
                if (item.isBodyEditing()) {
                    drawHandles(canvas, item);
                }
            }
        }
    }

    /**
     * The helper draws on a canvas the size of the photo, in the photo's coordinates; the layer
     * it draws on is the size of the view, so nothing beyond the photo is cut off.
     */
    private void drawHandles(Canvas canvas, ImageMeshItem item) {
        if (handleLayer == null || handleLayer.getWidth() != getWidth() || handleLayer.getHeight() != getHeight()) {
            handleLayer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            handleCanvas = new ImageCanvas(handleLayer);
        }
        handleLayer.eraseColor(Color.TRANSPARENT);
        handleCanvas.width = item.getImageWidth();
        handleCanvas.height = item.getImageHeight();
        handleCanvas.save();
        handleCanvas.concat(imageMatrix);
        bodyHelper.draw(handleCanvas);
        handleCanvas.restore();
        canvas.drawBitmap(handleLayer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ImageMeshItem item = CollageState.getSelectedMeshItem();
        if (item == null || !item.isBodyEditing()) {
            return super.onTouchEvent(event);
        }
        Matrix toImage = new Matrix();
        imageMatrix.invert(toImage);
        MotionEvent imageEvent = MotionEvent.obtain(event);
        imageEvent.transform(toImage);
        boolean handled = bodyHelper.onTouchEvent(imageEvent);
        imageEvent.recycle();
        return handled;
    }

    /**
     * A canvas that reports the photo's size as its own.
     */
    private static final class ImageCanvas extends Canvas {
        int width;
        int height;

        ImageCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }
}
