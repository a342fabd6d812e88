/*
 * Puts a RecyclerView in a vertical pull-to-refresh widget and adds "load more" on top of it. A
 * scroll listener added when the view is built calls checkLoadMore on each downward scroll and
 * whenever scrolling stops. checkLoadMore fires the listener only while mLoadMoreState is idle, no
 * refresh is running, and the last item of a LinearLayoutManager list is visible. Callers drive
 * the load-more state through setLoadMoreState.
 */
package com.dorrevik.widget.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh RecyclerView with "load more": when the list is scrolled to its last item
 * while the load-more state is idle, the OnLoadMoreListener is called.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    /** A page is being loaded. */
    public static final int LOAD_MORE_LOADING = 1;
    /** More pages may follow; reaching the end asks for the next one. */
    public static final int LOAD_MORE_IDLE = 2;
    /** The last page has been loaded. */
    public static final int LOAD_MORE_END = 3;

    /**
     * checkLoadMore never changes this, so the listener fires again on each qualifying scroll
     * event until setLoadMoreState moves it off LOAD_MORE_IDLE.
     */
    private int mLoadMoreState = LOAD_MORE_IDLE;
    private OnLoadMoreListener mOnLoadMoreListener;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(View.generateViewId());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolling (dy > 0) is checked, plus the idle check below, which
                // catches a fling that ends at the bottom.
                if (dy > 0) {
                    checkLoadMore(rv);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore(rv);
                }
            }
        });
        return recyclerView;
    }

    private void checkLoadMore(RecyclerView rv) {
        if (mOnLoadMoreListener == null || mLoadMoreState != LOAD_MORE_IDLE || isRefreshing()) {
            return;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Other layout managers, a missing adapter and an empty adapter never trigger loading.
        if (!(lm instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        // With 20 items, loading is requested once position 19 is at least partly visible.
        if (last >= adapter.getItemCount() - 1) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * @param state LOAD_MORE_LOADING (1), LOAD_MORE_IDLE (2) or LOAD_MORE_END (3)
     */
    public void setLoadMoreState(int state) {
        mLoadMoreState = state;
    }

    @Override
    protected boolean isReadyForPullDown() {
        RecyclerView rv = getRefreshableView();
        // An empty or not-yet-laid-out list counts as at both edges, so it can still be pulled.
        if (rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0 || rv.getChildCount() == 0) {
            return true;
        }
        // Ready when the list cannot scroll further up.
        return !rv.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        RecyclerView rv = getRefreshableView();
        if (rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0 || rv.getChildCount() == 0) {
            return true;
        }
        return !rv.canScrollVertically(1);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
