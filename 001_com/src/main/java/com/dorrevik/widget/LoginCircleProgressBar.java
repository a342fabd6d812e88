/*
 * An image view that spins its drawable as a loading indicator. startAnim runs an endless animator
 * from 0 to 360 every 1.5 seconds, and each update stores the angle and requests a redraw. onDraw
 * rotates the canvas by that angle about the center before the image is drawn.
 */
package com.dorrevik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LoginCircleProgressBar extends ImageView {

    private ValueAnimator valueAnimator = null;
    private int fraction = 0;

    public LoginCircleProgressBar(Context context) {
        super(context);
    }

    public LoginCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnim() {
        // Cancels any running animator so two never write fraction at once.
        if(valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofInt(0, 360).setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                fraction = (Integer) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
        setVisibility(View.VISIBLE);
    }

    public void stopAnim() {
        if(valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        // Hides the view; fraction keeps its last angle until the next start.
        setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(fraction, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }
}
