/*
 * Sends fatigueModule calls through GameCalls to a running game backed by the SdkApiServer that
 * Launch starts. The tests check both the callback JSON of each call and the messages pushed back
 * to the game. Each test begins once the SDK is initialised and a 90-minute daily limit is set on
 * FatigueManagerApi, then seeds a player's minutes and logs roles in and out. stop logs out,
 * resets the limit, and shuts the server and Launch down.
 */
package com.brimemex.wlwz;

import static com.brimemex.wlwz.GameCalls.call;
import static com.brimemex.wlwz.GameCalls.callback;
import static com.brimemex.wlwz.GameCalls.last;
import static com.brimemex.wlwz.GameCalls.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.brimemex.fatigue.open.FatigueManagerApi;
import com.dorrevik.standin.SdkApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * fatigueModule through CallPlatformInterface: the anti-addiction state around a role's login and logout
 * (rest notice near the day's limit, logout past it), the user terms and the real-name certification.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private SdkApiServer server;
    private ActivityController<UnityPlayerActivity> controller;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
        controller = Launch.startGame();
        // Waits for OnSdkInitSucceed so no fatigue call runs before the SDK is ready.
        Launch.waitForMessage("OnSdkInitSucceed");
        // The 90-minute limit gives the seeded minutes their meaning: 85 leaves 5 minutes, and 90
        // leaves none.
        FatigueManagerApi.INSTANCE.setDailyLimitMinutes(90);
    }

    @After
    public void stop() throws Exception {
        // RoleLogout first ends any session a test left open, so the next test starts with no
        // role; the limit is then reset to 0.
        call("fatigueModule.RoleLogout", null, null);
        FatigueManagerApi.INSTANCE.setDailyLimitMinutes(0);
        if (server != null) server.stop();
        Launch.reset();
    }

    private static JSONObject baseInfo() throws Exception {
        // The reply holds the base info as a JSON string under _RESULT_, so it is parsed twice.
        return new JSONObject(new JSONObject(call("fatigueModule.GetFatigueManageBaseInfo", null, null)).getString("_RESULT_"));
    }

    @Test
    public void nearTheDaysLimitTheRoleIsToldToRestAndLogoutEndsItsSession() throws Exception {
        // 85 of 90 minutes: PreLogin must still allow play, and RoleLogin must warn that 5 minutes
        // are left.
        FatigueManagerApi.INSTANCE.setPlayedMinutes("u2001", 85);
        call("fatigueModule.PreLogin", "cbPre", params("uid", "u2001"));
        JSONObject pre = callback("cbPre");
        assertEquals("u2001", pre.getString("userId"));
        assertEquals(85, pre.getInt("onlineMinutes"));
        assertTrue(pre.getBoolean("canPlay"));

        // serverId is put as a number and is expected back as the number 7.
        call("fatigueModule.RoleLogin", "cbRole", params("uid", "u2001", "roleId", "r1001").put("serverId", 7));
        JSONObject role = callback("cbRole");
        assertEquals("r1001", role.getString("roleId"));
        assertEquals(7, role.getInt("serverId"));
        // last gives the most recent message with that name; NeedRest carries the remaining time,
        // 90 - 85 = 5 minutes.
        assertEquals("今日游戏时间还剩5分钟，请注意休息", last("fatiguemanager.NeedRest").getString("breakNotice"));
        // The limit is not yet reached, so no logout message may exist, and last gives null when
        // none was sent.
        assertNull(last("fatiguemanager.ShouldLogout"));
        assertEquals("r1001", baseInfo().getString("roleId"));

        call("fatigueModule.RoleLogout", null, null);
        // After logout the base info's userId is empty, which shows the session was cleared.
        assertEquals("", baseInfo().getString("userId"));
    }

    @Test
    public void pastTheLimitTheRoleIsToldToLogOutAgainWhenTheGameComesBack() throws Exception {
        // Exactly at the limit, 90 of 90: RoleLogin reports canPlay false and sends exactly one
        // ShouldLogout.
        FatigueManagerApi.INSTANCE.setPlayedMinutes("u2002", 90);
        call("fatigueModule.RoleLogin", "cbRole", params("uid", "u2002", "roleId", "r2").put("serverId", 1));
        assertFalse(callback("cbRole").getBoolean("canPlay"));
        assertEquals(1, GameCalls.sent("fatiguemanager.ShouldLogout").size());
        assertEquals("今日游戏时间已用完，请注意休息", last("fatiguemanager.ShouldLogout").getString("breakNotice"));

        // Going to the background and back through stop and start runs the check again: a second
        // ShouldLogout arrives, and still no NeedRest.
        controller.pause().stop();
        controller.start();
        assertEquals(2, GameCalls.sent("fatiguemanager.ShouldLogout").size());
        assertNull(last("fatiguemanager.NeedRest"));
    }

    @Test
    public void termsAndRealNameCertification() throws Exception {
        // the player agreed to the terms at launch: asking again answers at once
        call("fatigueModule.OpenUserTerm", "cbTerm", null);
        assertTrue(callback("cbTerm").getBoolean("agree"));

        call("fatigueModule.OpenComplianceOnWebView", null, null);
        // The compliance page opens in a dialog, and findWebView searches the dialog's views for
        // the WebView whose loaded URL is checked.
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals("https://protocol.game.example/www/protocolList.html", shadowOf(web).getLastLoadedUrl());

        // Status 0 before certification, and 1 once a SetCertifyIntent with a token has succeeded.
        JSONObject who = params("userId", "u2003").put("channelId", 4);
        call("fatigueModule.GetCertifyIntent", "cbGet", who);
        assertEquals(0, callback("cbGet").getInt("status"));
        // who is copied through its JSON text, so adding oneToken leaves who unchanged for the
        // later GetCertifyIntent.
        call("fatigueModule.SetCertifyIntent", "cbSet", new JSONObject(who.toString()).put("oneToken", ""));
        assertEquals(-1, callback("cbSet").getInt("code")); // no token: refused
        call("fatigueModule.SetCertifyIntent", "cbSet2", new JSONObject(who.toString()).put("oneToken", "tok-u2003"));
        assertEquals(0, callback("cbSet2").getInt("code"));
        call("fatigueModule.GetCertifyIntent", "cbGet2", who);
        assertEquals(1, callback("cbGet2").getInt("status"));
    }

    /**
     * A depth-first search of the view tree that returns the first WebView it finds, or null.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
