/*
 * Draws a right-pointing chevron on top of the normal button content, near the right edge and
 * centred vertically. Both strokes share one paint, whose stroke width and arm length are set from
 * screen density at construction. setData later replaces the colour, arm length and right inset,
 * then asks for a redraw.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 箭头按钮控件
 *
 */
public class ArrowButton extends Button {

    private Paint paint = new Paint();

    /**
     * 画笔颜色
     */
    private int color = Color.parseColor("#CC9638");

    /**
     * 宽度
     */
    private int size = 0;

    /**
     * 相对右边的距离
     */
    private int paddingRight = 0;

    public ArrowButton(Context context) {
        super(context);
        init(context);
    }

    public ArrowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The default arm length is 5 dp, and each stroke spans this many pixels both horizontally
        // and vertically.
        size = dip2px(context, 5);
        paint.setColor(color);
        paint.setStrokeWidth(dip2px(context, 1));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: on a 100x40 button with size 10 and paddingRight 0, the upper stroke runs from
        // (90,10) to (100,20) and the lower from (100,20) to (90,30).
        canvas.drawLine(getWidth() - paddingRight - size, getHeight() / 2 - size, getWidth() - paddingRight, getHeight() / 2, paint);
        canvas.drawLine(getWidth() - paddingRight, getHeight() / 2, getWidth() - paddingRight - size, getHeight() / 2 + size, paint);

    }

    public void setData(int color, int size, int paddingRight) {
        this.color = color;
        this.size = size;
        this.paddingRight = paddingRight;
        paint.setColor(color);
        postInvalidate();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, so 5 dp at density 1.5 gives 7.5 +
     * 0.5 = 8.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
