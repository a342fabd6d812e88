/*
 * Builds the refresh indicator's views in code and switches them between pull, release, refreshing
 * and reset states as a pull gesture goes on. A centered horizontal row holds a 20dp icon slot, a
 * spinner slot that starts hidden, and a text column with a main label and an optional sub label.
 * The row is pinned to the top of the frame for PULL_FROM_END and to the bottom otherwise. onPull
 * turns the icon while dragging, and the state methods swap the label and the icon and spinner
 * visibility. The label setters only store text, so a new label appears at the next state call.
 */
package com.dorrevik.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;

/**
 * The indicator shown at the pulled edge: an icon that turns with the pull, a spinner while
 * refreshing, and a label for the pull, release and refreshing states.
 */
public class LoadingLayout extends FrameLayout {

    private final LinearLayout mInnerLayout;
    private final ImageView mHeaderImage;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;
    private final PullToRefreshBase.Mode mMode;
    /**
     * Chooses whether getContentSize reports the row's width or its height.
     */
    private final PullToRefreshBase.Orientation mScrollDirection;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        // Sizes below are in dp scaled by density: at density 2 the padding is 24px, the icon and
        // spinner 40px and the text margin 16px.
        float density = getResources().getDisplayMetrics().density;

        mInnerLayout = new LinearLayout(context);
        mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
        mInnerLayout.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        mInnerLayout.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        innerParams.gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
                : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(mInnerLayout, innerParams);

        int iconSize = (int) (20 * density);
        mHeaderImage = new ImageView(context);
        mInnerLayout.addView(mHeaderImage, new LinearLayout.LayoutParams(iconSize, iconSize));
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setIndeterminate(true);
        mHeaderProgress.setVisibility(View.GONE);
        mInnerLayout.addView(mHeaderProgress, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textsParams.leftMargin = (int) (8 * density);
        mInnerLayout.addView(texts, textsParams);
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(mHeaderText);
        mSubHeaderText = new TextView(context);
        mSubHeaderText.setTextColor(Color.GRAY);
        mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mSubHeaderText.setVisibility(View.GONE);
        texts.addView(mSubHeaderText);

        // Default labels depend on the mode: one set for PULL_FROM_END, another for every other
        // mode; setPullLabel, setRefreshingLabel and setReleaseLabel replace them.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            mPullLabel = "上拉加载更多";
            mRefreshingLabel = "正在加载...";
            mReleaseLabel = "释放立即加载";
        } else {
            mPullLabel = "下拉刷新";
            mRefreshingLabel = "正在刷新...";
            mReleaseLabel = "释放立即刷新";
        }
        // Applies the starting visibility: the icon is GONE because no drawable is set yet, and
        // the spinner and the empty sub label are GONE too.
        reset();
    }

    /**
     * Height (vertical) or width (horizontal) the indicator takes when fully shown.
     */
    public final int getContentSize() {
        // Uses the laid-out size when there is one; before the first layout it is 0, so the row is
        // measured unconstrained instead.
        if (mScrollDirection == PullToRefreshBase.Orientation.HORIZONTAL) {
            return mInnerLayout.getWidth() > 0 ? mInnerLayout.getWidth() : measuredInner(true);
        }
        return mInnerLayout.getHeight() > 0 ? mInnerLayout.getHeight() : measuredInner(false);
    }

    private int measuredInner(boolean width) {
        // UNSPECIFIED on both axes gives the row its natural size from padding, icon and text.
        mInnerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width ? mInnerLayout.getMeasuredWidth() : mInnerLayout.getMeasuredHeight();
    }

    public final void hideAllViews() {
        // Only VISIBLE children are hidden, and as INVISIBLE, so showInvisibleViews brings back
        // exactly these while GONE children, such as the spinner outside refreshing, stay GONE.
        if (mHeaderText.getVisibility() == View.VISIBLE) mHeaderText.setVisibility(View.INVISIBLE);
        if (mHeaderProgress.getVisibility() == View.VISIBLE) mHeaderProgress.setVisibility(View.INVISIBLE);
        if (mHeaderImage.getVisibility() == View.VISIBLE) mHeaderImage.setVisibility(View.INVISIBLE);
        if (mSubHeaderText.getVisibility() == View.VISIBLE) mSubHeaderText.setVisibility(View.INVISIBLE);
    }

    public final void showInvisibleViews() {
        if (mHeaderText.getVisibility() == View.INVISIBLE) mHeaderText.setVisibility(View.VISIBLE);
        if (mHeaderProgress.getVisibility() == View.INVISIBLE) mHeaderProgress.setVisibility(View.VISIBLE);
        if (mHeaderImage.getVisibility() == View.INVISIBLE) mHeaderImage.setVisibility(View.VISIBLE);
        if (mSubHeaderText.getVisibility() == View.INVISIBLE) mSubHeaderText.setVisibility(View.VISIBLE);
    }

    /**
     * The pull went on by scaleOfLayout (1 = the whole indicator): the icon turns with it.
     */
    public final void onPull(float scaleOfLayout) {
        // Rotation grows linearly up to 180 degrees at a full pull: 0.5 gives 90 degrees, and
        // anything above 1 stays at 180.
        mHeaderImage.setRotation(Math.min(scaleOfLayout, 1f) * 180f);
    }

    public final void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
        // Clears the rotation that onPull or releaseToRefresh left behind.
        mHeaderImage.setRotation(0);
    }

    public final void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
        mHeaderImage.setRotation(180);
    }

    public final void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        // The spinner takes over from the icon until reset hides it again.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    public final void reset() {
        mHeaderText.setText(mPullLabel);
        mHeaderText.setVisibility(View.VISIBLE);
        // The icon comes back only when a drawable is set, so a layout without one shows just the
        // text.
        mHeaderImage.setVisibility(mHeaderImage.getDrawable() != null ? View.VISIBLE : View.GONE);
        mHeaderImage.setRotation(0);
        mHeaderProgress.setVisibility(View.GONE);
        // The sub label takes space only if it has text, the same rule setLastUpdatedLabel uses.
        mSubHeaderText.setVisibility(TextUtils.isEmpty(mSubHeaderText.getText()) ? View.GONE : View.VISIBLE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mSubHeaderText.setText(label);
        mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    public final void setLoadingDrawable(Drawable imageDrawable) {
        mHeaderImage.setImageDrawable(imageDrawable);
        // While the spinner is showing, a new drawable stays hidden, so the icon does not appear
        // next to it during refreshing.
        mHeaderImage.setVisibility(imageDrawable != null && mHeaderProgress.getVisibility() != View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    public void setPullLabel(CharSequence pullLabel) {
        // Stored only; it shows at the next pullToRefresh or reset.
        mPullLabel = pullLabel;
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

}
