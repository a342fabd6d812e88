/*
 * Keeps a NestedWebView placed directly under the view with id dcn_temp_view and sizes it to fill
 * the height that view leaves free. Whenever the dependency moves, layoutDependsOn makes
 * CoordinatorLayout call onDependentViewChanged, which shifts the web view to follow the
 * dependency's bottom edge, translation included. Measuring subtracts the dependency's visible
 * height, so the web view gets taller as the dependency slides out of sight.
 */
package com.dorrevik.widget.behavior;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevik.R;
import com.dorrevik.android.design.widget.CoordinatorLayout;
import com.dorrevik.widget.NestedWebView;

public class WebViewScrollBehavior extends CoordinatorLayout.Behavior<NestedWebView> {

	public WebViewScrollBehavior() {
		super();
	}

	public WebViewScrollBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent,
								   NestedWebView child, View dependency) {
		// Only the view with this id triggers onDependentViewChanged for the web view.
		return dependency.getId() == R.id.dcn_temp_view;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent,
										  NestedWebView child, View dependency) {
		// The child's top is aligned to the dependency's visual bottom. For example, bottom 150
		// with translation -50 gives a target of 100, so a child with top 150 is offset by -50.
		int targetY = (int) (dependency.getBottom() + dependency.getTranslationY());
		int offset = targetY - child.getTop();
		ViewCompat.offsetTopAndBottom(child, offset);
		return true;
	}

	@Override
	public boolean onMeasureChild(CoordinatorLayout parent, NestedWebView child,
								  int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {

		// Only MATCH_PARENT and WRAP_CONTENT heights are sized here. Fixed heights go to the
		// default measurement at the end.
		final int childHeightLayoutParam = child.getLayoutParams().height;
		if (childHeightLayoutParam == ViewGroup.LayoutParams.MATCH_PARENT
				|| childHeightLayoutParam == ViewGroup.LayoutParams.WRAP_CONTENT) {

			parent.getDependencies(child);
			final View temp = parent.findViewById(R.id.dcn_temp_view);
			// Without the dependency view there is nothing to subtract, so the default measurement
			// is used.
			if (temp == null) {
				return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed,
						parentHeightMeasureSpec, heightUsed);
			}
			// The child takes on the dependency's fitsSystemWindows setting and asks for a new
			// layout instead of measuring now.
			if (ViewCompat.getFitsSystemWindows(temp) && !ViewCompat.getFitsSystemWindows(child)) {
				ViewCompat.setFitsSystemWindows(child, true);

				// We're set to fit system windows but we didn't before, need to re-layout
				if (ViewCompat.getFitsSystemWindows(child)) {
					child.requestLayout();
					return true;
				}
			}
			int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
			if (availableHeight == 0) {
				// If the measure spec doesn't specify a size, use the current height
				availableHeight = parent.getHeight();
			}

			// For example, a spec of 1000 with the dependency measured at 150 and translated by
			// -50 leaves 1000 - 150 + 50 = 900.
			availableHeight = availableHeight - temp.getMeasuredHeight()+(int)Math.abs(temp.getTranslationY());


			// MATCH_PARENT fills the computed height exactly. WRAP_CONTENT may use up to that
			// height.
			final int heightMeasureSpec = childHeightLayoutParam == ViewGroup.LayoutParams.MATCH_PARENT
					? View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST);
			parent.onMeasureChild(child, parentWidthMeasureSpec,
					widthUsed, heightMeasureSpec, heightUsed);
			return true;
		}
		return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed,
				parentHeightMeasureSpec, heightUsed);
	}
}
