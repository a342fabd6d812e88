/*
 * Bridges a live-show SDK to the Unity side through PlatformHelper. Each public entry point reads
 * its arguments from a JSONObject and calls the matching ShowHelper operation for the current
 * activity. Asynchronous operations answer through the supplied PlatformCallBack: on success with
 * the SDK result as JSON or as a string, on failure with a map holding errorCode and error.
 * Separately, onCreate installs one InfoListener that pushes SDK notifications to Unity as events.
 * onUnityInit sends the numeric info-code table, so Unity can read the numbers those notifications
 * carry.
 */
package com.tortatix.wulin.module;

import android.os.Bundle;
import android.util.Log;

import com.tortatix.show.sdk.InfoListener;
import com.tortatix.show.sdk.ShowHelper;
import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.model.LoginInfo;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.Rooms;
import com.tortatix.show.sdk.utils.JsonUtil;
import com.tortatix.wulin.module.core.ModuleBase;
import com.wm.shh.wl.PlatformHelper;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveShowModule extends ModuleBase {
    private String TAG = "WULIN_" + LiveShowModule.class.getSimpleName();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The listener is installed once, when the module is created, so notifications from every
        // later SDK operation flow through it.
        setInfoListener();
    }

    @Override
    public void onUnityInit() {
        super.onUnityInit();

        // Maps each public constant of InfoListener to its int value, e.g. a constant CODE = 3
        // becomes {"CODE": 3}. Unity can then match the numbers later sent as "name" in
        // notifications.
        JSONObject info_code = new JSONObject();

        try {
            Field[] fields = InfoListener.class.getFields();

            for (Field field : fields) {
                // Interface fields are implicitly static, so the object passed to getInt is
                // ignored. A field that cannot be read as an int throws and ends the loop, but the
                // codes gathered up to that point are still sent below.
                info_code.put(field.getName(), field.getInt(InfoListener.class));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        // Sent even when the table is empty or partial, so Unity always gets this event during
        // init.
        PlatformHelper.getInstance().OnCallbackFromPlatform("liveshow.OnReveiceLiveShowCode", info_code);
    }

    private void setInfoListener() {
        ShowHelper.getInstance(activity).setInfoListener(new InfoListener() {
            @Override
            public void onInfo(int err, Object... object) {
                JSONObject info = new JSONObject();

                try {
                    // "name" carries the numeric code, not a text name; the table sent in
                    // onUnityInit is what gives it meaning.
                    info.put("name", err);

                    // Only the first extra argument is forwarded, serialized with JsonUtil. If
                    // that text is not a JSON object, the JSONException is logged and the
                    // notification goes out with "name" only.
                    if (object.length > 0) {
                        String param_json_string = JsonUtil.toJson(object[0]);
                        info.put("params", new JSONObject(param_json_string));
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }

                PlatformHelper.getInstance().OnCallbackFromPlatform("liveshow.OnReceiveLiveShowNotification", info);
            }
        });
    }

    public void Login(JSONObject param, final PlatformHelper.PlatformCallBack callback) throws JSONException {
        // optString yields "" for a missing key, so the SDK gets empty strings rather than null
        // for absent fields.
        String nick = param.optString("nick");
        String account = param.optString("account");
        String gameId = param.optString("gameId");

        ShowHelper.getInstance(activity).doLogin(gameId, account, nick, new HttpCallBackListener<LoginInfo>() {

            @Override
            public void success(LoginInfo info) {
                // On success the callback gets a JSON string, on failure a map, so the receiving
                // side must handle both shapes.
                callback.onComplete(JsonUtil.toJson(info));
            }

            @Override
            public void fail(final int code, Throwable tr) {
                callback.onComplete(new HashMap<String, Object>() {{
                    put("errorCode", code);
                    // Without a Throwable, the error text is a fixed message naming the SDK call
                    // that failed.
                    put("error", tr == null ? "doLogin failed" : tr.toString());
                }});
            }
        });
    }

    public void DoStart(JSONObject param, final PlatformHelper.PlatformCallBack callback) throws JSONException {
        String nick = param.optString("nick");
        String account = param.optString("account");
        String gameId = param.optString("gameId");

        ShowHelper.getInstance(activity).doStart(gameId, account, nick, new HttpCallBackListener<String>() {

            @Override
            public void success(final String accessToken) {
                callback.onComplete(new HashMap<String, Object>() {{
                    // A null token becomes "", so the success map always has a string under
                    // "params".
                    put("params", accessToken == null ? "" : accessToken);
                }});
            }

            @Override
            public void fail(final int code, Throwable tr) {
                callback.onComplete(new HashMap<String, Object>() {{
                    put("errorCode", code);
                    put("error", tr == null ? "doStart failed" : tr.toString());
                }});
            }
        });
    }

    public void DoStartByRoomId(JSONObject param, final PlatformHelper.PlatformCallBack callback) throws JSONException {
        // A missing roomId is passed on as "".
        String roomId = param.optString("roomId");

        ShowHelper.getInstance(activity).doStartByRoomId(roomId, new HttpCallBackListener<String>() {

            @Override
            public void success(final String accessToken) {
                callback.onComplete(new HashMap<String, Object>() {{
                    put("params", accessToken == null ? "" : accessToken);
                }});
            }

            @Override
            public void fail(final int code, Throwable tr) {
                callback.onComplete(new HashMap<String, Object>() {{
                    put("errorCode", code);
                    put("error", tr == null ? "doStartByRoomId failed" : tr.toString());
                }});
            }
        });
    }

    public boolean IsAudioPlaying(JSONObject param) throws JSONException {
        // param is not read; the signature just matches the other entry points.
        return ShowHelper.getInstance(activity).isAudioPlaying();
    }

    public void DoPause(JSONObject param) throws JSONException {
        ShowHelper.getInstance(activity).pause();
    }

    public void DoResum(JSONObject param) throws JSONException {
        ShowHelper.getInstance(activity).resume();
    }

    public void DoStop(JSONObject param) throws JSONException {
        ShowHelper.getInstance(activity).doStop();
    }

    public void GetRoomList(JSONObject param, final PlatformHelper.PlatformCallBack callback) throws JSONException {
        String nick = param.optString("nick");
        String account = param.optString("account");
        String gameId = param.optString("gameId");

        ShowHelper.getInstance(activity).getRoomList(gameId, account, nick, new HttpCallBackListener<Rooms>() {

            @Override
            public void success(Rooms result) {
                callback.onComplete(JsonUtil.toJson(result));
            }

            @Override
            public void fail(final int code, Throwable tr) {
                callback.onComplete(new HashMap<String, Object>() {{
                    put("errorCode", code);
                    put("error", tr == null ? "getRoomList failed" : tr.toString());
                }});
            }
        });
    }

    public void SendChatText(JSONObject param, final PlatformHelper.PlatformCallBack callback) throws JSONException {
        String text = param.optString("text");

        ShowHelper.getInstance(activity).sendChat(text, new HttpCallBackListener<Result>() {

            @Override
            public void success(Result result) {
                callback.onComplete(JsonUtil.toJson(result));
            }

            @Override
            public void fail(final int code, Throwable tr) {
                callback.onComplete(new HashMap<String, Object>() {{
                    put("errorCode", code);
                    put("error", tr == null ? "sendChat failed" : tr.toString());
                }});
            }
        });
    }

    public void SendGift(JSONObject param, final PlatformHelper.PlatformCallBack callback) throws JSONException {
        String nick = param.optString("nick");
        String platform = param.optString("platform");
        String serverName = param.optString("serverName");
        String sign = param.optString("sign");
        String giftName = param.optString("giftName");
        String giftId = param.optString("giftId");
        String giftCount = param.optString("giftCount");
        String text = param.optString("text");

        // optString returns "" rather than null for a missing key, so this turns an absent or
        // empty sign into null for sendGift. Every other empty field is still passed as "".
        if (sign == null || sign.equals("")) {
            sign = null;
        }

        // The argument order here differs from the order the fields are read above: nick,
        // giftName, giftCount, platform, serverName, text, giftId, sign.
        ShowHelper.getInstance(activity).sendGift(nick, giftName, giftCount, platform, serverName, text, giftId, sign, new HttpCallBackListener<Result>() {

            @Override
            public void success(Result result) {
                callback.onComplete(JsonUtil.toJson(result));
            }

            @Override
            public void fail(final int code, Throwable tr) {
                callback.onComplete(new HashMap<String, Object>() {{
                    put("errorCode", code);
                    put("error", tr == null ? "sendGift failed" : tr.toString());
                }});
            }
        });
    }

    public void GetSchedule(JSONObject param, final PlatformHelper.PlatformCallBack callback) throws JSONException {
        String nick = param.optString("nick");
        String gameId = param.optString("gameId");
        String account = param.optString("account");

        ShowHelper.getInstance(activity).getSchedule(gameId, account, nick, new HttpCallBackListener<String>() {

            @Override
            public void success(String result) {
                // The schedule arrives as a string and is forwarded unchanged, with no JsonUtil
                // conversion, unlike the other success paths.
                callback.onComplete(result);
            }

            @Override
            public void fail(final int code, Throwable tr) {
                callback.onComplete(new HashMap<String, Object>() {{
                    put("errorCode", code);
                    put("error", tr == null ? "getSchedule failed" : tr.toString());
                }});
            }
        });
    }

    public void SetBarrageEnabled(JSONObject param) throws JSONException {
        // optBoolean gives false when the key is missing or not a boolean, so leaving out
        // "enabled" turns the barrage off.
        boolean enabled = param.optBoolean("enabled");

        ShowHelper.getInstance(activity).loadBarrage(enabled);
    }

    public void SetDebugEnabled(JSONObject param) throws JSONException {
        // As with the barrage, a missing "enabled" turns debug mode off.
        boolean enabled = param.optBoolean("enabled");

        ShowHelper.getInstance(activity).setDebugMode(enabled);
    }
}
