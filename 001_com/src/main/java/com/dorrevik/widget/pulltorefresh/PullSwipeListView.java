/*
 * A vertical pull-to-refresh wrapper whose refreshable view is a SwipeMenuListView. When
 * useSwipeMenu is set, onRefreshing, onReset and createLoadingLayout bring in the extra
 * headerLayout and footerLayout. While refreshing with a non-empty adapter, the base loading
 * layout is reset and hidden and the matching extra one shown, and onReset swaps them back and
 * scrolls the list to the refreshed edge when it is near it. Without useSwipeMenu these methods
 * defer to PullToRefreshAdapterViewBase. The inner list classes add the footer view once before
 * the adapter is set, redirect empty-view calls to the outer widget and, from API 9, report
 * overscroll to OverscrollHelper.
 */
package com.dorrevik.widget.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.dorrevik.widget.pulltorefresh.internal.EmptyViewMethodAccessor;
import com.dorrevik.widget.pulltorefresh.internal.LoadingLayout;
import com.dorrevik.widget.swipemenulistview.SwipeMenuListView;

public class PullSwipeListView extends PullToRefreshAdapterViewBase {

    /**
     * Added as a list footer by LegacySwipeListView.setAdapter, at most once, and only when not
     * null.
     */
    private FrameLayout footerView;

    private LoadingLayout headerLayout;

    private LoadingLayout footerLayout;

    /**
     * Selects between the base pull-to-refresh behaviour and the headerLayout/footerLayout
     * handling in onRefreshing, onReset and createLoadingLayout.
     */
    private boolean useSwipeMenu;

    public PullSwipeListView(Context context) {
        super(context);
    }

    public PullSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullSwipeListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public PullSwipeListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }

    @Override
    public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    @Override
    protected void onRefreshing(boolean doScroll) {

        ListAdapter adapter = ((SwipeMenuListView) refreshableView).getAdapter();
        // The base is told not to scroll (false) because this branch does its own scrolling below.
        if (useSwipeMenu && getShowViewWhileRefreshing() && null != adapter && !adapter.isEmpty()) {
            super.onRefreshing(false);

            final LoadingLayout originalLoadingLayout, secondaryLoadingLayout, orignalOtherLoadingView;
            final int selection, scrollToY;

            // Pulling from the end or manual refresh targets the footer and the last item; every
            // other mode targets the header and item 0. Example: with 20 items the selection is 19
            // and the start scroll is the current scroll minus the footer size.
            switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = getFooterLayout();
                secondaryLoadingLayout = footerLayout;
                orignalOtherLoadingView = headerLayout;
                selection = ((SwipeMenuListView) refreshableView).getCount() - 1;
                scrollToY = getScrollY() - getFooterSize();
                break;
            default:
                originalLoadingLayout = getHeaderLayout();
                secondaryLoadingLayout = headerLayout;
                orignalOtherLoadingView = footerLayout;
                selection = 0;
                scrollToY = getScrollY() + getHeaderSize();
                break;
            }

            // The base layout is reset and blanked, the opposite extra layout removed from layout,
            // and the matching extra layout shown in its refreshing state.
            originalLoadingLayout.reset();
            originalLoadingLayout.hideAllViews();
            orignalOtherLoadingView.setVisibility(View.GONE);
            secondaryLoadingLayout.setVisibility(View.VISIBLE);
            secondaryLoadingLayout.refreshing();

            // With doScroll the view first jumps by the loading layout's size and selects the edge
            // item, then smooth-scrolls back to 0.
            if (doScroll) {
                disableLoadingLayoutVisibilityChanges();
                setHeaderScroll(scrollToY);
                ((SwipeMenuListView) refreshableView).setSelection(selection);
                smoothScrollTo(0);
            }
        } else {
            super.onRefreshing(doScroll);
        }
    }

    @Override
    protected void onReset() {
        if (!useSwipeMenu) {
            super.onReset();
            return;
        }

        final LoadingLayout originalLoadingLayout,
        secondaryLoadingView;
        final int selection, scrollToHeight;
        final boolean scrollLvToEdge;

        // Edge scrolling is considered only when the last visible row is within one of the last
        // item, or in header mode when the first visible row is within one of item 0.
        switch (getCurrentMode()) {
        case MANUAL_REFRESH_ONLY:
        case PULL_FROM_END:
            originalLoadingLayout = getFooterLayout();
            secondaryLoadingView = footerLayout;
            selection = ((SwipeMenuListView) refreshableView).getCount() - 1;
            scrollToHeight = getFooterSize();
            scrollLvToEdge = Math.abs(((SwipeMenuListView) refreshableView).getLastVisiblePosition() - selection) <= 1;
            break;
        default:
            originalLoadingLayout = getHeaderLayout();
            secondaryLoadingView = headerLayout;
            selection = 0;
            scrollToHeight = -getHeaderSize();
            scrollLvToEdge = Math.abs(((SwipeMenuListView) refreshableView).getFirstVisiblePosition() - selection) <= 1;
            break;
        }

        // If the secondary layout is visible, reset it
        if (secondaryLoadingView.getVisibility() == View.VISIBLE) {
            // Swaps back: the base layout's hidden views return and the extra layout is removed
            // from layout.
            originalLoadingLayout.showInvisibleViews();
            secondaryLoadingView.setVisibility(View.GONE);

            // Only care about scrolling if we need to
            if (scrollLvToEdge && getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                ((SwipeMenuListView) refreshableView).setSelection(selection);
                // Example: in header mode with a header size of 150 this sets the scroll to -150.
                setHeaderScroll(scrollToHeight);
            }
        }

        // Finally, call up to super
        super.onReset();
    }

    @Override
    protected LoadingLayoutProxy createLoadingLayout(boolean headerMode, boolean footerMode) {
        PullToRefreshBase.Mode mode;
        // The base proxy is always built; with useSwipeMenu the extra layouts join it, but only
        // for the sides that the current mode shows.
        LoadingLayoutProxy origin = super.createLoadingLayout(headerMode, footerMode);
        if (!useSwipeMenu) {
            return origin;
        }
        mode = getMode();
        if (headerMode && mode.showHeaderLoadingLayout()) {
            origin.addLayout(headerLayout);
        }
        if (footerMode && mode.showFooterLoadingLayout()) {
            origin.addLayout(footerLayout);
        }
        return origin;
    }

    protected SwipeMenuListView newListView(Context context, AttributeSet attrs) {
        SwipeMenuListView lv;
        // View.overScrollBy arrived in API 9 (GINGERBREAD), so only from there is
        // OverScrollSwipeListView used; earlier versions get LegacySwipeListView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv = new OverScrollSwipeListView(context, attrs);
        } else {
            lv = new LegacySwipeListView(context, attrs);
        }
        return lv;
    }

    protected SwipeMenuListView createListView(Context context, AttributeSet attrs) {
        SwipeMenuListView lv = newListView(context, attrs);
        // Every list built here gets the id android.R.id.list and a transparent cache colour hint.
        lv.setId(android.R.id.list);
        lv.setCacheColorHint(Color.TRANSPARENT);
        return lv;
    }

    protected class LegacySwipeListView extends SwipeMenuListView implements EmptyViewMethodAccessor {

        /**
         * Keeps footerView from being added more than once across repeated setAdapter calls.
         */
        private boolean footerAdded = false;

        public LegacySwipeListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

        /**
         * Swallows IndexOutOfBoundsException thrown while drawing.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            try {
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            try {
                // A caught exception makes the event count as not handled.
                return super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void setAdapter(ListAdapter adapter) {

            // Add the Footer View at the last possible moment
            if (null != footerView) {
                if (!footerAdded) {
                    // Added as not selectable, and before super.setAdapter so that the list wraps
                    // the adapter together with the footer.
                    addFooterView(footerView, null, false);
                    footerAdded = true;
                }
            }

            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // The list's setEmptyView is redirected to the outer widget, while
            // setEmptyViewInternal reaches the plain list method; calling super here would bypass
            // the widget.
            PullSwipeListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

    }

    @TargetApi(9)
    final class OverScrollSwipeListView extends LegacySwipeListView {

        public OverScrollSwipeListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, final int scrollRangeY, int maxOverScrollX,
                final int maxOverScrollY, boolean isTouchEvent) {

            // The list's own overscroll result is returned unchanged; OverscrollHelper then
            // receives the outer widget with the same deltas, scroll values and touch flag.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            OverscrollHelper.overScrollBy(PullSwipeListView.this, deltaX, scrollX, deltaY, scrollY,
            isTouchEvent);

            return returnValue;
        }
    }

}
