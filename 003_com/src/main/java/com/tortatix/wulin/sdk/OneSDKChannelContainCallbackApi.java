/*
 * Enum singleton holding channel calls that answer through their own callbacks. Three methods
 * forward GameCenterSDK queries for user info, VIP grade and forum URL, and relay each success or
 * failure straight to an IOneSDKApiCallback on whatever thread the SDK uses. The certification
 * method first checks through OneSDKManagerAPI that the function is supported, then calls it and
 * invokes the completion callback only for a positive answer.
 */
package com.tortatix.wulin.sdk;

import android.content.Context;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.tortatix.wulin.sdk.core.ISDK;

import org.json.JSONException;
import org.json.JSONObject;

public enum OneSDKChannelContainCallbackApi {
    INSTANCE;

    private final String TAG = "WULIN_" + "OneSDKChannelContainCallbackApi";

    public void oppoDoGetUserInfo(String ssoid, String sessionId, final IOneSDKApiCallback callback) {
        // Both values are passed on as given, with no check here.
        ReqUserInfoParam pm = new ReqUserInfoParam(ssoid, sessionId);
        GameCenterSDK.getInstance().doGetUserInfo(pm, new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(String s, int i) {
                callback.onFailure(s, i);
            }
        });
    }

    public void oppoDoGetVipLevel(final IOneSDKApiCallback callback) {
        GameCenterSDK.getInstance().doGetVIPGrade(new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(String s, int i) {
                callback.onFailure(s, i);
            }
        });
    }

    public void oppoDoGetForumUrl(final IOneSDKApiCallback callback) {
        GameCenterSDK.getInstance().doGetForumUrl(new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(String s, int i) {
                callback.onFailure(s, i);
            }
        });
    }

    public void laohuIdentification(Context context, boolean isForCheck, final ISDK.ISDKCompleteCallback callback) {
        // An unsupported function only logs and returns, so the callback is not invoked on that
        // path.
        if (!OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonIsSupportFunction("funGetCertificationIntent")) {
            Log.e(TAG, "has not support function " + "funGetCertificationIntent");
            return;
        }
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("funGetCertificationIntent", null, new IOneSDKListener() {
            @Override
            public void onOneSDKListenerCallBack(int retCode, String retJson) {
                try {
                    // onComplete runs only when retCode is 0 and hasCertificated is true. A
                    // non-zero code, a false value, a missing key or bad JSON (getBoolean throws
                    // JSONException, which is logged) leaves the caller with no reply.
                    if (retCode == 0) {
                        JSONObject jsonObject = new JSONObject(retJson);
                        boolean hasCertificated = jsonObject.getBoolean("hasCertificated");
                        if (hasCertificated) {
                            callback.onComplete();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        });
    }

    /**
     * Result shape shared by the three GameCenterSDK wrappers: a result string on success, or a
     * message and code on failure.
     */
    public interface IOneSDKApiCallback {
        void onSuccess(String resultJson);
        void onFailure(String message, int code);
    }
}
