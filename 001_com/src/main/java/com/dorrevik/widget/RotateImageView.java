package com.dorrevik.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The spinning image of the sign-in box: LoginCircleProgressBar's rotation, with its running
 * state readable so a second start is not stacked on the first.
 */
public class RotateImageView extends LoginCircleProgressBar {

    private boolean running = false;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startAnim() {
        super.startAnim();
        running = true;
    }

    @Override
    public void stopAnim() {
        super.stopAnim();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
