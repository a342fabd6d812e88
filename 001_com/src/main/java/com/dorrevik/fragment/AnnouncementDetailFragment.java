/*
 * Shows one announcement page in a WebView under a title bar, using the _title and _url arguments.
 * Links open inside the same WebView, a progress dialog covers each page load, and the back key
 * steps back through the WebView's history before leaving.
 */
package com.dorrevik.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.AndroidBug5497Workaround;
import com.dorrevik.widget.TitleLayout;

/**
 * 公告详情界面
 */
public class AnnouncementDetailFragment extends BaseFragment {

    private View mContentView;
    private TitleLayout mTitleBar;
    private WebView mWebView;

    public AnnouncementDetailFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated and set up once; later calls return the same view detached from any previous
        // parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_announcement_info, null);
            setupViews();
        }
        AndroidBug5497Workaround.assistActivity(getActivity());
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews() {
        String title = getArguments().getString("_title");
        String url = getArguments().getString("_url");

        // 标题栏
        mTitleBar = (TitleLayout) mContentView.findViewById(R.id.dcn_float_settings_title);
        mTitleBar.setTitle(R.drawable.dcn_ann_pre, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps a page-load progress dialog from outliving the fragment
                // when it is closed mid-load.
                dismissProgress();
                finish();
            }
        });
        mWebView = (WebView) mContentView.findViewById(R.id.dcn_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded into this WebView instead of an external browser,
                // which is what gives goBack a history to walk.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each page start, including link clicks, and hidden again in
                // onPageFinished.
                showProgress(mContext.getString(R.string.dcn_forum_web_loading), null);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the key; only when no history remains does the fragment's
        // default back handling run.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
