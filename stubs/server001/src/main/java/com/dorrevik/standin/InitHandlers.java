/*
 * Part of the SDK API stand-in (SdkApiServer): what the SDK's init reads (fragment.InitManager): the
 * common init info, the privacy-terms versions, and the agreement pages.
 */
package com.dorrevik.standin;

import com.dorrevik.nativelib.DcnDynamic;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class InitHandlers {
    private InitHandlers() {
    }

    static void register(SdkApiServer server) {
        server.handle("sdkv4/common/initInfoV45", InitHandlers::initInfo);
        server.handle("sdkv4/common/checkPrivacyUpdate", InitHandlers::privacy);
        for (Map.Entry<String, JsonElement> page : server.data().getAsJsonObject("pages").entrySet()) {
            final String html = page.getValue().getAsString();
            server.handle(page.getKey(), call -> html);
        }
    }

    /** The scheme and host the SDK used to reach this server. */
    static String origin(SdkApiServer.Call call) {
        String host = call.headers.get("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + call.server.port() : host);
    }

    static JsonObject result(long code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("msg_code", code);
        o.addProperty("msg_desc", desc);
        return o;
    }

    /** The app the call names (app_id), or null. */
    static JsonObject app(SdkApiServer.Call call) {
        JsonObject apps = call.server.data().getAsJsonObject("apps");
        return apps.has(call.param("app_id")) ? apps.getAsJsonObject(call.param("app_id")) : null;
    }

    /**
     * Init info: 4001 when the signature is wrong, 2001 for an unknown app, 5000 during maintenance,
     * 5004 when the package is not one of the app's, otherwise 2000 with the init settings, the
     * library version this server speaks (sov) and, when the app's latest version is newer than
     * the caller's versionCode, the upgrade.
     */
    static Object initInfo(SdkApiServer.Call call) {
        JsonObject data = call.server.data();
        if (!call.signed) {
            return result(4001, "签名错误");
        }
        JsonObject app = app(call);
        if (app == null) {
            return result(2001, "应用不存在: " + call.param("app_id"));
        }
        if (data.get("maintenance").getAsBoolean()) {
            return result(5000, data.get("maintenance_desc").getAsString());
        }
        JsonArray packages = app.getAsJsonArray("packages");
        boolean pkgOk = packages == null || packages.size() == 0;
        for (int i = 0; packages != null && i < packages.size(); i++) {
            pkgOk |= packages.get(i).getAsString().equals(call.param("pkg"));
        }
        if (!pkgOk) {
            JsonObject o = result(5004, "游戏安全校验未通过");
            o.addProperty("download_url", app.get("download_url").getAsString());
            return o;
        }
        JsonObject o = data.getAsJsonObject("init").deepCopy();
        o.addProperty("msg_code", 2000);
        o.addProperty("msg_desc", "ok");
        o.addProperty("sov", DcnDynamic.VERSION);
        o.addProperty("is_test_apk", app.get("test_apk").getAsInt());
        String origin = origin(call);
        o.addProperty("user_agmt_url", origin + "/faq/user_agmt.html");
        o.addProperty("user_secret_url", origin + "/faq/user_privacy.html");
        o.addProperty("kf_center_url", origin + "/faq/user_agmt.html");
        for (JsonElement t : o.getAsJsonArray("third_logins")) { // a page of this server (Weibo's sign-in)
            String url = t.getAsJsonObject().get("url").getAsString();
            if (url.startsWith("/")) {
                t.getAsJsonObject().addProperty("url", origin + url);
            }
        }
        int versionCode = 0;
        try {
            versionCode = Integer.parseInt(call.param("versionCode"));
        } catch (NumberFormatException e) {
            // no version: never offered an upgrade below
            versionCode = Integer.MAX_VALUE;
        }
        int latest = app.get("latest_version_code").getAsInt();
        if (latest > versionCode) {
            JsonObject up = new JsonObject();
            up.addProperty("version_code", String.valueOf(latest));
            up.addProperty("version_name", app.get("latest_version_name").getAsString());
            up.addProperty("download_url", app.get("download_url").getAsString());
            up.addProperty("size", app.get("upgrade_size").getAsLong());
            up.addProperty("force_upgrade", app.get("force_upgrade").getAsInt());
            up.addProperty("desc", "");
            o.add("gameUpdateInfo", up);
        }
        return o;
    }

    /** {code:200, data:{busChange:{versions, titles, tips, page urls}}}; 401 when unsigned. */
    static Object privacy(SdkApiServer.Call call) {
        JsonObject o = new JsonObject();
        if (!call.signed) {
            o.addProperty("code", 401);
            o.addProperty("msg", "签名错误");
            return o;
        }
        JsonObject change = call.server.data().getAsJsonObject("privacy").deepCopy();
        String origin = origin(call);
        change.addProperty("agreementUrl", origin + "/faq/user_agmt.html");
        change.addProperty("privacyPolicyUrl", origin + "/faq/user_privacy.html");
        JsonObject d = new JsonObject();
        d.add("busChange", change);
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        o.add("data", d);
        return o;
    }
}
