/* Stand-in for the QQ open SDK's user-profile request: the profile of a signed-in openid. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new UiError(100030, "not signed in", ""));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0)
                    .put("nickname", "QQ" + token.getOpenId().substring(0, 6))
                    .put("gender", "男")
                    .put("figureurl_qq_1", "")
                    .put("figureurl_qq_2", ""));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), e.toString()));
        }
    }
}
