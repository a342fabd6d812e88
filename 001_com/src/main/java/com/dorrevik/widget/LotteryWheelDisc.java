/*
 * Draws a red disc ringed by 16 lamps. Once startBorderBlink is called, it swaps which half of the
 * lamps is lit on each tick of the blink runnable. The runnable toggles phase, redraws and reposts
 * itself with the current delayTime, so setDelayTime changes the pace from the next tick.
 * Detaching removes the pending tick, and attaching posts it again while blinking is set.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rim of the lottery wheel: a ring of lamps that blink in turn, every delay ms (500 at rest,
 * faster while the wheel spins).
 */
public class LotteryWheelDisc extends View {

    private static final int LAMP_COUNT = 16;
    private static final long DEFAULT_DELAY = 500;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lampPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setDelayTime replaces zero or negative values with 500 ms.
     */
    private long delayTime = DEFAULT_DELAY;
    private boolean blinking = false;
    /**
     * Selects which lamps are lit: the even-indexed ones when true, the odd-indexed ones when
     * false, so neighbours always alternate.
     */
    private boolean phase = false;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            if (!blinking) {
                return;
            }
            phase = !phase;
            invalidate();
            postDelayed(this, delayTime);
        }
    };

    public LotteryWheelDisc(Context context) {
        this(context, null);
    }

    public LotteryWheelDisc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryWheelDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rimPaint.setStyle(Paint.Style.FILL);
        rimPaint.setColor(Color.parseColor("#E8452C"));
        lampPaint.setStyle(Paint.Style.FILL);
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime > 0 ? delayTime : DEFAULT_DELAY;
    }

    public void startBorderBlink() {
        if (!blinking) {
            blinking = true;
            // Clearing any queued tick first keeps at most one tick pending.
            removeCallbacks(blink);
            postDelayed(blink, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (blinking) {
            removeCallbacks(blink);
            postDelayed(blink, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc fits the shorter side: a 200×100 view gives radius 50 centred at (100, 50). A
        // view with zero size returns before drawing anything.
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, rimPaint);
        float lampOrbit = radius * 0.92f;
        float lampRadius = radius * 0.035f;
        for (int i = 0; i < LAMP_COUNT; i++) {
            // Lamps go clockwise from the right because y grows downwards. With 16 lamps, i = 4 is
            // at π/2, straight below the centre, at orbit 92% and size 3.5% of the radius.
            double angle = 2 * Math.PI * i / LAMP_COUNT;
            boolean lit = (i % 2 == 0) == phase;
            lampPaint.setColor(lit ? Color.parseColor("#FFF4B0") : Color.parseColor("#FFB400"));
            canvas.drawCircle(cx + (float) (lampOrbit * Math.cos(angle)),
                    cy + (float) (lampOrbit * Math.sin(angle)), lampRadius, lampPaint);
        }
    }
}
