package com.brimemex.userterm.ui;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimemex.fatigue.util.Logger2;

/** The terms pages' client: pages with certificate errors are not loaded. */
public class BaseWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger2.warn("WebViewDialog", "ssl error " + error);
        handler.cancel();
    }
}
