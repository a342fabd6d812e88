/*
 * Part of the SDK API stand-in (SdkApiServer): the cashier of 001_com's pay jobs, on the pay host
 * (DCN_PAY_HOST, the paysrv.example of data.UriHelper). The cashier page pay/v3/index.do (a game's own
 * order) or pay/v3/serverOrder.do (an order the game server created, listed under "server_orders" in
 * the data set) records the order, unpaid, and serves the HTML page the SDK's WebView shows;
 * pay/v3/serverOrderCheck.do tells the amount of a server order (ServerPayAmountTO); order/getResult.do
 * answers from the order's state; pay/v3/upmpclient.do gives the UnionPay transaction number (tn); the
 * other channels' links are answered by PayChannelHandlers. Billing answers unpaid: an order becomes paid only through
 * setPaid(server, transNo), which tests call (the payment provider's notice to the real server).
 * The data-track API (data.SygApiHelper, reached through the meta-data DCN_TRACK_HOST), to which the
 * SDK reports each paid order (enc/oeDataTrack, eventType 2), is answered ok; the call is recorded.
 * Register on a server with PayHandlers.register(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PayHandlers {
    /** Orders by seq_id (the cashier's own number). */
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final AtomicLong nextSeq = new AtomicLong(880001);
    private final SdkApiServer server;
    private static final Map<SdkApiServer, PayHandlers> INSTANCES = Collections.synchronizedMap(new WeakHashMap<SdkApiServer, PayHandlers>());

    private PayHandlers(SdkApiServer server) {
        this.server = server;
    }

    /** Answers the cashier paths; once a server. */
    public static void register(SdkApiServer server) {
        if (INSTANCES.containsKey(server)) {
            return;
        }
        if (!server.data().has("server_orders")) {
            JsonArray list = new JsonArray();
            JsonObject o = new JsonObject(); // an order the game server made for player01
            o.addProperty("order_no", "S20260001");
            o.addProperty("mid", 10001);
            o.addProperty("amount", "6.00");
            o.addProperty("product_name", "60 钻石");
            list.add(o);
            server.data().add("server_orders", list);
        }
        PayHandlers h = new PayHandlers(server);
        INSTANCES.put(server, h);
        server.handle("pay/v3/index.do", h::cashier);
        server.handle("pay/v3/serverOrder.do", h::serverOrderCashier);
        server.handle("pay/v3/serverOrderCheck.do", h::serverOrderCheck);
        server.handle("order/getResult.do", h::result);
        server.handle("pay/v3/upmpclient.do", h::unionPayOrder);
        server.handle("enc/oeDataTrack", call -> InitHandlers.result(2000, "ok"));
    }

    /** Test-only: the payment of the order with this trans number (game's or server's order no.) arrived. */
    public static boolean setPaid(SdkApiServer server, String transNo) {
        JsonObject o = order(server, transNo);
        if (o == null) {
            return false;
        }
        o.addProperty("paid", true);
        return true;
    }

    /** The order the cashier recorded for this trans number (the latest), or null. */
    public static JsonObject order(SdkApiServer server, String transNo) {
        PayHandlers h = INSTANCES.get(server);
        JsonObject found = null;
        for (JsonObject o : h.orders.values()) {
            if (o.get("trans_no").getAsString().equals(transNo)
                    && (found == null || o.get("seq_id").getAsLong() > found.get("seq_id").getAsLong())) {
                found = o;
            }
        }
        return found;
    }

    /** The order of this cashier number (seq_id), or null. */
    static JsonObject orderOfSeq(SdkApiServer server, String seqId) {
        PayHandlers h = INSTANCES.get(server);
        return h == null ? null : h.orders.get(seqId);
    }

    /** The HEAD header the SDK sends with every page: JSON of app_id, sdk_ver, udid, di, channel, ts, sig; null when absent. */
    private static JsonObject head(SdkApiServer.Call call) {
        String head = call.headers.get("Head");
        if (head == null || head.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(head).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** 4001 / 2099 as JSON text (the page's body; the SDK's bridge reads it, onResult). */
    private String refusal(SdkApiServer.Call call) {
        JsonObject head = head(call);
        if (!call.signed || !call.encrypted || head == null || !str(head, "app_id").equals(call.param("app_id"))) {
            return InitHandlers.result(4001, "签名错误").toString();
        }
        JsonObject account = AccountHandlers.accountOfToken(server, call.param("token"));
        if (account == null || !account.get("mid").getAsString().equals(call.param("mid"))) {
            return InitHandlers.result(AccountHandlers.TOKEN_INVALID, AccountHandlers.TOKEN_INVALID_DESC).toString();
        }
        return null;
    }

    /** The game's order: mid, token, money, product, trans_no, cp_sign ... in the encrypted data= query. */
    Object cashier(SdkApiServer.Call call) {
        String refused = refusal(call);
        if (refused != null) {
            return refused;
        }
        if (call.param("cp_sign").isEmpty()) {
            return InitHandlers.result(2001, "签名校验失败").toString();
        }
        JsonObject o = newOrder(call, call.param("trans_no"), call.param("money"), call.param("product_name"));
        o.addProperty("cp_sign", call.param("cp_sign"));
        o.addProperty("ext", call.param("ext"));
        o.addProperty("role_id", call.param("role_id"));
        o.addProperty("zone_id", call.param("zone_id"));
        return page(call, o);
    }

    /** A server-created order of this player: its cashier page; 2001 for an unknown order. */
    Object serverOrderCashier(SdkApiServer.Call call) {
        String refused = refusal(call);
        if (refused != null) {
            return refused;
        }
        JsonObject so = serverOrder(call);
        if (so == null) {
            return InitHandlers.result(2001, "订单不存在").toString();
        }
        return page(call, newOrder(call, call.param("order_no"), so.get("amount").getAsString(), so.get("product_name").getAsString()));
    }

    /** ServerPayAmountTO {code, msg, amount}: 2099 without the session, 2001 for an unknown order. */
    Object serverOrderCheck(SdkApiServer.Call call) {
        JsonObject r = new JsonObject();
        JsonObject account = AccountHandlers.accountOfToken(server, call.param("token"));
        JsonObject so = serverOrder(call);
        if (!call.signed) {
            r.addProperty("code", 4001);
            r.addProperty("msg", "签名错误");
        } else if (account == null || !account.get("mid").getAsString().equals(call.param("mid"))) {
            r.addProperty("code", AccountHandlers.TOKEN_INVALID);
            r.addProperty("msg", AccountHandlers.TOKEN_INVALID_DESC);
        } else if (so == null) {
            r.addProperty("code", 2001);
            r.addProperty("msg", "订单不存在");
        } else {
            r.addProperty("code", 2000);
            r.addProperty("msg", "ok");
            r.addProperty("amount", so.get("amount").getAsString());
        }
        return r;
    }

    private JsonObject serverOrder(SdkApiServer.Call call) {
        for (JsonElement e : server.data().getAsJsonArray("server_orders")) {
            JsonObject so = e.getAsJsonObject();
            if (so.get("order_no").getAsString().equals(call.param("order_no"))
                    && so.get("mid").getAsString().equals(call.param("mid"))) {
                return so;
            }
        }
        return null;
    }

    private JsonObject newOrder(SdkApiServer.Call call, String transNo, String money, String productName) {
        JsonObject o = new JsonObject();
        String seq = String.valueOf(nextSeq.getAndIncrement());
        o.addProperty("seq_id", seq);
        o.addProperty("trans_no", transNo);
        o.addProperty("mid", call.param("mid"));
        o.addProperty("app_id", call.param("app_id"));
        o.addProperty("money", money);
        o.addProperty("product_name", productName);
        o.addProperty("paid", false);
        orders.put(seq, o);
        return o;
    }

    /**
     * The cashier page: the order and the pay channels (each a *client.do link the SDK hands to the
     * provider's SDK), and "我已完成支付", which opens the result page of the order.
     */
    private String page(SdkApiServer.Call call, JsonObject o) {
        String seq = o.get("seq_id").getAsString();
        String base = InitHandlers.origin(call);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收银台</title>"
                + "<script>function gePayResult(){return null;}</script></head><body>"
                + "<h3 id=\"product\">" + esc(o.get("product_name").getAsString()) + "</h3>"
                + "<p id=\"money\">" + esc(o.get("money").getAsString()) + "</p>"
                + "<p id=\"trans_no\">" + esc(o.get("trans_no").getAsString()) + "</p>"
                + "<a id=\"alipay\" href=\"" + base + "/pay/v3/alipayclient.do?seqId=" + seq + "\">支付宝</a>"
                + "<a id=\"wechat\" href=\"" + base + "/pay/v3/wxNowPayclient.do?seqId=" + seq + "\">微信</a>"
                + "<a id=\"unionpay\" href=\"" + base + "/pay/v3/upmpclient.do?seqId=" + seq + "\">银联</a>"
                + "<a id=\"alipay_wap\" href=\"" + base + "/pay/alipayNewWap.do?seqId=" + seq + "\">支付宝网页支付</a>"
                + "<a id=\"alipay_agreement\" href=\"" + base + "/pay/v3/alipayagreementsign.do?seqId=" + seq + "\">支付宝免密支付</a>"
                + "<a id=\"nfc\" href=\"" + base + "/pay/v3/nfcclient.do?seqId=" + seq + "\">NFC 支付</a>"
                + "<a id=\"cloudflash\" href=\"" + base + "/pay/v3/yunSfclient.do?seqId=" + seq + "\">云闪付</a>"
                + "<a id=\"done\" href=\"" + base + "/order/getResult.do?seq_id=" + seq + "\">我已完成支付</a>"
                + "<a id=\"close\" href=\"javascript:android.closeDialog()\">关闭</a>"
                + "</body></html>";
    }

    /**
     * The result page, from the order's state: gePayResult() gives 1 paid or 0 not paid (numbers: the SDK reads evaluateJavascript's JSON value), and
     * "完成" leads to getResult.do?code=1|0 (the URL the SDK reads the result from).
     */
    Object result(SdkApiServer.Call call) {
        JsonObject o = orders.get(call.param("seq_id"));
        if (o == null) {
            return "<!DOCTYPE html><html><body><p>订单不存在</p><script>function gePayResult(){return 0;}</script></body></html>";
        }
        String code = o.get("paid").getAsBoolean() ? "1" : "0";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付结果</title>"
                + "<script>function gePayResult(){return " + code + ";}</script></head><body>"
                + "<p id=\"state\">" + ("1".equals(code) ? "支付成功" : "支付未完成") + "</p>"
                + "<p id=\"trans_no\">" + esc(o.get("trans_no").getAsString()) + "</p>"
                + "<a id=\"done\" href=\"" + InitHandlers.origin(call) + "/order/getResult.do?code=" + code
                + "&seq_id=" + o.get("seq_id").getAsString() + "\">完成</a>"
                + "</body></html>";
    }

    /**
     * The UnionPay channel of an order (seqId): the transaction number (tn) the UnionPay control is
     * started with; the order is paid only when the payment's notice comes (setPaid).
     */
    Object unionPayOrder(SdkApiServer.Call call) {
        JsonObject o = orders.get(call.param("seqId"));
        if (o == null) {
            return "";
        }
        String tn = "UP" + o.get("seq_id").getAsString() + System.nanoTime() % 100000;
        o.addProperty("channel", "unionPay");
        o.addProperty("tn", tn);
        return tn;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
