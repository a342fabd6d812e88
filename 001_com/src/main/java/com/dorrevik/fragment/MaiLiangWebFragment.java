/*
 * Opens a web page over the current dialog: show puts the url and an empty title into the
 * arguments and passes them, with this class, to the inherited show.
 */
package com.dorrevik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.dorrevik.fragment.base.IDialogFragmentContainer;

/**
 * 全屏网页（用户协议、隐私政策、公告链接等），打开在当前对话框之上。
 */
@SuppressLint("ValidFragment")
public class MaiLiangWebFragment extends CommonWebviewFragment {

    public MaiLiangWebFragment(IDialogFragmentContainer container) {
        super(container);
    }

    public static void show(Activity activity, String url) {
        // A null activity opens nothing.
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", "");
        show(activity, MaiLiangWebFragment.class, args, null);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
