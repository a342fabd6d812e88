/*
 * Exercises the account calls a game makes after login, checked against a local SdkApiServer:
 * logout with its two listeners, getInfo, submitGameRoleData, and the demo activity's logout and
 * submit-role buttons. Each test starts from Player.reset, points the SDK at a fresh server and
 * starts the demo activity. Teardown stops the server and resets again, so no session or listener
 * carries into the next test. Callbacks append strings to the shared heard list. Assertions
 * compare its rendered contents, or read back what the server recorded through lastCall and
 * data().
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.impl.InnerUserInfo;
import com.dorrevik.impl.LogoutListener;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs a game runs once a player is in: logout, get_info, submit_game_role. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private SdkApiServer server;
    private InnerDemoActivity demo;
    /**
     * Wrapped so that appends from callbacks and reads from the polled conditions go through one
     * lock. Entries stay in arrival order, and the assertions compare that order through toString.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        Player.reset();
        // pointSdkAt follows at once, so the SDK's requests reach this server instance before the
        // demo is started.
        server = new SdkApiServer().start(0);
        Player.pointSdkAt(server);
        demo = Player.startDemo();
    }

    @After
    public void stop() {
        server.stop();
        Player.reset();
    }

    /**
     * For code 2000 only, renders the umid, user name, phone, masked security number, gender and
     * vip joined by slashes. For any other code it renders only the message, so a failed info
     * never has its profile getters read.
     */
    private CallbackListener<InnerUserInfo> infoListener() {
        return (code, info) -> heard.add(code + " " + (code == 2000 ? info.getUmid() + "/" + info.getUserName() + "/"
                + info.getPhone() + "/" + info.getSecurity_num() + "/" + info.getGender() + "/" + info.getVip() : info.getMsg()));
    }

    /**
     * Submits one fixed role with the given creation and level-change times and waits for exactly
     * one answer. It removes that answer from heard, so successive calls in one test each return
     * only their own result.
     */
    private String submitRole(long cTime, long mTime) {
        Dorrevik.getInstance().submitGameRoleData("2", "测试区服", "r42", "勇者", cTime, mTime, "22", 1, r -> heard.add(String.valueOf(r)));
        assertTrue(Player.runUntil(() -> !heard.isEmpty()));
        String result = heard.remove(0);
        Player.pauseBetweenCalls();
        return result;
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheListeners() throws Exception {
        InnerLoginInfo login = Player.logIn(demo, "player01", "secret01");
        Dorrevik.getInstance().setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                heard.add("listener success");
            }

            @Override
            public void onLogoutError(String msg) {
                heard.add("listener error " + msg);
            }
        });
        Dorrevik.getInstance().logout(demo, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                heard.add("call success");
            }

            @Override
            public void onLogoutError(String msg) {
                heard.add("call error " + msg);
            }
        });
        // Both listeners have fired by the time logout returns: first the one set by
        // setLogoutListener, then the one passed to the call. So their order is asserted at once,
        // while the server request is awaited only afterwards.
        assertEquals("[listener success, call success]", heard.toString());
        assertTrue(Player.runUntil(() -> server.lastCall("api/user/logout") != null));
        assertEquals(login.getToken(), server.lastCall("api/user/logout").param("token"));
        // The locally stored user record is gone after logout.
        assertNull(Util.getUserTO(demo));
        // the server closed the session: the check-token URL the game got no longer passes
        assertTrue(Player.post(login.getCheckTokenUrl()).contains("2099"));
    }

    @Test
    public void logoutButtonOfTheDemoTellsItsListener() {
        Player.logIn(demo, "player02", "secret02");
        demo.findViewById(R.id.logout).performClick();
        Player.idleFor(100);
        // The toast text shows that the demo's own logout listener got the success callback.
        assertTrue(ShadowToast.showedToast("注销成功回调->注销成功"));
        assertTrue(Player.runUntil(() -> server.lastCall("api/user/logout") != null));
    }

    @Test
    public void logoutWithNobodyLoggedInSucceedsWithoutARequest() {
        Dorrevik.getInstance().logout(demo, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                heard.add("success");
            }

            @Override
            public void onLogoutError(String msg) {
                heard.add("error");
            }
        });
        // With nobody logged in, success is reported immediately and no logout request reaches the
        // server.
        assertEquals("[success]", heard.toString());
        assertNull(server.lastCall("api/user/logout"));
    }

    @Test
    public void getInfoGivesTheProfileFromTheServer() {
        Player.logIn(demo, "player01", "secret01");
        Dorrevik.getInstance().getInfo(demo, infoListener());
        assertTrue(Player.runUntil(() -> !heard.isEmpty()));
        assertEquals("[2000 u10001/player01/13800000001/138****0001/1/2]", heard.toString());
        assertTrue(server.lastCall("api/user/info").encrypted);
    }

    @Test
    public void getInfoFailures() throws Exception {
        Dorrevik.getInstance().getInfo(demo, infoListener());
        // Without a login, getInfo answers 2001 before returning, so no wait is needed.
        assertEquals("[2001 没有登录]", heard.toString());
        heard.clear();

        InnerLoginInfo login = Player.logIn(demo, "player01", "secret01");
        // the session ends on the server (a logout from elsewhere): the server's message comes back
        Player.post(server.origin() + "/api/user/logout?token=" + login.getToken());
        Dorrevik.getInstance().getInfo(demo, infoListener());
        assertTrue(Player.runUntil(() -> !heard.isEmpty()));
        assertEquals("[2001 登录已失效，请重新登录]", heard.toString());
        heard.clear();
        Player.pauseBetweenCalls();

        ConnectivityManager cm = (ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getInfo fails before any request and again answers
        // synchronously.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dorrevik.getInstance().getInfo(demo, infoListener());
        assertEquals("[2001 网络不可用]", heard.toString());
    }

    @Test
    public void submitGameRoleIsKeptByTheServer() {
        Player.logIn(demo, "player02", "secret02");
        // Seconds (1480747870) for creation and milliseconds (1480747870001) for the level time
        // both pass, and the result renders as true.
        assertEquals("true", submitRole(1480747870L, 1480747870001L));
        JsonArray roles = server.data().getAsJsonArray("roles");
        assertEquals(1, roles.size());
        JsonObject role = roles.get(0).getAsJsonObject();
        // 10002 is the mid of player02, the account logged in above.
        assertEquals(10002, role.get("mid").getAsLong());
        assertEquals("r42", role.get("role_id").getAsString());
        assertEquals("勇者", role.get("role_name").getAsString());
        // a 10-digit time is seconds: the SDK sends milliseconds
        assertEquals("1480747870000", role.get("role_ctime").getAsString());
    }

    @Test
    public void submitGameRoleFailures() throws Exception {
        // All three calls run with nobody logged in, yet the second and third report the bad time
        // rather than the missing login. So the time format is checked first. 12345 has 5 digits
        // and 148074787000000 has 15, while the 10-digit 1480747870 is accepted in either field.
        assertEquals("请登录后再提交游戏数据", submitRole(1480747870L, 1480747870L));
        assertEquals("desc:roleCTime请上报合格的时间格式", submitRole(12345L, 1480747870L));
        assertEquals("desc:roleLevelMTime请上报合格的时间格式", submitRole(1480747870L, 148074787000000L));
        // None of the rejected submits reached the server.
        assertNull(server.lastCall("api/role/submit"));

        InnerLoginInfo login = Player.logIn(demo, "player01", "secret01");
        Player.post(server.origin() + "/api/user/logout?token=" + login.getToken());
        // With the server-side session gone, the server's code 2099 and message come back as the
        // result. The role is not stored, and the client still counts itself logged in with its
        // user record kept.
        assertEquals("code:2099;desc:登录已失效，请重新登录", submitRole(1480747870L, 1480747870L));
        assertEquals(0, server.data().getAsJsonArray("roles").size());
        assertTrue(LoginFragment2.sIsLogined);
        assertNotNull(Util.getUserTO(demo));
        assertFalse(heard.contains("true"));
    }

    @Test
    public void submitRoleButtonOfTheDemoWithAClearedTimeAsksAgain() {
        demo.findViewById(R.id.submit_game_role).performClick();
        Player.idleFor(100);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.et_roleCTime)).setText("");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idleFor(100);
        assertEquals("时间格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCall("api/role/submit"));
    }
}
