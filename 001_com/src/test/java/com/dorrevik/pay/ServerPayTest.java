/*
 * Pays an order the game server created, using the cashier that openServerPaymentDialog opens. The
 * first test starts from the demo button's order-number prompt. It follows the serverOrder.do
 * request's order_no and username into the cashier, marks S20260001 paid and waits for the success
 * toast. The second test passes an order number the server does not hold. It checks the server's
 * refusal text on the page and that leaving through the cashier's two dialogs reports 2002. Both
 * tests use the demo activity, server and listener from Cashier.Case.
 */
package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.PayHandlers;
import com.dorrevik.standin.SdkApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * server_pay: an order the game server created (the stand-in's "server_orders": S20260001, 6.00, of
 * player01) is paid in the cashier opened by openServerPaymentDialog. player01 has no real-name state,
 * so no pay check is made (AntiAddictionPayTest covers the check).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPayTest extends Cashier.Case {

    @Test
    public void demoButtonPaysTheServerOrderAndReports2000WithTheOrderNumber() throws Exception {
        demo.findViewById(R.id.server_pay).performClick();
        // The demo button shows an AlertDialog with an order-number field; its positive button
        // submits the number.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_orderNo)).setText("S20260001");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        SdkApiServer.Call call = server.lastCall("pay/v3/serverOrder.do");
        assertEquals("S20260001", call.param("order_no"));
        // The username is not typed into the prompt; it comes from the logged-in player01 session.
        assertEquals("player01", call.param("username"));
        assertTrue(cashier.text(), cashier.text().contains("6.00"));
        assertNull("no pay check without real-name state", server.lastCall("pay/v3/serverOrderCheck.do"));

        // Paying the server's own order number, so the done click must report that same number
        // back in the toast.
        assertTrue(PayHandlers.setPaid(server, "S20260001"));
        Cashier.click(web, cashier, "done");
        assertTrue(Cashier.runUntil(() -> "成功支付回调->订单号：S20260001".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void unknownOrderShowsTheServersRefusalAndLeavingReports2002() throws Exception {
        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openServerPaymentDialog(demo, "S-NOT-MINE", heard);
        WebView web = Cashier.waitForCashier();
        Cashier.Page page = Cashier.load(web);
        // The page shows the server's order-not-found text, and the server holds no order under
        // that number.
        assertTrue(page.text(), page.text().contains("订单不存在"));
        assertNull(PayHandlers.order(server, "S-NOT-MINE"));
        // Leaving takes two clicks: return-to-game in the cashier, then cancel in the confirmation
        // dialog that follows it.
        Cashier.waitForDialogWith(R.id.dcn_recharge_enter_game).findViewById(R.id.dcn_recharge_enter_game).performClick();
        Cashier.waitForDialogWith(R.id.dcn_payment_cancel_button).findViewById(R.id.dcn_payment_cancel_button).performClick();
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2002 支付已取消]", heard.results.toString());
        // The request was still made; only the server's answer refused the order.
        assertNotNull(server.lastCall("pay/v3/serverOrder.do"));
    }
}
