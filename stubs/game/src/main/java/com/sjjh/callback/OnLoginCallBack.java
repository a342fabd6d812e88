/* Stand-in for the JuHe SDK's login callback. */
package com.sjjh.callback;

import com.sjjh.utils.JuHeUserInfo;

public interface OnLoginCallBack {
    void onLoginSuccess(JuHeUserInfo user);

    void onLoginFailed(String errorCode, String errorMsg, String ex);

    void onLogoutSuccess(String msg);
}
