/*
 * Draws a progress arc inside the view's padding, clockwise from the top, with an optional faint
 * full ring underneath. setValue and setCircleRingStyle only store state and invalidate; onDraw
 * reads that state on each frame.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevik.util.Util;

/**
 * Determinate ring progress, 0..100. In ring style a faint full circle is drawn under the arc.
 */
public class CircleProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int value = 0;
    /**
     * Nothing shown changes max, so values run from 0 to 100.
     */
    private int max = 100;
    private boolean circleRingStyle = false;
    private int strokeWidth;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = Util.dip2px(context, 3);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        // White at alpha 0x33, about a fifth opaque, so the ring reads as a faint track.
        ringPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setCircleRingStyle(boolean ringStyle) {
        this.circleRingStyle = ringStyle;
        invalidate();
    }

    public void setValue(int value) {
        // Clamped into 0..max: -5 becomes 0 and 150 becomes 100.
        this.value = Math.max(0, Math.min(value, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2f;
        // Inset by half the stroke on each side, so a stroke centred on the oval's edge stays
        // inside the view.
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // In ring style the full oval is drawn first, so the arc paints over it. A value of 25
        // sweeps 360 × 25 / 100 = 90 degrees, a quarter of the ring.
        if (circleRingStyle) {
            canvas.drawOval(rect, ringPaint);
        }
        // The arc starts at 12 o'clock and runs clockwise.
        canvas.drawArc(rect, -90, 360f * value / max, false, progressPaint);
    }
}
