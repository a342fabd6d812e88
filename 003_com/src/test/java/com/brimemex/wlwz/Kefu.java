package com.brimemex.wlwz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.dorrevik.standin.SdkApiServer;
import com.tortatix.vipimsdk.WMKefuSDK;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.kefu.KefuServer;
import standin.mxcore.ImCoreEngine;

/**
 * The customer-service runs: the game started (Launch), the KeFu server stand-in on 127.0.0.1 with the
 * public half of a key pair made here, whose private half the app signs with (meta-data
 * kefu_rsa_private_key), and the game's calls to daKeFuModule through CallPlatformInterface.
 */
final class Kefu extends ExternalResource {
    static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KEYS = g.generateKeyPair();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    SdkApiServer sdkApi;
    KefuServer server;
    ActivityController<UnityPlayerActivity> game;

    /** Starts the stand-ins and the game; the game inits the customer-service SDK (InitSdk). */
    @Override
    protected void before() throws Exception {
        sdkApi = Launch.startServer();
        server = new KefuServer().start(0);
        server.setPublicKey(KEYS.getPublic());
        server.setHeartInterval(200);
        Bundle meta = meta();
        meta.putString("kefu_server_url", server.origin());
        meta.putString("kefu_rsa_private_key", Base64.encodeToString(KEYS.getPrivate().getEncoded(), Base64.NO_WRAP));
        game = Launch.startGame();
        Launch.waitForMessage("OnSdkInitSucceed");
        call("InitSdk", new JSONObject(), null);
    }

    /** Queries the VIP account of player 10001 (role r1001) and opens the chat; returns the start callback's answer. */
    JSONObject startChat() throws Exception {
        call("QueryAccountInfo", role("10001", "tok10001"), "cbQuery");
        if (!Launch.runUntil(() -> answer("cbQuery") != null)) throw new AssertionError("no account answer: " + UnityPlayer.messages);
        call("StartChatSession", new JSONObject(), "cbStart");
        if (!Launch.runUntil(() -> answer("cbStart") != null)) throw new AssertionError("no start answer: " + UnityPlayer.messages);
        return answer("cbStart");
    }

    /** Ends what a run leaves in the process: the chat, the IM core and the stand-ins. */
    @Override
    protected void after() {
        try {
            call("StopChatSession", new JSONObject(), null);
            call("Logout", new JSONObject(), "cbEnd");
            WMKefuSDK.getInstance().getMXSdkApi().unInit(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ImCoreEngine.get().uninit();
        if (game != null) game.pause().stop();
        if (server != null) server.stop();
        if (sdkApi != null) sdkApi.stop();
        Launch.reset();
    }

    /** The app's manifest meta-data. */
    static Bundle meta() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    static JSONObject role(String uid, String token) throws Exception {
        return new JSONObject().put("uid", Long.parseLong(uid)).put("token", token).put("deviceId", "dev-1").put("roleId", "r1001")
                .put("serverId", "7").put("roleName", "侠客").put("serverName", "一区").put("level", "12").put("vip", "2").put("avatar", "a1");
    }

    /** daKeFuModule.method through CallPlatformInterface (with a callback name, or none); returns the direct answer. */
    static JSONObject call(String method, JSONObject params, String callback) throws Exception {
        JSONObject req = new JSONObject().put("_FUNC_NAME_", "daKeFuModule." + method).put("_PARAMS_", params);
        if (callback != null) req.put("_CALL_BACK_", callback);
        return new JSONObject(PlatformHelper.jniCall("CallPlatformInterface", req.toString()));
    }

    /** The params of the last finished OnInvokeCallBack for this callback name, or null. */
    static JSONObject answer(String callback) {
        List<JSONObject> all = sent("OnInvokeCallBack", callback);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!all.get(i).has("_UN_DONE_")) return all.get(i);
        }
        return null;
    }

    /** The params of each dakefumanager.<name> notification the game got, in order. */
    static List<JSONObject> notes(String name) {
        return sent("dakefumanager." + name, null);
    }

    /** Params of the game's OnCallbackFromPlatform messages named func (and, for callbacks, of that callback: unfinished ones too). */
    static List<JSONObject> sent(String func, String callback) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (!m.startsWith("Platform.OnCallbackFromPlatform(")) continue;
                try {
                    JSONObject envelope = new JSONObject(Launch.argument(m));
                    if (func.equals(envelope.getString("_FUNC_NAME_")) && (callback == null || callback.equals(envelope.optString("_CALL_BACK_")))) {
                        JSONObject p = new JSONObject(envelope.getString("_PARAMS_"));
                        if (envelope.optBoolean("_CALL_BACK_UN_DONE_")) p.put("_UN_DONE_", true);
                        out.add(p);
                    }
                } catch (org.json.JSONException e) {
                    throw new AssertionError(m, e);
                }
            }
        }
        return out;
    }
}
