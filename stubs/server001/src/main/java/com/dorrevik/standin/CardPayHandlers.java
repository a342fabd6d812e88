/*
 * Part of the SDK API stand-in (SdkApiServer): the card-pay library's servers (pay.winner's
 * RequestSender), on the hosts of the meta-data PAY_BILLING_HOST (checkTime, serverAPI/smsCode,
 * serverAPI/confirm, serverAPI/checkToken) and PAY_ACCOUNT_HOST (game/loginGame), which runs and tests
 * set to origin() + "/". Bodies are JSON; each is signed (sign = upper-case MD5 of the body before its
 * sign field + "&key=" + the customer id of its appId, from the data set "card_pay_customers"); an
 * unsigned body gets ret 0. smsCode takes the phone AES-encrypted (key MD5(customerId + gameId)) and
 * keeps a 6-digit code for it (what the phone would receive: smsCode(server, phone)); confirm with that
 * code logs the phone in and gives a token, which checkToken (header "token") accepts. Replies: ret 1 /
 * 0 and a URL-encoded tip. Register on a server with CardPayHandlers.register(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CardPayHandlers {
    private static final Map<SdkApiServer, CardPayHandlers> INSTANCES = Collections.synchronizedMap(new WeakHashMap<SdkApiServer, CardPayHandlers>());
    private final SdkApiServer server;
    /** Phone -> the code last sent to it. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Token -> phone. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private CardPayHandlers(SdkApiServer server) {
        this.server = server;
    }

    public static void register(SdkApiServer server) {
        if (!server.data().has("card_pay_customers")) {
            JsonArray list = new JsonArray();
            JsonObject c = new JsonObject(); // the customer and game ids 001's cashier gives PaySDK.init
            c.addProperty("customer_id", "194");
            c.addProperty("game_id", "100324");
            list.add(c);
            server.data().add("card_pay_customers", list);
        }
        CardPayHandlers h = new CardPayHandlers(server);
        INSTANCES.put(server, h);
        server.handle("checkTime", h::checkTime);
        server.handle("serverAPI/smsCode", h::smsCode);
        server.handle("serverAPI/confirm", h::confirm);
        server.handle("serverAPI/checkToken", h::checkToken);
        server.handle("game/loginGame", h::loginGame);
    }

    /** The code the phone received last (its SMS inbox), or null. */
    public static String smsCode(SdkApiServer server, String phone) {
        return INSTANCES.get(server).codes.get(phone);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static JsonObject reply(int ret, String tip) {
        JsonObject r = new JsonObject();
        r.addProperty("ret", ret);
        r.addProperty("tip", URLEncoder.encode(tip, StandardCharsets.UTF_8));
        return r;
    }

    /** The customer whose game is appId (or, without appId, the only one), or null. */
    private JsonObject customer(JsonObject body) {
        for (JsonElement e : server.data().getAsJsonArray("card_pay_customers")) {
            JsonObject c = e.getAsJsonObject();
            if (!body.has("appId") || c.get("game_id").getAsString().equals(body.get("appId").getAsString())) {
                return c;
            }
        }
        return null;
    }

    /** The body when its sign is right, else null. */
    private JsonObject signed(SdkApiServer.Call call) throws Exception {
        int at = call.body.lastIndexOf(",\"sign\":");
        if (at < 0) {
            return null;
        }
        JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
        JsonObject c = customer(body);
        String expected = c == null ? null : md5(call.body.substring(0, at) + "}&key=" + c.get("customer_id").getAsString());
        return body.has("sign") && body.get("sign").getAsString().equals(expected) ? body : null;
    }

    Object checkTime(SdkApiServer.Call call) throws Exception {
        if (signed(call) == null) {
            return reply(0, "签名错误");
        }
        JsonObject r = reply(1, "");
        r.addProperty("time", System.currentTimeMillis());
        return r;
    }

    Object smsCode(SdkApiServer.Call call) throws Exception {
        JsonObject body = signed(call);
        if (body == null) {
            return reply(0, "签名错误");
        }
        JsonObject c = customer(body);
        String phone;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("MD5").digest((c.get("customer_id").getAsString() + c.get("game_id").getAsString()).getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            phone = new String(cipher.doFinal(Base64.getDecoder().decode(body.get("phone").getAsString())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            phone = "";
        }
        if (!phone.matches("1\\d{10}")) {
            return reply(0, "手机号格式错误");
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return reply(1, "验证码已发送");
    }

    Object confirm(SdkApiServer.Call call) throws Exception {
        JsonObject body = signed(call);
        if (body == null) {
            return reply(0, "签名错误");
        }
        String phone = body.has("phone") ? body.get("phone").getAsString() : "";
        String code = codes.get(phone);
        if (code == null || !body.has("loginCode") || !code.equals(body.get("loginCode").getAsString())) {
            return reply(0, "验证码错误");
        }
        codes.remove(phone);
        String token = Long.toHexString(random.nextLong());
        tokens.put(token, phone);
        JsonObject r = reply(1, "登录成功");
        r.addProperty("token", token);
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        r.add("data", data);
        return r;
    }

    Object checkToken(SdkApiServer.Call call) throws Exception {
        if (signed(call) == null) {
            return reply(0, "签名错误");
        }
        String token = call.headers.get("Token");
        return reply(token != null && tokens.containsKey(token) ? 1 : 0, "");
    }

    /** The account service's record of a login: respCode 00 with the user's id. */
    Object loginGame(SdkApiServer.Call call) throws Exception {
        JsonObject body = signed(call);
        JsonObject r = new JsonObject();
        if (body == null || !tokens.containsValue(body.has("telephone") ? body.get("telephone").getAsString() : "")) {
            r.addProperty("respCode", "01");
            return r;
        }
        r.addProperty("respCode", "00");
        JsonObject data = new JsonObject();
        data.addProperty("uId", "U" + body.get("telephone").getAsString());
        data.addProperty("token", md5(body.get("telephone").getAsString()));
        data.addProperty("msgcheck", "0");
        r.add("data", data);
        return r;
    }
}
