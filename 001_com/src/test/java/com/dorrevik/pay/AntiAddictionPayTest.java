/*
 * Runs the SDK's pay flow against two local servers: SdkApiServer for accounts and orders, and
 * AntiAddictionServer for the pay checks. Each test asserts what the game's listener heard and
 * which calls each server received. Setup builds three accounts with different real-name data and
 * one server order, then starts the demo through Cashier. A test logs one account in, opens a
 * payment, and answers the tip dialogs, real-name form and cashier page the SDK shows.
 * Cashier.Heard records each result as "code data", so results are compared as strings.
 */
package com.dorrevik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import host.SdkLaunch;
import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.AccountFlowHandlers;
import com.dorrevik.standin.AntiAddictionServer;
import com.dorrevik.standin.PayHandlers;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.Util;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The anti-addiction pay check (AntiAddictionSdk.checkPay against the anti-addiction stand-in) for
 * players whose real-name state the game's server keeps with pay_real_setting_status other than 3:
 * an adult pays and the paid order is reported (reportPay -> postCharge); a charge the server refuses
 * ends in 301 (2001 支付金额受限); a tourist sent to real-name entry (302) commits a real name and is
 * checked again (as a minor: by amount); a minor's paid order counts to the month's limit; a server
 * order's amount is asked first (serverOrderCheck.do).
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionPayTest {
    private SdkApiServer server;
    private AntiAddictionServer daa;
    private InnerDemoActivity demo;
    /**
     * JUnit makes a new instance for each test, so this listener's results start empty in every
     * test.
     */
    private final Cashier.Heard heard = new Cashier.Heard();

    @Before
    public void start() throws Exception {
        // startServer first resets the SDK statics, then points the SDK at the new server.
        server = Cashier.startServer();
        daa = new AntiAddictionServer().start(0);
        Application app = RuntimeEnvironment.getApplication();
        // This is set before startDemo runs the splash, so the anti-addiction host is in the
        // metadata by the time the init runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("DAA_API_HOST", daa.origin() + "/");
        // The accounts differ only in real_info: a verified adult aged 30, a verified minor aged
        // 15, and an unverified guest with no age or birthday.
        addAccount(10003, "adult03", realInfo(1, 30, 1, "19960101"));
        addAccount(10004, "minor04", realInfo(1, 15, 0, "20110101"));
        addAccount(10005, "guest05", realInfo(0, 0, 0, ""));
        // The only server order belongs to account 10003, at 30.00.
        // serverOrderAmountIsCheckedFirst looks it up by order_no.
        JsonObject so = new JsonObject();
        so.addProperty("order_no", "S20260003");
        so.addProperty("mid", 10003);
        so.addProperty("amount", "30.00");
        so.addProperty("product_name", "300 钻石");
        server.data().getAsJsonArray("server_orders").add(so);
        demo = Cashier.startDemo();
    }

    @After
    public void stop() {
        // Both servers are stopped and the SDK statics reset, so the next test's init cannot reach
        // this test's servers or login.
        server.stop();
        daa.stop();
        Cashier.reset();
    }

    /**
     * Both setting flags are always 1, so pay_real_setting_status is never 3 here. idCard_md5 is
     * filled only when result is 1.
     */
    private static JsonObject realInfo(int result, int age, int adult, String birthday) {
        JsonObject r = new JsonObject();
        r.addProperty("real_setting_status", 1);
        r.addProperty("pay_real_setting_status", 1);
        r.addProperty("real_result_status", result);
        r.addProperty("age", age);
        r.addProperty("adult", adult);
        r.addProperty("birthday", birthday);
        r.addProperty("idCard_md5", result == 1 ? "5f2b1c0d9e8a7b6c5f2b1c0d9e8a7b6c" : "");
        return r;
    }

    private void addAccount(long mid, String name, JsonObject realInfo) {
        // The password is "secret" plus the mid, for example secret10004, which is what logIn
        // types.
        JsonObject a = AccountFlowHandlers.account(mid, name, "secret" + mid, "");
        a.add("real_info", realInfo);
        server.data().getAsJsonArray("accounts").add(a);
    }

    private void logIn(String name, long mid) {
        SdkLaunch.typeLogin(name, "secret" + mid);
        // Login counts as done once the user is stored and the login dialog is gone. By then the
        // anti-addiction api/init call must also have happened.
        assertTrue("no login", Cashier.runUntil(() -> Util.getUserTO(demo) != null && Cashier.showingDialogWith(R.id.dcn_login) == null));
        assertNotNull(daa.lastCall("api/init"));
    }

    private void pay(float money, String transNo) {
        Cashier.waitOutDoubleClick();
        // The amount is a float; the assertions expect its string form at the servers, so 6f is
        // checked as "6.0".
        Dorrevik.getInstance().openPaymentDialog(demo, money, "gem", "钻石", "钻石", transNo, "ext",
                "2", "测试区服", "222222", "测试角色名", "cpsign-abc", heard);
    }

    private static Dialog tips() {
        return Cashier.waitForDialogWith(R.id.daa_tips_positive);
    }

    @Test
    public void adultPaysAndThePaidOrderIsReported() throws Exception {
        logIn("adult03", 10003);
        pay(6f, "cp-4001");
        // pay opens the cashier only after the anti-addiction check lets the adult through.
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        // The order is marked paid before tapping done, so whatever the SDK asks after the tap
        // sees it paid.
        PayHandlers.setPaid(server, "cp-4001");
        Cashier.click(web, cashier, "done");
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2000 cp-4001]", heard.results.toString());
        // reportPay: the charge reaches the anti-addiction server
        assertTrue(Cashier.runUntil(() -> daa.lastCall("api/collection/postCharge") != null));
        assertEquals("6.0", daa.lastCall("api/collection/postCharge").param("chargeAmount"));
        assertTrue(daa.lastCall("api/collection/postCharge").signed);
    }

    @Test
    public void chargeTheServerRefusesIsLimited301() {
        // tourists' charges are checked by the server, which refuses them
        daa.data().getAsJsonObject("businessConfig").addProperty("enableGlobalTouristCharge", 1);
        logIn("guest05", 10005);
        pay(6f, "cp-4002");
        // The refusal dialog is found by its negative button. Tapping that button is what ends the
        // payment with the listener's result.
        Dialog tip = Cashier.waitForDialogWith(R.id.daa_tips_negative);
        assertEquals("取消支付", ((TextView) tip.findViewById(R.id.daa_tips_negative)).getText().toString());
        tip.findViewById(R.id.daa_tips_negative).performClick();
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2001 支付金额受限。游客账号不能充值]", heard.results.toString());
        // The amount reached preCharge, and no order reached pay/v3/index.do, so the refusal came
        // from the server's check before any cashier order.
        assertEquals("6.0", daa.lastCall("api/collection/preCharge").param("chargeAmount"));
        assertNull(server.lastCall("pay/v3/index.do"));
    }

    @Test
    public void touristSentToRealNameCommitsItAndPays() throws Exception {
        daa.data().getAsJsonObject("businessConfig").addProperty("enableGlobalTouristCharge", 1);
        // touristLimitHandle 3 is the only difference from the refusal test, and it turns the tip
        // into a real-name prompt.
        daa.data().getAsJsonObject("businessConfig").addProperty("touristLimitHandle", 3);
        logIn("guest05", 10005);
        pay(6f, "cp-4003");
        Dialog tip = tips();
        assertEquals("前往实名", ((TextView) tip.findViewById(R.id.daa_tips_positive)).getText().toString());
        tip.findViewById(R.id.daa_tips_positive).performClick(); // 302

        // The real-name dialog is recognised by its commit button.
        Dialog realName = Cashier.waitForDialogWith(R.id.dcn_certification_commit);
        ((EditText) realName.findViewById(R.id.dcn_certification_name)).setText("张三");
        ((EditText) realName.findViewById(R.id.dcn_certification_id_number)).setText(idNumber("11010519900307123"));
        Cashier.waitOutDoubleClick(); // the player types: no double tap (Util.isFastDoubleClick)
        realName.findViewById(R.id.dcn_certification_commit).performClick();

        // saveRealName (adult) -> cpCommitRealName (api/init with the verified state) -> the cashier
        WebView web = Cashier.waitForCashier();
        // The 1990 birth date makes this person an adult: saveRealName gets the name, api/init
        // then reports isAdult 1, and only after that does the cashier load with the trans number.
        assertEquals("张三", server.lastCall("api/user/saveRealName").param("real_name"));
        assertEquals("1", daa.lastCall("api/init").param("isAdult"));
        Cashier.load(web);
        assertEquals("cp-4003", server.lastCall("pay/v3/index.do").param("trans_no"));
    }

    @Test
    public void touristFoundAMinorIsCheckedAgainByAmount() {
        JsonObject config = daa.data().getAsJsonObject("businessConfig");
        config.addProperty("enableGlobalTouristCharge", 1);
        config.addProperty("enableGlobalUnderageCharge", 1);
        config.addProperty("touristLimitHandle", 3);
        daa.data().addProperty("clock", "2026-12-18T20:10"); // in the minors' hours
        logIn("guest05", 10005);
        pay(98f, "cp-4004");
        tips().findViewById(R.id.daa_tips_positive).performClick(); // 前往实名: 302
        Dialog realName = Cashier.waitForDialogWith(R.id.dcn_certification_commit);
        ((EditText) realName.findViewById(R.id.dcn_certification_name)).setText("李四");
        // BASIC_ISO_DATE gives eight digits, yyyyMMdd, so 6 + 8 + 3 makes the 17 digits idNumber
        // needs. The person is 12 on whatever day the test runs.
        String born = java.time.LocalDate.now().minusYears(12).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        ((EditText) realName.findViewById(R.id.dcn_certification_id_number)).setText(idNumber("110105" + born + "123"));
        Cashier.waitOutDoubleClick();
        realName.findViewById(R.id.dcn_certification_commit).performClick();

        // cpCommitRealName (a minor) -> checkPay again: 98 is over a 12-year-old's single charge
        assertTrue(Cashier.runUntil(() -> daa.lastCall("api/init").param("isAdult").equals("0")
                && Cashier.showingDialogWith(R.id.daa_tips_positive) != null));
        tips().findViewById(R.id.daa_tips_positive).performClick();
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2001 支付金额受限。未成年人单次充值不得超过50元，每月累计不得超过200元]", heard.results.toString());
        // The 98 is refused at preCharge, and no cashier order follows.
        assertEquals("98.0", daa.lastCall("api/collection/preCharge").param("chargeAmount"));
        assertNull(server.lastCall("pay/v3/index.do"));
    }

    @Test
    public void minorsPaidOrderIsReportedAndCountsToTheMonth() throws Exception {
        daa.data().getAsJsonObject("businessConfig").addProperty("enableGlobalUnderageCharge", 1);
        daa.data().addProperty("clock", "2026-12-18T20:10");
        // Seeds 180 already charged under the server's charged map. The 20 paid below brings the
        // total to 200, so the next 6 would exceed the monthly limit.
        daa.data().getAsJsonObject("charged").addProperty("1:1001:10004@2026-12", 180);
        logIn("minor04", 10004);
        pay(20f, "cp-4005");
        WebView web = Cashier.waitForCashier();
        Cashier.Page cashier = Cashier.load(web);
        PayHandlers.setPaid(server, "cp-4005");
        Cashier.click(web, cashier, "done");
        // The wait is on postCharge, which comes after the result, so both are in place before the
        // asserts.
        assertTrue(Cashier.runUntil(() -> daa.lastCall("api/collection/postCharge") != null));
        assertEquals("[2000 cp-4005]", heard.results.toString());
        assertEquals("20.0", daa.lastCall("api/collection/postCharge").param("chargeAmount"));

        // the month's 200 are now used up
        pay(6f, "cp-4006");
        tips().findViewById(R.id.daa_tips_positive).performClick();
        // heard still holds the first result, so the wait is for a second entry and index 1 is the
        // new one.
        assertTrue(Cashier.runUntil(() -> heard.results.size() == 2));
        assertEquals("2001 支付金额受限。未成年人单次充值不得超过50元，每月累计不得超过200元", heard.results.get(1));
    }

    @Test
    public void serverOrderAmountIsCheckedFirst() throws Exception {
        logIn("adult03", 10003);
        Cashier.waitOutDoubleClick();
        // S-UNKNOWN is not in server_orders, so the SDK reports failure without ever calling
        // serverOrder.do.
        Dorrevik.getInstance().openServerPaymentDialog(demo, "S-UNKNOWN", heard);
        assertTrue(Cashier.runUntil(heard::any));
        assertEquals("[2001 支付失败:订单不存在]", heard.results.toString());
        assertNull(server.lastCall("pay/v3/serverOrder.do"));

        // The second SDK call again waits out the double-click window, or the SDK would drop it.
        Cashier.waitOutDoubleClick();
        Dorrevik.getInstance().openServerPaymentDialog(demo, "S20260003", heard);
        WebView web = Cashier.waitForCashier();
        assertEquals("S20260003", server.lastCall("pay/v3/serverOrderCheck.do").param("order_no"));
        Cashier.Page cashier = Cashier.load(web);
        // The page text is the assertion message, and it must contain the 30.00 stored with the
        // order in setup.
        assertTrue(cashier.text(), cashier.text().contains("30.00"));
        PayHandlers.setPaid(server, "S20260003");
        Cashier.click(web, cashier, "done");
        assertTrue(Cashier.runUntil(() -> heard.results.size() == 2));
        assertEquals("2000 S20260003", heard.results.get(1));
    }

    /** An 18-digit ID number: the 17 digits and their check digit. */
    private static String idNumber(String first17) {
        // Each digit is multiplied by its weight, and the sum mod 11 indexes "10X98765432". For
        // example, 11010519900307123 sums to 190, 190 % 11 is 3, and index 3 is '9', giving
        // 110105199003071239.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The input must be 17 ASCII digits; any other character gives a wrong sum.
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }
}

