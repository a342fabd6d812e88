/*
 * Wraps a WebView so that its readiness for a pull down or pull up is asked of the loaded page.
 * Each readiness check runs a script function in the page and answers from an atomic flag.
 * createRefreshableView goes through createWebView, which registers a bridge object under "ptr"
 * before the view is returned.
 */
package com.dorrevik.widget.pulltorefresh.extras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.dorrevik.widget.pulltorefresh.PullToRefreshWebView;

import java.util.concurrent.atomic.AtomicBoolean;

public class PullToRefreshWebView2 extends PullToRefreshWebView {
  /**
   * Both flags start false, so a pull is refused until the flag is changed.
   */
  private final AtomicBoolean pullDownReady = new AtomicBoolean(false);
  private final AtomicBoolean pullUpReady = new AtomicBoolean(false);

  private PtrBridge jsBridge;

  // exposed to the page scripts under the name "ptr"
  final class PtrBridge {
  }

  public PullToRefreshWebView2(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  @SuppressLint("JavascriptInterface")
  protected View createRefreshableView(Context context, AttributeSet attrs) {
    // Routing through createWebView ensures the bridge is attached to the view that is actually
    // used.
    return createWebView(context, attrs);
  }

  @Override
  @SuppressLint("JavascriptInterface")
  protected WebView createWebView(Context context, AttributeSet attrs) {
    WebView webView = super.createWebView(context, attrs);
    jsBridge = new PtrBridge();
    webView.addJavascriptInterface(jsBridge, "ptr");
    return webView;
  }

  @Override
  protected boolean isReadyForPullDown() {
    WebView webView = getRefreshableView();
    // loadUrl with a javascript: URL runs asynchronously, so the value returned below is the flag
    // as it stood before this script call took effect.
    webView.loadUrl("javascript:isReadyForPullDown();");
    return pullDownReady.get();
  }

  @Override
  protected boolean isReadyForPullUp() {
    WebView webView = getRefreshableView();
    webView.loadUrl("javascript:isReadyForPullUp();");
    return pullUpReady.get();
  }
}
