/*
 * Each constructor installs this class as the list's scroll listener right after the base
 * constructor has created refreshableView. Both scroll callbacks are forwarded to the single
 * listener set with setOnScrollListener, so callers never replace the internal one. listView()
 * casts refreshableView to AbsListView, so any other refreshable view fails with
 * ClassCastException during construction. The two readiness checks treat a missing or empty
 * adapter as ready. Otherwise they test whether the first row's top, or the last row's bottom,
 * lies within the list's padding.
 */
package com.dorrevik.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.dorrevik.widget.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh over an AbsListView (the refreshable view must be one): ready to pull when the
 * first or last row is fully shown. Adapter, empty view and scroll listener calls go to the list.
 */
public abstract class PullToRefreshAdapterViewBase<T extends View> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    /**
     * Caller's listener. While it is null, scroll events stop here.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    private View mEmptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
        // setOnScrollListener is final and only stores the caller's listener, so this internal
        // registration cannot be replaced from outside.
        listView().setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView().setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode) {
        super(context, mode);
        listView().setOnScrollListener(this);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        listView().setOnScrollListener(this);
    }

    private AbsListView listView() {
        return (AbsListView) refreshableView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) listView()).setAdapter(adapter);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Shows emptyView in place of the list while the adapter is empty.
     */
    public final void setEmptyView(View newEmptyView) {
        FrameLayout refreshableViewWrapper = getRefreshableViewWrapper();
        if (null != newEmptyView) {
            // A clickable empty view consumes the taps it receives.
            newEmptyView.setClickable(true);
            ViewParent newEmptyViewParent = newEmptyView.getParent();
            // A view that still has a parent cannot be added again (addView throws
            // IllegalStateException), so it is detached first.
            if (newEmptyViewParent instanceof ViewGroup) {
                ((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            refreshableViewWrapper.addView(newEmptyView, lp);
        }
        // The old view is removed only when it differs from the new one. Passing null removes the
        // old view and clears the list's empty view.
        if (mEmptyView != null && mEmptyView != newEmptyView) {
            refreshableViewWrapper.removeView(mEmptyView);
        }
        // A list that implements EmptyViewMethodAccessor receives the view through
        // setEmptyViewInternal. Any other list gets AbsListView.setEmptyView.
        if (refreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
        } else {
            listView().setEmptyView(newEmptyView);
        }
        mEmptyView = newEmptyView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        AbsListView list = listView();
        if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
            return true;
        }
        // Ready only when row 0 is on screen and its top has not gone above the top padding. With
        // paddingTop 10, a top of 10 is ready and a top of 4 is not.
        if (list.getFirstVisiblePosition() == 0) {
            View firstVisibleChild = list.getChildAt(0);
            // Before layout there may be no child, and that case falls through to false.
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= list.getPaddingTop();
            }
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        AbsListView list = listView();
        if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
            return true;
        }
        final int lastItemPosition = list.getCount() - 1;
        final int lastVisiblePosition = list.getLastVisiblePosition();
        // With 20 items, lastItemPosition is 19. A last visible position of 18 passes this check
        // but fails the equality below, so only row 19, with its bottom at most height minus
        // paddingBottom, counts as ready. Height 800 with padding 0 accepts a bottom of 800 and
        // rejects 812.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            // getChildAt indexes only the rows on screen. With the first visible at 12 and the
            // last at 19, the child index is 7.
            final int childIndex = lastVisiblePosition - list.getFirstVisiblePosition();
            final View lastVisibleChild = list.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisiblePosition == lastItemPosition
                        && lastVisibleChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
            }
        }
        return false;
    }
}
