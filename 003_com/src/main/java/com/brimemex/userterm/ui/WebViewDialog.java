/*
 * Dialog that shows a web page such as the legal terms, with a title bar, a back button, a
 * progress bar and a network error panel with a retry button. configure must be called before
 * show, because the first show runs onCreate, which inflates a layout found by resource name and
 * loads url. ErrorWebViewClient and ProgressWebChromeClient drive the view state: a page start
 * shows the WebView, load errors swap in the error panel, and progress updates the bar. The back
 * button walks the WebView history and closes the dialog once no history is left.
 */
package com.brimemex.userterm.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimemex.fatigue.util.ContextUtil;
import com.brimemex.fatigue.util.Logger2;
import com.brimemex.userterm.ResourceUtil;
import com.brimemex.userterm.util.DisplayUtil;
import com.brimemex.userterm.util.NetworkChecker;

public class WebViewDialog extends Dialog{
    /**
     * Address loaded when the views are created; it stays null until configure is called.
     */
    String url;
    private Context context;
    boolean forceReload = true;
    WebView webView;
    private ProgressBar progressBar;
    /**
     * Every code path that shows one of netErrorLayout and webView hides the other.
     */
    View netErrorLayout;
    private WebViewControlLayout controlLayout;
    private TextView titleView;
    private TextView goBackView;

    private TextView netErrorText;
    private Button retryButton;
    private int channel;


    public WebViewDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which initViews calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Layout and view ids are looked up by name at runtime through ResourceUtil, so these
        // names must match the library's resources exactly, including capital letters.
        final View messageView = inflater.inflate(ResourceUtil.getResourceId(getContext(), "lib_tip_fragment_webview", "layout"), null);
        webView = messageView.findViewById(ResourceUtil.getResourceId(getContext(), "lib_tip_webview", "id"));
        controlLayout = messageView.findViewById(ResourceUtil.getResourceId(getContext(), "lib_tip_webview_control", "id"));
        progressBar = messageView.findViewById(ResourceUtil.getResourceId(getContext(), "lib_tip_webview_progressbar", "id"));
        netErrorLayout = messageView.findViewById(ResourceUtil.getResourceId(getContext(), "Lib_tip_net_error_layout", "id"));
        titleView = messageView.findViewById(ResourceUtil.getResourceId(getContext(), "lib_tip_webview_title", "id"));
        goBackView = messageView.findViewById(ResourceUtil.getResourceId(getContext(), "lib_tip_webview_goback", "id"));
       
        netErrorText = messageView.findViewById(ResourceUtil.getResourceId(getContext(), "Lib_tip_net_error_tip", "id"));
        retryButton = messageView.findViewById(ResourceUtil.getResourceId(getContext(), "Lib_tip_net_error_try_again", "id"));
        netErrorText.setText(ResourceUtil.getResourceString(getContext(), "Lib_tip_net_error_tip"));
        retryButton.setText(ResourceUtil.getResourceString(getContext(), "Lib_tip_net_error_try_again"));
        titleView.setText("法律条款");

        if (controlLayout != null) {
            controlLayout.setVisibility(View.GONE);
        }

        // The WebView gets its clients before the content is set and the url loaded, so they see
        // the first page.
        initWebView();

        setContentView(messageView);
        webView.loadUrl(url);
    }

    private void initWebView() {
        // 启动支持JS
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);

        // 支持DOM
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new ErrorWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String inurl) {
                String url = inurl;
                if (!TextUtils.isEmpty(url)) {
                    // view.getTitle still returns the title of the page being left, so the title
                    // bar shows that page's title when it has one.
                    if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                        titleView.setText(view.getTitle());
                    }
                    view.loadUrl(url);
                }
                // Returning true for every URL, and ignoring an empty one, keeps all navigation
                // inside this WebView.
                return true;
            }
        });

        webView.setWebChromeClient(new ProgressWebChromeClient());
    }

    private void initListeners() {
        goBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back walks the WebView history first. Only when no history is left does it close
                // the dialog, and only if the context still passes ContextUtil's check.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (!ContextUtil.isValid("WebViewDialog", context)) {
                        Logger2.warn("WebViewDialog", "initListener mReturnText context not invalid!!!");
                        return;
                    }

                    WebViewDialog.this.dismiss();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
    }

    /**
     * Resets to the WebView and reloads, then shows the error panel again at once if
     * NetworkChecker reports no connection. When connected, the page callbacks decide what ends up
     * visible.
     */
    private void retryLoad() {
        netErrorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.reload();
        if(!NetworkChecker.getInstance(getContext()).isConnected()) {
            netErrorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            netErrorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show()
    {
        // super.show runs first, so onCreate has built the views and the window exists before its
        // attributes are changed.
        super.show();
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        if(window != null)
        {
            // Starts from the window's current attributes so that only the size, flags and
            // animation are changed.
            lp.copyFrom(window.getAttributes());
            // Landscape gives a window 540 dp wide and full height; portrait gives full width and
            // 540 dp high.
            if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) //横屏
            {
                lp.width = DisplayUtil.dp2px(getContext(),540);
                lp.height =  WindowManager.LayoutParams.MATCH_PARENT;
            }
            else
            {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = DisplayUtil.dp2px(getContext(),540);
            }
            window.setAttributes(lp);
            //隐藏全屏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //取消弹出动画
            window.setWindowAnimations(ResourceUtil.getResourceId(getContext(), "LibTipDialog_NoAnimationDialog", "style"));
        }
    }

    /**
     * Must be called before the first show, because url is loaded only when onCreate builds the
     * views; later calls do not reload the page.
     */
    public void configure(String url, boolean forceReload, int channel) {
        this.url = url;
        this.forceReload = forceReload;
        this.channel = channel;
    }


    protected abstract class ErrorWebViewClient extends BaseWebViewClient {
        /**
         * Set by any reported error and never cleared. After the first error, onPageFinished no
         * longer restores the WebView; only onPageStarted does.
         */
        private boolean hasError = false;
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger2.info("WebViewDialog", "onPageStarted: "+url);
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Every new page load starts with the WebView visible and the error panel hidden.
            netErrorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger2.info("WebViewDialog", "onPageFinished: "+url);
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if(hasError == false) {
                netErrorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 the request-based overload below handles errors, so this older one
            // returns early there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showNetError();
            hasError = true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors from images, scripts and subframes are ignored; only a failed main page shows
            // the error panel.
            if (!request.isForMainFrame()) {
                return;
            }
            showNetError();
            hasError = true;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Any HTTP error shows the panel except a non-main-frame request whose path ends in
            // /favicon.ico. A 404 on /img/a.png shows it; a 404 on a subresource /favicon.ico does
            // not. hasError is set in both cases.
            if (request.isForMainFrame() || !request.getUrl().getPath().endsWith("/favicon.ico")) {
                showNetError();
            }
            hasError = true;
        }

        protected void showNetError() {
            netErrorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }
    protected final class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger2.info("GameWebviewFragment", "TITLE="+title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100 and goes straight to the bar.
            progressBar.setProgress(newProgress);
        }
    }
}
