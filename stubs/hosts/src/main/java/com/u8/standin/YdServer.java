/*
 * Stand-in for the YD ("游点") login and pay servers of 002_com (the addresses URL_LOGIN and URL_PAY
 * of its assets/ydConfig, login.ydsdk.example and pay.ydsdk.example). A plain HTTP server on
 * 127.0.0.1 that tests start; the app reaches it through the application meta-data
 * "ydConfig.URL_LOGIN" / "ydConfig.URL_PAY" set to loginBase() / payBase(). Both bases are served
 * by this one server, under /login/ and /pay/. It checks the signatures the client makes
 * (SignUtils.getSign over appID + json + ext + openKey, or getSign16 over the sorted parameters)
 * and answers from the request and the small data set of YdData. Orders are unpaid until a test
 * calls setPaid.
 */
package com.u8.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class YdServer {

    /** One received request. */
    public static final class Call {
        public final String method;
        /** The path after the base, e.g. "sdk/switch". */
        public final String action;
        public final Map<String, String> params;
        /** The request's signature matched the app's openKey. */
        public final boolean signed;

        Call(String method, String action, Map<String, String> params, boolean signed) {
            this.method = method;
            this.action = action;
            this.params = params;
            this.signed = signed;
        }
    }

    private final JSONObject data;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private int seq = 1000;
    private HttpServer http;

    public YdServer() {
        try {
            data = new JSONObject(YdData.JSON);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data set (apps, accounts, channelUsers); tests may change it. */
    public JSONObject data() {
        return data;
    }

    public YdServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String loginBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/login/";
    }

    public String payBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/pay/";
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The last call of an action ("sdk/switch" ...), or null. */
    public Call lastCall(String action) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).action.equals(action)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    /** The order number of the last order created, or null. */
    public String lastOrderNo() {
        synchronized (orders) {
            String last = null;
            for (String no : orders.keySet()) {
                last = no;
            }
            return last;
        }
    }

    /** Marks an order paid, as the payment provider's notice would; orders start unpaid. */
    public void setPaid(String orderNo) {
        JSONObject order = orders.get(orderNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        put(order, "status", "paid");
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            String path = ex.getRequestURI().getPath();
            String action = path.replaceFirst("^/(login|pay)/", "");
            JSONObject app = appOf(params);
            boolean signed = app != null && signed(params, app.getString("openKey"));
            calls.add(new Call(ex.getRequestMethod(), action, params, signed));
            if (app == null) {
                send(ex, 404, error(404, "unknown app"));
                return;
            }
            if (!signed) {
                send(ex, 403, error(403, "sign error"));
                return;
            }
            JSONObject reply = answer(action, params, app);
            if (reply == null) {
                send(ex, 404, error(404, "no stand-in for " + path));
                return;
            }
            send(ex, reply.optInt("httpStatus", 200), reply.toString());
        } catch (Exception e) {
            send(ex, 500, error(500, String.valueOf(e)));
        }
    }

    private JSONObject answer(String action, Map<String, String> p, JSONObject app) throws JSONException {
        switch (action) {
            case "sdk/switch":
                return new JSONObject().put("sdkFlag", app.getInt("sdkFlag"));
            case "device/active": {
                JSONObject ext = new JSONObject(p.get("ext"));
                return new JSONObject().put("code", 0).put("deviceId", ext.optString("deviceId"));
            }
            case "user/verify": {
                // the channel (001) token of the channel user umid
                String token = p.get("token");
                if (token == null || token.isEmpty() || "null".equals(token) || p.get("umid").isEmpty()) {
                    return error(401, "token invalid").put("httpStatus", 401);
                }
                return new JSONObject().put("code", 0).put("umid", p.get("umid"));
            }
            case "user/reportLogin":
                return channelLogin(p, app);
            case "user/login":
                return accountLogin(p);
            case "user/realName":
                return realName(p);
            case "user/logout":
                return token(p) == null ? error(1003, "not logged in") : new JSONObject().put("code", 0);
            case "role/create":
                return new JSONObject().put("code", 0);
            case "order/create":
                return createOrder(p, app);
            case "order/query": {
                JSONObject order = orders.get(p.get("orderNo"));
                if (order == null) {
                    return error(404, "no order").put("httpStatus", 404);
                }
                return new JSONObject().put("orderNo", p.get("orderNo")).put("status", order.getString("status"));
            }
            default:
                return null;
        }
    }

    /** A YD account for the channel user (openUserId), made on its first login. */
    private JSONObject channelLogin(Map<String, String> p, JSONObject app) throws JSONException {
        String openUserId = p.get("openUserId");
        if (openUserId == null || openUserId.isEmpty()) {
            return error(400, "openUserId missing").put("httpStatus", 400);
        }
        JSONObject users = data.getJSONObject("channelUsers");
        JSONObject user = users.optJSONObject(openUserId);
        if (user == null) {
            user = new JSONObject().put("uid", String.valueOf(nextSeq())).put("birthday", "").put("authState", "0");
            users.put(openUserId, user);
        }
        String birthday = user.getString("birthday");
        return new JSONObject()
                .put("uid", user.getString("uid"))
                .put("userName", "yd_" + app.getString("appCode") + "_" + openUserId)
                .put("openId", openUserId)
                .put("authState", user.getString("authState"))
                .put("birthday", birthday)
                .put("age", String.valueOf(age(birthday)))
                .put("token", md5("token" + openUserId + nextSeq()));
    }

    private JSONObject accountLogin(Map<String, String> p) throws JSONException {
        JSONObject account = data.getJSONObject("accounts").optJSONObject(p.get("userName"));
        if (account == null || !account.getString("passwd").equals(p.get("passwd"))) {
            return error(1001, "账号或密码错误");
        }
        String token = md5("token" + p.get("userName") + nextSeq());
        account.put("token", token);
        return new JSONObject().put("code", 0)
                .put("uid", account.getString("uid"))
                .put("userName", p.get("userName"))
                .put("token", token)
                .put("birthday", account.getString("birthday"))
                .put("authState", account.getString("authState"));
    }

    private JSONObject realName(Map<String, String> p) throws JSONException {
        JSONObject account = token(p);
        if (account == null) {
            return error(1003, "not logged in");
        }
        String id = p.get("idNumber");
        if (id == null || !id.matches("\\d{17}[\\dXx]") || p.get("realName").isEmpty()) {
            return error(1002, "身份证号格式错误");
        }
        String birthday = id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
        account.put("authState", "1").put("birthday", birthday);
        return new JSONObject().put("code", 0).put("authState", "1").put("birthday", birthday).put("age", age(birthday));
    }

    /** The account of (uid, token), or null. */
    private JSONObject token(Map<String, String> p) throws JSONException {
        JSONObject accounts = data.getJSONObject("accounts");
        for (java.util.Iterator<String> it = accounts.keys(); it.hasNext(); ) {
            JSONObject a = accounts.getJSONObject(it.next());
            if (a.getString("uid").equals(p.get("uid")) && a.optString("token").equals(p.get("token"))
                    && !a.optString("token").isEmpty()) {
                return a;
            }
        }
        return null;
    }

    private JSONObject createOrder(Map<String, String> p, JSONObject app) throws JSONException {
        JSONObject json = new JSONObject(p.get("json"));
        int amount = Integer.parseInt(json.optString("amount", "0"));
        if (amount <= 0) {
            return error(400, "amount invalid").put("httpStatus", 400);
        }
        String orderNo = "YD" + nextSeq();
        JSONObject order = new JSONObject().put("cpOrderNo", json.optString("orderNo")).put("amount", amount)
                .put("uid", json.optString("uid")).put("status", "unpaid");
        orders.put(orderNo, order);
        return new JSONObject()
                .put("orderNo", orderNo)
                .put("notifyUrl", app.getString("notifyUrl"))
                .put("orderData", new JSONObject().put("amount", amount)
                        .put("sign", md5(orderNo + amount + app.getString("appCode") + app.getString("openKey"))));
    }

    // ------------------------------------------------------------------ signatures, helpers

    /**
     * The app of the request's appID; for user/verify, which names only the appCode, the app of
     * that appCode whose openKey signed the request (else the first of that appCode).
     */
    private JSONObject appOf(Map<String, String> p) throws JSONException {
        JSONObject apps = data.getJSONObject("apps");
        if (p.containsKey("appID")) {
            return apps.optJSONObject(p.get("appID"));
        }
        JSONObject first = null;
        for (java.util.Iterator<String> it = apps.keys(); it.hasNext(); ) {
            JSONObject app = apps.getJSONObject(it.next());
            if (app.getString("appCode").equals(p.get("appCode"))) {
                if (signed(p, app.getString("openKey"))) {
                    return app;
                }
                first = first == null ? app : first;
            }
        }
        return first;
    }

    /** getSign(appID, json, ext, openKey), or getSign16 over the other parameters in key order. */
    static boolean signed(Map<String, String> p, String openKey) {
        String sign = p.get("sign");
        if (sign == null) {
            return false;
        }
        if (p.containsKey("json") && sign.equals(md5(p.get("appID") + p.get("json") + p.get("ext") + openKey))) {
            return true;
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
        }
        return sign.equals(md5(content + openKey).substring(8, 24));
    }

    private synchronized int nextSeq() {
        return ++seq;
    }

    private static int age(String birthday) {
        if (birthday == null || birthday.length() < 4) {
            return 0;
        }
        return java.time.LocalDate.now().getYear() - Integer.parseInt(birthday.substring(0, 4));
    }

    private static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject();
        put(o, "code", code);
        put(o, "msg", msg);
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, body.toString());
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
