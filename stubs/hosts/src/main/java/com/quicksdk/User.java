/* Stand-in for the QuickSDK host (the aggregation SDK that loads a channel adapter; not served anywhere). */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

/** The game's account calls, handed to the channel's user adapter that Sdk.init loaded. */
public class User {
    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        if (Sdk.getInstance().getUserAdapter() == null) {
            LoginNotifier notifier = QuickSDK.getInstance().getLoginNotifier();
            if (notifier != null) {
                notifier.onFailed("not initialised", "");
            }
            return;
        }
        Sdk.getInstance().getUserAdapter().login(activity);
    }

    public void logout(Activity activity) {
        if (Sdk.getInstance().getUserAdapter() != null) {
            Sdk.getInstance().getUserAdapter().logout(activity);
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
        if (Sdk.getInstance().getUserAdapter() != null) {
            Sdk.getInstance().getUserAdapter().setGameRoleInfo(activity, roleInfo, createRole);
        }
    }

    public UserInfo getUserInfo(Activity activity) {
        return Sdk.getInstance().getUserAdapter() == null ? null : Sdk.getInstance().getUserAdapter().getUserInfo(activity);
    }
}
