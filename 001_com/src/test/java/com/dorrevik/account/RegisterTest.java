/*
 * Robolectric tests of registration in the SDK's login dialog: by name with a typed or generated
 * password, by email with a code sent there, and login or registration by phone number with an SMS
 * code. Each test opens the dialog with its own Logins listener against a fresh SdkApiServer, acts
 * through Player clicks and typing, and reads the codes and texts the server generated back out of
 * its data. Results are checked in the game's callback codes, the server's accounts and calls,
 * toasts, and the SDK's saved user.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registration by name and login (or registration) by phone and SMS code, in the SDK's login dialog. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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
     * Types into the field with this id in whichever showing dialog holds it.
     */
    private static void type(int id, String text) {
        ((EditText) Player.dialogWith(id).findViewById(id)).setText(text);
    }

    /**
     * Returns the first server account whose field equals the value, or null if there is none.
     */
    private JsonObject account(String field, String value) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 去注册 on the password view opens the name registration (the init's third_regists has type 2). */
    private void openNameRegister() {
        Player.click(R.id.dcn_go_to_register);
        assertTrue(Player.dialogWith(R.id.dcn_complete_by_name).findViewById(R.id.dcn_complete_by_name).isShown());
        Player.agreeTerms(Player.dialogWith(R.id.dcn_complete_by_name));
    }

    @Test
    public void registerByNameCreatesTheAccountAndLogsIn() {
        // Counted before registering, so the test can check that exactly one account was added.
        int before = server.data().getAsJsonArray("accounts").size();
        openNameRegister();
        type(R.id.dcn_register_name_set_password, "newpass88");
        Player.click(R.id.dcn_complete_by_name);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("[2000]", game.codes.toString());
        JsonArray accounts = server.data().getAsJsonArray("accounts");
        assertEquals("one registration, one account", before + 1, accounts.size());
        JsonObject created = accounts.get(accounts.size() - 1).getAsJsonObject();
        assertEquals(created.get("umid").getAsString(), game.last().getUmid());
        // The server stored the typed password together with the new account.
        assertEquals("newpass88", created.get("password").getAsString());
        // The username the server generated is the one the SDK saved for the user.
        assertEquals(created.get("username").getAsString(), Util.getUserTO(demo).getUsername());
        assertTrue(Util.getUserTO(demo).getDrogueMenus().size() > 1); // the float panel's tabs
        // A single request, so the registration was not repeated.
        assertEquals(1, server.calls().stream().filter(c -> c.path.equals("/api/user/registerByName")).count());
    }

    @Test
    public void registerWithTheDicePasswordShowsTheMemoThenLogsIn() {
        openNameRegister();
        // The dice fills in a generated password.
        Player.click(R.id.dcn_random);
        EditText password = (EditText) Player.dialogWith(R.id.dcn_register_name_set_password).findViewById(R.id.dcn_register_name_set_password);
        // Waits for the generated eight-character password to appear in the field.
        assertTrue(Player.runUntil(() -> password.length() == 8));
        Player.click(R.id.dcn_complete_by_name);
        // A generated password leads to a memo screen with an enter-game button instead of logging
        // in straight away.
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_enter_game) != null));

        JsonArray accounts = server.data().getAsJsonArray("accounts");
        JsonObject created = accounts.get(accounts.size() - 1).getAsJsonObject();
        assertEquals(password.getText().toString(), created.get("password").getAsString());
        String name = created.get("username").getAsString();
        // The memo shows both the new username and its password.
        assertTrue(Player.texts(Player.dialogWith(R.id.dcn_enter_game)).containsAll(Arrays.asList(name, created.get("password").getAsString())));
        // The game hears nothing until the player leaves the memo.
        assertTrue(game.codes.isEmpty());
        Player.click(R.id.dcn_enter_game);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("[2000]", game.codes.toString());
        assertEquals(created.get("umid").getAsString(), game.last().getUmid());
        // The memo is also saved as a PNG under dorrevik/memo, named after the username followed
        // by an underscore.
        File[] memos = demo.getExternalFilesDir("dorrevik/memo").listFiles((dir, file) -> file.startsWith(name + "_") && file.endsWith(".png"));
        assertEquals(1, memos.length);
        assertTrue(memos[0].length() > 0);
    }

    @Test
    public void registerByNameKeepsTheInitsPasswordLimit() {
        // the server's registration limits (reg_limit of the init reply) are stricter than the dialog's
        server.data().getAsJsonObject("init").getAsJsonObject("reg_limit").addProperty("password_min", 10);
        openNameRegister();
        type(R.id.dcn_register_name_set_password, "short88");
        Player.click(R.id.dcn_complete_by_name);
        // The wait ends only after the registration request has been sent and the toast names the
        // 10–16 length range.
        assertTrue(Player.runUntil(() -> server.lastCall("api/user/registerByName") != null
                && "密码长度应为10-16位".equals(ShadowToast.getTextOfLatestToast())));
        // The short wait lets any late success callback arrive, so that its absence can be
        // checked.
        Player.idleFor(200);
        assertTrue(game.codes.toString(), !game.codes.contains(2000));
        assertNotNull(Player.dialogWith(R.id.dcn_complete_by_name));
    }

    /** Tab 手机登录, the phone number, 获取验证码; returns the code the stand-in sent. */
    private String askForSmsCode(String phone) {
        // The second tab switches the dialog to phone login.
        Player.click(R.id.dcn_function_tip_container_2);
        Dialog d = Player.dialogWith(R.id.dcn_login_by_phone_bt);
        assertTrue(d.findViewById(R.id.dcn_login_by_phone_bt).isShown());
        type(R.id.dcn_login_phone, phone);
        Player.click(R.id.dcn_phone_login_get_code);
        // The code is read from the server's sms_codes, keyed by phone number, once the server has
        // stored it.
        assertTrue(Player.runUntil(() -> server.data().getAsJsonObject("sms_codes").has(phone)));
        Player.idleFor(100);
        return server.data().getAsJsonObject("sms_codes").get(phone).getAsString();
    }

    @Test
    public void phoneAndSmsCodeLogInTheAccountOfThatPhone() {
        String code = askForSmsCode("13800000001");
        type(R.id.dcn_login_smscode, code);
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_by_phone_bt));
        Player.click(R.id.dcn_login_by_phone_bt);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        // A phone login is saved with last-login type 1.
        assertEquals(1, Util.getUserTO(demo).getLastLoginType());
    }

    @Test
    public void phoneWithoutAnAccountIsRegistered() {
        int before = server.data().getAsJsonArray("accounts").size();
        String code = askForSmsCode("13912345678");
        type(R.id.dcn_login_smscode, code);
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_by_phone_bt));
        Player.click(R.id.dcn_login_by_phone_bt);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("[2000]", game.codes.toString());
        // An unknown phone number is registered as a new account and logged in.
        assertEquals(before + 1, server.data().getAsJsonArray("accounts").size());
        assertEquals(account("phone", "13912345678").get("umid").getAsString(), game.last().getUmid());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String code = askForSmsCode("13800000001");
        // Picks a six-digit code that is sure to differ from the one that was sent.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(R.id.dcn_login_smscode, wrong);
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_by_phone_bt));
        Player.click(R.id.dcn_login_by_phone_bt);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        // A refused code gives 2001, and the server's message appears both in the callback and in
        // a toast.
        assertEquals("[2001]", game.codes.toString());
        assertEquals("验证码错误或已失效", game.last().getMsg());
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertNotNull(Player.dialogWith(R.id.dcn_login_by_phone_bt));
    }

    @Test
    public void registerByEmailWithTheCodeSentThere() {
        openNameRegister();
        Player.click(R.id.dcn_function_tip_container_1); // 邮箱注册
        Dialog d = Player.dialogWith(R.id.dcn_complete_by_email);
        assertTrue(d.findViewById(R.id.dcn_register_email).isShown());
        type(R.id.dcn_register_email, "new.player@example.com");
        type(R.id.dcn_register_email_set_password, "mailpass88");
        Player.agreeTerms(d);
        Player.click(R.id.dcn_complete_by_email);
        // The first submit only sends the code to the address and shows the code field.
        assertTrue(Player.runUntil(() -> server.data().has("email_codes")
                && server.data().getAsJsonObject("email_codes").has("new.player@example.com")
                && Player.dialogWith(R.id.dcn_email_ver_code).findViewById(R.id.dcn_email_ver_code).isShown()));
        String code = server.data().getAsJsonObject("email_codes").get("new.player@example.com").getAsString();
        type(R.id.dcn_email_ver_code, code);
        // The same button submits again, this time with the code.
        Player.click(R.id.dcn_complete_by_email);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("[2000]", game.codes.toString());
        JsonObject created = account("username", "new.player@example.com");
        assertNotNull(created);
        assertEquals(created.get("umid").getAsString(), game.last().getUmid());
        // The account check was sent with login type "3" for email.
        assertEquals("3", server.lastCall("api/user/checkAccount").param("login_type"));
    }

    @Test
    public void emailOfAnExistingAccountIsRefused() {
        // Gives an existing account this email as its username, so that registering with it must
        // be refused.
        server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("username", "taken@example.com");
        openNameRegister();
        Player.click(R.id.dcn_function_tip_container_1);
        assertTrue(Player.dialogWith(R.id.dcn_register_email).findViewById(R.id.dcn_register_email).isShown());
        type(R.id.dcn_register_email, "taken@example.com");
        type(R.id.dcn_register_email_set_password, "mailpass88");
        Player.agreeTerms(Player.dialogWith(R.id.dcn_complete_by_email));
        Player.click(R.id.dcn_complete_by_email);
        assertTrue(Player.runUntil(() -> "该账号已注册，点击“已有帐号”马上登录吧".equals(ShadowToast.getTextOfLatestToast())));
        // No code was sent to an address that is already taken.
        assertTrue(!server.data().has("email_codes") || !server.data().getAsJsonObject("email_codes").has("taken@example.com"));
    }
}
