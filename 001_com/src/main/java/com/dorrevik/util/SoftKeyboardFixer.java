/*
 * Keeps an activity's content view sized to the visible part of the window. A global layout
 * listener on the first child of android.R.id.content recomputes the visible frame on every layout
 * pass. The child's height changes only when that frame's height has changed since the last pass.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 避免软键盘弹出时，布局高度不为原来的可用界面高度的情况。
 */
public class SoftKeyboardFixer {

	public static void assist(Activity activity) {
		if (activity == null) {
			return;
		}
		// The object is kept alive only by the listener it registers, so no reference to it is
		// stored.
		new SoftKeyboardFixer(activity);
	}

	private View contentView;

	private int lastVisibleHeight;

	private FrameLayout.LayoutParams contentParams;

	private SoftKeyboardFixer(Activity activity) {
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						possiblyResizeContent();
					}
				});
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	private void possiblyResizeContent() {
		int currentVisibleHeight = computeUsableHeight();
		// 当前可用的高度与上次不同，即发生了变化
		if (currentVisibleHeight != lastVisibleHeight) {
			// 根视图高度与当前可用高度的差
			int rootViewHeight = contentView.getRootView().getHeight();
			// Worked example: a root of 1920 and a visible height of 1000 give a difference of
			// 920, above 1920 / 4 = 480, so the height becomes 1920 - 920 = 1000. A visible height
			// of 1800 gives a difference of 120 and restores 1920.
			int heightDifference = rootViewHeight - currentVisibleHeight;
			// 高度差超过根视图高度的1/4，认为软键盘弹起了
			if (heightDifference > (rootViewHeight / 4)) {
				// 软键盘弹起时，将布局高度缩减为当前可用高度
				contentParams.height = rootViewHeight - heightDifference;
			} else {
				contentParams.height = rootViewHeight;
			}
			contentView.requestLayout();
			lastVisibleHeight = currentVisibleHeight;
		}
	}

	private int computeUsableHeight() {
		// 获取页面当前的可用面积
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

}
