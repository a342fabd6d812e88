/*
 * Robolectric tests of the real-name step that the server can place between a successful password
 * login and play. The server's real_name_login setting chooses between a required step (3060) and
 * a skippable one (3061). The tests fill in or skip the SDK's form, then check the game's callback
 * and what the server stored on the account.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The real-name step the server puts before play (replies 3060 / 3061 -> RealNameVerifyUiHelper). */
@RunWith(RobolectricTestRunner.class)
public class RealNameLoginTest {
    private SdkApiServer server;
    private InnerDemoActivity demo;
    private final Player.Logins game = new Player.Logins();

    @Before
    public void start() throws Exception {
        Player.reset();
        server = new SdkApiServer().start(0);
        Player.pointSdkAt(server);
        demo = Player.startDemo();
        Dorrevik.getInstance().openLoginDialog(demo, game);
        Player.idleFor(100);
    }

    @After
    public void stop() {
        server.stop();
        Player.reset();
    }

    /**
     * Finds the server-side account by mid and fails the test if there is none.
     */
    private JsonObject account(long mid) {
        for (JsonElement e : server.data().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("mid").getAsLong() == mid) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + mid);
    }

    /**
     * Waits until the real-name form's commit button is actually shown, not just present in a
     * dialog.
     */
    private Dialog realNameView() {
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_certification_commit) != null
                && Player.dialogWith(R.id.dcn_certification_commit).findViewById(R.id.dcn_certification_commit).isShown()));
        return Player.dialogWith(R.id.dcn_certification_commit);
    }

    @Test
    public void requiredRealNameIsKeptAndThePlayerGoesIn() {
        // With 3060, the server asks for real-name data after the password login.
        server.data().addProperty("real_name_login", 3060);
        Player.typeLogin("player01", "secret01");
        Dialog d = realNameView();
        // A required step offers no skip button, and the game has not been told of the login yet.
        assertEquals(View.GONE, d.findViewById(R.id.dcn_skip_certification_btn).getVisibility());
        assertTrue(game.codes.isEmpty());

        ((EditText) d.findViewById(R.id.dcn_certification_name)).setText("张三");
        ((EditText) d.findViewById(R.id.dcn_certification_id_number)).setText("110105199001011232");
        // The submit is followed by the login result reaching the game.
        Player.click(R.id.dcn_certification_commit);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        JsonObject real = account(10001).getAsJsonObject("real_info");
        // The server kept the check as passed and adult; the birthday equals the date digits
        // inside the typed ID number.
        assertEquals(1, real.get("real_result_status").getAsInt());
        assertEquals(1, real.get("adult").getAsInt());
        assertEquals("19900101", real.get("birthday").getAsString());
        assertEquals("张三", server.lastCall("api/user/saveRealName").param("real_name"));
    }

    @Test
    public void skippableRealNameCanBeSkipped() {
        // With 3061, the step can be skipped.
        server.data().addProperty("real_name_login", 3061);
        Player.typeLogin("player02", "secret02");
        Dialog d = realNameView();
        assertEquals(View.VISIBLE, d.findViewById(R.id.dcn_skip_certification_btn).getVisibility());
        Player.click(R.id.dcn_skip_certification_btn);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10002", game.last().getUmid());
        // Skipping sends no real-name data, so the account has no real_info.
        assertFalse(account(10002).has("real_info"));
    }
}
