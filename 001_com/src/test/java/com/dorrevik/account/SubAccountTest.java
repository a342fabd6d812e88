/*
 * Robolectric tests that drive the login dialog's sub-account page against an SdkApiServer started
 * fresh for each test. The setup seeds account 10001 with two sub-accounts and a creation
 * allowance of 2, points the SDK at the server, logs in as player01, and waits until the list
 * shows both rows. Each test then acts through the list helpers (positionOf, rowOf, choose). It
 * checks the game's login results in game.codes and game.last(), the server's stored data and its
 * recorded calls. Player.reset runs in both start and stop so SDK state does not carry between
 * tests.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.widget.swipemenulistview.SwipeMenuView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sub-accounts on the login dialog's sub-account page: list, choose, create, delete. */
@RunWith(RobolectricTestRunner.class)
public class SubAccountTest {
    private SdkApiServer server;
    private InnerDemoActivity demo;
    /**
     * Login listener handed to openLoginDialog; codes collects every result code the game receives
     * and last() gives the latest login, so an empty codes means nothing reached the game.
     */
    private final Player.Logins game = new Player.Logins();

    @Before
    public void start() throws Exception {
        Player.reset();
        server = new SdkApiServer().start(0);
        // The seeding edits the object account(10001) returns before any login, and the tests
        // later read the same object back to see what the server changed.
        JsonObject player01 = account(10001);
        JsonArray subs = new JsonArray();
        subs.add(sub("u10001", "主号", true));
        subs.add(sub("u10001-2", "小号一", false));
        player01.add("sub_account_list", subs);
        // Creation is allowed with 2 left; creatingASubAccountAddsItToTheList expects the count to
        // drop to 1 after one creation.
        player01.addProperty("is_permit_create_subAccount", 1);
        player01.addProperty("permit_create_subAccount_num", 2);
        Player.pointSdkAt(server);
        demo = Player.startDemo();
        Dorrevik.getInstance().openLoginDialog(demo, game);
        Player.idleFor(100);
        Player.typeLogin("player01", "secret01");
        // The page counts as ready only once the list exists, is shown and holds exactly the two
        // seeded rows; any other count keeps the wait going.
        assertTrue("no sub-account page", Player.runUntil(() -> list() != null && list().isShown() && list().getCount() == 2));
    }

    @After
    public void stop() {
        server.stop();
        Player.reset();
    }

    /**
     * Builds one entry in the shape the server's sub_account_list holds: umid, display name and
     * default flag.
     */
    private static JsonObject sub(String umid, String name, boolean isDefault) {
        JsonObject s = new JsonObject();
        s.addProperty("umid", umid);
        s.addProperty("displayName", name);
        s.addProperty("isDefault", isDefault);
        return s;
    }

    /**
     * Linear search of the server's accounts array by mid; a missing mid fails the test instead of
     * returning null.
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
     * Returns null while no dialog holds the list, so runUntil conditions can poll it before the
     * page exists.
     */
    private static ListView list() {
        Dialog d = Player.dialogWith(R.id.dcn_account_list);
        return d == null ? null : (ListView) d.findViewById(R.id.dcn_account_list);
    }

    /** The list position of the sub-account with this name. */
    private static int positionOf(String name) {
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are SubAccountTO; matching is by display name, so with duplicate names the
            // first position wins.
            if (((com.dorrevik.data.to.SubAccountTO) list.getItemAtPosition(i)).getDisplayName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no sub-account " + name);
    }

    /** The row of that sub-account, scrolled into view. */
    private static View rowOf(String name) {
        ListView list = list();
        int position = positionOf(name);
        // setSelection scrolls the row into view and the idle lets layout run; getChildAt needs
        // the index among visible children, e.g. position 1 with first visible 0 is child 1.
        list.setSelection(position);
        Player.idleFor(100);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row of " + name + " not laid out", row);
        return row;
    }

    private void choose(String name) {
        Player.pauseBetweenCalls();
        ListView list = list();
        int position = positionOf(name);
        // With a null view this goes straight to the list's item-click listener, passing the
        // position also as the id.
        list.performItemClick(null, position, position);
    }

    /**
     * Depth-first search in pre-order, checking v itself first; returns the first view of that
     * type, or null when the tree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void choosingASubAccountPlaysAsIt() {
        choose("小号一");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        // Exactly one result, code 2000, the code every successful login in these tests reports.
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001-2", game.last().getUmid());
        // The token request carried the chosen sub-account's umid.
        assertEquals("u10001-2", server.lastCall("api/user/subAccount/token").param("umid"));
        // the game got the sub-account's own session
        assertTrue(!game.last().getToken().equals(server.lastCall("api/user/subAccount/token").param("token")));
    }

    @Test
    public void creatingASubAccountAddsItToTheList() {
        Player.click(R.id.dcn_sub_account_create);
        Dialog create = Player.dialogWith(R.id.dcn_create_sub_account_edit);
        assertNotNull(create);
        ((EditText) create.findViewById(R.id.dcn_create_sub_account_edit)).setText("小号二");
        Player.click(R.id.dcn_create_sub_account_confirm);
        // Three rows: the two seeded sub-accounts plus the new one.
        assertTrue(Player.runUntil(() -> list().getCount() == 3));

        JsonArray subs = account(10001).getAsJsonArray("sub_account_list");
        assertEquals(3, subs.size());
        // The new sub-account is appended at index 2, and the allowance falls from 2 to 1.
        assertEquals("小号二", subs.get(2).getAsJsonObject().get("displayName").getAsString());
        assertEquals(1, account(10001).get("permit_create_subAccount_num").getAsInt());

        choose("小号二");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        // The server numbers the new umid after u10001 and u10001-2.
        assertEquals("u10001-3", game.last().getUmid());
    }

    @Test
    public void deletingASubAccountRemovesIt() {
        // the player swipes the row open and taps its menu's 删除 (the list's menu-item listener),
        // then the row's confirm button
        int position = positionOf("小号一");
        // The position comes from positionOf before rowOf scrolls, and both look the row up by
        // name.
        View row = rowOf("小号一");
        SwipeMenuView menu = find(row, SwipeMenuView.class);
        assertNotNull("no swipe menu on the row", menu);
        Player.pauseBetweenCalls();
        ((com.dorrevik.widget.swipemenulistview.SwipeMenuListView) list()).getOnMenuItemClickListener()
                .onMenuItemClick(menu, position, null, 0);
        Player.idleFor(100);
        // The row is looked up again after the idle, so the confirm button comes from the current
        // layout.
        View confirm = rowOf("小号一").findViewById(R.id.dcn_sub_account_delete_confirm);
        assertTrue(confirm.isShown() && confirm.hasOnClickListeners());
        confirm.performClick();
        // (the row then slides out: a view animation, which runs only where frames are drawn)
        assertTrue(Player.runUntil(() -> server.lastCall("api/user/subAccount/delete") != null));
        // Gives the app time to handle the delete answer after the call is recorded.
        Player.idleFor(200);

        // Only the default sub-account remains, and deleting never reports a result to the game.
        assertEquals(1, account(10001).getAsJsonArray("sub_account_list").size());
        assertEquals("u10001-2", server.lastCall("api/user/subAccount/delete").param("umid"));
        assertTrue(game.codes.isEmpty());
    }
}
