/*
 * Stand-in for the anti-addiction API of 001_com's antiaddiction package (the host its ApiHelper
 * names, antiaddictionsdk.example; runs point the application meta-data DAA_API_HOST at origin() + "/").
 * A plain HTTP server on 127.0.0.1. Requests are form posts whose values are each encrypted by the
 * client's request-security library (AES/CBC, Base64, key and IV MD5("codec-key-v1")); it decrypts
 * them, checks the signature (MD5 over the common values, then the endpoint's signed values, then
 * the key) and answers {code, msg, data}, encrypted the same way.
 *
 * It decides who plays from the request and its data set (daa-data.json): at api/init a player
 * whose real name the game's server verified (verifyStatus 1) is adult or underage by isAdult (age
 * as sent); one who submitted a real name here (api/submitReal) by the ID number's birth date;
 * everyone else is a tourist. It keeps that identity per player ("identities") for the player's
 * later calls. A tourist may play tourist_minutes in all (the online time the client reports is
 * added up per player, "played", in minutes); an underage player only in the underage_hours window
 * (days of week 1-7 and hours, on the server's clock, Asia/Shanghai; data "clock" =
 * "yyyy-MM-ddTHH:mm" fixes that clock); adults without limit.
 * Charges: the business config's enableGlobalTouristCharge / enableGlobalUnderageCharge = 1 means
 * that identity's charges are checked here (the client then asks api/collection/preCharge): a
 * tourist's are refused, an underage player's are limited by age ("underage_charge": the first
 * bracket with age below "below" gives the single and monthly limits in yuan, counting the charges
 * reported through api/collection/postCharge in the clock's month, "charged"). Adults' are not.
 */
package com.dorrevik.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standin.LocalHttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AntiAddictionServer extends LocalHttpServer<AntiAddictionServer> {
    /** Values every request sends and signs first, in this order (the client's ApiHelper). */
    private static final String[] COMMON = {"businessId", "sourceUid", "userType", "channelId", "gameId", "gameVcode",
            "sdkVcode", "ss", "pf", "device", "osName", "osVersion", "udid", "local", "emu", "language"};
    private static final Map<String, String[]> SIGNED = new LinkedHashMap<>();

    static {
        SIGNED.put("/api/init", new String[] {"realName", "certificateNo", "certificateType", "verifyStatus", "birthday", "age", "isAdult", "pi"});
        SIGNED.put("/api/collection/preCharge", new String[] {"chargeAmount"});
        SIGNED.put("/api/collection/postCharge", new String[] {"chargeAmount"});
        SIGNED.put("/api/collection/onLineTime", new String[] {"onLineTimeMinutes"});
        SIGNED.put("/api/submitReal", new String[] {"realName", "certificateNo", "certificateType"});
        SIGNED.put("/api/login", new String[0]);
        SIGNED.put("/api/logout", new String[0]);
    }

    /** One received call: its path and decrypted parameters. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;
        public final boolean signed;

        Call(String path, Map<String, String> params, boolean signed) {
            this.path = path;
            this.params = params;
            this.signed = signed;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    public AntiAddictionServer() {
        InputStream in = AntiAddictionServer.class.getResourceAsStream("daa-data.json");
        if (in == null) {
            throw new IllegalStateException("daa-data.json missing");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data set (business config, limits, clock, online minutes and real names per player). */
    public JsonObject data() {
        return data;
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The last call to path (without the leading "/"), or null. */
    public Call lastCall(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).path.equals(p)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ codec (server side)

    private static byte[] key() throws Exception {
        return MessageDigest.getInstance("MD5").digest("codec-key-v1".getBytes(StandardCharsets.UTF_8));
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] k = key();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }

    static String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String value) {
        if (value.isEmpty()) {
            return value;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean checkSign(String path, Map<String, String> p) throws Exception {
        String[] own = SIGNED.get(path);
        if (own == null || !p.containsKey("sign")) {
            return false;
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (String k : COMMON) {
            md5.update(p.getOrDefault(k, "").getBytes(StandardCharsets.UTF_8));
        }
        for (String k : own) {
            String v = p.getOrDefault(k, "");
            md5.update((v.length() > 100 ? v.substring(0, 100) : v).getBytes(StandardCharsets.UTF_8));
        }
        md5.update(key());
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(p.get("sign"));
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            boolean readable = true;
            for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = decrypt(URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
                readable &= v != null;
                params.put(k, v == null ? "" : v);
            }
            Call call = new Call(path, params, readable && checkSign(path, params));
            calls.add(call);
            if (!SIGNED.containsKey(path)) {
                sendText(ex, 404, "no stand-in for " + path);
                return;
            }
            JsonObject reply;
            if (!call.signed) {
                reply = result(401, "签名错误", null);
            } else {
                synchronized (data) {
                    reply = answer(call);
                }
            }
            sendText(ex, 200, encrypt(gson.toJson(reply)));
        } catch (Exception e) {
            sendText(ex, 500, String.valueOf(e));
        }
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, text, "text/plain; charset=utf-8");
    }

    private static JsonObject result(int code, String msg, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", payload);
        return o;
    }

    // ------------------------------------------------------------------ rules

    private JsonObject answer(Call call) {
        String uid = call.param("businessId") + ":" + call.param("gameId") + ":" + call.param("sourceUid");
        switch (call.path) {
            case "/api/init": {
                JsonObject d = new JsonObject();
                int status = remember(call, uid);
                d.addProperty("uid", uid);
                d.addProperty("identityStatus", status);
                d.add("businessConfig", data.getAsJsonObject("businessConfig").deepCopy());
                d.add("onlineTimeResult", onlineTime(uid, status));
                JsonObject global = new JsonObject();
                global.addProperty("underageLimitTip", data.get("underage_limit_tip").getAsString());
                d.add("globalRuleConfigTO", global);
                d.addProperty("onLineTimeReportInterval", data.get("report_interval").getAsInt());
                return result(200, "ok", d);
            }
            case "/api/collection/onLineTime": {
                int minutes = parseInt(call.param("onLineTimeMinutes"));
                JsonObject played = data.getAsJsonObject("played");
                played.addProperty(uid, (played.has(uid) ? played.get(uid).getAsDouble() : 0) + Math.max(0, minutes));
                return result(200, "ok", onlineTime(uid, identity(uid)));
            }
            case "/api/submitReal": {
                String birth = birthDate(call.param("certificateNo"));
                if (call.param("realName").isEmpty() || birth == null) {
                    return result(202, "身份信息不正确", null);
                }
                data.getAsJsonObject("real_names").addProperty(uid, birth);
                int status = remember(call, uid);
                JsonObject d = onlineTime(uid, status);
                return result(200, "ok", d);
            }
            case "/api/login": {
                JsonObject d = new JsonObject();
                d.addProperty("logoutId", UUID.randomUUID().toString());
                d.addProperty("enableUserActionReport", data.getAsJsonObject("businessConfig").get("enableUserActionReport").getAsInt());
                return result(200, "ok", d);
            }
            case "/api/logout":
                return result(200, "ok", null);
            default: { // the charge checks, on the identity kept from api/init
                int status = identity(uid);
                JsonObject config = data.getAsJsonObject("businessConfig");
                boolean checked = status != 2 && config.get(status == 0 ? "enableGlobalTouristCharge" : "enableGlobalUnderageCharge").getAsInt() == 1;
                String month = uid + "@" + now().toLocalDate().toString().substring(0, 7);
                JsonObject charged = data.getAsJsonObject("charged");
                double before = charged.has(month) ? charged.get(month).getAsDouble() : 0;
                double amount = parseDouble(call.param("chargeAmount"));
                JsonObject d = new JsonObject();
                d.addProperty("identityStatus", status);
                if (call.path.endsWith("postCharge")) {
                    charged.addProperty(month, before + amount);
                    d.addProperty("realNameStatus", config.get("realNameStatus").getAsInt());
                    return result(200, "ok", d);
                }
                String refusal = !checked ? null : status == 0 ? data.get("tourist_charge_tip").getAsString() : underageRefusal(uid, before, amount);
                d.addProperty("verify", refusal == null ? 1 : 0);
                d.addProperty("tip", refusal == null ? "" : refusal);
                return result(200, "ok", d);
            }
        }
    }

    /** The tip refusing an underage player's charge of amount (before already charged this month), or null. */
    private String underageRefusal(String uid, double before, double amount) {
        int age = data.getAsJsonObject("identities").getAsJsonObject(uid).get("age").getAsInt();
        for (JsonElement e : data.getAsJsonArray("underage_charge")) {
            JsonObject limit = e.getAsJsonObject();
            if (age < limit.get("below").getAsInt()) {
                int single = limit.get("single").getAsInt();
                int monthly = limit.get("monthly").getAsInt();
                if (amount <= single && before + amount <= monthly) {
                    return null;
                }
                return single == 0 ? "未满" + limit.get("below").getAsInt() + "周岁的用户不能充值"
                        : "未成年人单次充值不得超过" + single + "元，每月累计不得超过" + monthly + "元";
            }
        }
        return null;
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Works out the player's identity (0 tourist, 1 underage, 2 adult) and age from this call and keeps them. */
    private int remember(Call call, String uid) {
        int status = 0;
        int age = parseInt(call.param("age"));
        JsonObject names = data.getAsJsonObject("real_names");
        if ("1".equals(call.param("verifyStatus"))) {
            status = "1".equals(call.param("isAdult")) ? 2 : 1;
        } else if (names.has(uid)) {
            LocalDate birth = LocalDate.parse(names.get(uid).getAsString(), DateTimeFormatter.BASIC_ISO_DATE);
            age = java.time.Period.between(birth, now().toLocalDate()).getYears();
            status = age < 18 ? 1 : 2;
        }
        JsonObject who = new JsonObject();
        who.addProperty("status", status);
        who.addProperty("age", age);
        data.getAsJsonObject("identities").add(uid, who);
        return status;
    }

    /** The identity kept for the player at api/init; a tourist if none was. */
    private int identity(String uid) {
        JsonObject identities = data.getAsJsonObject("identities");
        return identities.has(uid) ? identities.getAsJsonObject(uid).get("status").getAsInt() : 0;
    }

    /** yyyyMMdd of an 18-character ID number, or null. */
    private static String birthDate(String idNumber) {
        if (!idNumber.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return idNumber.substring(6, 14);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private LocalDateTime now() {
        JsonElement clock = data.get("clock");
        if (clock != null && !clock.isJsonNull() && !clock.getAsString().isEmpty()) {
            return LocalDateTime.parse(clock.getAsString());
        }
        return LocalDateTime.now(ZoneId.of("Asia/Shanghai"));
    }

    private JsonObject onlineTime(String uid, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("identityStatus", status);
        o.addProperty("onLineTimeReportInterval", data.get("report_interval").getAsInt());
        o.addProperty("needReLogin", 0);
        o.addProperty("enableUserActionReport", data.getAsJsonObject("businessConfig").get("enableUserActionReport").getAsInt());
        if (status == 2) {
            o.addProperty("verify", 1);
            o.addProperty("tip", "");
            return o;
        }
        long seconds;
        String tip;
        if (status == 0) {
            JsonObject played = data.getAsJsonObject("played");
            double used = played.has(uid) ? played.get(uid).getAsDouble() : 0;
            seconds = Math.max(0, Math.round((data.get("tourist_minutes").getAsInt() - used) * 60));
            tip = data.getAsJsonObject("businessConfig").get("touristLimitTip").getAsString();
        } else {
            seconds = underageSecondsLeft();
            tip = data.get("underage_limit_tip").getAsString();
        }
        o.addProperty("verify", seconds > 0 ? 1 : 0);
        o.addProperty("tip", seconds > 0 ? "" : tip);
        o.addProperty("remainOnLineTimeMinutes", seconds / 60);
        JsonObject remain = new JsonObject();
        remain.addProperty("seconds", seconds);
        remain.addProperty("tip", tip);
        o.add("remainForbidOnLineTimeResult", remain);
        return o;
    }

    /** Seconds left in today's underage window on the server's clock, 0 outside it. */
    private long underageSecondsLeft() {
        JsonObject hours = data.getAsJsonObject("underage_hours");
        LocalDateTime now = now();
        boolean day = false;
        for (JsonElement d : hours.getAsJsonArray("days")) {
            day |= d.getAsInt() == now.getDayOfWeek().getValue();
        }
        LocalDateTime from = now.toLocalDate().atTime(hours.get("from").getAsInt(), 0);
        LocalDateTime to = now.toLocalDate().atTime(hours.get("to").getAsInt(), 0);
        if (!day || now.isBefore(from) || !now.isBefore(to)) {
            return 0;
        }
        return java.time.Duration.between(now, to).getSeconds();
    }
}
