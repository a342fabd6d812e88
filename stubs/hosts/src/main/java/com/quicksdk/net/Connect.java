/* Stand-in for the QuickSDK host (the aggregation SDK that loads a channel adapter; not served anywhere). */
package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

/**
 * The host's check of a channel login with its own server. Here the host accepts a user that has a uid
 * and a token and hands back its own copy of it; one without fails.
 */
public class Connect {
    private static final Connect INSTANCE = new Connect();

    public static Connect getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, UserInfo user, LoginNotifier notifier) {
        if (user == null || TextUtils.isEmpty(user.getUID()) || TextUtils.isEmpty(user.getToken())) {
            notifier.onFailed("login check failed", "no uid or token");
            return;
        }
        UserInfo checked = new UserInfo();
        checked.setUID(user.getUID());
        checked.setUserName(user.getUserName());
        checked.setToken(user.getToken());
        checked.setRealName(user.getRealName());
        checked.setAge(user.getAge());
        checked.setExtra(user.getExtra());
        notifier.onSuccess(checked);
    }
}
