// Stand-in for the activity web SDK (com.tortatix.activity.ActivitySDK), written from 003's callers: a
// WebView page (shown in a dialog over the game) with a JS bridge "ActivitySDK" whose request(json)
// reaches the game's OnJsActionListener and whose answer is delivered to window.onClientResponse;
// forum data is fetched with a plain HTTP request carrying the current role (uid, serverId, roleId) and,
// when the app id has a sign key (addSignInfo), sign = md5(query + "&key=" + key).
package com.tortatix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.models.GameUserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class ActivitySDK {
    private static final String TAG = "ActivitySDK";
    private static final ActivitySDK INSTANCE = new ActivitySDK();

    public interface OnJsActionListener {
        void onJsAction(String json, ResultCallBack resultCallBack);
    }

    public interface OnWebCloseListener {
        void onWebClose();
    }

    public interface OnActivityDataListener {
        void onActivityData(boolean success, String data);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private ActivityConfig config = new ActivityConfig.Builder().build();
    private GameUserInfo userInfo;
    private Dialog dialog;
    private WebView webView;

    public static ActivitySDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ActivityConfig config) {
        this.config = config;
    }

    public void setGameUserInfo(Context context, GameUserInfo info) {
        this.userInfo = info;
    }

    public GameUserInfo getGameUserInfo() {
        return userInfo;
    }

    public void showWebViewWithUrl(Activity activity, String url) {
        release();
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "ActivitySDK");
        dialog = new Dialog(activity);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (config.webCloseListener != null) config.webCloseListener.onWebClose();
            }
        });
        webView.loadUrl(url);
        dialog.show();
    }

    public void nativeToJs(String funcName, String param) {
        if (webView != null) {
            webView.evaluateJavascript("window." + funcName + " && window." + funcName + "(" + JSONObject.quote(param) + ")", null);
        }
    }

    public void getSocialForumData(Context context, final String url, final String appId, final HashMap<String, String> params,
                                   final boolean isGet, final OnActivityDataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                String data;
                try {
                    Map<String, String> all = new java.util.TreeMap<>();
                    if (params != null) all.putAll(params);
                    all.put("appid", appId);
                    if (userInfo != null) {
                        all.put("uid", String.valueOf(userInfo.uid));
                        all.put("serverId", String.valueOf(userInfo.serviceId));
                        all.put("roleId", String.valueOf(userInfo.roleId));
                    }
                    StringBuilder q = new StringBuilder();
                    for (Map.Entry<String, String> e : all.entrySet()) {
                        if (q.length() > 0) q.append('&');
                        q.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                    String key = config.signInfos.get(appId);
                    if (key != null) {
                        String sign = md5(q + "&key=" + key);
                        q.append("&sign=").append(sign);
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(isGet ? url + (url.contains("?") ? "&" : "?") + q : url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (!isGet) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(q.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(b)) != -1) buf.write(b, 0, n);
                    ok = conn.getResponseCode() < 400;
                    data = buf.toString("UTF-8");
                } catch (Exception e) {
                    data = e.toString();
                }
                final boolean success = ok;
                final String result = data;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onActivityData(success, result);
                    }
                });
            }
        }).start();
    }

    /** The lowercase hex MD5 of the UTF-8 text. */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
        }
        dialog = null;
        webView = null;
    }

    private final class Bridge {
        @JavascriptInterface
        public void request(final String json) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (config.jsActionListener == null) {
                        Log.w(TAG, "no js action listener for " + json);
                        return;
                    }
                    config.jsActionListener.onJsAction(json, new ResultCallBack() {
                        @Override
                        public void onResult(String result) {
                            nativeToJs("onClientResponse", result);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void close() {
            main.post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
        }
    }
}
