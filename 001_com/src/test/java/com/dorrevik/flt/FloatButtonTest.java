/*
 * Tests the float button (FloatView) over the demo activity. It covers when the button shows
 * during login and the SDK's pause, resume, show and hide calls, how a drag docks it, and how it
 * half hides at an edge. It also covers the hide target and its confirm dialog, the cached remind
 * animation, and the panel a tap opens. A new Game with the hide setting cleared is started before
 * each test, and the setting is cleared again after. The touch helpers send MotionEvents straight
 * to the view and then idle the main looper, so posted work has run before anything is asserted.
 */
package com.dorrevik.flt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.dialog.FloatHintDialog;
import com.dorrevik.fragment.FloatContentFragment;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatView;
import com.dorrevik.widget.LottieAnimUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The float button over the game: when it shows, how it moves and hides, and the panel a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
        FloatHintDialog.clearHideConfig(game.demo);
    }

    @After
    public void stop() {
        FloatView.destroy();
        FloatHintDialog.clearHideConfig(game.demo);
        game.stop();
    }

    private static boolean bearShown() {
        // Show and hide may be posted, so the looper is run before the state is read. With no
        // current FloatView the result is false.
        shadowOf(Looper.getMainLooper()).idle();
        return FloatView.getCurrent() != null && FloatView.getCurrent().isShown();
    }

    /** The player's finger on the button: down at its centre, moves to each point (screen px), up. */
    private static void drag(View bear, float... points) {
        int[] at = new int[2];
        bear.getLocationOnScreen(at);
        float x = at[0] + bear.getWidth() / 2f;
        float y = at[1] + bear.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // points are read as x,y pairs, and a trailing odd value is ignored. Moves are stamped
        // t+10, t+30, t+50, and so on, and the up comes at t+200 at the last point. With no
        // points, down and up fall at the centre, which makes a tap.
        for (int i = 0; i + 1 < points.length; i += 2) {
            x = points[i];
            y = points[i + 1];
            bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonFollowsLoginLifecycleAndTheGamesCalls() {
        assertFalse(bearShown());
        game.logIn("player01", "secret01");
        assertTrue(bearShown());
        // The button is attached to the activity's decor view.
        assertEquals(game.demo.getWindow().getDecorView(), FloatView.getCurrent().getParent());

        Dorrevik sdk = Dorrevik.getInstance();
        sdk.pause();
        // pause hides the button and resume shows it again.
        assertFalse(bearShown());
        sdk.resume(game.demo);
        assertTrue(bearShown());

        sdk.hideFloatView();
        assertFalse(bearShown());
        sdk.resume(game.demo);
        // After hideFloatView, resume alone does not bring it back; only showFloatView does.
        assertFalse(bearShown());
        sdk.showFloatView();
        assertTrue(bearShown());

        sdk.showDorrevikIconAfterLogined(false);
        sdk.resume(game.demo);
        // With the after-login icon switched off, the next resume leaves the button hidden.
        assertFalse(bearShown());
        sdk.showDorrevikIconAfterLogined(true);
        sdk.resume(game.demo);
        assertTrue(bearShown());
    }

    @Test
    public void aFetchedRemindAnimationIsFoundWhenItsCallbackComes() {
        game.server.handle("anim/remind.json", call -> "{}");
        MsgTypeTo type = new MsgTypeTo();
        type.setRemindAnimationUrl(game.server.origin() + "/anim/remind.json");
        // The array lets the callback write a result the lambda can't assign directly. It stays
        // null until the callback runs, and true means the lookup by URL found the downloaded
        // animation.
        Object[] found = new Object[1];
        LottieAnimUtil.downloadLottieAnim(game.demo, type,
                msg -> found[0] = LottieAnimUtil.getLottieAnimFromUrl(game.demo, 0, type.getRemindAnimationUrl()) != null);
        assertTrue(Game.runUntil(() -> found[0] != null));
        assertEquals(true, found[0]);
    }

    @Test
    public void dragDocksAtTheNearerEdgeAndTheHideTargetHidesIt() {
        game.logIn("player01", "secret01");
        FloatView bear = FloatView.getCurrent();
        Game.idleFor(100);
        View screen = (View) bear.getParent();
        // the demo asked for the left centre; a drag past the middle docks it on the right
        assertEquals(0f, bear.getTranslationX(), 0.5f);
        drag(bear, 40, 300, screen.getWidth() * 0.7f, 260);
        // On a 480 px screen with a 100 px button, it docks at translationX 380. After the idle
        // time below it moves to 430 (half off screen) at alpha 0.5.
        assertEquals(screen.getWidth() - bear.getWidth(), bear.getTranslationX(), 0.5f);
        assertTrue(game.demo.getSharedPreferences("dcn_float_view", Context.MODE_PRIVATE).getBoolean("side_right", false));
        // left alone, it half hides at its edge
        Game.idleFor(3200);
        assertEquals(screen.getWidth() - bear.getWidth() / 2f, bear.getTranslationX(), 0.5f);
        assertEquals(0.5f, bear.getAlpha(), 0.01f);

        // dropped on the hide target at the bottom centre: the player chooses how long it stays away
        drag(bear, screen.getWidth() / 2f, screen.getHeight() / 2f,
                Util.getScreenWidth(game.demo) / 2f, Util.getScreenHeight(game.demo) - Util.dip2px(game.demo, 80));
        assertFalse(bearShown());
        Dialog ask = dialogShowing("隐藏浮标");
        assertNotNull(ask);
        // Confirming keeps the button away even across resume, and isCanShowFloat turns false.
        clickText(ask, "确定");
        assertFalse(ask.isShowing());
        Dorrevik.getInstance().resume(game.demo);
        assertFalse(bearShown());
        assertFalse(FloatHintDialog.isCanShowFloat(game.demo));
    }

    private static Dialog dialogShowing(String text) {
        // The shown-dialog list is copied before iterating. The first dialog still showing that
        // contains text is returned; otherwise null.
        for (Dialog d : new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && host.Screen.texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    private static void clickText(Dialog d, String text) {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains text is clicked, then the looper runs.
        out.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOpensThePanelWithTheTabsOfTheLogin() {
        game.logIn("player01", "secret01");
        Game.idleFor(100);
        // drag with no points is a tap at the button's centre.
        drag(FloatView.getCurrent());
        assertTrue(Game.runUntil(() -> Game.dialogWith(R.id.dcn_float_tab_list) != null));
        Dialog panel = Game.dialogWith(R.id.dcn_float_tab_list);
        List<String> texts = host.Screen.texts(panel.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("帐号") && texts.contains("攻略"));
        assertFalse(Game.tabLinks(panel).contains("https://kf.support.example/")); // no stand-by service tab
        // the account tab opens first (its menu is the default): the player's name and number
        FloatContentFragment account = Game.shown(game.demo, FloatContentFragment.class);
        assertNotNull(account);
        assertEquals("玩家一号", ((TextView) panel.findViewById(R.id.dcn_float_user_name)).getText().toString());
        assertEquals("乐号：10001", ((TextView) panel.findViewById(R.id.dcn_lehao)).getText().toString());
    }
}
