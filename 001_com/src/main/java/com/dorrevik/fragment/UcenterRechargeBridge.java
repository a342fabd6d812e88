/*
 * Bridges script calls from the recharge page in a WebView to the UCenterRechargeFragment passed
 * to the constructor. showTip and hideTip drive the fragment's progress indicator, onResult
 * watches results for a token error and shows a dialog, and the other methods close the fragment,
 * go back, start a lottery or open InnerSdkActivity.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.dialog.UCenterTokenErrorDialog;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.LotteryUtil;
import com.dorrevik.util.Util;

/**
 * ucenter back-stage bridge in webview
 */
public class UcenterRechargeBridge {

    private static final String TAG = UcenterRechargeBridge.class.getName();

    /**
     * Package-private and set only in the constructor; all bridge methods call through it.
     */
    UCenterRechargeFragment mFragment;

    public UcenterRechargeBridge(UCenterRechargeFragment fragment) {
        this.mFragment = fragment;
    }

    @JavascriptInterface
    public void showTip(String str, int type) {
        // Only type 1 shows progress; other types are ignored.
        if (type == 1) {
            LogUtil.i(TAG,"showTip showLoadingProgress");
            mFragment.showProgress(str, null);
        }
    }

    @JavascriptInterface
    public void hideTip(int type) {
        // Dismisses progress whatever the type.
        LogUtil.i(TAG,"hideTip dismissLoadingProgress");
        mFragment.dismissProgress();
    }

    @JavascriptInterface
    public void onResult(String string) {
        // Reacts only to a JSON-like string (starting with "{") that contains the localized token
        // error text; any other result is ignored.
        if (string != null && string.startsWith("{") && string.contains(mFragment.getContext().getString(R.string.dcn_token_error))) {
            final UCenterTokenErrorDialog dialog = new UCenterTokenErrorDialog(mFragment.getActivity(), R.style.dcn_dialog_login);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width comes from Util.getInt with an integer resource and is applied to the
            // window before showDialog displays it.
            lp.width = Util.getInt(mFragment.getActivity(),mFragment.getContext().getResources().getInteger(R.integer.dcn_dialog_width_scale_large));
            window.setAttributes(lp);
            mFragment.showDialog(dialog, UCenterTokenErrorDialog.class.getName());
        }
    }

    @JavascriptInterface
    public void closeDialog() {
        // Finishes the whole fragment, not just a dialog.
        mFragment.finish();
    }

    @JavascriptInterface
    public void goBack() {
        mFragment.onBackPressed();
    }

    @JavascriptInterface
    public void doLottery(long actId, int methodId,String methodURL,int roleId, long gameId) {
        LotteryUtil.gotoLottery(mFragment.getContext(), null, actId, methodId,methodURL,"",roleId,gameId);
    }

    @JavascriptInterface
    public void openWebView (String url){
        // Always starts a full-screen InnerSdkActivity with the url as KEY_LINK and KEY_POSITION
        // 5, adding NEW_TASK when the context is not an Activity.
        Intent intent = new Intent();
        intent.putExtra("KEY_POSITION", 5);
        intent.putExtra("KEY_LINK", url);
        intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
        intent.setClass(mFragment.getContext(), InnerSdkActivity.class);
        if (!(mFragment.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mFragment.getContext().startActivity(intent);
    }

}
