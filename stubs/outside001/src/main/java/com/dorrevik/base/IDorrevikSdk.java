/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik.base;

import android.app.Activity;
import android.content.Context;

import com.dorrevik.LoginInfo;
import com.dorrevik.UserInfo;

import java.util.Map;

/** What the host's base library calls on the plug-in. */
public interface IDorrevikSdk {
    void initSdk(Context context, Map<String, String> initConfig, Callback<Void> callback);

    void login(Activity activity, Callback<LoginInfo> callback);

    void logout(Activity activity, Callback<Void> callback);

    void exit(Activity activity, Callback<Void> callback);

    void pay(Activity activity, PayParams params, Callback<String> callback);

    void serverPay(Activity activity, Map<String, String> params, Callback<String> callback);

    LifecycleListener getLifecycleListener();

    void submitRoleInfo(Activity activity, RoleInfo info, int roleEvent, Callback<String> callback);

    void setFloatViewInitLocation(int corner);

    void showFloatView(Activity activity);

    void hideFloatView(Activity activity);

    void openUserCenter(Activity activity);

    void getUserInfo(Activity activity, Callback<UserInfo> callback);

    void setLogoutListener(Callback<Void> callback);

    void showFloatViewAfterLogin(boolean show);
}
