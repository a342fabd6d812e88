/*
 * Null layouts are skipped. Because the layouts are kept in a HashSet, adding the same layout
 * twice keeps one entry, and the order in which layouts receive a setting is not fixed. With no
 * layouts added, every setter does nothing.
 */
package com.dorrevik.widget.pulltorefresh;

import android.graphics.drawable.Drawable;

import com.dorrevik.widget.pulltorefresh.internal.LoadingLayout;

import java.util.HashSet;

/**
 * Hands each setting on to every loading layout added to it (header, footer, and any a subclass
 * adds).
 */
public class LoadingLayoutProxy {

    private final HashSet<LoadingLayout> mLoadingLayouts = new HashSet<LoadingLayout>();

    /**
     * Package-private, so only classes in this package can create a proxy.
     */
    LoadingLayoutProxy() {
    }

    public void addLayout(LoadingLayout layout) {
        if (null != layout) {
            mLoadingLayouts.add(layout);
        }
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // Each setter passes the same value to every stored layout in one loop, with no copy per
        // layout.
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setLastUpdatedLabel(label);
        }
    }

    public void setLoadingDrawable(Drawable drawable) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setLoadingDrawable(drawable);
        }
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }

    public void setPullLabel(CharSequence label) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setPullLabel(label);
        }
    }

    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : mLoadingLayouts) {
            layout.setReleaseLabel(label);
        }
    }
}
