/*
 * Provides a WebView as the refreshable view of a vertical pull-to-refresh widget, measuring its
 * edges from its scroll position and scaled content height.
 */
package com.dorrevik.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * Pull-to-refresh WebView: ready to pull at the top of the page, or at its bottom.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createWebView(context, attrs);
    }

    protected WebView createWebView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        webView.setId(View.generateViewId());
        return webView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        WebView webView = getRefreshableView();
        // Content height times the zoom scale gives its height in pixels: 1000 at scale 1.5 is
        // 1500, so with a 600px view the bottom is reached at scrollY 900.
        float exactContentHeight = webView.getContentHeight() * webView.getScale();
        return webView.getScrollY() >= (exactContentHeight - webView.getHeight());
    }
}
