package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevik.R;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.PayHandlers;
import com.dorrevik.standin.SdkApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * pay_1: a game's order with an amount (openPaymentDialog, the demo's 支付 0.01 元) opens the cashier
 * page of the stand-in (UCenterRechargeFragment); the order's result comes back to the game's pay
 * listener: 2000 with the trans number when the order was paid, 2001 when not, 2002 when the player
 * leaves. The cashier page is driven as Cashier describes (Robolectric's WebView runs no page).
 */
@RunWith(RobolectricTestRunner.class)
public class PayOneTest extends Cashier.Case {

    private void pay(String transNo) {
        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openPaymentDialog(demo, 6f, "gem60", "60 钻石", "60 钻石", transNo, "ext-1",
                "2", "测试区服", "222222", "测试角色名", "cpsign-abc", heard);
    }

    @Test
    public void demoButtonOpensTheCashierAndAPaidOrderReports2000WithItsTransNumber() throws Exception {
        demo.findViewById(R.id.pay_1).performClick();
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);

        // the page was asked for with the order in the encrypted data= query and the HEAD header
        SdkApiServer.Call call = server.lastCall("pay/v3/index.do");
        assertTrue(call.encrypted);
        assertTrue(call.signed);
        assertEquals("0.01", call.param("money"));
        assertEquals("测试商品", call.param("product_name"));
        assertEquals("1001", JsonParser.parseString(call.headers.get("Head")).getAsJsonObject().get("app_id").getAsString());
        String transNo = call.param("trans_no");
        JsonObject order = PayHandlers.order(server, transNo);
        assertEquals(false, order.get("paid").getAsBoolean());
        assertTrue(cashier.text(), cashier.text().contains(transNo));

        // the provider's notice reaches the server; the player taps 我已完成支付; the result page says paid
        assertTrue(PayHandlers.setPaid(server, transNo));
        Cashier.Page result = Cashier.click(web, cashier, "done");
        assertTrue(result.text(), result.text().contains("支付成功"));
        assertTrue(Cashier.runUntil(() -> ("成功支付回调->订单号：" + transNo).equals(ShadowToast.getTextOfLatestToast())));
        // the paid order is reported to the data-track API (its host set to the stand-in)
        assertTrue(Cashier.runUntil(() -> server.lastCall("enc/oeDataTrack") != null));
        assertEquals("2", server.lastCall("enc/oeDataTrack").param("eventType"));
    }

    @Test
    public void unpaidOrderResultReports2001() throws Exception {
        pay("cp-1001");
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        Cashier.Page result = Cashier.click(web, cashier, "done");
        assertTrue(result.text(), result.text().contains("支付未完成"));
        // the result page's 完成 leads to getResult.do?code=0, which the SDK reads as the failure
        Cashier.click(web, result, "done");
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2001 支付失败]", heard.results.toString());
    }

    @Test
    public void paidOrderResultLinkReports2000() throws Exception {
        pay("cp-1002");
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        PayHandlers.setPaid(server, "cp-1002");
        Cashier.Page result = Cashier.click(web, cashier, "done");
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2000 cp-1002]", heard.results.toString());
        Cashier.click(web, result, "done"); // getResult.do?code=1: the SDK tells the game once only
        Cashier.runUntil(() -> false);
        assertEquals("[2000 cp-1002]", heard.results.toString());
    }

    @Test
    public void aPaidOrderAfterAPageLoadErrorReports2000() throws Exception {
        pay("cp-1005");
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        // a brief network drop: a page of the cashier fails to load, the player goes on
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_RESET",
                shadowOf(web).getLastLoadedUrl());
        PayHandlers.setPaid(server, "cp-1005");
        Cashier.click(web, cashier, "done");
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2000 cp-1005]", heard.results.toString());
    }

    @Test
    public void leavingTheCashierUnpaidReports2002() throws Exception {
        pay("cp-1003");
        WebView web = Cashier.waitForCashier();
        Cashier.load(web);
        Dialog page = Cashier.waitForDialogWith(R.id.dcn_recharge_enter_game);
        assertEquals("[返回游戏, 支付中心]", host.Screen.texts(page.getWindow().getDecorView()).toString());
        page.findViewById(R.id.dcn_recharge_enter_game).performClick();
        Dialog confirm = Cashier.waitForDialogWith(R.id.dcn_payment_cancel_button);
        assertEquals("[支付尚未完成，确定取消支付吗？, 取消, 支付]", host.Screen.texts(confirm.getWindow().getDecorView()).toString());
        confirm.findViewById(R.id.dcn_payment_cancel_button).performClick();
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2002 支付已取消]", heard.results.toString());
    }

    @Test
    public void pageClosingWithoutAResultReports2001() throws Exception {
        pay("cp-1004");
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        Cashier.click(web, cashier, "close"); // the page's android.closeDialog(): finish with no result
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2001 支付失败]", heard.results.toString());
        assertNotNull(PayHandlers.order(server, "cp-1004"));
    }
}
