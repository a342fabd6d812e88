/*
 * Part of the SDK API stand-in (SdkApiServer): what the float panel's account tab, the member centre
 * and the exit dialog ask for (data.UriHelper paths): the float menus a login gives an account
 * with none of its own (drogue_menus, see menus), the VIP base info of the token's account, the VIP privileges of each
 * grade, the daily sign-in with its cumulative rewards and the thing's picture, the update of an
 * offline game-database package (and the package zip itself), and the H5 pages (member centre,
 * account home, wallet, sign detail, the menus' and ads' pages). It answers from
 * sdkapi-float.json (put under "float" in the server's data set, editable by tests); sign-ins and
 * claimed rewards are kept there per account. Register on a server with FloatHandlers.register(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FloatHandlers {
    private FloatHandlers() {
    }

    public static void register(SdkApiServer server) {
        if (!server.data().has("float")) {
            server.data().add("float", load());
        }
        server.handle("sdkv4/vip/baseInfo", FloatHandlers::vipInfo);
        server.handle("sdkv4/sign/sign", FloatHandlers::sign);
        server.handle("sdkv4/sign/aggReward", FloatHandlers::claim);
        server.handle("sdkv4/dbcache/update", FloatHandlers::dbUpdate);
        server.handle("float/dbcache.zip", FloatHandlers::dbPackage);
        server.handle("float/pic.png", call -> png(0xFFE0A030));
        server.handle("sdkv4/vip/privilegeInfo", FloatHandlers::privileges);
        for (Map.Entry<String, JsonElement> page : data(server).getAsJsonObject("pages").entrySet()) {
            final String html = page.getValue().getAsString();
            server.handle(page.getKey(), call -> html);
        }
    }

    private static JsonObject load() {
        InputStream in = FloatHandlers.class.getResourceAsStream("sdkapi-float.json");
        if (in == null) {
            throw new IllegalStateException("sdkapi-float.json missing");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject data(SdkApiServer server) {
        return server.data().getAsJsonObject("float");
    }

    /**
     * The float menus of the login reply of an account with none of its own (drogue_menus): the
     * panel's (PanelHandlers.menus), where this data set has a menu of the same type that one, then
     * this data set's other menus, with their pages on this running server.
     */
    static JsonArray menus(SdkApiServer server) {
        JsonArray menus = PanelHandlers.menus(server);
        for (JsonElement m : data(server).getAsJsonArray("menus")) {
            JsonObject menu = absolute(server, m.getAsJsonObject().deepCopy());
            boolean there = false;
            for (int i = 0; i < menus.size(); i++) {
                if (menus.get(i).getAsJsonObject().get("type").equals(menu.get("type"))) {
                    menus.set(i, menu);
                    there = true;
                }
            }
            if (!there) {
                menus.add(menu);
            }
        }
        return menus;
    }

    private static JsonObject absolute(SdkApiServer server, JsonObject menu) {
        String url = menu.get("url").getAsString();
        if (url.startsWith("/")) {
            menu.addProperty("url", server.origin() + url);
        }
        if (menu.has("child_menus")) {
            for (JsonElement c : menu.getAsJsonArray("child_menus")) {
                absolute(server, c.getAsJsonObject());
            }
        }
        return menu;
    }

    /** The VIP state, balances and badges of the token's account, with today's sign state; 2099 without a session. */
    static Object vipInfo(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
        if (account == null || !account.get("mid").getAsString().equals(call.param("mid"))) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, "登录已失效");
        }
        String mid = account.get("mid").getAsString();
        JsonObject vip = data(call.server).getAsJsonObject("vip");
        JsonObject o = InitHandlers.result(2000, "ok");
        String record = vip.has(mid) ? mid : "default"; // an account with no record of its own: a new player's
        for (Map.Entry<String, JsonElement> e : vip.getAsJsonObject(record).entrySet()) {
            JsonElement v = e.getValue();
            boolean page = e.getKey().endsWith("_url") || e.getKey().endsWith("Url");
            o.add(e.getKey(), page && v.getAsString().startsWith("/") ? new com.google.gson.JsonPrimitive(
                    InitHandlers.origin(call) + v.getAsString()) : v);
        }
        o.addProperty("mid", mid);
        o.addProperty("sign_status", signedToday(call.server, mid) ? 1 : 0);
        return o;
    }

    /** The VIP and SVIP privileges of each grade (both lists the same here); 4001 unsigned. */
    static Object privileges(SdkApiServer.Call call) {
        if (!call.signed) {
            return InitHandlers.result(4001, "签名错误");
        }
        JsonObject o = InitHandlers.result(2000, "ok");
        o.add("vipPrivilege", data(call.server).get("privileges").deepCopy());
        o.add("svipPrivilege", data(call.server).get("privileges").deepCopy());
        return o;
    }

    /** A plain 32x32 picture of one colour (the thing's picture). */
    private static byte[] png(int argb) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JsonObject days(SdkApiServer server) {
        return data(server).getAsJsonObject("sign").getAsJsonObject("days");
    }

    private static boolean signedToday(SdkApiServer server, String mid) {
        synchronized (server.data()) {
            JsonObject days = days(server);
            return days.has(mid) && days.getAsJsonObject(mid).get("last").getAsString().equals(LocalDate.now().toString());
        }
    }

    /**
     * Today's sign-in of the token's account: 2001 when already signed today, else 2000 with the
     * gold won, the month's sign count and the cumulative rewards (status 0 claimable once reached);
     * every box_every-th sign-in also wins a thing (awardId), which opens the box.
     */
    static Object sign(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
        if (account == null) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC);
        }
        String mid = account.get("mid").getAsString();
        JsonObject sign = data(call.server).getAsJsonObject("sign");
        int times;
        synchronized (call.server.data()) {
            if (signedToday(call.server, mid)) {
                return InitHandlers.result(2001, "今天已经签到过了");
            }
            JsonObject mine = days(call.server).has(mid) ? days(call.server).getAsJsonObject(mid) : new JsonObject();
            times = (mine.has("times") ? mine.get("times").getAsInt() : 0) + 1;
            mine.addProperty("times", times);
            mine.addProperty("last", LocalDate.now().toString());
            if (!mine.has("claimed")) {
                mine.add("claimed", new JsonArray());
            }
            days(call.server).add(mid, mine);
        }
        JsonObject o = InitHandlers.result(2000, "签到成功");
        o.addProperty("gold", sign.get("gold").getAsInt());
        o.addProperty("times", times);
        o.addProperty("sign_num", times);
        if (times % sign.get("box_every").getAsInt() == 0) {
            o.addProperty("awardId", times);
            o.addProperty("thingName", sign.get("box_thing").getAsString());
            o.addProperty("picUrl", InitHandlers.origin(call) + sign.get("box_pic").getAsString());
        }
        JsonObject rewards = new JsonObject();
        for (JsonElement e : sign.getAsJsonArray("rewards")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject config = new JsonObject();
            config.addProperty("id", r.get("rewardId").getAsInt());
            config.addProperty("rewardName", r.get("rewardName").getAsString());
            config.addProperty("rewardImg", r.get("rewardImg").getAsString());
            config.addProperty("aggDay", r.get("day").getAsInt());
            JsonObject reward = new JsonObject();
            reward.addProperty("mid", mid);
            reward.addProperty("id", r.get("rewardId").getAsInt());
            reward.addProperty("rewardId", r.get("rewardId").getAsInt());
            reward.addProperty("rewardStatus", claimed(call.server, mid, r.get("rewardId").getAsInt()) ? 1 : 0);
            reward.add("aggConfigTO", config);
            rewards.add(r.get("day").getAsString(), reward);
        }
        o.add("signAggRewardResultMap", rewards);
        return o;
    }

    private static boolean claimed(SdkApiServer server, String mid, int rewardId) {
        JsonObject days = days(server);
        return days.has(mid) && days.getAsJsonObject(mid).getAsJsonArray("claimed").contains(new com.google.gson.JsonPrimitive(rewardId));
    }

    /** Claims a cumulative reward: 2000 once the account's sign count reached its day and it is not yet claimed, else 2001. */
    static Object claim(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
        if (account == null) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC);
        }
        String mid = account.get("mid").getAsString();
        int rewardId = Integer.parseInt(call.param("reward_id").isEmpty() ? "0" : call.param("reward_id"));
        synchronized (call.server.data()) {
            JsonObject mine = days(call.server).has(mid) ? days(call.server).getAsJsonObject(mid) : null;
            for (JsonElement e : data(call.server).getAsJsonObject("sign").getAsJsonArray("rewards")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("rewardId").getAsInt() == rewardId && mine != null
                        && mine.get("times").getAsInt() >= r.get("day").getAsInt() && !claimed(call.server, mid, rewardId)) {
                    mine.getAsJsonArray("claimed").add(rewardId);
                    return InitHandlers.result(2000, "领取成功");
                }
            }
        }
        return InitHandlers.result(2001, "未达到领取条件");
    }

    /** The newest package of a game database (db_id): code 200 with its version and zip, 404 for an unknown one. */
    static Object dbUpdate(SdkApiServer.Call call) {
        JsonObject dbs = data(call.server).getAsJsonObject("gamedb");
        JsonObject o = new JsonObject();
        if (!dbs.has(call.param("db_id"))) {
            o.addProperty("code", 404);
            o.addProperty("msg", "no such database");
            return o;
        }
        JsonObject db = dbs.getAsJsonObject(call.param("db_id"));
        JsonObject to = new JsonObject();
        to.addProperty("version", db.get("version").getAsInt());
        to.addProperty("fullFileUrl", InitHandlers.origin(call) + "/float/dbcache.zip?db_id=" + call.param("db_id"));
        to.addProperty("fullFileSize", zip(call.server, call.param("db_id")).length);
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        o.add("data", to);
        return o;
    }

    /** The package zip: config.ini (version, base and local page) and the page. */
    static Object dbPackage(SdkApiServer.Call call) {
        return zip(call.server, call.param("db_id"));
    }

    private static byte[] zip(SdkApiServer server, String dbId) {
        JsonObject db = data(server).getAsJsonObject("gamedb").getAsJsonObject(dbId);
        JsonObject config = new JsonObject();
        config.addProperty("version", db.get("version").getAsInt());
        config.addProperty("remoteUrl", "http://cache.example/" + dbId + ".html");
        config.addProperty("baseUrl", "http://cache.example/");
        config.addProperty("localUrl", db.get("localUrl").getAsString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("config.ini"));
            zip.write(config.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(db.get("localUrl").getAsString()));
            zip.write(db.get("page").getAsString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
