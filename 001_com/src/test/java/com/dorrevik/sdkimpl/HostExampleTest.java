/*
 * Runs HostGameActivity through a whole game session in one test and paces each step by the number
 * of result lines in host.heard. Setup resets Stage and points the SDK at a local API server on a
 * free port. Each SDK call is followed by next(host, n), which waits for the n-th line and then
 * pauses before the next call. Logout yields two lines, the listener and the callback, so the
 * count jumps from 5 to 7. The final assertions check all eight lines together.
 */
package com.dorrevik.sdkimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.SdkLaunch;
import com.dorrevik.R;
import com.dorrevik.base.PayParams;
import com.dorrevik.base.RoleInfo;
import com.dorrevik.standin.SdkApiServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example host (HostGameActivity) once through a game session against the SDK API stand-in:
 * initSdk, login (the player types player01 / secret01), getUserInfo, submitRoleInfo, the float
 * button, a pay the player leaves unpaid, logout and exit. The host prints each result
 * ("host: login onSuccess umid=u10001 ...").
 */
@RunWith(RobolectricTestRunner.class)
public class HostExampleTest {
    /**
     * Started fresh for each test and stopped in stop() before Stage is reset.
     */
    private SdkApiServer server;

    @Before
    public void start() throws Exception {
        Stage.reset();
        server = new SdkApiServer().start(0);
        Stage.pointSdkAt(server);
    }

    @After
    public void stop() {
        server.stop();
        Stage.reset();
    }

    /** Waits for the host's next result line and returns it. */
    private static String next(HostGameActivity host, int count) {
        // Waits for at least count lines, so a call that reports late still passes; the failure
        // message shows every line heard so far.
        assertTrue("no result " + count + "; heard " + host.heard, Stage.runUntil(() -> host.heard.size() >= count));
        Stage.pauseBetweenCalls();
        return host.heard.get(count - 1);
    }

    @Test
    public void aGameSessionThroughThePlugin() {
        ActivityController<HostGameActivity> controller = Robolectric.buildActivity(HostGameActivity.class).setup();
        HostGameActivity host = controller.get();

        host.initSdk();
        assertTrue(Stage.runSplash(controller));
        next(host, 1);

        // Set before login so the listener is in place when the logout near the end reports
        // through it.
        host.sdk.setLogoutListener(host.report("logoutListener"));
        host.sdk.login(host, host.report("login"));
        // Types the account into the SDK's login dialog as the player would.
        SdkLaunch.typeLogin("player01", "secret01");
        next(host, 2);

        host.sdk.getUserInfo(host, host.report("getUserInfo"));
        next(host, 3);

        RoleInfo role = new RoleInfo();
        role.setServerID("s1");
        role.setServerName("一区");
        role.setRoleID("r42");
        role.setRoleName("勇者");
        // Role times are unix seconds, hence the division of the millisecond clock by 1000.
        role.setRoleCreateTime(System.currentTimeMillis() / 1000);
        role.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
        role.setRoleLevel("1");
        role.setVip("0");
        role.setPower("100");
        host.sdk.submitRoleInfo(host, role, 1, host.report("submitRoleInfo"));
        next(host, 4);

        // Showing the float button produces no result line, so no next() follows it.
        host.sdk.showFloatView(host);
        PayParams order = new PayParams();
        order.setMoney(6f);
        order.setProductId("gem60");
        order.setProductName("60 宝石");
        order.setBody("60 宝石");
        // A trans number built from the millisecond clock differs on each run.
        order.setTransNo("T" + System.currentTimeMillis());
        order.setRoleId("r42");
        order.setRoleName("勇者");
        order.setZoneId("s1");
        order.setZoneName("一区");
        order.setCpSign("cpsign");
        host.sdk.pay(host, order, host.report("pay"));
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_recharge_enter_game) != null));
        Stage.click(R.id.dcn_recharge_enter_game);
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_payment_cancel_button) != null));
        Stage.click(R.id.dcn_payment_cancel_button);
        next(host, 5);

        host.sdk.logout(host, host.report("logout"));
        next(host, 7);

        host.sdk.exit(host, host.report("exit"));
        assertTrue(Stage.runUntil(() -> Stage.dialogWith(R.id.dcn_exit_game_btn) != null));
        Stage.click(R.id.dcn_exit_game_btn);
        next(host, 8);

        List<String> heard = host.heard;
        assertEquals("initSdk onSuccess", heard.get(0));
        assertTrue(heard.get(1), heard.get(1).startsWith("login onSuccess umid=u10001 token="));
        assertEquals("getUserInfo onSuccess umid=u10001 userName=player01 phone=13800000001 vip=2", heard.get(2));
        assertEquals("submitRoleInfo onSuccess true", heard.get(3));
        // The order of these four lines is asserted as well as their text.
        assertEquals(Arrays.asList("pay onCancel", "logoutListener onSuccess", "logout onSuccess", "exit onSuccess"),
                heard.subList(4, 8));
    }
}
