/*
 * Animates three vertical bars of random height as a simple level meter. onMeasure caches the view
 * size and derives the bar width and the bound for the random heights. While status is true, each
 * onDraw paints the current bars and posts a task that picks new heights 500 ms later, then sends
 * message 1 to InnerHandler. The handler invalidates the view, and the next draw continues the
 * cycle. After changeStatus(false), no further task is posted, so bars stop changing once any
 * already posted task has run.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * 音频柱状图view
 *
 */

public class AudioBarGraphView extends View {

    /**
     * Pixel gap between neighbouring bars, added to each bar's left edge.
     */
    private final static int offset = 5;

    /**
     * Random value from zero up to random; multiplied by 3 it becomes the first bar's top edge, so
     * larger values give shorter bars.
     */
    private int rect1;

    private int rect2;

    private int rect3;

    private float width;

    private float height;

    private float rect_w;

    /**
     * Exclusive upper bound for the random bar values: one third of the height, so a value times 3
     * stays below the height.
     */
    private int random;

    private boolean status = true;

    public AudioBarGraphView(Context context) {
        super(context);
        init();
    }

    public AudioBarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private InnerHandler handler;

    /**
     * Holds the view weakly so queued redraw messages do not keep it alive. Only message 1
     * triggers a redraw.
     */
    private static class InnerHandler extends Handler {

        private WeakReference<AudioBarGraphView> reference;

        private InnerHandler(AudioBarGraphView view) {
            reference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioBarGraphView view = reference.get();
            if (view != null && msg.what == 1) {
                view.invalidate();
            }
        }
    }

    private void init() {
        handler = new InnerHandler(this);
    }

    public void changeStatus(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The three bars fill the right 90% of the width; for width 300, rect_w is 90 and the bars
        // cover x = 30 to 300.
        rect_w = (float) (width * 0.9 / 3);
        random = (int) (height / 3f);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (status) {
            // While status is true, every draw schedules new bar heights 500 ms later on the main
            // thread, and the handler then invalidates, which triggers the next draw.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rect1 = new Random().nextInt(random);
                    rect2 = new Random().nextInt(random);
                    rect3 = new Random().nextInt(random);
                    handler.sendEmptyMessage(1);
                }
            }, 500);//延迟
        } else {
            getStatus();
        }


        super.onDraw(canvas);
        // Each bar starts offset pixels after its slot boundary, and all bars share a bottom edge
        // at 90% of the height.
        RectF rect_b_1 = new RectF(
                (float) (width * 0.1) + offset,
                (rect1 * 3),
                (float) (width * 0.1 + rect_w),
                (float) (height * 0.9));
        RectF rect_b_2 = new RectF(
                (float) (width * 0.1 + rect_w) + offset,
                (rect2 * 3),
                (float) (width * 0.1 + 2 * rect_w),
                (float) (height * 0.9));
        RectF rect_b_3 = new RectF(
                (float) (width * 0.1 + 2 * rect_w) + offset,
                (rect3 * 3),
                (float) (width * 0.1 + 3 * rect_w),
                (float) (height * 0.9));
        Paint mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#fcfaff"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        //矩形
        canvas.drawRect(rect_b_1, mPaint);
        canvas.drawRect(rect_b_2, mPaint);
        canvas.drawRect(rect_b_3, mPaint);
    }

}
