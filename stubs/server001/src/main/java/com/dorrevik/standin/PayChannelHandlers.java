/*
 * Part of the SDK API stand-in (SdkApiServer): the pay server's answers to the cashier page's channel
 * links (UCenterRechargeFragment hands each answer to a pay SDK), for an order the cashier recorded
 * (PayHandlers, by its seqId):
 * pay/v3/alipayclient.do the Alipay app-pay order string (its seller is the marker account the SDK
 * looks for); pay/alipayNewWap.do a redirect to Alipay's mobile-web cashier, which the SDK hands to the
 * Alipay SDK; pay/v3/alipayagreementsign.do the (URL-encoded) agreement-sign page, whose return address
 * is the app's scheme dcnngsdk<app_id>; pay/v3/wxNowPayclient.do the ipaynow pre-sign string of WeChat
 * pay; pay/v3/nfcclient.do the NFC pay request (URL-encoded JSON); pay/v3/yunSfclient.do the card-pay
 * library's transaction number, for a secretKey made by PaySDK.getParam (Base64 of "channel|nonce").
 * Each records the channel on the order; an unknown order gets an empty answer. Orders stay unpaid
 * (PayHandlers.setPaid). Register on a server with PayChannelHandlers.register(server).
 */
package com.dorrevik.standin;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class PayChannelHandlers {
    /** The pay server's Alipay seller account; the SDK tells an app-pay order by it. */
    static final String ALIPAY_SELLER = "android@dorrevik.com";

    private PayChannelHandlers() {
    }

    public static void register(SdkApiServer server) {
        server.handle("pay/v3/alipayclient.do", PayChannelHandlers::alipay);
        server.handle("pay/alipayNewWap.do", PayChannelHandlers::alipayWap);
        server.handle("pay/v3/alipayagreementsign.do", PayChannelHandlers::alipayAgreement);
        server.handle("pay/v3/wxNowPayclient.do", PayChannelHandlers::nowWechat);
        server.handle("pay/v3/nfcclient.do", PayChannelHandlers::nfc);
        server.handle("pay/v3/yunSfclient.do", PayChannelHandlers::cloudFlashPay);
    }

    /** The order of the call's seqId with the channel recorded, or null. */
    private static JsonObject order(SdkApiServer.Call call, String channel) {
        JsonObject o = PayHandlers.orderOfSeq(call.server, call.param("seqId"));
        if (o != null) {
            o.addProperty("channel", channel);
        }
        return o;
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String notifyUrl(SdkApiServer.Call call, String channel) {
        return InitHandlers.origin(call) + "/pay/notify/" + channel + ".do";
    }

    /** Alipay's app-pay order: key="value" pairs joined by &. */
    static Object alipay(SdkApiServer.Call call) {
        JsonObject o = order(call, "alipay");
        if (o == null) {
            return "";
        }
        return "partner=\"2088000000000001\"&seller_id=\"" + ALIPAY_SELLER + "\"&out_trade_no=\"" + str(o, "seq_id")
                + "\"&subject=\"" + str(o, "product_name") + "\"&total_fee=\"" + str(o, "money")
                + "\"&notify_url=\"" + notifyUrl(call, "alipay") + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&sign_type=\"RSA\"";
    }

    /** The H5 order: a redirect to Alipay's mobile-web cashier for it. */
    static Object alipayWap(SdkApiServer.Call call) {
        JsonObject o = order(call, "alipayH5");
        if (o == null) {
            return "<!DOCTYPE html><html><body><p>订单不存在</p></body></html>";
        }
        return URI.create("https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=" + str(o, "seq_id")
                + "&total_fee=" + str(o, "money") + "&return_url=" + enc(InitHandlers.origin(call) + "/order/getResult.do?seq_id=" + str(o, "seq_id")));
    }

    /** The agreement-sign page (URL-encoded, for alipays://platformapi/startapp?appId=20000067&url=). */
    static Object alipayAgreement(SdkApiServer.Call call) {
        JsonObject o = order(call, "alipayAgreement");
        if (o == null) {
            return "";
        }
        String back = "dcnngsdk" + str(o, "app_id") + "://alipay/agreement?seqId=" + str(o, "seq_id");
        return enc("https://mapi.alipay.com/gateway.do?service=alipay.dut.customer.agreement.page.sign&external_sign_no="
                + str(o, "seq_id") + "&notify_url=" + enc(notifyUrl(call, "alipayAgreement")) + "&return_url=" + enc(back));
    }

    /** ipaynow's pre-sign string: amount in fen, channel 13 (WeChat). */
    static Object nowWechat(SdkApiServer.Call call) {
        JsonObject o = order(call, "nowwechat");
        if (o == null) {
            return "";
        }
        long fen = Math.round(Double.parseDouble(str(o, "money")) * 100);
        return "appId=150000000000001&mhtOrderNo=" + str(o, "seq_id") + "&mhtOrderName=" + enc(str(o, "product_name"))
                + "&mhtOrderAmt=" + fen + "&mhtCurrencyType=156&payChannelType=13&notifyUrl=" + enc(notifyUrl(call, "nowwechat"))
                + "&mhtSignType=MD5&mhtSignature=" + Integer.toHexString((str(o, "seq_id") + fen).hashCode());
    }

    /** The NFC pay request: URL-encoded JSON. */
    static Object nfc(SdkApiServer.Call call) {
        JsonObject o = order(call, "NFC");
        if (o == null) {
            return "";
        }
        JsonObject req = new JsonObject();
        req.addProperty("orderNo", str(o, "seq_id"));
        req.addProperty("amount", str(o, "money"));
        req.addProperty("subject", str(o, "product_name"));
        req.addProperty("notifyUrl", notifyUrl(call, "nfc"));
        return enc(req.toString());
    }

    /** The card-pay transaction number; empty without a well-formed secretKey. */
    static Object cloudFlashPay(SdkApiServer.Call call) {
        String key;
        try {
            key = new String(Base64.getUrlDecoder().decode(call.param("secretKey")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
        JsonObject o = key.matches("\\d+\\|[A-Za-z0-9]{15}") ? order(call, "cloudFlashPay") : null;
        if (o == null) {
            return "";
        }
        String tn = "CF" + str(o, "seq_id") + System.nanoTime() % 100000;
        o.addProperty("tn", tn);
        return tn;
    }
}
