package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;

/**
 * Result of an SDK dialog or page: a coded result with its data, or a page (title, url) that the
 * dialog asks its owner to open. show opens such a page in the SDK's own web page.
 */
public interface DialogCallback {

    /**
     * @param code 0 = success
     * @param data the result object
     */
    void onResult(int code, Object data);

    /**
     * The dialog asks to open url.
     */
    void onResult(String title, String url, String extra);

    /**
     * 在SDK内置网页中打开url
     */
    static void show(Context context, String url, String title) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(InnerSdkActivity.KEY_POSITION, InnerSdkActivity.PAGE_COMMON_WEB);
        intent.putExtra(InnerSdkActivity.KEY_LINK, url);
        intent.putExtra(InnerSdkActivity.KEY_TITLE, title);
        intent.putExtra(InnerSdkActivity.KEY_THEME, R.style.dcn_full_screen_activity);
        intent.setClass(context, InnerSdkActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
