/*
 * Stand-in for the image-captcha API of 001's graphic verification SDK (graphicsver.net.ApiHelper:
 * api/getCode, api/checkCode on captcha.example, reached through the meta-data GV_API_HOST), served
 * by the SDK API stand-in, and the login server's side of it, the unified check: while the data
 * set's "image_captcha_login" is true, a password login (api/user/login) without a passed captcha
 * gets 2056 with a new action_id and the login name as extend. getCode draws a new 4-digit answer for
 * that action (a PNG, Base64); checkCode compares what the player typed and gives a selectionCode;
 * the login repeated with action_id and v_params = that selectionCode goes on to the login handler
 * in place before install. Requests must carry sign = upper-case MD5 of their values in order.
 * Actions are kept under "captchas" in the data set (action -> extend, answer, selection), where a
 * test reads the answer as the player reads the image. Install with ImageCaptchaHandlers.install(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ImageCaptchaHandlers {
    /** The digits 0-9 in a 3 x 5 pixel font, rows top down. */
    private static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private final SdkApiServer server;
    private final SdkApiServer.Handler login;
    private final SecureRandom random = new SecureRandom();

    private ImageCaptchaHandlers(SdkApiServer server, SdkApiServer.Handler login) {
        this.server = server;
        this.login = login;
    }

    public static void install(SdkApiServer server) {
        synchronized (server.data()) {
            if (server.data().has("captchas")) {
                return;
            }
            server.data().add("captchas", new JsonObject());
        }
        ImageCaptchaHandlers h = new ImageCaptchaHandlers(server, server.handler("api/user/login"));
        server.handle("api/user/login", h::login);
        server.handle("api/getCode", h::getCode);
        server.handle("api/checkCode", h::checkCode);
    }

    private JsonObject captchas() {
        return server.data().getAsJsonObject("captchas");
    }

    /** The login after the unified check: 2056 while it is owed, else the login handler's reply. */
    Object login(SdkApiServer.Call call) throws Exception {
        boolean asked = server.data().has("image_captcha_login") && server.data().get("image_captcha_login").getAsBoolean();
        synchronized (server.data()) {
            JsonObject action = captchas().has(call.param("action_id")) ? captchas().getAsJsonObject(call.param("action_id")) : null;
            boolean passed = action != null && action.has("selection") && action.get("selection").getAsString().equals(call.param("v_params"))
                    && action.get("extend").getAsString().equals(call.param("username"));
            if (passed) {
                captchas().remove(call.param("action_id"));
            } else if (asked && call.signed) {
                String id = UUID.randomUUID().toString().replace("-", "");
                JsonObject a = new JsonObject();
                a.addProperty("extend", call.param("username"));
                captchas().add(id, a);
                JsonObject o = InitHandlers.result(2056, "请输入图形验证码");
                o.addProperty("valid_type", 1);
                o.addProperty("action_id", id);
                o.addProperty("extend", call.param("username"));
                o.addProperty("content", "");
                return o;
            }
        }
        return login.handle(call);
    }

    private static boolean signed(SdkApiServer.Call call, String... keys) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(call.param(k));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString().equals(call.param("sign"));
    }

    private static JsonObject reply(int code, String actionId, JsonObject content) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("validModelType", "image");
        o.addProperty("actionId", actionId);
        o.add("content", content);
        return o;
    }

    /** A new answer and its image for the login's action (code) of that phone / name: 200, else 400. */
    Object getCode(SdkApiServer.Call call) throws Exception {
        String id = call.param("code");
        String answer = String.format("%04d", random.nextInt(10_000));
        synchronized (server.data()) {
            JsonObject action = captchas().has(id) ? captchas().getAsJsonObject(id) : null;
            if (!signed(call, "phone", "code", "pkg", "ts") || action == null || !action.get("extend").getAsString().equals(call.param("phone"))) {
                return reply(400, "", null);
            }
            action.addProperty("answer", answer);
            action.remove("selection");
        }
        JsonObject content = new JsonObject();
        content.addProperty("image", Base64.getEncoder().encodeToString(png(answer)));
        return reply(200, id, content);
    }

    /** The typed answer: success with a selectionCode when it is the action's answer (used up either way). */
    Object checkCode(SdkApiServer.Call call) throws Exception {
        String id = call.param("actionId");
        JsonObject content = new JsonObject();
        synchronized (server.data()) {
            JsonObject action = captchas().has(id) ? captchas().getAsJsonObject(id) : null;
            if (!signed(call, "phone", "actionId", "inputCode", "pkg", "ts") || action == null || !action.has("answer")) {
                return reply(400, id, null);
            }
            boolean right = action.get("answer").getAsString().equals(call.param("inputCode"));
            action.remove("answer");
            content.addProperty("success", right);
            if (right) {
                String selection = UUID.randomUUID().toString().replace("-", "");
                action.addProperty("selection", selection);
                content.addProperty("selectionCode", selection);
            }
        }
        return reply(200, id, content);
    }

    /** The answer's digits drawn 8 pixels a dot on white. */
    private static byte[] png(String digits) throws Exception {
        BufferedImage img = new BufferedImage(digits.length() * 32 + 8, 56, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int i = (x - 8) / 32;
                int col = (x - 8) % 32 / 8;
                int row = (y - 8) / 8;
                boolean dot = x >= 8 && y >= 8 && row < 5 && col < 3 && i < digits.length()
                        && FONT[digits.charAt(i) - '0'].charAt(row * 3 + col) == '1';
                img.setRGB(x, y, dot ? 0x203040 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
