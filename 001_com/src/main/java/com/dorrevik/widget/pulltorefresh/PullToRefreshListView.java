/*
 * Supplies a ListView, with an inner subclass, as the refreshable view of a vertical
 * pull-to-refresh widget.
 */
package com.dorrevik.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dorrevik.widget.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh ListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new InternalListView(context, attrs);
        // The standard list id lets lookups of android.R.id.list find this view.
        lv.setId(android.R.id.list);
        // A transparent cache color hint keeps the list from painting a solid color behind its
        // rows while it scrolls.
        lv.setCacheColorHint(Color.TRANSPARENT);
        return lv;
    }

    /**
     * Empty-view calls on the list go to the outer widget's setEmptyView, while
     * setEmptyViewInternal reaches ListView's own implementation.
     */
    protected class InternalListView extends ListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
