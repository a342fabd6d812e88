/*
 * Shows a Weibo login page in a WebView, starting from the URL passed under "_url" in the
 * arguments. Each navigation is checked: when the URL contains the login intercept marker, the
 * full URL is returned as the result with RESULT_OK and the fragment finishes. A progress dialog
 * is shown while each page loads. Cancelling that dialog, like the back key, first steps back
 * through the WebView history and finishes the fragment only when no history is left.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.AndroidBug5497Workaround;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.udid.VersionUtils;

public class WeiboLoginFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;

    private WebView mWebView;

    private String mUrl;

    public WeiboLoginFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 如果视图没有被初始化，则对视图进行初始化操作
        if (mContentView == null) {
            // setupViews inflates the layout again and replaces mContentView. The view returned
            // below is therefore the one that holds the configured WebView.
            mContentView = inflater.inflate(
                    R.layout.dcn_weibo_login_web, null);
            // Read before setupViews, because setupViews ends by loading this URL.
            mUrl = getArguments().getString("_url");
            setupViews();
        }

        // Applied on every onCreateView, not only on the first one.
        AndroidBug5497Workaround.assistActivity(getActivity());
        // 将视图从父容器中移除（该操作如果在视图被添加到某个父控件时重复调用，会造成视图无法显示）
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {
        mContentView = (LayoutInflater.from(getActivity())).inflate(
                R.layout.dcn_weibo_login_web, null);
        mWebView = (WebView) mContentView.findViewById(R.id.dcn_weibo_wv_content);
        WebSettings settings = mWebView.getSettings();
        // 支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        // 修改UA
        String ua = settings.getUserAgentString();
        LogUtil.i("com.dorrevik", "ua = " + ua);
        // Only the "Mozilla/5.0" token is removed. Example: "Mozilla/5.0 (Linux; Android ...)"
        // becomes " (Linux; Android ...)".
        ua = ua.replace("Mozilla/5.0", "");
        settings.setUserAgentString(ua);

        // The cache mode is chosen once, during setup, based on connectivity at that moment.
        if (Util.hasConnectedNetwork(mContext)) {
            // 如果网络可用，则使用默认缓存策略
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 如果网络不可用，则使用缓存
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Mixed content mode is only set on Lollipop and later.
        if (VersionUtils.hasLollipop()) {
            settings
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("com.dorrevik", "Recharge shouldOverrideUrlLoading url = " + url);
                // Returning true stops the WebView from loading the intercept URL, and the caller
                // receives it in the "_url" extra. Any other URL returns false, so the WebView
                // loads it itself.
                if (url.contains("login/intercept?login=weibo")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("_url", url);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The cancel listener is passed along so that dismissing the loading dialog acts
                // like the back key.
                showProgress(
                        mContext
                                .getString(R.string.dcn_forum_web_loading),
                        mCancelListener);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d("CommonWebLayout onPageFinished");
                dismissProgress();
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书无效时不继续加载
                sslErrorHandler.cancel();
            }
        });
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the WebView had history and went back. False lets the caller
        // handle the back key.
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * If cancelling the dialog finds no page to go back to, the fragment is finished.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (!onBackPressed()) {
                finish();
            }
        }
    };
}
