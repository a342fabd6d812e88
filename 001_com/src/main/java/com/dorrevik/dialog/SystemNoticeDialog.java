/*
 * Shows a blocking notice popup that steps through a list of MessageTO notices one at a time.
 * showNoticeDialog packs the list into the fragment arguments, and onActivityCreated reads it
 * back. autoNext finds the next notice whose force-show flag is 1, puts its title in a TextView
 * and puts its HTML in a transparent WebView. Each press of the close button advances the
 * position. When the list runs out, noticeComplete calls the static showCompleteListener and
 * closes the popup.
 */
package com.dorrevik.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.fragment.MaiLiangWebFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.impl.WebViewResourceHelper;
import com.dorrevik.util.Util;

import java.io.Serializable;
import java.util.List;

/**
 * 系统公告阻断弹窗
 */
public class SystemNoticeDialog extends BaseFragment implements View.OnClickListener {

    private WebView webView;
    private TextView noticeTitle;
    private ImageView closeBtn;
    private List<MessageTO> noticeList;
    /**
     * 当前显示的是notice的位置
     */
    private int mPosition = 0;

    private final static String WEB_SYTLE = "<style>body{font-size:14px;color:#d8e6eb;line-height:1.3em;padding:0px;margin:0px;} a{color:#a7b4ff;text-decoration:underline;}</style>";
    private static final String TAG = "notice";
    private View mContentView;
    public static OnShowCompleteListener showCompleteListener;

    public SystemNoticeDialog(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * 显示系统公告弹窗
     */
    public static void showNoticeDialog(Activity activity, List<MessageTO> messageTOList) {
        Bundle arguments = new Bundle();
        // The cast requires the list object itself to be Serializable, such as an ArrayList; any
        // other List type throws ClassCastException here.
        arguments.putSerializable(TAG, (Serializable) messageTOList);
        BaseFragment.show(activity, SystemNoticeDialog.class, arguments, null);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once, then reused whenever the view is requested
        // again.
        if (mContentView == null) {
            mContentView = LayoutInflater.from(new PluginContextWrapper(getActivity(), true))
                    .inflate(R.layout.dcn_dialog_system_notice, null);
            init();
        }
        // mContentView可能已被添加到其他父View中，这里先移除
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        // A View can have only one parent, so the cached view is detached from its old parent
        // before being returned.
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void init() {
        //外层container根据屏幕大小适配
        int realWidth = Math.min(Util.dip2px(mContext, 340.0F), Util.getScreenWidth(mContext));
        LinearLayout container = (LinearLayout) mContentView.findViewById(R.id.dcn_container);
        LinearLayout webviewContainer = (LinearLayout) mContentView.findViewById(R.id.dcn_webview_container);
        ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
        ViewGroup.LayoutParams webviewContainerLayoutParams = webviewContainer.getLayoutParams();
        containerLayoutParams.width = realWidth;
        container.setLayoutParams(containerLayoutParams);
        //限制WebView容器的最大高度
        webviewContainerLayoutParams.height = Math.min(Util.dip2px(mContext, 300.0F), webviewContainerLayoutParams.height);
        webviewContainer.setLayoutParams(webviewContainerLayoutParams);
        webView = (WebView) mContentView.findViewById(R.id.dcn_notice_webview);
        // 按需添加ChromeResource
        WebViewResourceHelper.addChromeResourceIfNeeded(mContext);
        noticeTitle = (TextView) mContentView.findViewById(R.id.dcn_notice_title);
        closeBtn = (ImageView) mContentView.findViewById(R.id.dcn_close_btn);
        closeBtn.setOnClickListener(this);
        // webView背景设为透明
        webView.setBackgroundColor(Color.TRANSPARENT);

        Drawable background1 = webView.getBackground();
        if (background1 != null) {
            background1.setAlpha(0);
        }

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MaiLiangWebFragment.show(getActivity(), url);
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noticeList = (List<MessageTO>) getArguments().get(TAG);
        // A null or empty list skips straight to completion.
        if (noticeList != null && noticeList.size() > 0) {
            Log.e(TAG, "获取到公告条数：" + noticeList.size());
            autoNext();
        } else {
            noticeComplete();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int size = noticeList.size();
        if (id == R.id.dcn_close_btn) {
            mPosition++;
            Log.e(TAG, "点击下一条/确认按钮，此时mPosition：" + mPosition + "，size：" + size);
            autoNext();
        }
    }

    /**
     * 自动显示下一条公告
     */
    private void autoNext() {
        // Notices whose force-show flag is not 1 are skipped by recursion. For flags [0, 1, 0],
        // position 0 is skipped and index 1 is shown. The next click moves to 2, which is skipped,
        // and position 3 reaches the end.
        if (mPosition >= noticeList.size()) {
            noticeComplete();
        } else {
            MessageTO messageTO = noticeList.get(mPosition);
            if (messageTO.getIsForceShow() == 1) {
                setDataItem(messageTO);
            } else {
                mPosition++;
                autoNext();
            }
        }
    }

    private void noticeComplete() {
        // finish() sits inside the listener check, so the popup is closed here only when a
        // listener has been set.
        if (showCompleteListener != null) {
            Log.e(TAG, "公告显示完成");
            showCompleteListener.onComplete();
            finish();
        }

    }

    private void setDataItem(MessageTO messageTO) {
        noticeTitle.setText(messageTO.getTitle());
        // The shared style block is prepended to every notice's HTML.
        webView.loadDataWithBaseURL(null, WEB_SYTLE + messageTO.getContentHtml(), "text/html", "utf-8", null);
    }

    @Override
    public boolean onBackPressed() {
        // Every back press returns true; within this class the popup closes only through
        // noticeComplete.
        return true;
    }

    //公告显示完成回调接口
    public interface OnShowCompleteListener {
        void onComplete();
    }
}
