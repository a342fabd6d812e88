/*
 * Turns a ChildViewPager one page forward each interval once startAutoScroll is called, using a
 * main-thread Handler. Each tick skips the turn when the last touch was less than an interval ago
 * or there are fewer than two pages, and reposts itself either way. Detaching removes the tick,
 * and attaching restarts it if auto scroll was on.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

/**
 * A looping, self-turning pager (see RecycleViewPagerUtils for its adapter): it turns to the next
 * page every interval, waits while the user has touched it recently, and stops when detached.
 */
public class RecycleViewPager extends ChildViewPager {

    private static final long DEFAULT_INTERVAL_MS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = DEFAULT_INTERVAL_MS;
    private boolean autoScroll = false;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            // lastTouchTime is inherited from ChildViewPager. With the 4000 ms interval, a touch
            // 1500 ms ago skips this turn.
            long sinceTouch = System.currentTimeMillis() - lastTouchTime;
            if (sinceTouch >= interval && getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public RecycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Clearing first keeps a single tick queued even when this is called repeatedly.
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
