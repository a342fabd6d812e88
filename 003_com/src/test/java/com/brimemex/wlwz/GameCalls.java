package com.brimemex.wlwz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The game's reflective calls (CallPlatformInterface) and what comes back to it as OnCallbackFromPlatform. */
final class GameCalls {
    private GameCalls() {
    }

    /** CallPlatformInterface on "target" (a method or "module.Method"); with a callback name when cb is not null. */
    static String call(String target, String cb, JSONObject params) throws JSONException {
        JSONObject req = new JSONObject().put("_FUNC_NAME_", target).put("_PARAMS_", params == null ? new JSONObject() : params);
        if (cb != null) req.put("_CALL_BACK_", cb);
        String answer = PlatformHelper.jniCall("CallPlatformInterface", req.toString());
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The same call made to SDKService (its own methods, e.g. OnUnityInit, ShowWebView); it runs on the UI thread. */
    static void sdk(String target, String cb, JSONObject params) throws JSONException {
        JSONObject req = new JSONObject().put("_FUNC_NAME_", target).put("_PARAMS_", params == null ? new JSONObject() : params);
        if (cb != null) req.put("_CALL_BACK_", cb);
        com.wm.shh.wl.SDKService.jniCall("CallPlatformInterface", req.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject params(String... keyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) o.put(keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** The params of the last OnInvokeCallBack for this callback name, or null. */
    static JSONObject callback(String cb) throws JSONException {
        List<JSONObject> found = envelopes("OnInvokeCallBack", "_CALL_BACK_", cb);
        return found.isEmpty() ? null : new JSONObject(found.get(found.size() - 1).getString("_PARAMS_"));
    }

    /** The params of every OnCallbackFromPlatform message named funcName (e.g. "fatiguemanager.NeedRest"), in order. */
    static List<JSONObject> sent(String funcName) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : envelopes(funcName, null, null)) out.add(new JSONObject(e.getString("_PARAMS_")));
        return out;
    }

    static JSONObject last(String funcName) throws JSONException {
        List<JSONObject> all = sent(funcName);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static List<JSONObject> envelopes(String funcName, String key, String value) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (!m.startsWith("Platform.OnCallbackFromPlatform(")) continue;
                JSONObject e = new JSONObject(Launch.argument(m));
                if (funcName.equals(e.getString("_FUNC_NAME_")) && (key == null || value.equals(e.optString(key)))) out.add(e);
            }
        }
        return out;
    }

    /** Sets the app's manifest meta-data (the settings that point outside SDKs at local stand-ins). */
    static void meta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }
}
