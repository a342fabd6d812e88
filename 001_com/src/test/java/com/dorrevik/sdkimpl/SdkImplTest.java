/*
 * Tests SdkImpl as HostGameActivity calls it, each test against a fresh local API server and a
 * freshly set-up host activity. The helpers build state in order. initialise runs initSdk and the
 * splash and empties heard. logIn adds a typed login as player01 and returns the token parsed from
 * the result line. order builds a 6-yuan pay request. Tests assert on host.heard lines, on
 * requests the server recorded (path, params and whether they were signed) and on dialogs found
 * through Stage by view id. Stage.pauseBetweenCalls separates consecutive SDK calls.
 */
package com.dorrevik.sdkimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.res.Configuration;

import host.SdkLaunch;
import com.dorrevik.R;
import com.dorrevik.base.PayParams;
import com.dorrevik.base.RoleInfo;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.widget.FloatView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** SdkImpl, called as the host's base library calls it (HostGameActivity), against the SDK API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkImplTest {
    private SdkApiServer server;
    /**
     * Kept so that a test can drive the host's pause, stop and destroy itself.
     */
    private ActivityController<HostGameActivity> controller;
    private HostGameActivity host;

    @Before
    public void start() throws Exception {
        Stage.reset();
        server = new SdkApiServer().start(0);
        Stage.pointSdkAt(server);
        // setup() runs create, start and resume, so the host is already resumed and forwarding its
        // lifecycle before any test calls initSdk.
        controller = Robolectric.buildActivity(HostGameActivity.class).setup();
        host = controller.get();
    }

    @After
    public void stop() {
        server.stop();
        Stage.reset();
    }

    /**
     * Requires exactly one line, initSdk onSuccess, then clears heard so each test sees only its
     * own results.
     */
    private void initialise() {
        host.initSdk();
        // The failure message carries the server's call count, which tells whether init's requests
        // were made at all.
        assertTrue("the splash did not finish; stand-in calls: " + server.calls().size(), Stage.runSplash(controller));
        assertEquals("[initSdk onSuccess]", host.heard.toString());
        host.heard.clear();
        Stage.pauseBetweenCalls();
    }

    @Test
    public void callsBeforeInitGetTheNotInitialisedFailure() {
        host.sdk.login(host, host.report("login"));
        host.sdk.logout(host, host.report("logout"));
        host.sdk.exit(host, host.report("exit"));
        host.sdk.pay(host, new PayParams(), host.report("pay"));
        host.sdk.serverPay(host, Collections.singletonMap("orderNo", "S1"), host.report("serverPay"));
        host.sdk.submitRoleInfo(host, new RoleInfo(), 1, host.report("submitRoleInfo"));
        host.sdk.setLogoutListener(host.report("setLogoutListener"));
        host.sdk.getUserInfo(host, host.report("getUserInfo"));
        host.sdk.showFloatView(host);
        host.sdk.openUserCenter(host);

        // Each of the eight calls that take a callback fails with the not-initialised message, in
        // call order; showFloatView and openUserCenter take none and add no line.
        assertEquals("[login onFailed sdk未初始化, logout onFailed sdk未初始化, exit onFailed sdk未初始化, "
                + "pay onFailed sdk未初始化, serverPay onFailed sdk未初始化, submitRoleInfo onFailed sdk未初始化, "
                + "setLogoutListener onFailed sdk未初始化, getUserInfo onFailed sdk未初始化]", host.heard.toString());
        assertTrue("no request before init", server.calls().isEmpty());
    }

    @Test
    public void initSdkSucceedsAgainstTheStandIn() {
        initialise();
        // The init request carries app_id 1001 from gameConfig and is signed.
        assertEquals("1001", server.lastCall("sdkv4/common/initInfoV45").param("app_id"));
        assertTrue(server.lastCall("sdkv4/common/initInfoV45").signed);
        assertNotNull(Dorrevik.getInstance());
        // the host's onResume, forwarded after init, makes the host the SDK's game activity
        assertSame(host, Dorrevik.getInstance().mActivity);
    }

    @Test
    public void initGivenUpReachesOnFailed() {
        // The maintenance flag in the server's data makes the splash show a notice instead of
        // finishing.
        server.data().addProperty("maintenance", true);
        server.data().addProperty("maintenance_desc", "停服维护至 18:00");
        host.initSdk();
        // the splash shows the maintenance notice; the player backs out of it
        Stage.runSplashUntil(controller, () -> Stage.dialogWith(R.id.dcn_btn_positive) != null);
        Dialog notice = Stage.dialogWith(R.id.dcn_btn_positive);
        assertNotNull(notice);
        // Cancelling the notice, rather than pressing its button, is what yields onFailed init
        // cancelled.
        notice.cancel();
        Stage.idleFor(100);
        assertEquals("[initSdk onFailed init cancelled]", host.heard.toString());
    }

    @Test
    public void exitAsksThePlayerAndReportsTheChoice() {
        initialise();
        host.sdk.exit(host, host.report("exit"));
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_continue_game_btn) != null));
        // The continue button reports onCancel; the exit button, on the second call, reports
        // onSuccess.
        Stage.click(R.id.dcn_continue_game_btn);
        assertEquals("[exit onCancel]", host.heard.toString());

        Stage.pauseBetweenCalls();
        host.sdk.exit(host, host.report("exit"));
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_exit_game_btn) != null));
        Stage.click(R.id.dcn_exit_game_btn);
        assertEquals("[exit onCancel, exit onSuccess]", host.heard.toString());
    }

    @Test
    public void logoutListenerHearsTheLogout() {
        initialise();
        host.sdk.setLogoutListener(host.report("logoutListener"));
        host.sdk.logout(host, host.report("logout"));
        Stage.idleFor(100);
        // nobody is logged in: the logout succeeds at once, without a request
        assertEquals("[logoutListener onSuccess, logout onSuccess]", host.heard.toString());
        // No api/user/logout request is recorded.
        assertNull(server.lastCall("api/user/logout"));
    }

    @Test
    public void lifecycleIsForwardedToTheSdk() {
        initialise();
        // A second host, once resumed, becomes the SDK's activity in place of the first.
        HostGameActivity other = Robolectric.buildActivity(HostGameActivity.class).setup().get();
        assertSame("onResume is forwarded", other, Dorrevik.getInstance().mActivity);
        other.onConfigurationChanged(new Configuration());
        // Destroying the first host, which is no longer the SDK's activity, still tears the SDK
        // down.
        controller.pause().stop().destroy();
        assertNull("onDestroy is forwarded: the SDK is torn down", Dorrevik.getInstance());
    }

    /**
     * Joins each recorded call's path and params, used only in failure messages.
     */
    private String paths() {
        StringBuilder sb = new StringBuilder();
        for (SdkApiServer.Call c : server.calls()) {
            sb.append(c.path).append(c.params).append(' ');
        }
        return sb.toString();
    }

    /** Init, then the player logs in as player01 in the SDK's dialog; returns the token the host got. */
    private String logIn() {
        initialise();
        host.sdk.login(host, host.report("login"));
        SdkLaunch.typeLogin("player01", "secret01");
        // The failure message lists the server calls and toasts, to show where the login stopped.
        assertTrue("no login result; stand-in calls: " + paths() + ", toasts: " + Stage.toasts(),
                Stage.runUntil(() -> !host.heard.isEmpty()));
        String line = host.heard.get(0);
        assertTrue(line, line.startsWith("login onSuccess umid=u10001 token="));
        host.heard.clear();
        Stage.pauseBetweenCalls();
        // The regex keeps the text between " token=" and the next space; it relies on describe
        // printing umid, token and checkTokenUrl in that order.
        return line.replaceAll(".* token=(\\S+) .*", "$1");
    }

    @Test
    public void loginReturnsTheHostsLoginInfo() {
        String token = logIn();
        SdkApiServer.Call call = server.lastCall("api/user/login");
        assertTrue(call.signed);
        assertEquals("player01", call.param("username"));
        // The password is not sent as typed: the parameter is 64 characters long.
        assertEquals(64, call.param("password").length());
        assertTrue(token.length() >= 16);

        // a wrong password: the dialog shows the server's message and the host hears the failure
        host.sdk.logout(host, host.report("logout"));
        Stage.pauseBetweenCalls();
        host.heard.clear();
        host.sdk.login(host, host.report("login"));
        SdkLaunch.typeLogin("player01", "wrongpass");
        assertTrue(Stage.runUntil(() -> !host.heard.isEmpty()));
        assertEquals("[login onFailed 用户名或密码错误]", host.heard.toString());
        // The same server message is shown as a toast as well as reported to the host.
        assertEquals("用户名或密码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getUserInfoReturnsTheProfile() {
        logIn();
        host.sdk.getUserInfo(host, host.report("getUserInfo"));
        assertTrue(Stage.runUntil(() -> !host.heard.isEmpty()));
        assertEquals("[getUserInfo onSuccess umid=u10001 userName=player01 phone=13800000001 vip=2]", host.heard.toString());
    }

    @Test
    public void submitRoleInfoReportsTheRoleWithItsExtraInfo() {
        logIn();
        RoleInfo role = new RoleInfo();
        role.setServerID("s1");
        role.setServerName("一区");
        role.setRoleID("r42");
        role.setRoleName("勇者");
        role.setRoleCreateTime(1700000000L);
        role.setRoleLevelUpTime(1700000500L);
        role.setRoleLevel("12");
        role.setVip("3");
        role.setPower("9000");
        // The extra info ends up in the custom_data parameter, as checked below.
        role.setExtraInfo(Collections.<String, Object>singletonMap("guild", "星辰"));
        host.sdk.submitRoleInfo(host, role, 2, host.report("submitRoleInfo"));
        assertTrue(Stage.runUntil(() -> !host.heard.isEmpty()));
        assertEquals("[submitRoleInfo onSuccess true]", host.heard.toString());
        SdkApiServer.Call call = server.lastCall("api/role/submit");
        assertEquals("r42", call.param("role_id"));
        // setVip reaches the server as vip_level.
        assertEquals("3", call.param("vip_level"));
        assertTrue(call.param("custom_data"), call.param("custom_data").contains("星辰"));

        // a role time that is no unix time is refused before any request
        Stage.pauseBetweenCalls();
        host.heard.clear();
        // 123 seconds falls far before any plausible create time, so the SDK rejects it with a
        // failure starting "desc:".
        role.setRoleCreateTime(123L);
        host.sdk.submitRoleInfo(host, role, 2, host.report("submitRoleInfo"));
        Stage.runUntil(() -> !host.heard.isEmpty());
        // runUntil's result is not asserted, but get(0) fails the test if nothing was heard.
        assertTrue(host.heard.toString(), host.heard.get(0).startsWith("submitRoleInfo onFailed desc:"));
    }

    @Test
    public void floatViewShowsAtItsInitLocationAndHides() {
        initialise();
        // Set before showFloatView; left-top puts the button at translationX 0, within 0.5.
        host.sdk.setFloatViewInitLocation(Dorrevik.LOCATION_LEFT_TOP);
        host.sdk.login(host, host.report("login"));
        SdkLaunch.typeLogin("player01", "secret01");
        assertTrue(Stage.runUntil(() -> !host.heard.isEmpty()));
        Stage.pauseBetweenCalls();

        host.sdk.showFloatView(host);
        Stage.idleFor(100);
        FloatView button = FloatView.getCurrent();
        assertNotNull(button);
        assertEquals(android.view.View.VISIBLE, button.getVisibility());
        // The button is added straight onto the host window's decor view.
        assertSame(host.getWindow().getDecorView(), button.getParent());
        assertEquals("left edge", 0f, button.getTranslationX(), 0.5f);

        host.sdk.hideFloatView(host);
        Stage.idleFor(100);
        // Hiding makes the same instance GONE rather than removing it.
        assertEquals(android.view.View.GONE, button.getVisibility());
    }

    @Test
    public void openUserCenterShowsTheMemberCentre() {
        logIn();
        host.sdk.openUserCenter(host);
        // Waits until the latest dialog is showing and holds a web view, which is the member
        // centre's page.
        assertTrue(Stage.runUntil(() -> {
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && Stage.webViewIn(d.getWindow().getDecorView()) != null;
        }));
        android.webkit.WebView page = Stage.webViewIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String url = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.origin() + "/ucenter/index.html"));
    }

    @Test
    public void logoutAfterLoginEndsTheSession() {
        String token = logIn();
        host.sdk.setLogoutListener(host.report("logoutListener"));
        host.sdk.logout(host, host.report("logout"));
        // With a player logged in, logout sends a request, so the test waits for it instead of
        // checking at once.
        assertTrue(Stage.runUntil(() -> server.lastCall("api/user/logout") != null));
        assertEquals("[logoutListener onSuccess, logout onSuccess]", host.heard.toString());
        // The token sent with the logout is the one the host received at login.
        assertEquals(token, server.lastCall("api/user/logout").param("token"));

        Stage.pauseBetweenCalls();
        host.heard.clear();
        host.sdk.getUserInfo(host, host.report("getUserInfo"));
        Stage.runUntil(() -> !host.heard.isEmpty());
        // After logout, getUserInfo fails with the not-logged-in message.
        assertEquals("[getUserInfo onFailed 没有登录]", host.heard.toString());
    }

    /**
     * Builds a new object on each call, so the empty cpSign set on one copy leaves the others
     * untouched.
     */
    private PayParams order() {
        PayParams p = new PayParams();
        p.setMoney(6f);
        p.setProductId("gem60");
        p.setProductName("60 宝石");
        p.setBody("60 宝石");
        p.setTransNo("T20261215001");
        p.setExt("ext");
        p.setZoneId("s1");
        p.setZoneName("一区");
        p.setRoleId("r42");
        p.setRoleName("勇者");
        p.setCpSign("cpsign");
        return p;
    }

    @Test
    public void payOpensTheCashierAndLeavingItUnpaidFails() {
        PayParams unsigned = order();
        unsigned.setCpSign("");
        initialise();
        // Before login, pay fails at once with the please-log-in message; the assertion runs
        // without waiting.
        host.sdk.pay(host, order(), host.report("pay"));
        assertEquals("[pay onFailed 请先登录]", host.heard.toString());
        host.heard.clear();
        Stage.pauseBetweenCalls();

        host.sdk.login(host, host.report("login"));
        SdkLaunch.typeLogin("player01", "secret01");
        Stage.runUntil(() -> !host.heard.isEmpty());
        assertTrue(host.heard.toString(), host.heard.get(0).startsWith("login onSuccess"));
        host.heard.clear();
        Stage.pauseBetweenCalls();

        host.sdk.pay(host, unsigned, host.report("pay"));
        // An empty cpSign fails at once with the signature-check message and opens no cashier.
        assertEquals("[pay onFailed 签名校验失败]", host.heard.toString());
        host.heard.clear();
        Stage.pauseBetweenCalls();

        host.sdk.pay(host, order(), host.report("pay"));
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_recharge_enter_game) != null));
        Dialog cashier = Stage.dialogWith(R.id.dcn_recharge_enter_game);
        String url = org.robolectric.Shadows.shadowOf(Stage.webViewIn(cashier.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.origin() + "/pay/v3/index.do"));
        // While the cashier is open, nothing has been reported to the host yet.
        assertEquals("[]", host.heard.toString());
        // the player leaves the cashier without paying: 返回游戏, then 退出充值 in the confirmation
        Stage.click(R.id.dcn_recharge_enter_game);
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_payment_cancel_button) != null));
        Stage.click(R.id.dcn_payment_cancel_button);
        assertTrue(Stage.runUntil(() -> !host.heard.isEmpty()));
        assertEquals("[pay onCancel]", host.heard.toString());
    }

    @Test
    public void serverPayOpensTheOrdersCashier() {
        logIn();
        // The order number is passed under the map key orderNo.
        host.sdk.serverPay(host, Collections.singletonMap("orderNo", "S20261215001"), host.report("serverPay"));
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_recharge_enter_game) != null));
        Dialog cashier = Stage.dialogWith(R.id.dcn_recharge_enter_game);
        String url = org.robolectric.Shadows.shadowOf(Stage.webViewIn(cashier.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.origin() + "/pay/v3/serverOrder.do"));
        assertEquals("[]", host.heard.toString());
        Stage.click(R.id.dcn_recharge_enter_game);
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_payment_cancel_button) != null));
        Stage.click(R.id.dcn_payment_cancel_button);
        assertTrue(Stage.runUntil(() -> !host.heard.isEmpty()));
        // Leaving unpaid reports through serverPay's own callback as onCancel.
        assertEquals("[serverPay onCancel]", host.heard.toString());
    }
}
