/*
 * Draws a round button background as three circles sharing one center: an outer stroked ring, an
 * inner ring inset by one ring width, and a filled disk inside them.
 */
package com.dorrevik.widget.signprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dorrevik.util.DensityUtils;

/** 多圈的按钮背景 */
final class RoundView extends View{
	private int mRadius;

	private int mDeviation;

	private int mRingW;

	private Paint mPaint = new Paint();
	
	public RoundView(Context context,int maxRadius) {
		super(context);
		mPaint.setAntiAlias(true);
		mRadius = maxRadius;
		mRingW = DensityUtils.dp2px(2);
		mDeviation = DensityUtils.dp2px(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//外环
		mPaint.setColor(Color.parseColor("#FEA600"));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingW);
		// A 2dp stroke extends 1dp outside the radius, so moving the center in by mDeviation keeps
		// the outer ring's edge inside the view; that edge reaches 2·radius + 2dp.
		canvas.drawCircle(mRadius+mDeviation, mRadius+mDeviation, mRadius,mPaint);
		//内环
		mPaint.setColor(Color.parseColor("#FFEFAC"));
		canvas.drawCircle(mRadius+mDeviation, mRadius+mDeviation, mRadius-mRingW,mPaint);
		//背景
		mPaint.setColor(Color.parseColor("#FEA600"));
		mPaint.setStyle(Paint.Style.FILL);
		// The fill radius is radius − 4dp + 1dp, so the disk overlaps the inner ring slightly and
		// leaves no gap.
		canvas.drawCircle(mRadius+mDeviation, mRadius+mDeviation, mRadius-(mRingW*2)+mDeviation,mPaint);
	}
}
