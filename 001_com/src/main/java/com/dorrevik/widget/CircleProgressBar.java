/*
 * Draws an endlessly spinning arc as an indeterminate progress indicator. An infinitely repeating
 * ValueAnimator counts from 0 to 720 over 1.5 s; each step stores the value in fraction and
 * requests a redraw. onDraw turns fraction into an arc that grows to a full circle during the
 * first half and shrinks during the second, while its start angle keeps moving. The animator
 * starts at construction and again on attach, and is cancelled on detach.
 */
package com.dorrevik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevik.util.Resource;
import com.dorrevik.util.Util;

public class CircleProgressBar extends View {

    private int colorValue = 0;
    private int drawWidth = 0;
    private ValueAnimator valueAnimator = null;
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0,
        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF rect = new RectF();
    private Paint paint = null;
    private int fraction = 0;


    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of this styleable holds the arc colour, defaulting to opaque white, and index 1
        // holds the stroke width, defaulting to 3 dp.
        TypedArray typedArray = getResources().obtainAttributes(attrs,
            Resource.styleable.CircleProgressBarStyle);

        colorValue = typedArray.getInt(0, 0xFFFFFFFF);
        drawWidth = typedArray.getDimensionPixelSize(1, Util.dip2px(context, 3));
        typedArray.recycle();

        init();
    }

    /**
     * Must run after the attribute fields are read, because the paint copies the colour and width
     * only once here; the one-argument constructor leaves both at 0.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(colorValue);
        paint.setStrokeWidth(drawWidth);
        paint.setStyle(Paint.Style.STROKE);

        valueAnimator = ValueAnimator.ofInt(0, 360 * 2).setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(drawFilter);

        // Insets by the stroke width on every side so the stroke stays inside the view bounds.
        rect.set(drawWidth, drawWidth, getWidth() - drawWidth, getHeight() - drawWidth);
        if (fraction <= 360) {
            // First half: the sweep equals fraction and the start moves from the top (-90) by half
            // of fraction; for example, fraction 180 starts at 0 and sweeps 180 degrees.
            canvas.drawArc(rect, fraction / 2 - 90, fraction, false, paint);
        } else {
            // Second half: the sweep shrinks from 360 to 0 while the start keeps advancing 1.5
            // degrees per unit; for example, fraction 540 starts at 360 and sweeps 180 degrees.
            canvas.drawArc(rect, fraction - 360 - 90 + fraction / 2, 360 * 2 - fraction, false, paint);
        }
    }

}
