/*
 * Slides the attached header view up and down as a NestedWebView scrolls, and fades parts of the
 * action bar in step with how far the header has moved. Nested scrolls are accepted only from that
 * web view. Each pre-scroll delta moves the header's translation, and the hidden fraction is
 * turned into a 0–255 alpha. The action bar views are looked up once, on the first pre-scroll, and
 * cached in the fields.
 */
package com.dorrevik.widget.behavior;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.android.design.widget.CoordinatorLayout;
import com.dorrevik.widget.NestedWebView;

public class TempViewBehavior extends CoordinatorLayout.Behavior<View> {

	private TextView mTitleView;
	private LinearLayout mRightContainer;
	private ImageView mCloseView;
	private View mActionBarLayout;

	public TempViewBehavior() {
		super();
	}

	public TempViewBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
									   @NonNull View child,
									   @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
		// Any nested scroll axis is accepted as long as the scrolling target is a NestedWebView.
		return target instanceof NestedWebView;
	}

	@Override
	public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
								  @NonNull View child,
								  @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
		// Translation is kept within [-height, 0], so the header moves from fully shown to fully
		// hidden. For example, with height 100, translation -80 and dy 30, the result -110 is
		// clamped to -100.
		float translationY = child.getTranslationY();
		if (dy > 0) {
			target.canScrollVertically(-1);
			if (child.getTranslationY() > -child.getHeight()) {
				translationY = child.getTranslationY() - dy <= -child.getHeight() ? -child.getHeight() : child.getTranslationY() - dy;
				child.setTranslationY(translationY);
			}

		} else if (dy < 0) {
			if (child.getTranslationY() < 0) {
				translationY = child.getTranslationY() - dy >= 0 ? 0 : child.getTranslationY() - dy;
				child.setTranslationY(translationY);
			}
		}
		// The hidden fraction is mapped to 0–255. For example, translation -50 on a header 100
		// high gives a progress of 127.
		setAlpha(coordinatorLayout, (int) (Math.abs(translationY) / child.getHeight() * 255f));
	}

	private void setAlpha(CoordinatorLayout coordinatorLayout, int progress) {
		View parent = (View) coordinatorLayout.getParent();
		// The four views are found in the CoordinatorLayout's parent on the first call and reused
		// after that. A null close view is what marks the cache as still empty.
		if (mCloseView == null) {
			mTitleView = (TextView) parent.findViewById(R.id.dcn_actionbar_tv_title);
			mRightContainer = (LinearLayout) parent.findViewById(R.id.dcn_right_container);
			mCloseView = (ImageView) parent.findViewById(R.id.dcn_actionbar_close_iv);
			mActionBarLayout = parent.findViewById(R.id.dcn_actionbar);
		}

        /*
		 * 目标是alpha值：0,255; 这里对alpha在原值范围内取值
		 */
		mCloseView.getBackground().setAlpha(progress);
		mRightContainer.getBackground().setAlpha(progress);
		Drawable background = mActionBarLayout.getBackground();
		// The action bar background and title fade opposite to the close and right-side
		// backgrounds, so their alphas always add up to 255.
		background.setAlpha(255 - progress);
		mTitleView.setTextColor(Color.argb(255 - progress, 255, 255, 255));
	}

}
