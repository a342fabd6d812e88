package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.CardPayHandlers;
import com.dorrevik.standin.PayHandlers;
import com.dorrevik.standin.SdkApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The cashier page's other hand-offs, each from the page's link through the pay server's answer to
 * the pay SDK (stand-ins: paid only after the test's setPaidForTest, with the provider's notice to the
 * server as PayHandlers.setPaid): Alipay app pay, Alipay mobile-web pay, the Alipay agreement (the
 * Alipay app returns to the app's scheme), WeChat pay through ipaynow, the NFC pay SDK and the card-pay
 * library (its own phone login, then the UnionPay control). Each result goes to the game's listener or
 * to the order's result page (getPayResultUrl), as the SDK does for that channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelHandOffTest extends Cashier.Case {
    private WebView web;

    @After
    @Override
    public void stop() {
        super.stop();
        pay.winner.cn.paylibrary.utils.GlobalFlags.isPaying = false;
    }

    /** The game's order opens the cashier; the player taps the channel's link; the order is paid at the provider. */
    private void payBy(String transNo, String link) throws Exception {
        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openPaymentDialog(demo, 6f, "gem60", "60 钻石", "60 钻石", transNo, "ext",
                "2", "测试区服", "222222", "测试角色名", "cpsign-abc", heard);
        web = Cashier.waitForCashier();
        Cashier.click(web, Cashier.load(web), link);
        PayHandlers.setPaid(server, transNo);
    }

    /** The next activity started to this class (or, without one, this URI scheme). */
    private Intent nextStarted(String target) {
        final Intent[] next = new Intent[1];
        assertTrue(target, Cashier.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && target.equals(next[0].getComponent() != null ? next[0].getComponent().getClassName() : next[0].getScheme())));
        return next[0];
    }

    /** The next activity this one started for a result, to this class. */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> target) {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(target.getName(), Cashier.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent() != null && target.getName().equals(next[0].intent.getComponent().getClassName())));
        return next[0];
    }

    /** RechargeDelegateFragment's page (InnerSdkActivity 24) runs the pay SDK. */
    private Activity delegatePage() {
        Intent page = nextStarted(InnerSdkActivity.class.getName());
        assertEquals(24, page.getIntExtra("KEY_POSITION", 0));
        Activity delegate = Robolectric.buildActivity(InnerSdkActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return delegate;
    }

    /**
     * The SDK reports the channel's result to the cashier with the order's result page (getPayResultUrl;
     * the browser loads it, and it reads the order as paid); the game heard 2000.
     */
    private void assertPaid(String transNo, String channel) throws Exception {
        assertTrue(Cashier.runUntil(() -> server.lastCall("order/getResult.do") != null
                || shadowOf(web).getLastLoadedUrl().contains("order/getResult.do")));
        if (server.lastCall("order/getResult.do") == null) {
            Cashier.load(web);
        }
        SdkApiServer.Call result = server.lastCall("order/getResult.do");
        assertEquals(PayHandlers.order(server, transNo).get("seq_id").getAsString(), result.param("seq_id"));
        assertEquals("200", result.param("code"));
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2000 " + transNo + "]", heard.results.toString());
        assertEquals(channel, PayHandlers.order(server, transNo).get("channel").getAsString());
    }

    @Test
    public void alipayAppPayReports2000() throws Exception {
        com.alipay.sdk.app.PayTask.setPaidForTest(true);
        payBy("cp-6001", "alipay");
        assertPaid("cp-6001", "alipay");
    }

    @Test
    public void alipayMobileWebCashierIsHandedToTheAlipaySdk() throws Exception {
        com.alipay.sdk.app.PayTask.setPaidForTest(true);
        payBy("cp-6002", "alipay_wap"); // the H5 order redirects to Alipay's mobile cashier
        delegatePage();
        assertPaid("cp-6002", "alipayH5");
    }

    @Test
    public void alipayAgreementReturnToTheAppSchemeReports2000() throws Exception {
        payBy("cp-6003", "alipay_agreement");
        Intent alipayApp = nextStarted("alipays");
        // the Alipay app signs the agreement and returns to the page's return address
        Uri sign = Uri.parse(alipayApp.getData().getQueryParameter("url"));
        Uri back = Uri.parse(sign.getQueryParameter("return_url") + "&is_success=T");
        assertEquals("dcnngsdk1001", back.getScheme());
        Robolectric.buildActivity(InnerSdkActivity.class, new Intent(Intent.ACTION_VIEW, back)).setup();
        assertPaid("cp-6003", "alipayAgreement");
    }

    @Test
    public void wechatPayThroughIpaynowShowsThePaidResultPage() throws Exception {
        com.ipaynow.plugin.api.IpaynowPlugin.setPaidForTest(true);
        payBy("cp-6004", "wechat");
        delegatePage();
        assertPaid("cp-6004", "nowwechat");
    }

    @Test
    public void nfcPayResultReachesTheCashierThroughTheGameActivity() throws Exception {
        com.brivofen.nfcstd.BrivoFen.setPaidForTest(true);
        payBy("cp-6005", "nfc");
        ShadowActivity.IntentForResult nfc = nextForResult(demo, com.brivofen.nfcstd.BrivoFen.CashierActivity.class);
        Activity cashier = Robolectric.buildActivity(com.brivofen.nfcstd.BrivoFen.CashierActivity.class, nfc.intent).setup().get();
        shadowOf(demo).receiveResult(nfc.intent, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        assertPaid("cp-6005", "NFC");
    }

    @Test
    public void cardPayLibraryLogsThePhoneInAndPaysInTheUnionPayControl() throws Exception {
        payBy("cp-6006", "cloudflash");
        Intent start = nextStarted(pay.winner.cn.paylibrary.PayActivity.class.getName());
        assertEquals(PayHandlers.order(server, "cp-6006").get("tn").getAsString(), start.getStringExtra("tn"));
        Activity payActivity = Robolectric.buildActivity(pay.winner.cn.paylibrary.PayActivity.class, start).setup().get();
        // no stored token: the library's phone login, with the code the phone receives
        Dialog login = Cashier.waitForDialogWith(R.id.payInputPhone);
        ((EditText) login.findViewById(R.id.payInputPhone)).setText("13800138000");
        login.findViewById(R.id.payInputSendCode).performClick();
        assertTrue(Cashier.runUntil(() -> CardPayHandlers.smsCode(server, "13800138000") != null));
        ((EditText) login.findViewById(R.id.payInputCode)).setText(CardPayHandlers.smsCode(server, "13800138000"));
        login.findViewById(R.id.payInputConfirm).performClick();
        ShadowActivity.IntentForResult control = nextForResult(payActivity, com.unionpay.uppay.PayActivity.class);
        com.unionpay.uppay.PayActivity.setPaidForTest(true);
        Activity up = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, control.intent).setup().get();
        shadowOf(payActivity).receiveResult(control.intent, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
        assertPaid("cp-6006", "cloudFlashPay");
        assertTrue(payActivity.isFinishing());
        assertNotNull(server.lastCall("game/loginGame"));
    }
}
