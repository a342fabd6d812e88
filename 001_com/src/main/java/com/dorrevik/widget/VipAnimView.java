/*
 * Draws a moving horizontal light band inside a pill-shaped rounded rectangle. onSizeChanged
 * builds a gradient a third of the width wide. A repeating ValueAnimator moves offset from -1/3 to
 * 1 every 1800 ms, and each update redraws with the gradient shifted by offset times the width.
 * The animator runs while the view is attached and visible and is cancelled otherwise.
 */
package com.dorrevik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The VIP progress bar's shine: a light band that sweeps across the view's width again and again
 * while it is shown.
 */
public class VipAnimView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private LinearGradient shader;
    private ValueAnimator animator;
    private float offset = 0f;

    public VipAnimView(Context context) {
        this(context, null);
    }

    public VipAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band is a third of the width, and at least 1 px so the gradient never has zero
        // width.
        float band = Math.max(1, w / 3f);
        shader = new LinearGradient(0, 0, band, 0,
                new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && isAttachedToWindow()) {
            start();
        } else {
            stop();
        }
    }

    public void start() {
        // Returning while an animator runs keeps a second call from stacking another one.
        if (animator != null && animator.isRunning()) {
            return;
        }
        // At -1/3 the band sits just left of the view, and at 1 it has just passed the right edge.
        // For width 300, the band at offset 0.5 covers 150 to 250.
        animator = ValueAnimator.ofFloat(-1f / 3f, 1f);
        animator.setDuration(1800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Cleared so the next start builds a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shader == null) {
            return;
        }
        matrix.setTranslate(offset * getWidth(), 0);
        shader.setLocalMatrix(matrix);
        rect.set(0, 0, getWidth(), getHeight());
        // Using half the height as the radius gives fully rounded ends.
        float r = getHeight() / 2f;
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
