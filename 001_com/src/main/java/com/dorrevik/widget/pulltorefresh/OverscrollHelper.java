package com.dorrevik.widget.pulltorefresh;

import android.view.View;

/**
 * Lets a list's own overscroll at an edge (a fling running past the end) pull the wrapper's
 * loading layout a little into view and back, so the edge is felt.
 */
public final class OverscrollHelper {

    static final float DEFAULT_OVERSCROLL_SCALE = 1f;

    private OverscrollHelper() {
    }

    public static void overScrollBy(final PullToRefreshBase<?> view, final int deltaX, final int scrollX,
                                    final int deltaY, final int scrollY, final boolean isTouchEvent) {
        if (view.getPullToRefreshScrollDirection() != PullToRefreshBase.Orientation.VERTICAL) {
            return;
        }
        // Finger drags are the wrapper's own pull; only flings are handled here.
        if (!view.isPullToRefreshOverScrollEnabled() || isTouchEvent || view.isRefreshing()) {
            return;
        }
        final PullToRefreshBase.Mode mode = view.getMode();
        final int newScrollValue = deltaY + scrollY;
        if (newScrollValue < 0 && mode.showHeaderLoadingLayout()) {
            bounce(view, Math.max(newScrollValue, -view.getHeaderSize()));
        } else if (newScrollValue > 0 && mode.showFooterLoadingLayout() && deltaY > 0
                && view.isReadyForPullUp()) {
            bounce(view, Math.min(newScrollValue, view.getFooterSize()));
        }
    }

    private static void bounce(final PullToRefreshBase<?> view, int value) {
        if (view.getState() != PullToRefreshBase.State.RESET) {
            return;
        }
        view.setState(PullToRefreshBase.State.OVERSCROLLING);
        view.setHeaderScroll((int) (value * DEFAULT_OVERSCROLL_SCALE));
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setState(PullToRefreshBase.State.RESET);
            }
        });
    }

}
