/*
 * Draws one gray dashed line through the middle of the view. The orientation_dashed attribute
 * chooses vertical; any other value, or none, gives horizontal. The line's position is worked out
 * again from the current width and height on every draw.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevik.R;

public class DashedLine extends View{

    private String orientation;
    private Paint 				mPaint;
    private Path 				mPath;
    private PathEffect 			mPathEffect;

    /**
     * This is the only constructor, so the view is built from layout XML or with an AttributeSet.
     */
    public DashedLine(Context context, AttributeSet attr){
        super(context, attr);
        TypedArray a = context.obtainStyledAttributes(attr, new int[]{R.attr.orientation_dashed});
        orientation = a.getString(0);
        mPaint = new Paint();
        mPath = new Path();
        mPaint.setStyle(Paint.Style.STROKE); // 只描边，不填充
        mPaint.setColor(Color.GRAY); // 线颜色
        // Dashes 6 px on and 6 px off, repeated, with the pattern shifted by 1 px.
        mPathEffect = new DashPathEffect(new float[]{6, 6, 6, 6}, 1); // 虚线效果
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // A vertical line runs at half the width from top to bottom; a horizontal one runs at half
        // the height from left to right.
        if("vertical".equals(orientation)){
            mPath.moveTo(getWidth()/2.0f, 0);
            mPath.lineTo(getWidth()/2.0f, getHeight()*1.0f);
        }else{
            mPath.moveTo(0, getHeight()/2.0f);
            mPath.lineTo(getWidth(), getHeight()/2.0f);
        }
        mPaint.setPathEffect(mPathEffect);
        canvas.drawPath(mPath, mPaint);
    }
}
