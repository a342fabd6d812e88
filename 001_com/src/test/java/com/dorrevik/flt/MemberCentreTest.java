/*
 * Each test starts the demo game against a fresh test server (Game.start) and afterwards removes
 * the float button before Game.stop clears the float fragment, stops the server and resets the
 * player state. The tests then click the demo's info button. With a login, the test waits for the
 * member-centre fragment, then for a showing dialog whose web page loaded the ucenter address with
 * the member id and the session's token. Without a login, only a toast appears and no
 * member-centre fragment is found.
 */
package com.dorrevik.flt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorrevik.R;
import com.dorrevik.fragment.UCenterMainFragment;
import com.dorrevik.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The demo's info button: the member centre's account page, or a toast for a player not logged in. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.start();
    }

    @After
    public void stop() {
        com.dorrevik.widget.FloatView.destroy();
        game.stop();
    }

    @Test
    public void infoButtonOpensTheAccountPageOfTheSession() {
        game.logIn("player01", "secret01");
        game.demo.findViewById(R.id.info).performClick();
        assertTrue(Game.runUntil(() -> Game.shown(game.demo, UCenterMainFragment.class) != null));
        // The token comes from the user record the login stored, so the expected address follows
        // whatever token the server issued for this session.
        String token = Util.getUserTO(game.demo).getAccessToken();
        String home = game.server.origin() + "/ucenter/index.html?";
        // The page loads after the fragment shows, so runUntil polls; pageShown returns "" rather
        // than null, so startsWith never throws while nothing has loaded.
        assertTrue(Game.runUntil(() -> pageShown().startsWith(home)));
        // The whole address is the failure message, so a mismatch shows which query parameters
        // were sent.
        assertTrue(pageShown(), pageShown().contains("mid=10001") && pageShown().contains("token=" + token));
    }

    private static String pageShown() {
        for (Dialog d : new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && Game.page(d) != null) {
                return Game.page(d);
            }
        }
        // An empty string, not null, so callers can use string methods on the result directly.
        return "";
    }

    @Test
    public void infoButtonWithoutALoginOnlyTellsThePlayerToLogIn() {
        // Precondition: no logIn has run, so the login dialog that start left open is still
        // showing.
        assertNotNull(Game.dialogWith(R.id.dcn_login));
        game.demo.findViewById(R.id.info).performClick();
        Game.idleFor(300);
        assertTrue(ShadowToast.showedToast(game.demo.getString(R.string.dcn_tip_no_login)));
        assertNull(Game.shown(game.demo, UCenterMainFragment.class));
    }
}
