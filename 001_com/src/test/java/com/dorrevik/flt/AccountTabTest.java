/*
 * Tests the account tab of the float panel through the Game harness. Each test starts a Game, some
 * with a hook that edits the server's data first, then logs in. openAccountTab() waits until the
 * balance text shows before anything else is asserted. Menu items are found by their visible text.
 * Pages are checked by URL prefix against the test server's origin. A test that changes server
 * data after the panel opens (the refused sign-in) shows that the tab acts on the server's answer,
 * not on what it showed earlier.
 */
package com.dorrevik.flt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.SignDialog;
import com.dorrevik.fragment.VipDetailFragment;
import com.dorrevik.util.dbcache.DbToolHelper;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The float panel's account tab: header, VIP state and balances, sign-in, VIP detail, its pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
    /**
     * Each test assigns this with its own Game.start call, some with a hook. stop() uses it, so
     * every test must set it.
     */
    private Game game;

    @After
    public void stop() {
        com.dorrevik.widget.FloatView.destroy();
        game.stop();
    }

    private Dialog openAccountTab() {
        game.logIn("player01", "secret01");
        Dialog panel = game.openPanel();
        // The balance "12.3W" is the sign that the account data has reached the panel.
        assertTrue(Game.runUntil(() -> "12.3W".equals(Game.text(panel, R.id.dcn_tv_balance))));
        return panel;
    }

    /** The menu item of the account tab titled title (its tap target). */
    private static View menu(Dialog panel, String title) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains title, ignoring case, so the
        // first match is used. If nothing matches, get(0) throws and the test fails.
        panel.findViewById(R.id.dcn_ll_float_menu).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // The label's parent is the clickable item.
        return (View) found.get(0).getParent();
    }

    private static String badge(Dialog panel, String title) {
        // The badge is a sibling of the item under their shared parent. A hidden badge reads as
        // "", so an empty expectation means no badge.
        TextView b = ((ViewGroup) menu(panel, title).getParent()).findViewById(R.id.dcn_float_menu_new_msg_iv);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    @Test
    public void vipStateBalancesBadgesAndTheirPages() throws Exception {
        game = Game.start();
        Dialog panel = openAccountTab();
        assertEquals("1200/3000", Game.text(panel, R.id.dcn_tv_vipProgress));
        assertEquals("560", Game.text(panel, R.id.dcn_tv_gift));
        assertEquals("3", Game.text(panel, R.id.dcn_tv_araw_count));
        assertEquals("免费抽奖", Game.text(panel, R.id.dcn_tv_lottery_style));
        assertEquals("签到", Game.text(panel, R.id.dcn_welfare_sign_tv));
        assertEquals("85折", badge(panel, "钱包"));
        assertEquals("2个", badge(panel, "任务"));
        assertEquals("4张", badge(panel, "兑换券"));
        assertEquals("登录游戏3天", Game.text(panel, R.id.dcn_tv_float_menu_content_hint));

        // Each tap is followed by Game.back, which returns to the tab before the next menu is
        // tried.
        String origin = game.server.origin();
        menu(panel, "兑换券").performClick();
        assertTrue(Game.runUntil(() -> String.valueOf(Game.page(panel)).startsWith(origin + "/float/voucher.html?")));
        Game.back(panel);
        panel.findViewById(R.id.dcn_ll_float_menu_content_hint).performClick();
        assertTrue(Game.runUntil(() -> String.valueOf(Game.page(panel)).startsWith(origin + "/float/task.html")));
        Game.back(panel);
        ((View) panel.findViewById(R.id.dcn_tv_balance).getParent()).performClick();
        assertTrue(Game.runUntil(() -> String.valueOf(Game.page(panel)).startsWith(origin + "/wallet/index.html?")));
        // 10001 is the logged-in player's number, the same key the sign-in tests use for the
        // server's day records.
        assertTrue(Game.page(panel).contains("mid=10001"));
    }

    @Test
    public void signInShowsThePrizeTheBoxAndClaimsACumulativeReward() throws Exception {
        game = Game.start(server -> {
            // LocalDate.now() uses the JVM's default zone, so "yesterday" matches the server's
            // "today" only if both read the same clock.
            JsonObject mine = new JsonObject(); // two days signed: today's is the third
            mine.addProperty("times", 2);
            mine.addProperty("last", LocalDate.now().minusDays(1).toString());
            mine.add("claimed", new com.google.gson.JsonArray());
            server.data().getAsJsonObject("float").getAsJsonObject("sign").getAsJsonObject("days").add("10001", mine);
        });
        Dialog panel = openAccountTab();
        panel.findViewById(R.id.dcn_welfare_sign_ll).performClick();
        assertTrue(Game.runUntil(() -> Game.shown(game.demo, SignDialog.class) != null));
        // The button text changes as soon as the sign-in succeeds, while the SignDialog is
        // showing.
        assertEquals("已签到", Game.text(panel, R.id.dcn_welfare_sign_tv));
        Dialog prize = Game.dialogWithTag("num");
        // The leading space is part of the expected text.
        assertEquals(" +10", ((TextView) prize.getWindow().getDecorView().findViewWithTag("num")).getText().toString());
        // the third sign-in wins a thing: the box opens over the prize
        assertTrue(Game.runUntil(() -> Game.dialogWithTag("gift_name") != null));
        assertEquals("限定头像框", ((TextView) Game.dialogWithTag("gift_name").getWindow().getDecorView()
                .findViewWithTag("gift_name")).getText().toString());

        // the 3-day reward is reached: the player claims it
        Game.idleFor(1500);
        // Tapping the image of the first reward slot sends the claim. The server record must then
        // list 301 among the claimed rewards.
        prize.getWindow().getDecorView().findViewWithTag("gift_1").findViewWithTag("img").performClick();
        assertTrue(Game.runUntil(() -> ShadowToast.showedToast(game.demo.getString(R.string.dcn_sign_get_gift_success))));
        assertTrue(game.server.data().getAsJsonObject("float").getAsJsonObject("sign").getAsJsonObject("days")
                .getAsJsonObject("10001").getAsJsonArray("claimed").toString().contains("301"));

        // signed today: the sign button now opens the sign-in detail page
        Game.back(Game.dialogWithTag("gift_name"));
        // The box is closed before the prize dialog because it opened over it.
        Game.back(prize);
        Game.idleFor(600);
        panel.findViewById(R.id.dcn_welfare_sign_ll).performClick();
        assertTrue(Game.runUntil(() -> String.valueOf(Game.page(panel)).startsWith(game.server.origin() + "/sign/detail.html")));
    }

    @Test
    public void signInAlreadyMadeElsewhereIsRefusedWithTheServersWord() throws Exception {
        game = Game.start();
        Dialog panel = openAccountTab();
        // The record is written after the panel opened, so the tab still shows the unsigned state
        // while the server already holds a sign-in for today.
        JsonObject mine = new JsonObject(); // the player signed in on another device meanwhile
        mine.addProperty("times", 1);
        mine.addProperty("last", LocalDate.now().toString());
        mine.add("claimed", new com.google.gson.JsonArray());
        game.server.data().getAsJsonObject("float").getAsJsonObject("sign").getAsJsonObject("days").add("10001", mine);
        panel.findViewById(R.id.dcn_welfare_sign_ll).performClick();
        assertTrue(Game.runUntil(() -> ShadowToast.showedToast("今天已经签到过了")));
        assertEquals("签到", Game.text(panel, R.id.dcn_welfare_sign_tv));
        assertNull(Game.shown(game.demo, SignDialog.class));
    }

    @Test
    public void logoutInTheHeaderEndsTheSessionAndClosesThePanel() throws Exception {
        game = Game.start();
        Dialog panel = openAccountTab();
        // The token is read before the tap so it can be compared with the one the logout call
        // carried.
        String token = com.dorrevik.util.Util.getUserTO(game.demo).getAccessToken();
        Game.idleFor(600);
        panel.findViewById(R.id.dcn_float_login_out_ll).performClick();
        assertTrue(Game.runUntil(() -> !panel.isShowing()));
        assertTrue(Game.runUntil(() -> game.server.lastCall("api/user/logout") != null));
        assertEquals(token, game.server.lastCall("api/user/logout").param("token"));
        assertFalse(com.dorrevik.widget.FloatView.getCurrent().isShown());
    }

    @Test
    public void vipRowOpensTheVipDetail() throws Exception {
        // The hook sets init's edk to 0 before the game starts.
        game = Game.start(server -> server.data().getAsJsonObject("init").addProperty("edk", 0));
        Dialog panel = openAccountTab();
        Game.idleFor(600);
        panel.findViewById(R.id.dcn_rl_vip).performClick();
        assertTrue(Game.runUntil(() -> Game.shown(game.demo, VipDetailFragment.class) != null));
        Dialog detail = Game.dialogWith(R.id.dcn_vp_privilege);
        assertNotNull(detail);
        // the player's points against the next grade of the privilege list
        java.util.List<String> texts = host.Screen.texts(detail.getWindow().getDecorView());
        // The hint shows the points still needed for the next grade.
        assertTrue(texts.toString(), texts.contains("再消费1800元升级SVIP3") && texts.contains("我的特权"));
        // SVIP3 is the privilege list's last grade; SVIP4 has no points of its own to reach
        detail.findViewById(R.id.dcn_iv_nextLevel).performClick();
        // Two taps go past the last grade, yet the hint stays on SVIP3.
        detail.findViewById(R.id.dcn_iv_nextLevel).performClick();
        texts = host.Screen.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("再消费1800元升级SVIP3"));
    }

    @Test
    public void gameDatabaseOpensOnlineThenFromItsDownloadedPackage() throws Exception {
        game = Game.start();
        Dialog panel = openAccountTab();
        // the device's shared storage has room for the package
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 800, 800);
        // With config.ini removed, the first open loads the online page. The test then waits for
        // the update call with db_id 0 and for config.ini to exist again. Only after that does the
        // second open have to load index.html from the base directory.
        File config = new File(DbToolHelper.getBaseDir(game.demo, 0), "config.ini");
        config.delete();
        Game.idleFor(600);
        menu(panel, "游戏资料").performClick();
        assertTrue(Game.runUntil(() -> String.valueOf(Game.page(panel)).startsWith("http://cache.example/0.html")));
        assertTrue(Game.runUntil(() -> game.server.lastCall("sdkv4/dbcache/update") != null));
        assertEquals("0", game.server.lastCall("sdkv4/dbcache/update").param("db_id"));
        assertTrue(Game.runUntil(config::exists));
        Game.back(panel);
        menu(panel, "游戏资料").performClick();
        // The local page is the index.html under the same base directory whose existence is
        // asserted afterwards.
        String local = "file://" + DbToolHelper.getBaseDir(game.demo, 0) + "/index.html";
        assertTrue(Game.runUntil(() -> String.valueOf(Game.page(panel)).startsWith(local)));
        assertTrue(new File(DbToolHelper.getBaseDir(game.demo, 0), "index.html").exists());
    }
}
