/*
 * Hosts one WebView that fills the activity. openWebViewActivity passes the URL in the intent,
 * onCreate configures the view and loads that URL, the back key moves through the view's history
 * before leaving, and onDestroy destroys the view.
 */
package com.tortatix.wulin.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A full-screen page the game opens by URL (SDKService openUrl). Back walks the page history first. */
public class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TYPE = "type";

    private WebView webView;

    /**
     * Started without a request code, so no result comes back to the caller.
     */
    public static void openWebViewActivity(Activity activity, int type, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing URL leaves an empty page instead of failing.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Frees the WebView's resources; nothing uses the view after this.
            webView.destroy();
        }
        super.onDestroy();
    }
}
