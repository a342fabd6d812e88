/*
 * Part of the SDK API stand-in (SdkApiServer): the logins through the companion app (com.dorrevik.syg),
 * with the app's own calls, which a test makes in the app's place (the app signed in with the
 * player's account: username, password).
 * Login by the app (001 LoginByThird, util.SchemeSygApp; methods syg, wechat, qq, sina): the app takes
 * a one-time token for the game and the method (api/app/authToken) and hands it to the game, which
 * logs in with it (api/user/loginByApp: token, method; 1211 for an unknown or used token or another
 * method). Scan-to-login (001 QrCodeLoginUiHelper, service.PollingQRCodeLoginService) and the QR
 * image host the code names (oauth.sdk.example, reached through the meta-data DCN_QR_HOST): the game
 * asks for a code (api/user/qrcode/create) and shows its image (auth2/api/qrcode/<code>.png, a PNG
 * drawn from the code); the app scans it (api/app/qrcode/scan) and confirms or refuses
 * (api/app/qrcode/confirm, agree 1/0). The game polls api/user/qrcode/check: msg_code 0 with
 * scan_code_status -1 (unknown or expired), 0 (waiting), 1 (scanned) or 2 (refused), and once
 * confirmed the login reply itself (a new session of the app's account; the code is used up). A code
 * lasts "qr_code_ttl" seconds (data, 120 by default); codes are kept under "qr_codes", tokens under
 * "app_tokens" in the data set. Install on a server with CompanionAppHandlers.install(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class CompanionAppHandlers {
    private final SdkApiServer server;

    private CompanionAppHandlers(SdkApiServer server) {
        this.server = server;
    }

    public static void install(SdkApiServer server) {
        synchronized (server.data()) {
            if (server.data().has("qr_codes")) {
                return;
            }
            server.data().add("qr_codes", new JsonObject());
        }
        CompanionAppHandlers h = new CompanionAppHandlers(server);
        server.handle("api/user/qrcode/create", h::create);
        server.handle("api/user/qrcode/check", h::check);
        server.handle("auth2/api/qrcode/*", h::image);
        server.handle("api/app/qrcode/scan", h::scan);
        server.handle("api/app/qrcode/confirm", h::confirm);
        server.handle("api/app/authToken", h::authToken);
        server.handle("api/user/loginByApp", h::loginByApp);
    }

    /** The app's signed-in account: the one with that user name and password, or null. */
    private JsonObject appAccount(SdkApiServer.Call call) {
        for (JsonElement e : server.data().getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(call.param("username"))
                    && a.get("password").getAsString().equals(call.param("password"))) {
                return a;
            }
        }
        return null;
    }

    /** A one-time token for the game, for the app's account and the login method: 2000 with token, else 1003. */
    Object authToken(SdkApiServer.Call call) {
        synchronized (server.data()) {
            JsonObject account = appAccount(call);
            if (account == null) {
                return InitHandlers.result(AccountHandlers.WRONG_PASSWORD, "用户名或密码错误");
            }
            if (!server.data().has("app_tokens")) {
                server.data().add("app_tokens", new JsonObject());
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            JsonObject t = new JsonObject();
            t.add("mid", account.get("mid"));
            t.addProperty("method", call.param("method"));
            server.data().getAsJsonObject("app_tokens").add(token, t);
            JsonObject o = InitHandlers.result(2000, "ok");
            o.addProperty("token", token);
            return o;
        }
    }

    /** The game's login with the app's token (used up): the token's account, or 1211. */
    Object loginByApp(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        JsonObject t;
        synchronized (server.data()) {
            JsonObject tokens = server.data().has("app_tokens") ? server.data().getAsJsonObject("app_tokens") : new JsonObject();
            t = tokens.has(call.param("token")) ? tokens.remove(call.param("token")).getAsJsonObject() : null;
        }
        if (t == null || !t.get("method").getAsString().equals(call.param("method"))) {
            return InitHandlers.result(1211, "授权已失效，请重新授权");
        }
        return AccountHandlers.openSession(server, call, accountOf(t.get("mid").getAsString()));
    }

    /** The live code's entry, or null when unknown or older than qr_code_ttl. */
    private JsonObject code(String id) {
        JsonObject codes = server.data().getAsJsonObject("qr_codes");
        int ttl = server.data().has("qr_code_ttl") ? server.data().get("qr_code_ttl").getAsInt() : 120;
        JsonObject c = codes.has(id) ? codes.getAsJsonObject(id) : null;
        return c == null || System.currentTimeMillis() - c.get("created").getAsLong() > ttl * 1000L ? null : c;
    }

    /** A new code for the signed request, waiting for a scan. */
    Object create(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        JsonObject c = new JsonObject();
        c.addProperty("created", System.currentTimeMillis());
        c.addProperty("status", 0);
        synchronized (server.data()) {
            server.data().getAsJsonObject("qr_codes").add(id, c);
        }
        JsonObject o = InitHandlers.result(2000, "ok");
        o.addProperty("scan_code_id", id);
        return o;
    }

    /** The code's state for the polling game; the login once the app confirmed. */
    Object check(SdkApiServer.Call call) {
        synchronized (server.data()) {
            JsonObject c = code(call.param("code"));
            int status = c == null ? -1 : c.get("status").getAsInt();
            if (status == 3) {
                server.data().getAsJsonObject("qr_codes").remove(call.param("code"));
                JsonObject o = AccountHandlers.openSession(server, call, accountOf(c.get("mid").getAsString()));
                o.addProperty("scan_code_status", 3);
                return o;
            }
            JsonObject o = InitHandlers.result(0, "ok");
            o.addProperty("scan_code_status", status);
            return o;
        }
    }

    /** The code drawn as a 25 x 25 grid of 8-pixel cells from its SHA-256, with a white border. */
    Object image(SdkApiServer.Call call) throws Exception {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (!name.endsWith(".png") || code(name.substring(0, name.length() - 4)) == null) {
            return InitHandlers.result(404, "no such code");
        }
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
        BufferedImage img = new BufferedImage(216, 216, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 216; y++) {
            for (int x = 0; x < 216; x++) {
                int cx = x / 8 - 1;
                int cy = y / 8 - 1;
                int n = cy * 25 + cx;
                boolean dark = cx >= 0 && cy >= 0 && cx < 25 && cy < 25 && (bits[(n / 8) % bits.length] >> (n % 8) & 1) == 1;
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonObject accountOf(String mid) {
        for (JsonElement e : server.data().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("mid").getAsString().equals(mid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The companion app, signed in as username / password, scans a waiting code: 2000, 1003 or 1210. */
    Object scan(SdkApiServer.Call call) {
        synchronized (server.data()) {
            JsonObject account = appAccount(call);
            if (account == null) {
                return InitHandlers.result(AccountHandlers.WRONG_PASSWORD, "用户名或密码错误");
            }
            JsonObject c = code(call.param("code"));
            if (c == null || c.get("status").getAsInt() != 0) {
                return InitHandlers.result(1210, "二维码已失效");
            }
            c.addProperty("status", 1);
            c.add("mid", account.get("mid"));
            return InitHandlers.result(2000, "ok");
        }
    }

    /** The app's player confirms (agree 1) or refuses the scanned code's login: 2000, or 1210. */
    Object confirm(SdkApiServer.Call call) {
        synchronized (server.data()) {
            JsonObject c = code(call.param("code"));
            if (c == null || c.get("status").getAsInt() != 1) {
                return InitHandlers.result(1210, "二维码已失效");
            }
            c.addProperty("status", "1".equals(call.param("agree")) ? 3 : 2);
            return InitHandlers.result(2000, "ok");
        }
    }
}
