/*
 * Records game analytics events (custom events, role login, logout, create and update, resource
 * download, asset update, decoding and server-list fetches) as lines in the log under one tag.
 * Nothing is stored or sent: each method formats its arguments into a single LogUtil.i line.
 */
package com.brimemex.onesdk.analytics;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.Map;

/** Game events (role, resources, server list, custom events), written to the analytics log. */
public final class OneSDKAnalyticsAPI {
    /**
     * Package-private so InnerAnalyticsAPI logs under the same tag.
     */
    static final String TAG = "OneSDKAnalytics";
    private static final OneSDKAnalyticsAPI INSTANCE = new OneSDKAnalyticsAPI();

    public enum TortatixGameResReqEventStatus { BEGIN, SUCCESS, ERROR }

    public enum TortatixGameUpdateAssetEventStatus { BEGIN, SUCCESS, ERROR }

    public enum TortatixGameResDecEventStatus { BEGIN, SUCCESS, ERROR }

    public enum TortatixGameGetServerListEventStatus { BEGIN, SUCCESS, ERROR }

    public static OneSDKAnalyticsAPI getInstance() {
        return INSTANCE;
    }

    /**
     * The context is not used; both getInstance methods return the same instance.
     */
    public static OneSDKAnalyticsAPI getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * A null info leaves the role part out entirely; otherwise it adds role, zone and level, each
     * preceded by a space.
     */
    private static String role(OneSDKUserInfo info) {
        return info == null ? "" : " role=" + info.getRoleId() + " zone=" + info.getZoneId() + " lv=" + info.getLv();
    }

    public void tortatixTrackEvent(String key, Map value) {
        LogUtil.i(TAG, "event " + key + " " + value);
    }

    public void trackEventRoleLogin(OneSDKUserInfo info, String lv, String extID) {
        LogUtil.i(TAG, "RoleLogin" + role(info) + " level=" + lv + " ext=" + extID);
    }

    public void trackEventRoleLoginError(OneSDKUserInfo info, String lv, String extID, String reason, String ext) {
        LogUtil.i(TAG, "RoleLoginError" + role(info) + " level=" + lv + " ext=" + extID + " reason=" + reason + " " + ext);
    }

    public void trackEventRoleLogout(OneSDKUserInfo info) {
        LogUtil.i(TAG, "RoleLogout" + role(info));
    }

    public void trackEventRoleCreate(OneSDKUserInfo info, String lv, String extID) {
        LogUtil.i(TAG, "RoleCreate" + role(info) + " level=" + lv + " ext=" + extID);
    }

    public void trackEventRoleUpdate(OneSDKUserInfo info) {
        LogUtil.i(TAG, "RoleUpdate" + role(info));
    }

    /**
     * Status enums print by name, for example "GameResReq BEGIN result=...".
     */
    public void tortatixGameResReqEvent(TortatixGameResReqEventStatus status, String result, String time, String version) {
        LogUtil.i(TAG, "GameResReq " + status + " result=" + result + " time=" + time + " version=" + version);
    }

    public void tortatixGameUpdateAssetEvent(TortatixGameUpdateAssetEventStatus status, String result, String time, String version) {
        LogUtil.i(TAG, "GameUpdateAsset " + status + " result=" + result + " time=" + time + " version=" + version);
    }

    public void tortatixGameResDecEvent(TortatixGameResDecEventStatus status, String result) {
        LogUtil.i(TAG, "GameResDec " + status + " result=" + result);
    }

    public void tortatixGameGetServerListEvent(TortatixGameGetServerListEventStatus status, String version, String cnt, String err) {
        LogUtil.i(TAG, "GameGetServerList " + status + " version=" + version + " count=" + cnt + " error=" + err);
    }
}
