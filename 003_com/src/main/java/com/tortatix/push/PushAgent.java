/*
 * Singleton that switches on push for the app by registering this installation with a push server.
 * openPush first tries the vendor channel, whose token callback, on success or failure, triggers
 * register; without a vendor channel register runs at once with platform 0. register posts the app
 * id, persisted device id, platform, vendor token and debug flag from the single worker thread and
 * reports to the caller's callback there. initAppInfo must run before openPush, since the vendor
 * init and the request read appId and appKey at that time.
 */
package com.tortatix.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortatix.push.base.PushCallback;
import com.tortatix.push.base.PushClient;
import com.tortatix.push.core.huawei.HuaweiPushClient;
import com.tortatix.push.net.HttpRequest;
import com.tortatix.push.net.HttpTransport;
import com.tortatix.push.util.Logger2;
import com.tortatix.push.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The push SDK's entry. openPush registers this device with the push server (its device id, the
 * app's push id and a vendor token when the vendor channel, Huawei HMS, is available) and reports
 * the outcome. The server address is the manifest meta-data "push_server_url"; the default is the
 * push host below.
 */
public final class PushAgent {
    public static final String DEFAULT_SERVER_URL = "https://push.game.example";
    /**
     * Created on the first getInstance call and kept for the process; later calls ignore their
     * context.
     */
    private static PushAgent instance;

    public interface PushSDKNotificationClickListener {
        void dealWithCustomAction(Context context, Map<String, Object> pushMessage);
    }

    public interface OnPushOpenCallBack {
        void openSuccess();

        void openFail(int errorCode);
    }

    private final Context context;
    private String appId = "";
    private String appKey = "";
    private boolean debug;
    private PushSDKNotificationClickListener clickListener;
    /**
     * volatile because the vendor token callback writes it and the worker thread reads it when
     * building the request.
     */
    private volatile String vendorToken;

    private PushAgent(Context context) {
        // Keeps the application context where there is one, so the long-lived singleton does not
        // hold an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void initAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setShowLog(boolean show) {
        Logger2.setShowLog(show);
    }

    public void setPushSDKNotificationClickListener(PushSDKNotificationClickListener listener) {
        this.clickListener = listener;
    }

    /** Hands a clicked push message with a custom action to the app. */
    public void onNotificationClicked(Map<String, Object> pushMessage) {
        // Dropped silently when no listener is set.
        if (clickListener != null) clickListener.dealWithCustomAction(context, pushMessage);
    }

    /**
     * Returns the id given to initAppInfo, empty until that is called.
     */
    public String getPushAppId(Context context) {
        return appId;
    }

    /** This installation's push device id. */
    public String getDeviceId() {
        SharedPreferences sp = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        // Generated once as a 32-character hex UUID without dashes and saved, so the id stays the
        // same across launches until app data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public void openPush(Context context, final OnPushOpenCallBack callBack) {
        PushClient vendor = new HuaweiPushClient(this.context);
        if (vendor.isAvailable(this.context)) {
            vendor.setTokenListener(new PushClient.TokenListener() {
                @Override
                public void onToken(int platform, String token) {
                    vendorToken = token;
                    // Registration waits for the vendor token so it can be sent; on token failure
                    // it still registers with platform 0, sending whatever token an earlier
                    // success stored, else an empty one.
                    register(platform, callBack);
                }

                @Override
                public void onTokenFailure(int platform, String msg) {
                    Logger2.error("vendor token failed: " + msg);
                    register(0, callBack);
                }
            });
            vendor.init(this.context, appId, appKey);
            // The vendor open result is only logged; the caller's callback hears only about server
            // registration.
            vendor.openPush(new PushCallback() {
                @Override
                public void openSuccess() {
                    Logger2.info("vendor push on");
                }

                @Override
                public void openFail(int errorCode) {
                    Logger2.error("vendor push open failed: " + errorCode);
                }
            });
        } else {
            register(0, callBack);
        }
    }

    private void register(final int platform, final OnPushOpenCallBack callBack) {
        // Runs on the single shared worker, so registrations are serialised and the callback fires
        // off the calling thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest(serverUrl() + "/push/register", HttpRequest.POST);
                Map<String, String> params = new HashMap<>();
                params.put("appId", appId);
                params.put("deviceId", getDeviceId());
                params.put("platform", String.valueOf(platform));
                params.put("token", vendorToken == null ? "" : vendorToken);
                params.put("debug", String.valueOf(debug));
                request.setParams(params);
                String answer = new HttpTransport().readString(request);
                // Success needs a non-empty answer and a content type other than "tokenError"; a
                // null or empty answer reports code 500.
                if (answer != null && answer.length() > 0 && !"tokenError".equals(request.getContentType())) {
                    callBack.openSuccess();
                } else {
                    callBack.openFail(500);
                }
            }
        });
    }

    private String serverUrl() {
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            String url = info.metaData == null ? null : info.metaData.getString("push_server_url");
            // Missing or empty meta-data falls back to the default server, as does any lookup
            // failure.
            return url == null || url.isEmpty() ? DEFAULT_SERVER_URL : url;
        } catch (Exception e) {
            return DEFAULT_SERVER_URL;
        }
    }
}
