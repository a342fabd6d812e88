/*
 * Part of the SDK API stand-in (SdkApiServer): what the float panel's tabs ask for (data.UriHelper paths):
 * - area: the videos (list, like) and the news (categories, list, detail page);
 * - welfare: the sections (missions, gift packages, coupons) and their claims (sign-in, code, coupon);
 * - messages: the message centre's list (the data set's "messages", shared with MessageHandlers' unread
 *   list), the announcements, the system messages by category, the site chat between two accounts
 *   (session "SMALLMID-BIGMID");
 * - lotteries: ad, info, draw by the awards' weights ("possible"), claim, history, the web style's page;
 * - the web pages the panel opens (/h5/NAME), the ads' pictures (/media/ad.png) and the account site's
 *   phone-binding page (reached through the setting DCN_ACCOUNT_HOST).
 * It answers from sdkapi-panel.json (put under "panel" in the server's data set, editable by tests), for the
 * account of the call's token; what a player changes (likes, claims, draws, chat) is kept there. "menus" are
 * the float menus a login gives an account with none of its own (with FloatHandlers'). Register on a server with
 * PanelHandlers.register(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Answers the float panel's requests from the JSON object under "panel" in the server's data set,
 * which register loads from the sdkapi-panel.json resource only when none is there yet; the
 * handlers then read and change it in place while holding a lock on the data set. Handlers wrapped
 * by signedIn first look up the account of the call's token and reply with the token error if
 * there is none. Likes, claims, draws and chat lines are appended to arrays in that object, and
 * the lists and counts are worked out from those arrays, so each change shows in later replies.
 * Lists are cut into pages numbered from 1, and URL paths are given the server's origin.
 */
public final class PanelHandlers {
    private PanelHandlers() {
    }

    public static void register(SdkApiServer server) {
        if (!server.data().has("panel")) {
            server.data().add("panel", load());
        }
        server.handle("sdkv4/video/list", signedIn(PanelHandlers::videoList));
        server.handle("sdkv4/video/like", signedIn(PanelHandlers::videoLike));
        server.handle("sdkv4/info/classification", PanelHandlers::newsCategories);
        server.handle("sdkv4/info/list", PanelHandlers::newsList);
        server.handle("sdkv4/info/detail", PanelHandlers::newsDetail);
        synchronized (server.data()) {
            if (!server.data().has("messages")) {
                server.data().add("messages", panel(server).getAsJsonArray("messages").deepCopy());
            }
        }
        server.handle("sdkv4/msgv2/list", signedIn(PanelHandlers::messages));
        server.handle("sdkv4/ann/list", PanelHandlers::announcements);
        server.handle("sdkv4/msg/list", signedIn(PanelHandlers::systemMessages));
        server.handle("sdkv4/siteMsg/query", PanelHandlers::chatQuery);
        server.handle("sdkv4/siteMsg/send", PanelHandlers::chatSend);
        server.handle("sdkv4/lottery/ad", PanelHandlers::lotteryAd);
        server.handle("sdkv4/lottery/info", PanelHandlers::lotteryInfo);
        server.handle("sdkv4/lottery/draw", PanelHandlers::lotteryDraw);
        server.handle("sdkv4/lottery/product", PanelHandlers::lotteryClaim);
        server.handle("sdkv4/lottery/history", PanelHandlers::lotteryHistory);
        server.handle("lottery/index.html", PanelHandlers::lotteryPage);
        server.handle("media/ad.png", PanelHandlers::picture);
        server.handle("security/phone/goBind.html", call -> "<html><head><title>绑定手机</title></head><body><h1>绑定手机</h1>"
                + "<form method=\"post\"><input name=\"phone\"><input name=\"code\"><button>绑定</button></form></body></html>");
        server.handle("sdkv4/welfare/list", signedIn(PanelHandlers::welfare));
        server.handle("sdkv4/welfare/base", signedIn(PanelHandlers::welfareBase));
        server.handle("sdkv4/welfare/package", signedIn(PanelHandlers::claimPackage));
        server.handle("sdkv4/welfare/coupon", signedIn(PanelHandlers::claimCoupon));
        server.handle("sdkv4/welfare/missionSign", signedIn(PanelHandlers::missionSign));
        server.handle("sdkv4/welfare/taskStatus", signedIn(PanelHandlers::taskStatus));
        for (String page : panel(server).getAsJsonObject("pages").keySet()) {
            server.handle("h5/" + page, PanelHandlers::page);
        }
    }

    private static JsonObject load() {
        InputStream in = PanelHandlers.class.getResourceAsStream("sdkapi-panel.json");
        if (in == null) {
            throw new IllegalStateException("sdkapi-panel.json missing");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject panel(SdkApiServer server) {
        return server.data().getAsJsonObject("panel");
    }

    /** The float menus for a login reply (drogue_menus), with their page paths on this server. */
    public static JsonArray menus(SdkApiServer server) {
        JsonArray menus = panel(server).getAsJsonArray("menus").deepCopy();
        for (JsonElement e : menus) {
            absolute(server, e.getAsJsonObject());
            if (e.getAsJsonObject().has("child_menus")) {
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("child_menus")) {
                    absolute(server, c.getAsJsonObject());
                }
            }
        }
        return menus;
    }

    private static void absolute(SdkApiServer server, JsonObject menu) {
        String url = menu.get("url").getAsString();
        if (url.startsWith("/")) {
            menu.addProperty("url", server.origin() + url);
        }
    }

    private static int number(SdkApiServer.Call call, String name, int otherwise) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Page page (from 1) of size items of list. */
    private static JsonArray page(JsonArray list, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < list.size() && i < page * size; i++) {
            out.add(list.get(i).deepCopy());
        }
        return out;
    }

    /** A handler for the token's account. */
    private interface ForAccount {
        Object handle(SdkApiServer.Call call, JsonObject account) throws Exception;
    }

    /** Runs the handler for the token's account; the token error when the token is unknown. */
    private static SdkApiServer.Handler signedIn(ForAccount handler) {
        return call -> {
            JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
            return account == null ? InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC)
                    : handler.handle(call, account);
        };
    }

    private static boolean liked(JsonObject panel, long mid, long video) {
        for (JsonElement e : panel.getAsJsonArray("video_likes")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("mid").getAsLong() == mid && l.get("id").getAsLong() == video) {
                return true;
            }
        }
        return false;
    }

    /** A page of the videos, each marked liked when the token's account liked it. */
    static Object videoList(SdkApiServer.Call call, JsonObject account) {
        long mid = account.get("mid").getAsLong();
        JsonObject panel = panel(call.server);
        synchronized (call.server.data()) {
            JsonArray videos = page(panel.getAsJsonArray("videos"), number(call, "page", 1), number(call, "size", 10));
            for (JsonElement e : videos) {
                JsonObject v = e.getAsJsonObject();
                v.addProperty("hasLike", liked(panel, mid, v.get("id").getAsLong()));
                v.addProperty("url", call.server.origin() + v.get("url").getAsString());
            }
            JsonObject o = InitHandlers.result(2000, "ok");
            o.add("videoList", videos);
            o.addProperty("recordCnt", panel.getAsJsonArray("videos").size());
            return o;
        }
    }

    /** Likes a video once for each account: 2000 and one more like, or 3001 when liked before. */
    static Object videoLike(SdkApiServer.Call call, JsonObject account) {
        long mid = account.get("mid").getAsLong();
        long id = number(call, "id", -1);
        JsonObject panel = panel(call.server);
        synchronized (call.server.data()) {
            for (JsonElement e : panel.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("id").getAsLong() != id) {
                    continue;
                }
                if (liked(panel, mid, id)) {
                    return InitHandlers.result(3001, "已经赞过了");
                }
                JsonObject like = new JsonObject();
                like.addProperty("mid", mid);
                like.addProperty("id", id);
                panel.getAsJsonArray("video_likes").add(like);
                v.addProperty("likeCnt", v.get("likeCnt").getAsInt() + 1);
                return InitHandlers.result(2000, "ok");
            }
        }
        return InitHandlers.result(4004, "视频不存在");
    }

    /** The categories the news fall in. */
    static Object newsCategories(SdkApiServer.Call call) {
        JsonArray ids = new JsonArray();
        synchronized (call.server.data()) {
            for (JsonElement e : panel(call.server).getAsJsonArray("news")) {
                JsonElement c = e.getAsJsonObject().get("category");
                if (!ids.contains(c)) {
                    ids.add(c);
                }
            }
        }
        JsonObject o = InitHandlers.result(2000, "ok");
        o.add("category_ids", ids);
        return o;
    }

    /** A page of the news of one category (label), or of all when the label is empty or 0. */
    static Object newsList(SdkApiServer.Call call) {
        String label = call.param("label");
        JsonArray chosen = new JsonArray();
        synchronized (call.server.data()) {
            for (JsonElement e : panel(call.server).getAsJsonArray("news")) {
                if (label.isEmpty() || "0".equals(label) || e.getAsJsonObject().get("category").getAsString().equals(label)) {
                    chosen.add(e);
                }
            }
        }
        int size = number(call, "size", 10);
        JsonObject o = InitHandlers.result(2000, "ok");
        o.add("newsList", page(chosen, number(call, "page", 1), size));
        o.addProperty("recordCnt", chosen.size());
        o.addProperty("pageCnt", (chosen.size() + size - 1) / size);
        return o;
    }

    /** The address of a news item's page; 4004 for an unknown id. */
    static Object newsDetail(SdkApiServer.Call call) {
        synchronized (call.server.data()) {
            for (JsonElement e : panel(call.server).getAsJsonArray("news")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(call.param("id"))) {
                    JsonObject o = InitHandlers.result(2000, "ok");
                    o.addProperty("news_detail_url", call.server.origin() + "/h5/news" + call.param("id"));
                    return o;
                }
            }
        }
        return InitHandlers.result(4004, "资讯不存在");
    }

    /** A plain web page with its title from the data set ("pages"). */
    static Object page(SdkApiServer.Call call) {
        String name = call.path.substring("/h5/".length());
        String title = panel(call.server).getAsJsonObject("pages").get(name).getAsString();
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    // ------------------------------------------------------------------ welfare

    private static final String[] SECTIONS = {"mission", "packages", "volume"};

    /** What the account claimed of this kind ("package", "coupon", "mission") and id, or null. */
    private static JsonObject claim(JsonObject panel, long mid, String kind, long id) {
        for (JsonElement e : panel.getAsJsonArray("welfare_claims")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("mid").getAsLong() == mid && c.get("kind").getAsString().equals(kind) && c.get("id").getAsLong() == id) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject addClaim(JsonObject panel, long mid, String kind, long id) {
        JsonObject c = new JsonObject();
        c.addProperty("mid", mid);
        c.addProperty("kind", kind);
        c.addProperty("id", id);
        panel.getAsJsonArray("welfare_claims").add(c);
        return c;
    }

    private static JsonObject welfareCounts(JsonObject welfare) {
        JsonObject o = InitHandlers.result(2000, "ok");
        o.add("gift", welfare.get("coin"));
        o.add("balance", welfare.get("balance"));
        o.add("lottery_price", welfare.get("lottery_price"));
        o.add("charge_discount", welfare.get("charge_discount"));
        return o;
    }

    /**
     * The welfare sections with the account's claims marked: type 4 (VIP) pages them as the data set says,
     * type 8 gives all on page 1.
     */
    static Object welfare(SdkApiServer.Call call, JsonObject account) {
        long mid = account.get("mid").getAsLong();
        int page = number(call, "page", 1);
        boolean paged = number(call, "type", 8) == 4;
        JsonObject panel = panel(call.server);
        synchronized (call.server.data()) {
            JsonObject welfare = panel.getAsJsonObject("welfare");
            JsonObject model = new JsonObject();
            for (String name : SECTIONS) {
                JsonObject section = welfare.getAsJsonObject(name).deepCopy();
                if (paged ? section.get("page").getAsInt() != page : page != 1) {
                    continue;
                }
                section.remove("page");
                section.addProperty("redirct_url", call.server.origin() + section.get("redirct_url").getAsString());
                model.add(name, section);
            }
            if (model.has("mission")) {
                JsonObject m = model.getAsJsonObject("mission");
                m.addProperty("mission_count", m.getAsJsonArray("mission_list").size());
                for (JsonElement e : m.getAsJsonArray("mission_list")) {
                    JsonObject t = e.getAsJsonObject();
                    t.addProperty("activity_status", claim(panel, mid, "mission", t.get("activity_id").getAsLong()) == null ? 0 : 1);
                    t.addProperty("redirct_url", call.server.origin() + t.get("redirct_url").getAsString());
                }
            }
            if (model.has("packages")) {
                for (JsonElement e : model.getAsJsonObject("packages").getAsJsonArray("packageList")) {
                    JsonObject g = e.getAsJsonObject();
                    JsonObject got = claim(panel, mid, "package", g.get("id").getAsLong());
                    int left = g.getAsJsonArray("codes").size();
                    g.addProperty("surplus_count", left);
                    g.addProperty("total_count", left + count(panel, "package", g.get("id").getAsLong()));
                    if (got != null) {
                        g.addProperty("type", 4);
                        g.add("code", got.get("code"));
                    } else if (left == 0) {
                        g.addProperty("type", 5);
                    }
                    g.remove("codes");
                    g.remove("need_phone");
                }
            }
            if (model.has("volume")) {
                for (JsonElement e : model.getAsJsonObject("volume").getAsJsonArray("volume_list")) {
                    JsonObject v = e.getAsJsonObject();
                    v.addProperty("is_get", claim(panel, mid, "coupon", v.get("id").getAsLong()) == null ? 0 : 1);
                    v.addProperty("detail_url", call.server.origin() + v.get("detail_url").getAsString());
                }
            }
            JsonObject o = welfareCounts(welfare);
            o.add("model", model);
            return o;
        }
    }

    private static int count(JsonObject panel, String kind, long id) {
        int n = 0;
        for (JsonElement e : panel.getAsJsonArray("welfare_claims")) {
            JsonObject c = e.getAsJsonObject();
            n += c.get("kind").getAsString().equals(kind) && c.get("id").getAsLong() == id ? 1 : 0;
        }
        return n;
    }

    /** The coin and balance counts the welfare header shows. */
    static Object welfareBase(SdkApiServer.Call call, JsonObject account) {
        synchronized (call.server.data()) {
            return welfareCounts(panel(call.server).getAsJsonObject("welfare"));
        }
    }

    private static JsonObject section(SdkApiServer server, String name, String list, String idField, long id) {
        for (JsonElement e : panel(server).getAsJsonObject("welfare").getAsJsonObject(name).getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(idField).getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Grabs a gift package's code (oper_type 1): 6075 when the package needs a bound phone and the account has
     * none, 6074 when the account has one already, 6073 when none is left, else 2000 with the next code.
     */
    static Object claimPackage(SdkApiServer.Call call, JsonObject account) {
        long mid = account.get("mid").getAsLong();
        long id = number(call, "id", -1);
        JsonObject panel = panel(call.server);
        synchronized (call.server.data()) {
            JsonObject gift = section(call.server, "packages", "packageList", "id", id);
            if (gift == null || number(call, "oper_type", 0) != 1) {
                return InitHandlers.result(4004, "礼包不存在");
            }
            if (gift.has("need_phone") && gift.get("need_phone").getAsBoolean() && account.get("phone").getAsString().isEmpty()) {
                return InitHandlers.result(6075, "请先绑定手机");
            }
            if (claim(panel, mid, "package", id) != null) {
                return InitHandlers.result(6074, "您已领取过该礼包");
            }
            JsonArray codes = gift.getAsJsonArray("codes");
            if (codes.size() == 0) {
                return InitHandlers.result(6073, "礼包已被抢完");
            }
            JsonObject got = addClaim(panel, mid, "package", id);
            got.add("code", codes.remove(0));
            JsonObject o = InitHandlers.result(2000, "ok");
            o.add("code", got.get("code"));
            o.add("use_str", gift.get("use_str"));
            return o;
        }
    }

    /** Claims a coupon once per account: 2000 with its validity as the message, or 6074. */
    static Object claimCoupon(SdkApiServer.Call call, JsonObject account) {
        long id = number(call, "id", -1);
        synchronized (call.server.data()) {
            JsonObject coupon = section(call.server, "volume", "volume_list", "id", id);
            if (coupon == null) {
                return InitHandlers.result(4004, "代金券不存在");
            }
            if (claim(panel(call.server), account.get("mid").getAsLong(), "coupon", id) != null) {
                return InitHandlers.result(6074, "您已领取过该代金券");
            }
            addClaim(panel(call.server), account.get("mid").getAsLong(), "coupon", id);
            return InitHandlers.result(2000, coupon.get("time_str").getAsString());
        }
    }

    /** Signs in to a mission's activity once per account; 2000, or 6074 when signed before. */
    static Object missionSign(SdkApiServer.Call call, JsonObject account) {
        long activity = number(call, "activity_id", -1);
        synchronized (call.server.data()) {
            if (section(call.server, "mission", "mission_list", "activity_id", activity) == null) {
                return InitHandlers.result(4004, "任务不存在");
            }
            if (claim(panel(call.server), account.get("mid").getAsLong(), "mission", activity) != null) {
                return InitHandlers.result(6074, "今日已签到");
            }
            addClaim(panel(call.server), account.get("mid").getAsLong(), "mission", activity);
            return InitHandlers.result(2000, "ok");
        }
    }

    /** A mission's state for the account: code 200 while open, 300 once done. */
    static Object taskStatus(SdkApiServer.Call call, JsonObject account) {
        synchronized (call.server.data()) {
            JsonObject mission = section(call.server, "mission", "mission_list", "id", number(call, "mission_id", -1));
            boolean done = mission != null && claim(panel(call.server), account.get("mid").getAsLong(), "mission",
                    mission.get("activity_id").getAsLong()) != null;
            JsonObject o = InitHandlers.result(2000, "ok");
            o.addProperty("code", done ? 300 : 200);
            return o;
        }
    }

    // ------------------------------------------------------------------ messages

    /** A page of the account's messages (for it or for all: mid 0), newest first, of the types asked (all when none). */
    static Object messages(SdkApiServer.Call call, JsonObject account) {
        long mid = account.get("mid").getAsLong();
        java.util.List<String> types = java.util.Arrays.asList(call.param("msg_type_ids").split(","));
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        synchronized (call.server.data()) {
            for (JsonElement e : call.server.data().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                long to = m.has("mid") ? m.get("mid").getAsLong() : 0;
                if ((to == 0 || to == mid) && (call.param("msg_type_ids").isEmpty() || types.contains(m.get("msgTypeId").getAsString()))) {
                    JsonObject copy = m.deepCopy();
                    copy.remove("mid");
                    if (copy.has("mediaUrl") && copy.get("mediaUrl").getAsString().startsWith("/")) {
                        copy.addProperty("mediaUrl", call.server.origin() + copy.get("mediaUrl").getAsString());
                    }
                    if (copy.has("msgUrl") && copy.get("msgUrl").getAsString().startsWith("/")) {
                        copy.addProperty("msgUrl", call.server.origin() + copy.get("msgUrl").getAsString());
                    }
                    mine.add(copy);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("msgCreatedDate").getAsLong(), a.get("msgCreatedDate").getAsLong()));
        JsonArray all = new JsonArray();
        mine.forEach(all::add);
        JsonObject o = InitHandlers.result(2000, "ok");
        o.add("list", page(all, number(call, "page", 1), number(call, "size", 10)));
        return o;
    }

    private static JsonObject datas(JsonArray list) {
        JsonObject res = new JsonObject();
        res.add("datas", list);
        JsonObject o = InitHandlers.result(2000, "ok");
        o.add("res", res);
        return o;
    }

    /** A page of the announcements. */
    static Object announcements(SdkApiServer.Call call) {
        synchronized (call.server.data()) {
            return datas(page(panel(call.server).getAsJsonArray("announcements"), number(call, "page", 1), number(call, "size", 20)));
        }
    }

    /** A page of the account's system messages (for it or for all: mid 0) of the categories asked (businesses). */
    static Object systemMessages(SdkApiServer.Call call, JsonObject account) {
        long mid = account.get("mid").getAsLong();
        java.util.List<String> categories = java.util.Arrays.asList(call.param("businesses").split(","));
        JsonArray mine = new JsonArray();
        synchronized (call.server.data()) {
            for (JsonElement e : panel(call.server).getAsJsonArray("system_messages")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                long to = m.has("mid") ? m.remove("mid").getAsLong() : 0;
                if ((to == 0 || to == mid) && categories.contains(m.get("businessCategory").getAsString())) {
                    JsonObject row = new JsonObject();
                    row.add("objId", m.get("objId"));
                    row.addProperty("isRead", 0);
                    row.add("systemMessage", m);
                    mine.add(row);
                }
            }
        }
        return datas(page(mine, number(call, "page", 1), number(call, "size", 20)));
    }

    private static JsonObject chatResult(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("desc", desc);
        o.addProperty("time", String.valueOf(System.currentTimeMillis()));
        return o;
    }

    /** A page of a chat session the token's account is in, newest first; 2099 otherwise. */
    static Object chatQuery(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
        String session = call.param("session_id");
        if (account == null || !java.util.Arrays.asList(session.split("-")).contains(account.get("mid").getAsString())) {
            return chatResult(String.valueOf(AccountHandlers.TOKEN_INVALID), AccountHandlers.TOKEN_INVALID_DESC);
        }
        JsonArray newest = new JsonArray();
        synchronized (call.server.data()) {
            JsonArray all = panel(call.server).getAsJsonArray("site_messages");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).getAsJsonObject().getAsJsonObject("session").get("id").getAsString().equals(session)) {
                    newest.add(all.get(i));
                }
            }
        }
        int size = number(call, "size", 10);
        JsonObject res = new JsonObject();
        res.add("datas", page(newest, number(call, "page", 1), size));
        res.addProperty("pageNo", number(call, "page", 1));
        res.addProperty("pageSize", size);
        res.addProperty("totalCount", newest.size());
        res.addProperty("totalPage", (newest.size() + size - 1) / size);
        JsonObject o = chatResult("2000", "ok");
        o.add("res", res);
        return o;
    }

    /** Adds the token's account's message to the receiver in their session. */
    static Object chatSend(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
        if (account == null || !account.get("mid").getAsString().equals(call.param("sender_mid")) || call.param("content").isEmpty()) {
            return chatResult(String.valueOf(AccountHandlers.TOKEN_INVALID), AccountHandlers.TOKEN_INVALID_DESC);
        }
        long from = account.get("mid").getAsLong();
        long to = number(call, "receiver_mid", 0);
        synchronized (call.server.data()) {
            JsonArray all = panel(call.server).getAsJsonArray("site_messages");
            JsonObject m = new JsonObject();
            m.addProperty("objId", "c" + (all.size() + 1));
            JsonObject session = new JsonObject();
            session.addProperty("id", Math.min(from, to) + "-" + Math.max(from, to));
            session.addProperty("smMid", Math.min(from, to));
            session.addProperty("bigMid", Math.max(from, to));
            m.add("session", session);
            m.addProperty("senderMid", from);
            m.addProperty("receiverMid", to);
            m.addProperty("content", call.param("content"));
            m.addProperty("createTime", System.currentTimeMillis());
            m.addProperty("readStatus", 0);
            all.add(m);
        }
        return chatResult("2000", "ok");
    }

    // ------------------------------------------------------------------ lottery

    private static final java.util.Random RANDOM = new java.util.Random();

    private static JsonObject lottery(SdkApiServer server, long id) {
        for (JsonElement e : panel(server).getAsJsonArray("lotteries")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject lotteryResult(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static java.util.List<JsonObject> wins(SdkApiServer server, long mid, long lotteryId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : panel(server).getAsJsonArray("lottery_wins")) {
            JsonObject w = e.getAsJsonObject();
            if ((mid == 0 || w.get("mid").getAsLong() == mid) && w.get("lotteryId").getAsLong() == lotteryId) {
                list.add(w);
            }
        }
        return list;
    }

    /** Draws left today: the free ones less the draws made. */
    private static int timesLeft(SdkApiServer server, JsonObject lottery, long mid) {
        return Math.max(0, lottery.get("freeTimes").getAsInt() - wins(server, mid, lottery.get("id").getAsLong()).size());
    }

    /** The lottery an ad (act_id) leads to, with its style and rule; 4004 for none. */
    static Object lotteryAd(SdkApiServer.Call call) {
        synchronized (call.server.data()) {
            for (JsonElement e : panel(call.server).getAsJsonArray("lottery_ads")) {
                JsonObject ad = e.getAsJsonObject();
                JsonObject lottery = lottery(call.server, ad.get("lotteryId").getAsLong());
                if (ad.get("lotteryId").getAsString().equals(call.param("act_id")) && lottery != null) {
                    JsonObject adv = ad.deepCopy();
                    adv.add("lotteryStyle", lottery.get("style"));
                    adv.add("lotteryRuleDesc", lottery.get("rule"));
                    JsonObject data = new JsonObject();
                    data.add("adv", adv);
                    data.addProperty("lotteryNum", timesLeft(call.server, lottery, number(call, "mid", 0)));
                    JsonObject o = InitHandlers.result(2000, "ok");
                    o.add("data", data);
                    return o;
                }
            }
        }
        return InitHandlers.result(4004, "活动不存在");
    }

    /** A lottery's awards, the player's draws left and the latest wins of all players. */
    static Object lotteryInfo(SdkApiServer.Call call) {
        long mid = number(call, "mid", 0);
        synchronized (call.server.data()) {
            JsonObject lottery = lottery(call.server, number(call, "lottery_id", 0));
            if (lottery == null) {
                return lotteryResult(0, "活动不存在");
            }
            JsonObject info = new JsonObject();
            for (String f : new String[] {"id", "name", "price", "freeTimes", "maxTimes"}) {
                info.add(f, lottery.get(f));
            }
            JsonArray awards = new JsonArray();
            int i = 0;
            for (JsonElement e : lottery.getAsJsonArray("awards")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.addProperty("id", ++i);
                a.addProperty("picUrl", "");
                awards.add(a);
            }
            info.add("awardTos", awards);
            JsonArray record = new JsonArray();
            for (JsonObject w : wins(call.server, 0, lottery.get("id").getAsLong())) {
                if (w.get("thingId").getAsLong() > 0) {
                    record.add(w.deepCopy());
                }
            }
            JsonObject data = new JsonObject();
            data.add("info", info);
            data.addProperty("times", timesLeft(call.server, lottery, mid));
            data.add("record", record);
            JsonObject o = lotteryResult(1, "ok");
            o.add("data", data);
            return o;
        }
    }

    /**
     * One draw for the token's account: an award picked by the weights ("possible"); when no free draw is left,
     * the SDK's coin-shortage answer with the charge and mission pages.
     */
    static Object lotteryDraw(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
        if (account == null || !account.get("mid").getAsString().equals(call.param("mid"))) {
            return lotteryResult(0, AccountHandlers.TOKEN_INVALID_DESC);
        }
        long mid = account.get("mid").getAsLong();
        synchronized (call.server.data()) {
            JsonObject lottery = lottery(call.server, number(call, "lottery_id", 0));
            if (lottery == null) {
                return lotteryResult(0, "活动不存在");
            }
            if (timesLeft(call.server, lottery, mid) == 0) {
                JsonObject o = lotteryResult(0, "金币不足");
                JsonObject data = new JsonObject();
                data.addProperty("chargeUrl", call.server.origin() + "/h5/activity");
                data.addProperty("missionUrl", call.server.origin() + "/h5/activity");
                o.add("data", data);
                return o;
            }
            int total = 0;
            for (JsonElement e : lottery.getAsJsonArray("awards")) {
                total += Integer.parseInt(e.getAsJsonObject().get("possible").getAsString());
            }
            int roll = RANDOM.nextInt(Math.max(1, total));
            JsonObject award = lottery.getAsJsonArray("awards").get(0).getAsJsonObject();
            for (JsonElement e : lottery.getAsJsonArray("awards")) {
                roll -= Integer.parseInt(e.getAsJsonObject().get("possible").getAsString());
                if (roll < 0) {
                    award = e.getAsJsonObject();
                    break;
                }
            }
            JsonArray all = panel(call.server).getAsJsonArray("lottery_wins");
            JsonObject win = new JsonObject();
            win.addProperty("id", all.size() + 1);
            win.addProperty("lotteryId", lottery.get("id").getAsLong());
            win.addProperty("mid", mid);
            win.add("nickName", account.get("nickname"));
            win.add("thingId", award.get("thingId"));
            win.add("thingName", award.get("name"));
            win.add("category", award.get("category"));
            win.addProperty("winTime", System.currentTimeMillis());
            win.addProperty("thingStatus", award.get("thingId").getAsLong() > 0 ? "NOT_SEND" : "NONE");
            all.add(win);

            JsonObject merchandise = new JsonObject();
            merchandise.add("id", award.get("thingId"));
            merchandise.add("name", award.get("name"));
            merchandise.addProperty("image", "");
            merchandise.add("category", award.get("category"));
            JsonObject got = new JsonObject();
            got.add("thingId", award.get("thingId"));
            got.add("thingName", award.get("name"));
            got.add("winTime", win.get("winTime"));
            JsonObject data = new JsonObject();
            data.add("id", win.get("id"));
            data.addProperty("mid", mid);
            data.addProperty("times", timesLeft(call.server, lottery, mid));
            data.add("merchandise", merchandise);
            data.add("award", got);
            data.add("winnerResultId", win.get("id"));
            JsonObject o = lotteryResult(1, "ok");
            o.add("data", data);
            return o;
        }
    }

    /** Sends a won award (winner_result_id) to the account once: code 1, or 0 when not its win or sent before. */
    static Object lotteryClaim(SdkApiServer.Call call) {
        JsonObject account = AccountHandlers.accountOfToken(call.server, call.param("token"));
        if (account == null) {
            return lotteryResult(0, AccountHandlers.TOKEN_INVALID_DESC);
        }
        synchronized (call.server.data()) {
            for (JsonObject w : wins(call.server, account.get("mid").getAsLong(), number(call, "lottery_id", 0))) {
                if (w.get("id").getAsString().equals(call.param("winner_result_id")) && "NOT_SEND".equals(w.get("thingStatus").getAsString())) {
                    w.addProperty("thingStatus", "HAS_SEND");
                    return lotteryResult(1, "ok");
                }
            }
        }
        return lotteryResult(0, "奖品不可领取");
    }

    /** The account's wins of a lottery, newest first. */
    static Object lotteryHistory(SdkApiServer.Call call) {
        JsonArray list = new JsonArray();
        synchronized (call.server.data()) {
            for (JsonObject w : wins(call.server, number(call, "mid", -1), number(call, "lottery_id", 0))) {
                if (w.get("thingId").getAsLong() > 0) {
                    list.add(w.deepCopy());
                }
            }
        }
        JsonArray newest = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newest.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("mRecord", newest);
        JsonObject o = lotteryResult(1, "ok");
        o.add("data", data);
        return o;
    }

    /** The page of a web-style lottery. */
    static Object lotteryPage(SdkApiServer.Call call) {
        JsonObject lottery = lottery(call.server, number(call, "lottery_id", 0));
        String title = lottery == null ? "活动不存在" : lottery.get("name").getAsString();
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    /** A plain picture (an ad's), as tall as the float's ad strip: a PNG of one colour. */
    static Object picture(SdkApiServer.Call call) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xFF8C1A));
        g.fillRect(0, 0, 40, 100);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
