/*
 * Drives the ActivitySDK web pages and carries messages both ways between page script and game.
 * showWebView re-initializes the SDK through initWebView with listeners, size, position, domain
 * whitelist and sign infos, then opens the URL. When page script calls out, requestToClient stores
 * its ResultCallBack in callBackMap under the request's funcname and forwards the JSON to the game
 * as "webactivity.JsRequestToClient"; the game answers through responseToJs with the same
 * funcname, which runs that callback once. requestToJs pushes calls the other way,
 * getSocialForumData fetches forum data for the game, and onDestroy releases the SDK.
 */
package com.tortatix.wulin.module;

import android.content.Context;
import android.util.Log;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.IDfgaInterface;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.utils.Util;
import com.wm.shh.wl.PlatformHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivityModule extends ModuleBase {
    private static final String TAG = "WULIN_" + WebActivityModule.class.getSimpleName();
    /**
     * Holds at most one pending callback per funcname; a second request with the same name
     * replaces the first, whose callback then never runs.
     */
    private Map<String, ResultCallBack> callBackMap = new HashMap<>();

    /**
     * Sets only the sign infos; initWebView later builds a fuller config, sign infos included, and
     * initializes the SDK again.
     */
    public void init(JSONObject param) throws JSONException {
        ActivityConfig.Builder builder = new ActivityConfig.Builder();
        JSONObject signInfos = param.optJSONObject("signInfos");
        if (signInfos != null) {
            for (Iterator iterator = signInfos.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                builder.addSignInfo(key, signInfos.getString(key));
            }
        }
        ActivitySDK.getInstance().init(activity, builder.build());
    }

    public void showWebView(JSONObject param) throws JSONException {
        initWebView(param);
        // initWebView runs first so the listeners and layout are configured before the page opens;
        // a missing "url" becomes an empty string.
        ActivitySDK.getInstance().showWebViewWithUrl(activity, param.optString("url"));
    }

    public void getSocialForumData(final JSONObject param, final PlatformHelper.PlatformCallBack callback) throws JSONException {
        String url = param.optString("url");
        String appId = param.optString("appid");
        // optBoolean defaults to false, so the request is a GET only when "isget" is true.
        Boolean isGet = param.optBoolean("isget");
        HashMap mapKeys = parseFormulInfo(param);
        ActivitySDK.getInstance().getSocialForumData(activity, url, appId, mapKeys, isGet, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean success, String data) {
                Log.d(TAG, "getSocialForumData success=" + success + " data=" + data);
                JSONObject retJson = new JSONObject();
                try {
                    retJson.put("returnresult", data);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
                callback.onComplete(retJson);
            }
        });
    }

    public void requestToJs(String funcname, JSONObject param) {
        ActivitySDK.getInstance().nativeToJs(funcname, param.toString());
    }

    public void setCurrentUserInfo(JSONObject param) throws JSONException {
        // uid and token come from the OneSDK login, the rest from param; a missing appId,
        // serverId, roleId or roleName makes getString throw JSONException out of this method. The
        // "serverId" value fills the service id.
        ActivitySDK.getInstance().setGameUserInfo(activity, new GameUserInfo.Builder()
                .setAppId(param.getString("appId"))
                .setUid(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId())
                .setToken(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken())
                .setServiceId(param.getString("serverId"))
                .setRoleId(param.getString("roleId"))
                .setRoleName(param.getString("roleName"))
                .build());
    }

    /**
     * Returns true only when a pending callback existed; it is removed after running, so a second
     * response with the same funcname returns false.
     */
    public boolean responseToJs(String funcname, JSONObject param) {
        if (callBackMap.containsKey(funcname)) {
            callBackMap.get(funcname).onResult(param.toString());
            callBackMap.remove(funcname);
            return true;
        }
        Log.e(TAG, "has not response callback func by funcname " + funcname);
        return false;
    }

    public void requestToClient(String param,ResultCallBack resultCallBack) {
        try {
            JSONObject json  = new JSONObject(param);
            String funcname=json.optString("funcname");
            // optString gives "" for a missing funcname; such a request is dropped and its
            // callback is never answered.
            if (funcname.equals("")) {
                Log.e(TAG, "funcname is null at requestToClient");
                return;
            }
            callBackMap.put(funcname, resultCallBack);
            PlatformHelper.getInstance().OnCallbackFromPlatform("webactivity.JsRequestToClient", json);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Each call builds a whole new config from json and passes it to ActivitySDK.init again.
     */
    void initWebView(JSONObject json) throws JSONException {
        ActivityConfig.Builder builder = new ActivityConfig.Builder()
                .setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
                    @Override
                    public void onJsAction(String s, ResultCallBack resultCallBack) {
                        Log.d(TAG, "onJsAction: " + s);
                        requestToClient(s,resultCallBack);
                    }
                })
                .setOnWebCloseListener(new ActivitySDK.OnWebCloseListener() {
                    @Override
                    public void onWebClose() {
                        Log.d(TAG, "onWebClose: ");
                        PlatformHelper.getInstance().OnCallbackFromPlatform("webactivity.OnWebClose");
                    }
                })
                .setDfgaImpl(new IDfgaInterface() {
                    @Override
                    public void uploadEvent(String eventId, HashMap eventValues) {
                        // Page analytics events are forwarded as-is to the common SDK's logEvent.
                        CommonSDKManager.INSTANCE.getSDK().logEvent(eventId, eventValues);
                    }

                    @Override
                    public void initAppInfo(Context context, String s) {

                    }
                })
                .setDebug(json.optBoolean("debug", false));

        // 设置尺寸
        parseSize(json, builder);
        // 设置位置
        parsePosition(json, builder);
        // 设置白名单
        parseDomains(json, builder);
        // 设置appid和签名
        parseSignInfos(json, builder);
        // 执行初始化
        ActivitySDK.getInstance().init(activity, builder.build());
    }

    /**
     * With no "size" object the builder is left untouched; a missing width or height is passed as
     * -1.
     */
    private void parseSize(JSONObject json, ActivityConfig.Builder builder) throws JSONException {
        JSONObject size = json.optJSONObject("size");
        if (size == null) {
            return;
        }
        int width = size.optInt("width", -1);
        int height = size.optInt("height", -1);
        builder.setSize(width, height);
    }

    /**
     * Same rule as parseSize: no "position" object means no call, and a missing x or y becomes -1.
     */
    private void parsePosition(JSONObject json, ActivityConfig.Builder builder) throws JSONException {
        JSONObject position = json.optJSONObject("position");
        if (position == null) {
            return;
        }
        int x = position.optInt("x", -1);
        int y = position.optInt("y", -1);
        builder.setPosition(x, y);
    }

    private void parseDomains(JSONObject json, ActivityConfig.Builder builder) throws JSONException {
        String[] domains = Util.jsonArrayToObjectArray(json.optJSONArray("domains"), String[].class);
        // A null result leaves the whitelist unset.
        if (domains != null) {
            builder.setWebSecurityDomains(domains);
        }
    }

    private void parseSignInfos(JSONObject json, ActivityConfig.Builder builder) throws JSONException {
        JSONObject signInfos = json.optJSONObject("signInfos");
        if (signInfos != null) {
            for (Iterator iterator = signInfos.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                builder.addSignInfo(key, signInfos.getString(key));
            }
        }
    }

    /**
     * Copies "mapkeys" into a string map; optString turns non-string values into their text, and
     * no "mapkeys" gives an empty map rather than null.
     */
    private HashMap<String, String> parseFormulInfo(JSONObject json) throws JSONException {
        JSONObject mapKeys = json.optJSONObject("mapkeys");
        HashMap ret = new HashMap<String, String>();
        if (mapKeys != null) {
            for (Iterator iterator = mapKeys.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                ret.put(key, mapKeys.optString(key));
            }
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivitySDK.getInstance().release();
    }


}
