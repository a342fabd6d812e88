/*
 * A ViewPager that takes every touch for itself and stops its parent from intercepting, and
 * reports a tap when the finger lifts exactly where it went down.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {
	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();
	OnSingleTouchListener listener;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public long lastTouchTime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastTouchTime = System.currentTimeMillis();
		currentPoint.x = event.getX();
		currentPoint.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			// Down and move both tell the parent not to intercept, so an enclosing scrolling view
			// can't take over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A tap needs identical coordinates, and any drift sends the up event to normal paging
			// instead.
			if (downPoint.x == currentPoint.x && downPoint.y == currentPoint.y) {

				notifySingleTouch();
				return true;
			}
		}

		return super.onTouchEvent(event);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// Always intercepting keeps touches away from the pages' child views.
		return true;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public void notifySingleTouch() {
		if (listener != null) {
			listener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		this.listener = listener;
	}
}
