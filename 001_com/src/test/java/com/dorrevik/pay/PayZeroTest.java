/*
 * Drives a money-0 order through the SDK's amount-entry dialog against the local SDK API server,
 * and checks both ways out of it. The demo-button test first offers amounts the page refuses. It
 * then offers 12.345 and follows the resulting pay/v3/index.do request through the cashier web
 * view to the success toast. The cancel test opens the same dialog directly through
 * openPaymentDialog and dismisses it. Both tests use the demo activity, server and heard listener
 * that Cashier.Case provides.
 */
package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.PayHandlers;
import com.dorrevik.standin.SdkApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * pay_0: an order with money 0 first asks the player for the amount (UCenterInputRechargeFragment);
 * a valid amount (more than 0, less than 100000, cut to two decimals) opens the cashier for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayZeroTest extends Cashier.Case {

    /**
     * Finds the amount dialog by its input field, which is the view both tests type into or click
     * beside.
     */
    private Dialog amountDialog() {
        return Cashier.waitForDialogWith(R.id.dcn_user_enter_value);
    }

    @Test
    public void demoButtonAsksTheAmountAndPaysIt() throws Exception {
        demo.findViewById(R.id.pay_0).performClick();
        Dialog ask = amountDialog();
        // an empty amount and 0 are refused on the page
        ask.findViewById(R.id.dcn_confirm_button).performClick();
        assertEquals(demo.getString(R.string.dcn_recharge_user_enter_error_value), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.dcn_user_enter_value)).setText("0.001");
        ask.findViewById(R.id.dcn_confirm_button).performClick();
        assertNull(server.lastCall("pay/v3/index.do"));

        ((EditText) ask.findViewById(R.id.dcn_user_enter_value)).setText("12.345");
        ask.findViewById(R.id.dcn_confirm_button).performClick();
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        SdkApiServer.Call call = server.lastCall("pay/v3/index.do");
        assertEquals("12.34", call.param("money"));
        assertEquals("0", call.param("promoted")); // not a fixed amount
        String transNo = call.param("trans_no");
        // Marks the order paid on the server under the trans_no the SDK itself generated, so the
        // cashier's done button finds it paid.
        assertTrue(PayHandlers.setPaid(server, transNo));
        Cashier.click(web, cashier, "done");
        // The expected toast is built from the trans_no read out of the request, because the SDK
        // chose it rather than the test.
        assertTrue(Cashier.runUntil(() -> ("成功支付回调->订单号：" + transNo).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void cancellingTheAmountReports2002() {
        Cashier.waitOutDoubleClick();
        // Money 0f is what routes the call to the amount dialog; the product and role arguments
        // never reach the server on this path.
        Dorrevik.getInstance().openPaymentDialog(demo, 0f, "gem", "钻石", "钻石", "cp-3001", "ext",
                "2", "测试区服", "222222", "测试角色名", "cpsign-abc", heard);
        amountDialog().findViewById(R.id.dcn_cancel_button).performClick();
        assertTrue(Cashier.runUntil(heard::any));
        // Dismissing the amount dialog reports code 2002, once, and sends no pay request.
        assertEquals("[2002 取消支付]", heard.results.toString());
        assertNull(server.lastCall("pay/v3/index.do"));
    }
}
