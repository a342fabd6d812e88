package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.PayHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The cashier page's hand-offs to a pay SDK: UnionPay (upmpclient.do -> RechargeDelegateFragment on
 * InnerSdkActivity page 24 -> UPPayAssistEx -> the UnionPay control stand-in, paid only after
 * setPaidForTest) -> the result page of the order (getPayResultUrl), which answers from the order.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffTest extends Cashier.Case {
    @Before
    @Override
    public void start() throws Exception {
        super.start();
        com.unionpay.uppay.PayActivity.setPaidForTest(false);
    }

    @After
    @Override
    public void stop() {
        super.stop();
        com.unionpay.uppay.PayActivity.setPaidForTest(false);
    }

    /** The UnionPay control's answer reaches the delegate page as its activity result. */
    private void payInUnionPayControl() {
        final Intent[] page = new Intent[1];
        assertTrue(Cashier.runUntil(() -> (page[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(InnerSdkActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals(24, page[0].getIntExtra("KEY_POSITION", 0));
        Activity delegate = Robolectric.buildActivity(InnerSdkActivity.class, page[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult control = shadowOf(delegate).getNextStartedActivityForResult();
        assertNotNull("UnionPay control not started", control);
        assertNotNull(server.lastCall("pay/v3/upmpclient.do"));
        Activity up = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, control.intent).setup().get();
        shadowOf(delegate).receiveResult(control.intent, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unionPayPaidOrderReports2000() throws Exception {
        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openPaymentDialog(demo, 6f, "gem60", "60 钻石", "60 钻石", "cp-5001", "ext",
                "2", "测试区服", "222222", "测试角色名", "cpsign-abc", heard);
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        Cashier.click(web, cashier, "unionpay");
        com.unionpay.uppay.PayActivity.setPaidForTest(true);
        PayHandlers.setPaid(server, "cp-5001"); // UnionPay's notice to the pay server
        payInUnionPayControl();
        // the cashier shows the order's result page (getPayResultUrl), which reads the order as paid
        Cashier.runUntil(() -> shadowOf(web).getLastLoadedUrl().contains("order/getResult.do"));
        Cashier.Page result = Cashier.load(web);
        assertTrue(result.text(), result.text().contains("支付成功"));
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2000 cp-5001]", heard.results.toString());
        assertEquals("unionPay", PayHandlers.order(server, "cp-5001").get("channel").getAsString());
    }

    @Test
    public void unionPayCancelledLeavesTheCashierOpen() throws Exception {
        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openPaymentDialog(demo, 6f, "gem60", "60 钻石", "60 钻石", "cp-5002", "ext",
                "2", "测试区服", "222222", "测试角色名", "cpsign-abc", heard);
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        Cashier.click(web, cashier, "unionpay");
        payInUnionPayControl(); // the control answers "cancel": unpaid, the cashier stays
        // a cancel in the control is no result: the cashier stays open for another channel
        assertFalse(Cashier.runUntil(heard::any));
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("order/getResult.do"));
        assertNotNull(Cashier.showingDialogWith(com.dorrevik.R.id.dcn_webview));
    }
}
