/*
 * Wraps the FatigueManagerApi play-time checks, its real-name certification and the UserTermApi
 * terms dialog, for calls that come in as JSON parameters, often with a PlatformHelper callback.
 * init registers a fatigue check callback whose continue and forbid results are sent on through
 * PlatformHelper.OnCallbackFromPlatform. RoleLogin's results take the same path: they become
 * fatiguemanager.NeedRest or fatiguemanager.ShouldLogout events carrying the base info as Gson
 * JSON. The calls follow a role session: PreLogin before the role logs in, RoleLogin after it,
 * RoleLogout at the end. onStart and onStop forward the app lifecycle to the API.
 */
package com.tortatix.wulin.module;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManagerApi;
import com.brimemex.fatigue.open.IFatigueCheckCallback;
import com.brimemex.fatigue.open.IPreLoginCallback;
import com.brimemex.fatigue.open.IRoleCheckCallback;
import com.brimemex.userterm.UserTermApi;
import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.wm.shh.wl.PlatformHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FatigueModule extends ModuleBase {
    private String TAG = "WULIN_" + FatigueModule.class.getSimpleName();
    protected final static String ONESDK_APPKEY = "YOUR_APP_KEY";
    protected final static int ONESDK_APPID = 1233;
    protected final static int LAOHU_CHANNEL_ID = 9;

    /**
     * Each guarded entry point checks this first; as written it returns true, so all guarded paths
     * run.
     */
    public boolean canCall() {
        return true;
    }

    protected boolean isLaohuChannel() {
        return ModuleManager.INSTANCE.sdkModule.isLaohuChannel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the channel id from the common SDK and the app's versionName, and passes them with the
     * app id and key to FatigueManagerApi.init. versionName stays empty if the package lookup
     * fails.
     */
    public void init() {
        if (!canCall())
            return;

        Log.i(TAG, "FatigueModule init");

        int channelID = CommonSDKManager.INSTANCE.getSDK().getChannelID();
        String versionName = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, ex.toString(), ex);
        }

        // continueGame raises a rest notice only when the info asks for one, while fobidGame
        // always raises a logout event.
        FatigueManagerApi.INSTANCE.init(activity, versionName, ONESDK_APPID, ONESDK_APPKEY, channelID, false, new IFatigueCheckCallback() {
            @Override
            public void continueGame(FatigueManageBaseInfo baseInfo) {
                fatigueManagerNeedRestIf(baseInfo);
            }

            @Override
            public void fobidGame(FatigueManageBaseInfo baseInfo) {
                fatigueManagerShouldLogout(baseInfo);
            }
        });
    }

    @Override
    public void onUnityInit() {
        super.onUnityInit();
        if (!canCall())
            return;
    }

    // region Term api

    public interface IFatigueUserTermCallback {
        void agree();
        void disagree();
    }

    /**
     * 开启协议框
     */
    public void OpenUserTerm(final IFatigueUserTermCallback callBack) {
        UserTermApi.INSTANCE.openUserTerm(activity, new IUserTermCallback() {
            @Override
            public void agree() {
                callBack.agree();
            }

            @Override
            public void disagree() {
                callBack.disagree();
            }
        });
    }
    /**
     * Completes the platform callback with a one-entry map whose agree key is true or false; param
     * is not read.
     */
    public void OpenUserTerm(JSONObject param, final PlatformHelper.PlatformCallBack callBack) {
        OpenUserTerm(new IFatigueUserTermCallback() {
            @Override
            public void agree() {
                callBack.onComplete(new HashMap<String, Object>() {{
                            put("agree", true);
                        }}
                );
            }

            @Override
            public void disagree() {
                callBack.onComplete(new HashMap<String, Object>() {{
                            put("agree", false);
                        }}
                );
            }
        });
    }

    public void OpenComplianceOnWebView(JSONObject param) {
        UserTermApi.INSTANCE.openComplianceOnWebView(activity);
    }

    // endregion

    // region Fatigue api

    /**
     * 获取防沉迷系统信息
     */
    public String GetFatigueManageBaseInfo(JSONObject param) {
        if (!canCall())
            return null;

        // Returns the API's current info as Gson JSON, or null when canCall is false.
        FatigueManageBaseInfo info = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
        Gson gson = new Gson();
        return gson.toJson(info);
    }

    /**
     * 角色登录前调用
     */
    public void PreLogin(JSONObject param, final PlatformHelper.PlatformCallBack callback) {
        // When canCall is false, the callback is still completed, with no arguments, so the caller
        // is not left waiting.
        if (!canCall()) {
            callback.onComplete();
            return;
        }

        // optString gives an empty string when uid is absent, so the call goes ahead instead of
        // failing.
        String userId = param.optString("uid");

        FatigueManagerApi.INSTANCE.beforeRoleLogin(activity, userId, new IPreLoginCallback() {
            @Override
            public void getFatigueManageBaseInfo(FatigueManageBaseInfo baseInfo) {
                Gson gson = new Gson();
                callback.onComplete(gson.toJson(baseInfo));
            }
        });
    }

    /**
     * 角色登录后调用
     */
    public void RoleLogin(JSONObject param, final PlatformHelper.PlatformCallBack callback) {
        if (!canCall()) {
            callback.onComplete();
            return;
        }

        String userId = param.optString("uid");
        String roleId = param.optString("roleId");
        // optInt gives 0 for a missing or non-numeric serverId.
        int serverId = param.optInt("serverId");

        // Both outcomes first complete the caller's callback with a fresh snapshot of the base
        // info, and only then raise the NeedRest check or the ShouldLogout event.
        FatigueManagerApi.INSTANCE.afterRoleLogin(activity, userId, serverId, roleId, new IRoleCheckCallback() {

            @Override
            public void continueGame() {
                FatigueManageBaseInfo info = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
                Gson gson = new Gson();
                callback.onComplete(gson.toJson(info));

                fatigueManagerNeedRestIf(info);
            }

            @Override
            public void fobidGame() {
                FatigueManageBaseInfo info = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
                Gson gson = new Gson();
                callback.onComplete(gson.toJson(info));

                fatigueManagerShouldLogout(info);
            }
        });
    }

    public void RoleLogout(JSONObject param) {
        if (!canCall())
            return;

        FatigueManagerApi.INSTANCE.afterRoleLogout();
    }

    public void SetShowAlertEnabled(JSONObject param) {
        if (!canCall())
            return;

        param.optBoolean("enabled");
    }

    // 平台调用unity注册的监听进行回调
    private void fatigueManagerShouldLogout(FatigueManageBaseInfo baseInfo) {
        Gson gson = new Gson();
        PlatformHelper.getInstance().OnCallbackFromPlatform("fatiguemanager.ShouldLogout", gson.toJson(baseInfo));
    }

    private void fatigueManagerNeedRestIf(FatigueManageBaseInfo baseInfo) {
        // NeedRest is raised only when there is info and its break notice is non-empty; otherwise
        // nothing is sent.
        if (baseInfo != null) {
            if (TextUtils.isEmpty(baseInfo.getBreakNotice())) {
                return;
            }
            Gson gson = new Gson();
            PlatformHelper.getInstance().OnCallbackFromPlatform("fatiguemanager.NeedRest", gson.toJson(baseInfo));
        }
    }

    // endregion

    // region Certify api

    /**
     * 获取实名认证状态
     */
    public void GetCertifyIntent(JSONObject param, final PlatformHelper.PlatformCallBack callback) {
        String userId = param.optString("userId");
        int channelId = param.optInt("channelId");

        // The callback gets a JSONObject with status and msg. If a put fails, the error is logged
        // and the partial object is still delivered. Unlike the fatigue calls, the certify calls
        // are not gated by canCall.
        FatigueManagerApi.INSTANCE.getCertifyInfo(activity, userId, channelId, new IGetCertifyInfoCallback() {
            @Override
            public void getCertifyInfo(int status, String msg) {
                JSONObject jsonResult = new JSONObject();
                try {
                    jsonResult.put("status", status);
                    jsonResult.put("msg", msg);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString(), ex);
                }

                callback.onComplete(jsonResult);
            }
        });
    }

    /**
     * 设置实名认证
     */
    public void SetCertifyIntent(JSONObject param, final PlatformHelper.PlatformCallBack callback) {
        String userId = param.optString("userId");
        String token = param.optString("oneToken");
        int channelId = param.optInt("channelId");

        // userId and oneToken fall back to empty strings and channelId to 0 when missing; the
        // result object carries only code.
        FatigueManagerApi.INSTANCE.setCertifyIntent(activity, userId, channelId, token, new ISetCertifyIntentCallback() {
            @Override
            public void setCertifyIntent(int code) {
                JSONObject jsonResult = new JSONObject();
                try {
                    jsonResult.put("code", code);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString(), ex);
                }
                callback.onComplete(jsonResult);
            }
        });
    }

    // endregion

    // region Implements ModuleBase

    @Override
    public void onStart() {
        // The canCall check comes before super, so when it is false the base class lifecycle
        // handling is skipped as well.
        if (!canCall())
            return;

        super.onStart();

        FatigueManagerApi.INSTANCE.onStart();
    }

    @Override
    public void onStop() {
        if (!canCall())
            return;

        super.onStop();

        FatigueManagerApi.INSTANCE.onStop();
    }

    // endregion
}
