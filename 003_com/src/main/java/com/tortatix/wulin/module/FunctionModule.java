/*
 * Configures OneFunctionSDK with the app id, key, version and channel, reports the logged-in role
 * to it, and switches its data collection on or off. init sets up the SDK configuration.
 * trackEventRoleLogin joins role fields from the game's JSON with the user id and token of the
 * current CommonSDKManager login.
 */
package com.tortatix.wulin.module;

import android.util.Log;

import com.brimemex.onefunction.open.OneFunctionSDK;
import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onefunction.open.config.FunExtensionConfig;
import com.brimemex.onefunction.open.config.FunctionConfig;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionModule extends ModuleBase {
    private String TAG = "WULIN_" + FunctionModule.class.getSimpleName();

    public FunctionModule() {
    }

    /**
     * The extension config is built with no options set. The version name comes from the inherited
     * activity, and the channel id is read from CommonSDKManager's SDK when init runs.
     */
    public void init() {
        // init config
        FunctionConfig config = FunctionConfig.newBuilder()
            .setAppId(1233)
            .setAppKey("YOUR_APP_KEY")
            .setAppVersion(DeviceUtils.getVersionName(activity))
            .setChannelId(CommonSDKManager.INSTANCE.getSDK().getChannelID())
            .setExtensionConfig(FunExtensionConfig.newBuilder()
                .build())
            .build();

        OneFunctionSDK.initConfig(activity, config);
    }

    public void trackEventRoleLogin(String param) {
        try {
            // Expects roleId, lv and vip as strings and gameServerId as an int, e.g.
            // {"roleId":"r1","lv":"30","gameServerId":5,"vip":"2"}. Any missing key throws
            // JSONException, which is logged, and then setGameUserInfo is not called at all.
            JSONObject paramJson = new JSONObject(param);
            String roleId = paramJson.getString("roleId");
            String lv = paramJson.getString("lv");
            int gameServerId = paramJson.getInt("gameServerId");
            String vip = paramJson.getString("vip");
            OneFunctionSDK.setGameUserInfo(activity, new GameUserInfo.Builder()
                .setUid(CommonSDKManager.INSTANCE.getSDK().getUserId())
                .setToken(CommonSDKManager.INSTANCE.getSDK().getToken()) // 使用当前登录帐号的token
                .setServerId(gameServerId)//区服ID
                .setRoleId(roleId)//角色ID
                .setLv(lv)//角色等级
                .setVip(vip) // 角色VIP等级
                .build());
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    // region extension api

    /**
     * 禁用数据采集
     */
    public void DisableDataCollect(JSONObject param) {
        OneFunctionSDK.extensionAPI().disableDataCollect(activity);
    }

    /**
     * 启用数据采集
     */
    public void EnableDataCollect(JSONObject param) {
        OneFunctionSDK.extensionAPI().enableDataCollect(activity);
    }

    // endregion
}
