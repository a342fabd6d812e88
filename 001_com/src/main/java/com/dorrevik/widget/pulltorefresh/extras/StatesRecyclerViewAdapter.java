/*
 * Stands in front of a RecyclerView adapter, passing it through in STATE_NORMAL and otherwise
 * showing one full-size row built from the loading, empty or error view. setState and every change
 * reported by the wrapped adapter call notifyDataSetChanged, so the list rebuilds whenever either
 * side changes. Row count, view type and item id switch on mState, while view creation switches on
 * the view type, so state rows and wrapped rows never share a holder.
 */
package com.dorrevik.widget.pulltorefresh.extras;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a RecyclerView adapter to show, instead of its rows, a loading, empty or error view as a
 * single full-size row, chosen with setState.
 */
public class StatesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;

    /**
     * View types near Integer.MIN_VALUE keep the three state rows apart from the wrapped adapter's
     * view types, which getItemViewType passes through.
     */
    private static final int TYPE_LOADING = Integer.MIN_VALUE + 1;
    private static final int TYPE_EMPTY = Integer.MIN_VALUE + 2;
    private static final int TYPE_ERROR = Integer.MIN_VALUE + 3;

    private final RecyclerView.Adapter mWrappedAdapter;
    private final View mLoadingView;
    private final View mEmptyView;
    private final View mErrorView;
    private int mState = STATE_NORMAL;

    public StatesRecyclerViewAdapter(RecyclerView.Adapter wrappedAdapter, View loadingView, View emptyView, View errorView) {
        mWrappedAdapter = wrappedAdapter;
        mLoadingView = loadingView;
        mEmptyView = emptyView;
        mErrorView = errorView;
        // Any wrapped change, even a ranged one, becomes a full refresh, since wrapped positions
        // mean nothing while a state row is shown.
        mWrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * @param state STATE_NORMAL (0), STATE_LOADING (1), STATE_EMPTY (2) or STATE_ERROR (3)
     */
    public void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyDataSetChanged();
        }
    }

    private View stateView() {
        switch (mState) {
            case STATE_LOADING:
                return mLoadingView;
            case STATE_EMPTY:
                return mEmptyView;
            case STATE_ERROR:
                return mErrorView;
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        if (mState == STATE_NORMAL) {
            return mWrappedAdapter.getItemCount();
        }
        // A state with a null view, or any value other than 1–3, shows no rows.
        return stateView() != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        switch (mState) {
            case STATE_LOADING:
                return TYPE_LOADING;
            case STATE_EMPTY:
                return TYPE_EMPTY;
            case STATE_ERROR:
                return TYPE_ERROR;
            default:
                return mWrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the wrapped adapter only in STATE_NORMAL.
        return mState == STATE_NORMAL ? mWrappedAdapter.getItemId(position) : RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == TYPE_LOADING) {
            view = mLoadingView;
        } else if (viewType == TYPE_EMPTY) {
            view = mEmptyView;
        } else if (viewType == TYPE_ERROR) {
            view = mErrorView;
        }
        if (view != null) {
            // A View can have only one parent, so the state view is detached from wherever it last
            // was before a new holder takes it.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // State rows need no binding; their views are shown exactly as passed in.
        if (mState == STATE_NORMAL) {
            mWrappedAdapter.onBindViewHolder(holder, position);
        }
    }

}
