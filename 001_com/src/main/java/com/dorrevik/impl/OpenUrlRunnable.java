package com.dorrevik.impl;

import android.app.Activity;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;

class OpenUrlRunnable implements Runnable {
    final Dorrevik dorrevik;
    final Activity activity;
    final String url;

    OpenUrlRunnable(final Dorrevik dorrevik, final Activity activity, final String url) {
        this.dorrevik = dorrevik;
        this.activity = activity;
        this.url = url;
    }

    /**
     * Skipped unless checkDorrevik passes. Otherwise it opens url in the inner SDK activity at
     * position 5, full screen, titled with the account menu string.
     */
    @Override
    public void run() {
        if (!dorrevik.checkDorrevik()) {
            return;
        }
        String titleStr = dorrevik.mContext.getString(R.string.dcn_navi_menu_account);
        final IntentBuilder builder = IntentBuilder
                .create(activity, InnerSdkActivity.class);
        builder.intent()
                .putExtra("KEY_POSITION", 5)
                .putExtra("KEY_LINK", url)
                .putExtra("KEY_TITLE", titleStr)
                .putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
        builder.startActivity();
    }
}
