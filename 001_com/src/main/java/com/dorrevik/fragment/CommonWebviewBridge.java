/*
 * Bridges script calls from a page shown in a WebView to the CommonWebviewFragment passed to the
 * constructor. Each @JavascriptInterface method is invoked from page script and either delegates
 * to that fragment or calls LotteryUtil, SchemeUtil or Util with the fragment's context. Where the
 * fragment has a floatFragment, navigation stays inside it; otherwise a full-screen
 * InnerSdkActivity is started or the fragment is finished.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.LotteryUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.Util;

import java.util.List;

/**
 * 该桥接类提供给后台页面使用，作为前后台的接口
 */

class CommonWebviewBridge {
    /**
     * Set once in the constructor; every bridge method calls through it.
     */
    private CommonWebviewFragment mFragment;

    public CommonWebviewBridge(CommonWebviewFragment fragment) {
        this.mFragment = fragment;
    }

    @JavascriptInterface
    public void copyToClipboard(String text, String hint) {

        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) mFragment.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service, nothing is copied and no toast appears.
        if (cmb != null) {
            cmb.setText(text);
            // A null or empty hint from the page falls back to the default success string
            // resource.
            if (!TextUtils.isEmpty(hint)) {
                Toast.makeText(mFragment.getContext(), hint, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mFragment.getContext(), R.string.dcn_copy_success,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @JavascriptInterface
    public void setActionBarTitle(String title) {
        mFragment.setTitle(title);
    }

    @JavascriptInterface
    public void logout() {
        mFragment.logout();
    }

    @JavascriptInterface
    public void getLotteryResult(boolean result) {
        Intent intent = new Intent();
        // Result code 2000 with the boolean under GET_REWARD_KEY carries the lottery outcome back
        // before the fragment finishes.
        intent.putExtra("GET_REWARD_KEY", result);
        mFragment.setResult(2000, intent);
        mFragment.finish();
    }

    @JavascriptInterface
    public void startApp(String pName) {
        try {
            // The launch intent is null when the package is not installed or has no launcher
            // entry, and then nothing starts; any exception is swallowed so it never reaches the
            // script.
            Intent i = mFragment.getContext().getPackageManager().getLaunchIntentForPackage(pName);//该应用的包名
            if (i != null) {
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces whatever flags the launch intent already had with NEW_TASK
                // alone.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mFragment.getContext().startActivity(i);
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void doLottery(long actId, int methodId,String methodURL,int roleId, long gameId ) {
        LotteryUtil.gotoLottery(mFragment.getContext(), null, actId, methodId,methodURL,"",roleId,gameId);
    }

    @JavascriptInterface
    public void gotoCustomer() {
        UserTO userTO = Util.getUserTO(mFragment.getContext());
        CommonWebviewFragment fragmentNow = mFragment;
        // Needs a stored user and a floatFragment; otherwise the call does nothing.
        if (fragmentNow != null && fragmentNow.floatFragment != null && userTO != null) {
            List<DrogueMenuTo> dragues = fragmentNow.floatFragment.listMenus;
            for (int i = 0; i < dragues.size(); i++) {
                DrogueMenuTo draguesTO = dragues.get(i);
                // Each menu entry of type 8 gets a click, so several such entries are each opened
                // in list order.
                if (draguesTO.getType() == 8) {
                    fragmentNow.floatFragment.onTabItemClick(draguesTO, i);
                }
            }
        }
    }

    @JavascriptInterface
    public void openWebView(String title) {
        // The same argument is used as a title inside floatFragment but as the link (KEY_LINK) for
        // InnerSdkActivity, with KEY_POSITION 5 and the full-screen theme.
        if (mFragment.floatFragment != null) {
            mFragment.floatFragment.addWebViewFragment("", title);
        } else {
            Intent intent = new Intent();
            intent.putExtra("KEY_POSITION", 5);
            intent.putExtra("KEY_LINK", title);
            intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
            intent.setClass(mFragment.getContext(), InnerSdkActivity.class);
            // A context that is not an Activity can only start an activity with
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(mFragment.getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mFragment.getContext().startActivity(intent);
        }
    }

    @JavascriptInterface
    public void closeWebView(String title) {
        if (mFragment.floatFragment != null) {
            // Goes back first, then opens a new page with the argument, so the closed page is
            // replaced instead of stacked.
            mFragment.floatFragment.goBackFragment();
            mFragment.floatFragment.openWebView("", title, "");
        } else {
            // The argument is checked for the substring result=true to pick the success or error
            // toast; a null argument throws here.
            if (title.contains("result=true")) {
                Toast.makeText(mFragment.getContext(),
                        mFragment.getContext().getString(R.string.dcn_lottery_get_lottery),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mFragment.getContext(),
                        mFragment.getContext().getString(R.string.dcn_lottery_get_lottery_error),
                        Toast.LENGTH_LONG).show();
            }
            mFragment.finish();
        }

    }

    @JavascriptInterface
    public void showGiftDialog(String giftId) {
        UserTO userTO = Util.getUserTO(mFragment.getContext());
        if (userTO != null) {
            // Only a logged-in user gets the gift detail; the user's mid is passed as a string.
            SchemeUtil.openGameCenterGiftDetail(mFragment.getContext(), giftId, "" + userTO.getMid());
        }
    }

}
