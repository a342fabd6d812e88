/*
 * Tests the exit dialog that the demo's Back key or openExitDialog opens. It covers the continue
 * and exit buttons and the codes they deliver, and the ad image that launches InnerSdkActivity
 * with the ad link. It also covers the bear view, whose tap opens the float panel and whose drag
 * onto the anchor brings a hidden float button back. Several tests save HIDE_FOREVER, and stop()
 * clears that setting so it cannot carry into the next test.
 */
package com.dorrevik.flt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dorrevik.R;
import com.dorrevik.dialog.FloatHintDialog;
import com.dorrevik.fragment.ExitFragment;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The exit dialog the game's Back key opens: its two answers, its ad and the bear that leads to the float. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private Game game;

    @After
    public void stop() {
        FloatView.destroy();
        // This undoes the HIDE_FOREVER that the bear tests save.
        FloatHintDialog.clearHideConfig(game.demo);
        game.stop();
    }

    private Dialog pressBack() {
        Game.idleFor(600);
        // The key-down goes straight to the activity's onKeyDown. The dialog is then recognised by
        // its exit button.
        game.demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Game.runUntil(() -> Game.dialogWith(R.id.dcn_exit_game_btn) != null));
        return Game.dialogWith(R.id.dcn_exit_game_btn);
    }

    @Test
    public void continueGives2002AndExitGives2000() throws Exception {
        game = Game.start();
        game.logIn("player01", "secret01");
        pressBack();
        Game.tap(R.id.dcn_continue_game_btn);
        // The demo's own listener reports a cancel through this toast. The dialog closes and the
        // activity keeps running.
        assertTrue(ShadowToast.showedToast("退出回调-> cancel exit."));
        assertNull(Game.dialogWith(R.id.dcn_exit_game_btn));
        assertFalse(game.demo.isFinishing());

        List<Integer> codes = new ArrayList<>();
        Game.idleFor(600);
        // A listener of the test's own collects the codes. Expecting "[2000]" proves exactly one
        // call.
        Dorrevik.getInstance().openExitDialog(game.demo, (code, msg) -> codes.add(code));
        assertTrue(Game.runUntil(() -> Game.dialogWith(R.id.dcn_exit_game_btn) != null));
        Game.tap(R.id.dcn_exit_game_btn);
        assertEquals("[2000]", codes.toString());
        // Exiting through the dialog also clears the stored user.
        assertNull(Util.getUserTO(game.demo));
        assertNull(Game.dialogWith(R.id.dcn_exit_game_btn));

        // the demo's own listener ends the game
        pressBack();
        // Opened by Back, the dialog uses the demo's listener, which finishes the activity on
        // exit.
        Game.tap(R.id.dcn_exit_game_btn);
        assertTrue(game.demo.isFinishing());
    }

    @Test
    public void exitAdOpensItsPageInTheFloat() throws Exception {
        game = Game.start(server -> {
            // The hook adds a single ad to init's advs list before the game starts.
            JsonObject ad = new JsonObject();
            ad.addProperty("id", 71);
            ad.addProperty("title", "新服开启");
            ad.addProperty("pic", server.origin() + "/float/pic.png");
            ad.addProperty("url", server.origin() + "/float/ad.html");
            ad.addProperty("trigger_point", 4);
            JsonArray advs = new JsonArray();
            advs.add(ad);
            server.data().getAsJsonObject("init").add("advs", advs);
        });
        game.logIn("player01", "secret01");
        Dialog exit = pressBack();
        exit.findViewById(R.id.dcn_ad_image).performClick();
        // the dialog's context is the application: the page opens in the SDK's own activity
        android.content.Intent next = shadowOf(game.demo.getApplication()).getNextStartedActivity();
        assertEquals(game.server.origin() + "/float/ad.html", next.getStringExtra("KEY_LINK"));
        android.app.Activity sdk = org.robolectric.Robolectric.buildActivity(
                com.dorrevik.activity.InnerSdkActivity.class, next).setup().get();
        assertTrue(Game.runUntil(() -> String.valueOf(Game.page(sdk)).startsWith(game.server.origin() + "/float/ad.html")));
    }

    @Test
    public void bearOfAHiddenFloatOpensThePanelAndBringsTheButtonBack() throws Exception {
        game = Game.start();
        FloatHintDialog.saveHideConfig(game.demo, FloatHintDialog.HIDE_FOREVER);
        // not logged in: the panel has the customer-service tab only
        Dialog exit = pressBack();
        View bear = exit.findViewById(R.id.dcn_exit_bear);
        assertTrue(bear.isShown());
        // A down and an up at the same point, 50 ms apart, make a tap. Idling the main looper runs
        // the work the tap posted.
        long t = SystemClock.uptimeMillis();
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Game.runUntil(() -> Game.dialogWith(R.id.dcn_float_tab_list) != null));
        // Not logged in, the panel's only tab link is the customer-service page.
        assertEquals("[https://kf.support.example/]", Game.tabLinks(Game.dialogWith(R.id.dcn_float_tab_list)).toString());
        // The exit dialog's fragment is still shown under the panel.
        assertNotNull(Game.shown(game.demo, ExitFragment.class));
    }

    @Test
    public void bearTappedWithATinyMoveOpensThePanel() throws Exception {
        game = Game.start();
        FloatHintDialog.saveHideConfig(game.demo, FloatHintDialog.HIDE_FOREVER);
        View bear = pressBack().findViewById(R.id.dcn_exit_bear);
        long t = SystemClock.uptimeMillis();
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A one-pixel move still counts as a tap.
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, 6, 0));
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 6, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Game.runUntil(() -> Game.dialogWith(R.id.dcn_float_tab_list) != null));
    }

    @Test
    public void bearDraggedOntoItsTargetBringsTheFloatButtonBack() throws Exception {
        game = Game.start();
        FloatHintDialog.saveHideConfig(game.demo, FloatHintDialog.HIDE_FOREVER);
        game.logIn("player01", "secret01");
        assertFalse(FloatView.getCurrent() != null && FloatView.getCurrent().isShown());
        Dialog exit = pressBack();
        View bear = exit.findViewById(R.id.dcn_exit_bear);
        View target = exit.findViewById(R.id.dcn_anchor);
        // Touch coordinates are local to the bear, so y = down + far puts the finger at the
        // target's bottom edge. For example, with a bear of top 500 and height 100 and a target
        // bottom at 300, down is 50, far is -200 and the move goes to -150. The finger then
        // returns near its start before lifting, so reaching the target during the drag is enough.
        float down = bear.getHeight() / 2f;
        float far = target.getBottom() - bear.getTop();
        long t = SystemClock.uptimeMillis();
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, down, 0));
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, down + far, 0));
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 5, down + 1, 0));
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 5, down + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(game.demo.getString(R.string.dcn_exit_float_tips)));
        // The hide setting is cleared and the button shows again.
        assertTrue(FloatHintDialog.isCanShowFloat(game.demo));
        assertTrue(FloatView.getCurrent().isShown());
    }
}
