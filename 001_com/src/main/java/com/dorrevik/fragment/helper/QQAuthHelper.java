/*
 * Starts QQ login by opening QQAuthDelegateFragment over the given activity and handing it the
 * callback, whose signature carries the result code, openId, tokens, expiry and a JSONObject;
 * destroy does nothing.
 */
package com.dorrevik.fragment.helper;

import android.app.Activity;

import com.dorrevik.fragment.QQAuthDelegateFragment;

import org.json.JSONObject;

public class QQAuthHelper {

    public interface QQAuthCallback {
        void onAuthResult(int result, String openId, String accessToken, String expiresIn, String payToken, JSONObject jsonObject);
    }

    private static final String TAG = "QQAuthHelper";
    private Activity activity;
    private QQAuthCallback callback;

    public QQAuthHelper(Activity activity) {
        this.activity = activity;
    }

    public void login(QQAuthCallback callback) {
        this.callback = callback;
        QQAuthDelegateFragment.open(activity, this.callback);
    }

    public void destroy() {

    }
}
