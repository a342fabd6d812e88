/*
 * Draws a thin horizontal line across the view's full width, with a small upward caret whose tip
 * sits at selectPosition.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrevik.util.Util;

public class LineSelectView extends View {
	private int selectPosition = 0;
	private Paint paint = new Paint();
	private int color = Color.parseColor("#55333333");;
	/**
	 * The caret's half-width and height, 5dp in pixels; the baseline is drawn at this y.
	 */
	private int height = 0;

	public LineSelectView(Context context) {
		super(context);
		init(context);
	}

	public LineSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		height = Util.dip2px(context, 5);
		paint.setColor(color);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		// Starting at height puts the caret's left foot at x 0.
		selectPosition = height;
	}

	@Override
	protected void onDraw (Canvas canvas){
		// With height 10 and selectPosition 50: the baseline runs from 0 to 40, rises to the tip
		// at (50, 0), falls to (60, 10), then runs from 60 to the right edge.
		canvas.drawLine(0,height,selectPosition - height, height, paint);
		canvas.drawLine(selectPosition - height,height,selectPosition, 0, paint);
		canvas.drawLine(selectPosition,0,selectPosition+height, height, paint);
		canvas.drawLine(selectPosition+ height,height,getWidth(), height, paint);
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		// postInvalidate lets this be called off the UI thread.
		this.postInvalidate();
	}
}
