package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import com.dorrevik.standin.SdkApiServer;
import com.wm.shh.wl.SDKService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Fairy assistant (SDKService.jniCall ShowSprite, HideSprite, CloseSprite, SetAvatarUrl): its window
 * answers the keyword, a matched keyword reaches the game as OnSendAccurateKeyword and the answer's
 * action as OnSpriteAction.
 */
@RunWith(RobolectricTestRunner.class)
public class FairyTest {
    private SdkApiServer server;
    /**
     * Kept so a test can send the activity to the background and back through its lifecycle.
     */
    private ActivityController<UnityPlayerActivity> controller;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
        controller = Launch.startGame();
        Launch.waitForMessage("OnSdkInitSucceed");
    }

    @After
    public void stop() {
        // Closing the window first keeps a dialog from this test from still showing in the next
        // one.
        call("CloseSprite", "");
        if (server != null) server.stop();
        Launch.reset();
    }

    private static void call(String func, String param) {
        SDKService.jniCall(func, param);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> window() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one is not showing; otherwise the texts in its
        // view tree.
        return d != null && d.isShowing() ? host.Screen.texts(d.getWindow().getDecorView()) : null;
    }

    @Test
    public void theAssistantAnswersAKeywordAndItsActionReachesTheGame() {
        call("SetAvatarUrl", "{\"Type\":\"Default\",\"Address\":\"head01\"}");
        call("ShowSprite", "充值");
        // The Default avatar's Address head01 becomes the asset path images/head01.png, shown
        // before the keyword in the first text.
        assertTrue(window().get(0), window().get(0).startsWith("[file:///android_asset/images/head01.png] 充值"));
        assertEquals("Platform.OnSendAccurateKeyword(充值)", Launch.message("OnSendAccurateKeyword"));
        // Clicking the answer's button sends its action, open_recharge, to the game.
        findButton().performClick();
        assertEquals("Platform.OnSpriteAction(open_recharge)", Launch.message("OnSpriteAction"));

        // asked again while open: an unknown keyword is answered in the window and is not a match
        call("ShowSprite", "天气");
        assertTrue(window().get(0).contains("没有找到相关答案"));
        // The latest keyword message is still 充值, so no match was sent for 天气.
        assertEquals("Platform.OnSendAccurateKeyword(充值)", Launch.message("OnSendAccurateKeyword"));
    }

    @Test
    public void hideCloseAndTheWindowComingBackWithTheGame() {
        call("ShowSprite", "门派");
        // The dialog instance is kept so its own state can be checked after hiding and showing
        // again.
        Dialog w = ShadowDialog.getLatestDialog();
        call("HideSprite", "");
        assertFalse(w.isShowing());

        call("ShowSprite", "门派");
        // ShowSprite after HideSprite shows the same dialog instance again.
        assertTrue(w.isShowing());
        // the game goes to the background and back: the window closes and opens again
        controller.pause().stop();
        assertFalse(w.isShowing());
        controller.start().resume();
        // The latest dialog is checked, not w, because the window reopened with the game may be a
        // different instance.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        call("CloseSprite", "");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is no longer showing, so window() answers null.
        assertNull(window());
    }

    private static Button findButton() {
        android.view.ViewGroup box = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Relies on the layout: the content's first child is a container whose second child is the
        // answer's button; changing the window's layout breaks this lookup.
        return (Button) ((android.view.ViewGroup) box.getChildAt(0)).getChildAt(1);
    }
}
