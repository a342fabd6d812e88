/*
 * Sits between the ListView and the caller's adapter: every data call is passed straight through,
 * while getView wraps the adapter's row in a new SwipeMenuLayout with a menu built for that
 * position by the list's SwipeMenuCreator. Taps on menu buttons come back through onItemClick,
 * which asks the list's OnMenuItemClickListener whether to close the row afterwards.
 */
package com.dorrevik.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter so every row is a SwipeMenuLayout holding the adapter's view and the
 * menu the creator builds for that position.
 */
public class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

    private ListAdapter mAdapter;
    private Context mContext;
    private SwipeMenuListView mListView;

    public SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuListView listView) {
        mAdapter = adapter;
        mContext = context;
        mListView = listView;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        // A recycled row is closed first and its content view is offered back to the wrapped
        // adapter for reuse; in every case a fresh SwipeMenuLayout is returned.
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            layout.closeMenu();
            View contentView = mAdapter.getView(position, layout.getContentView(), parent);
            // The adapter ignored the offered view and made its own, so that new view is the one
            // wrapped.
            if (contentView != layout.getContentView()) {
                layout = newLayout(position, contentView);
            } else {
                // The menu may differ from row to row, so it is rebuilt for this position.
                layout = newLayout(position, detach(contentView));
            }
        } else {
            layout = newLayout(position, mAdapter.getView(position, null, parent));
        }
        // The position reaches the menu view, which passes it to the menu item listener on a tap.
        layout.setPosition(position);
        return layout;
    }

    private static View detach(View v) {
        // A view can have only one parent, so it is removed from its old row before the new layout
        // adds it; otherwise addView would throw.
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        return v;
    }

    private SwipeMenuLayout newLayout(int position, View contentView) {
        SwipeMenu menu = new SwipeMenu(mContext);
        menu.setViewType(getItemViewType(position));
        createMenu(menu, position);
        SwipeMenuView menuView = new SwipeMenuView(menu, mListView);
        menuView.setOnSwipeItemClickListener(this);
        SwipeMenuLayout layout = new SwipeMenuLayout(detach(contentView), menuView);
        // With no creator, or a creator that adds no items, the row cannot be swiped open.
        layout.setSwipeEnable(!menu.getMenuItems().isEmpty());
        return layout;
    }

    public void createMenu(SwipeMenu menu, int position) {
        // No creator leaves the menu empty.
        if (mListView.getMenuCreator() != null) {
            mListView.getMenuCreator().create(menu, position);
        }
    }

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        SwipeMenuListView.OnMenuItemClickListener l = mListView.getOnMenuItemClickListener();
        // Without a listener the row is closed after every tap.
        boolean close = true;
        if (l != null) {
            close = l.onMenuItemClick(view, view.getPosition(), menu, index);
        }
        if (close) {
            // Closes the row the list is tracking as touched, if that row is open.
            mListView.smoothCloseMenu();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list
        // directly.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }
}
