/*
 * Follows the game's Activity lifecycle callbacks into the SDK. The test logs a player in, then
 * drives MainActivity through pause, resume, stop, restart, a new intent and an activity result
 * with Robolectric's controller. The floating icon's visibility and the first word of each
 * "dorrevik" log line show which calls arrived. Setup starts the SDK server, and teardown stops it
 * and clears static state, so every test begins as a fresh process would.
 */
package com.ixtetia.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.widget.FloatView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** MainActivity hands its lifecycle to QuickSDK, which hands it through 006's ActivityAdapter to 001. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private SdkApiServer server;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        // Also runs when the server never started, so a failed setup leaves no helper or logged-in
        // user behind for the next test.
        Launch.reset();
    }

    /**
     * Each log line under the "dorrevik" tag starts with the callback name, so only that first
     * word is kept. "onStop ..." becomes "onStop".
     */
    private static List<String> sdkLifecycleLog() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dorrevik")) {
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    @Test
    public void gameLifecycleReachesTheSdk() throws Exception {
        ActivityController<MainActivity> controller = Launch.startGame();
        MainActivity game = controller.get();
        // Before any login no floating icon exists, so the icon seen later is created by the
        // resume that follows the login.
        assertNull(FloatView.getCurrent());
        game.toLogin();
        Launch.typeLogin("player02", "secret02");
        Launch.runUntil(() -> QucikSdkHelper.instance.events.contains("login:u10002"));
        // The pause and resume come after the login notifier fired, because the icon belongs to a
        // logged-in player.
        controller.pause().resume();
        Launch.runUntil(() -> FloatView.getCurrent() != null);

        // resume shows the logged-in player's floating icon on the game's window; pause hides it
        FloatView icon = FloatView.getCurrent();
        assertNotNull("no floating icon after resume", icon);
        // The icon is compared by identity with the game window's decor view, which shows it is
        // attached to MainActivity's own window.
        assertTrue(icon.getParent() == game.getWindow().getDecorView());
        assertEquals(View.VISIBLE, icon.getVisibility());
        controller.pause();
        Launch.runUntil(() -> icon.getVisibility() == View.GONE);
        assertEquals(View.GONE, icon.getVisibility());

        // A full stop, restart, start and resume cycle makes the same icon visible again instead
        // of creating a new one.
        controller.stop().restart().start().resume();
        Launch.runUntil(() -> icon.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, icon.getVisibility());
        controller.newIntent(new Intent(game, MainActivity.class));
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        game.startActivityForResult(picker, 7);
        org.robolectric.Shadows.shadowOf(game).receiveResult(picker, Activity.RESULT_OK, new Intent());
        // containsAll checks only that each callback arrived, not their order; the log list is
        // part of the failure message.
        assertTrue(sdkLifecycleLog().toString(), sdkLifecycleLog().containsAll(
                java.util.Arrays.asList("onStart", "onStop", "onRestart", "onNewIntent", "onActivityResult")));

        controller.pause().stop().destroy();
        // Destroying the game clears the SDK singleton, which a later test would otherwise find
        // still set.
        assertNull(Dorrevik.getInstance());
    }
}
