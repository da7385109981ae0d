/*
 * Draws a horizontal track, a fill from the middle value to the current value, a round thumb and a
 * label, and maps touches to values. toX turns a 0..100 value into a pixel x with a thumbRadius
 * margin at each end, and onTouchEvent applies the inverse, so the thumb stays fully inside the
 * view at 0 and 100. Callers set the label text themselves; the bar only reports values.
 */
package com.jalralin.collagemaker.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalralin.collagemaker.utils.DisplayUtils;

/**
 * A seek bar from 0 to 100 whose fill starts at its middle (50) and runs to the thumb, with a
 * value text above the thumb. Dragging reports the value to the listener.
 */
public class StartPointSeekBar extends View {
    /**
     * The fill's fixed start: values below 50 fill leftward, values above it fill rightward.
     */
    private static final double MIDDLE = 50;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * Kept in 0..100 by setProgress.
     */
    private double value = MIDDLE;
    private String valueText = "";
    private OnSeekValueListener listener;

    public interface OnSeekValueListener {
        void onSeekValueChanged(double value);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = DisplayUtils.dp2px(context, 10);
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(DisplayUtils.dp2px(context, 3));
        fillPaint.setColor(0xFF8366FF);
        fillPaint.setStrokeWidth(DisplayUtils.dp2px(context, 3));
        textPaint.setColor(0xFF212121);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.dp2px(context, 12));
    }

    public void setOnSeekValueListener(OnSeekValueListener listener) {
        this.listener = listener;
    }

    public void setProgress(double progress) {
        // Clamps the value: for example -20 becomes 0 and 130 becomes 100.
        value = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setValueText(String text) {
        valueText = text;
        invalidate();
    }

    public float getThumbWidth() {
        return thumbRadius * 2;
    }

    private float toX(double progress) {
        // Example: width 220px and thumbRadius 10px leave 200px of usable length, so progress 50
        // maps to 10 + 100 = 110.
        return (float) (thumbRadius + (getWidth() - 2 * thumbRadius) * progress / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits thumbRadius above the bottom, so the thumb circle touches the bottom
        // edge.
        float y = getHeight() - thumbRadius;
        canvas.drawLine(toX(0), y, toX(100), y, trackPaint);
        canvas.drawLine(toX(MIDDLE), y, toX(value), y, fillPaint);
        canvas.drawCircle(toX(value), y, thumbRadius, fillPaint);
        // The label is centred over the thumb, 1.5 radii above the track line.
        canvas.drawText(valueText, toX(value), y - thumbRadius * 1.5f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Stops parents such as scroll views from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // The inverse of toX: with width 220 and thumbRadius 10, a touch at x=60 gives
            // (60-10)*100/200 = 25. Touches past either end clamp to 0 or 100.
            setProgress((event.getX() - thumbRadius) * 100 / (getWidth() - 2 * thumbRadius));
            if (listener != null) {
                // Reports the clamped value on each down and move; up and cancel report nothing.
                listener.onSeekValueChanged(value);
            }
        }
        // Consumes every event while enabled, so the move events keep coming.
        return true;
    }
}
