/*
 * Opens the user center web page over the game: open puts the url and a title into the arguments
 * and passes them, with this class, to the inherited show. The title is read from the plugin
 * context's string resources, not from the activity's own.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.ContextHelper;

/**
 * 用户中心首页（H5），全屏显示在游戏界面之上。
 */
@SuppressLint("ValidFragment")
public class UCenterMainFragment extends CommonWebviewFragment {

    public UCenterMainFragment(IDialogFragmentContainer container) {
        super(container);
    }

    /**
     * 打开用户中心
     *
     * @param activity 游戏界面
     * @param url      用户中心首页地址
     */
    public static void open(Activity activity, String url) {
        // With no activity nothing opens, so the plugin context lookup below never runs.
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", ContextHelper.getPluginContext(activity).getString(R.string.dcn_navi_menu_account));
        show(activity, UCenterMainFragment.class, args, null);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
