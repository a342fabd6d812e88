/*
 * Calls must go in order: queryAccountInfo stores the agent and settings in KeFuCore and keeps the
 * IM login here, then startChat initialises MXSdk, logs in and marks the session started. The
 * started flag is what MessageSender checks before it sends, and setLoginResult clears it whenever
 * a login for a different IM user replaces the old one. Failures reach the callback as the 2000x
 * codes below, as the server's own error code, or as MXSdk's codes.
 */
package com.tortatix.vipimsdk.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.sdk.mxsdk.MXCallBack;
import com.sdk.mxsdk.MXSdk;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXConfig;
import com.tortatix.vipimsdk.BuildConfig;
import com.tortatix.vipimsdk.GameRoleInfo;
import com.tortatix.vipimsdk.PathConfig;
import com.tortatix.vipimsdk.WMKefuCallback;
import com.tortatix.vipimsdk.core.bean.DeviceInfo;
import com.tortatix.vipimsdk.core.bean.VipService;
import com.tortatix.vipimsdk.core.beat.BeatMessages;
import com.tortatix.vipimsdk.core.util.GsonUtil;
import com.tortatix.vipimsdk.core.util.LogUtil2;
import com.tortatix.vipimsdk.net.FormBody;
import com.tortatix.vipimsdk.net.HttpUtils;
import com.tortatix.vipimsdk.net.NetConfig;
import com.tortatix.vipimsdk.net.Request2;
import com.tortatix.vipimsdk.net.ResponseCallback;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * The player's session with the customer service. queryAccountInfo asks the KeFu server (POST
 * /vipkefu/account/query, the ParamKeys fields signed with the app's RSA key) for the player's VIP
 * agent, the IM login and the service settings; startChat logs into IM with that login and starts
 * receiving the agent's messages. The server address is the manifest meta-data "kefu_server_url"
 * (default below); the signing key is the meta-data "kefu_rsa_private_key", else ParamKeys.PRIVATE_KEY.
 */
public class ChatSession {
    /**
     * Used when the manifest gives no address; serverUrl trims a trailing slash from either
     * source.
     */
    public static final String DEFAULT_SERVER_URL = "https://kefu.game.example";
    /**
     * Codes passed to onFail: transport failure or an unparseable answer, no VIP agent in a
     * successful answer, startChat before a login exists, and a request that could not be signed.
     */
    static final int ERROR_NETWORK = 20002;
    static final int ERROR_NOT_VIP = 20003;
    static final int ERROR_NO_ACCOUNT = 20004;
    static final int ERROR_SIGN = 20005;

    private final MessageDispatcher dispatcher;
    /**
     * Null until an account query succeeds; startChat reads it.
     */
    private LoginResult loginResult;
    /**
     * True only after the MXSdk login succeeded for the current loginResult.
     */
    private boolean started;

    /** The IM login the KeFu server gives the player. */
    public static class LoginResult {
        int imAppId;
        String imAppKey;
        String imUid;
        String imToken;
    }

    private static class AccountAnswer {
        int code;
        String msg;
        Data data;

        static class Data {
            VipService vipService;
            LoginResult login;
            KeFuCore.Config config;
        }
    }

    public ChatSession(MessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLoginResult(LoginResult loginResult) {
        // Keeps started only when the old and new logins both exist with the same imUid. "u1" then
        // "u1" stays started. "u1" then "u2", a first login or a null login makes startChat log in
        // again.
        if (loginResult == null || this.loginResult == null || !TextUtils.equals(loginResult.imUid, this.loginResult.imUid)) {
            started = false;
        }
        this.loginResult = loginResult;
    }

    public void queryAccountInfo(GameRoleInfo roleInfo, final WMKefuCallback callback) {
        KeFuCore core = KeFuCore.INSTANCE;
        // The role is stored before the request, so KeFuCore holds it even if the query then
        // fails.
        core.setGameRoleInfo(roleInfo);
        // A TreeMap keeps the keys sorted, so the signed string and the posted form list the
        // fields in the same key order.
        Map<String, String> params = new TreeMap<>();
        params.put(ParamKeys.APP_ID, String.valueOf(core.getAccountId()));
        params.put(ParamKeys.USER_ID, String.valueOf(roleInfo.getUid()));
        params.put(ParamKeys.SDK_TOKEN, roleInfo.getToken());
        params.put(ParamKeys.DEVICE_ID, core.getDeviceId());
        params.put(ParamKeys.ROLE_ID, roleInfo.getRoleId());
        params.put(ParamKeys.SERVER_ID, roleInfo.getServerId());
        params.put(ParamKeys.SDK_VERSION, BuildConfig.VERSION_NAME);
        params.put(ParamKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(ParamKeys.DEVICE_TYPE, core.getDeviceType());
        params.put(ParamKeys.DEVICE_INFO, GsonUtil.toJson(DeviceInfo.createDeviceInfo()));
        params.put(ParamKeys.VER_CODE, String.valueOf(ParamKeys.PROTOCOL_VERSION));
        // A missing account path is sent and signed as an empty string, not null.
        params.put(ParamKeys.PLATFORM_ID, core.getAccountPath() == null ? "" : core.getAccountPath());
        String sign;
        try {
            // Any failure, such as a bad key or an unavailable algorithm, stops here before
            // anything is sent and reports ERROR_SIGN.
            sign = sign(params);
        } catch (Exception e) {
            LogUtil2.d("sign failed: " + e);
            callback.onFail(ERROR_SIGN, "cannot sign the request: " + e.getMessage());
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The signature covers the raw values, while the form carries them URL-encoded.
            form.add(e.getKey(), HttpUtils.urlEncode(e.getValue()));
        }
        // Added after the loop, so the signature is not part of the string it signs.
        form.add(ParamKeys.SIGN, HttpUtils.urlEncode(sign));
        Request2 request = new Request2.Builder().url(serverUrl() + "/vipkefu/account/query").post(form.build()).build();
        new NetConfig.Builder().build().newCall(request).enqueue(new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                // Any transport error maps to ERROR_NETWORK; String.valueOf turns a null message
                // into "null".
                callback.onFail(ERROR_NETWORK, String.valueOf(e.getMessage()));
            }

            @Override
            public void onSuccess(String response) {
                AccountAnswer answer = GsonUtil.fromJsonClass(response, AccountAnswer.class);
                // The answer is checked in this order: unparseable, then a non-zero server code
                // (passed through with its message), then a missing agent.
                if (answer == null) {
                    callback.onFail(ERROR_NETWORK, "bad answer");
                } else if (answer.code != 0) {
                    callback.onFail(answer.code, answer.msg);
                } else if (answer.data == null || answer.data.vipService == null) {
                    callback.onFail(ERROR_NOT_VIP, "the player has no VIP service");
                } else {
                    // Stored before onSuccess runs, so a startChat called from the callback finds
                    // the agent set; a null config resets KeFuCore to the default settings.
                    KeFuCore.INSTANCE.setVipService(answer.data.vipService);
                    KeFuCore.INSTANCE.setConfig(answer.data.config);
                    // A null login still ends in success here, but startChat then fails with
                    // ERROR_NO_ACCOUNT.
                    setLoginResult(answer.data.login);
                    callback.onSuccess();
                }
            }
        });
    }

    public void startChat(final WMKefuCallback callback) {
        // Already logged in for this login: report success at once without calling MXSdk again.
        if (started) {
            callback.onSuccess();
            return;
        }
        // Read once into a final local, so the nested callbacks log in with this login even if
        // setLoginResult replaces it meanwhile.
        final LoginResult login = loginResult;
        if (login == null || KeFuCore.INSTANCE.getVipService() == null) {
            callback.onFail(ERROR_NO_ACCOUNT, "query the account info first");
            return;
        }
        // MXSdk gets the per-account cache, log and database folders that KeFuCore builds.
        PathConfig paths = KeFuCore.INSTANCE.getCachePath();
        MXConfig config = new MXConfig();
        config.setAppCacheDir(paths.getAppCacheDir());
        config.setAppLogDir(paths.getAppLogDir());
        config.setAppDBDir(paths.getAppDbDir());
        // Init has to finish before login, so login runs inside init's callback; the device id
        // that init returns is not used.
        MXSdk.getInstance().init(KeFuCore.INSTANCE.getContext(), login.imAppId, login.imAppKey, config, new MXValueCallBack<String>() {
            @Override
            public void onSuccess(String deviceId) {
                MXSdk.getInstance().login(login.imUid, login.imToken, new MXCallBack() {
                    @Override
                    public void onSuccess() {
                        // Set first, so MessageSender.isChatStarted is already true while the
                        // heartbeat is sent and the callback runs.
                        started = true;
                        // The dispatcher starts receiving the agent's messages only after login.
                        MXSdk.getInstance().setSingleMessageListener(dispatcher);
                        BeatMessages.sendLoginHeartBeat();
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // An init or login failure forwards MXSdk's own code unchanged and leaves
                        // started false.
                        callback.onFail(errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFail(errorCode, errorMessage);
            }
        });
    }

    /** SHA256withRSA over "k1=v1&k2=v2..." in key order, Base64. */
    private String sign(Map<String, String> sorted) throws Exception {
        // For example {a:"1", b:null} becomes "a=1&b=": a null value signs as empty, and no
        // separator comes before the first pair.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        // The key is Base64-encoded PKCS#8 DER; a non-empty manifest value takes precedence over
        // the built-in one.
        byte[] der = Base64.decode(meta("kefu_rsa_private_key", ParamKeys.PRIVATE_KEY), Base64.DEFAULT);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key);
        s.update(sb.toString().getBytes(HttpUtils.UTF8));
        // NO_WRAP keeps the Base64 signature on one line inside the form field.
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    private String serverUrl() {
        String url = meta("kefu_server_url", DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String meta(String name, String fallback) {
        try {
            ApplicationInfo info = KeFuCore.INSTANCE.getContext().getPackageManager()
                    .getApplicationInfo(KeFuCore.INSTANCE.getContext().getPackageName(), PackageManager.GET_META_DATA);
            String v = info.metaData == null ? null : info.metaData.getString(name);
            // A missing Bundle, a missing or empty value, or any lookup exception all give the
            // fallback.
            return v == null || v.isEmpty() ? fallback : v;
        } catch (Exception e) {
            return fallback;
        }
    }
}
