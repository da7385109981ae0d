/*
 * Draws a centred, anti-aliased filled circle whose radius is scaled by a repeating animator. The
 * animator is started when the view is attached and cancelled when it is detached, and each of its
 * updates invalidates the view, so onDraw reads the animator's current value on every frame.
 */
package com.jalralin.baseutils.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle whose radius pulses between 80% and 100% of the view's half size while the view
 * is attached.
 */
public class AnimCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The animated value is the radius factor; with REVERSE mode and INFINITE repeats it runs from
     * 0.8 to 1 and back, 800 ms each way.
     */
    private final ValueAnimator pulse = ValueAnimator.ofFloat(0.8f, 1f);

    public AnimCircleView(Context context) {
        this(context, null);
    }

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF8366FF);
        pulse.setDuration(800);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pulse.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        pulse.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 by 100 view gives half its smaller side as 50, so the radius moves
        // between 40 and 50.
        float radius = Math.min(getWidth(), getHeight()) / 2f * (Float) pulse.getAnimatedValue();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
