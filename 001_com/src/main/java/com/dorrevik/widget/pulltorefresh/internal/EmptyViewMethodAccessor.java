package com.dorrevik.widget.pulltorefresh.internal;

import android.view.View;

/**
 * Implemented by refreshable list views whose setEmptyView is sent to the pull-to-refresh
 * wrapper; setEmptyViewInternal reaches the list's own empty view handling.
 */
public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);
}
