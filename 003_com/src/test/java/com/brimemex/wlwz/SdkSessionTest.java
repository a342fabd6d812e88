package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevik.R;
import com.dorrevik.standin.PayHandlers;
import com.dorrevik.standin.SdkApiServer;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;
import com.wm.shh.wl.SDKService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.onesdk.OneSdkServer;

/**
 * The game's SDK session around the sign-in: init refused (the SDK API in maintenance), logout, role
 * reports, pay through OneSDK's order and 001's pay dialog (unpaid: the player closes it; paid: the test
 * sets the order paid on the pay stand-in), and the quit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {
    private SdkApiServer server;
    private OneSdkServer oneSdk;
    /**
     * Assigned only by the tests that need the activity itself: the login helper and the quit
     * test.
     */
    private UnityPlayerActivity game;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
        oneSdk = new OneSdkServer().start(0);
        Launch.pointOneSdkAt(oneSdk.origin());
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        if (oneSdk != null) oneSdk.stop();
        Launch.reset();
    }

    /**
     * Starts the game, waits for init, then logs in through the password dialog with the same
     * account as the login test. The calling test fails if no success message arrives.
     */
    private void startAndLogIn() throws Exception {
        game = Launch.startGame().get();
        assertNotNull("init", Launch.waitForMessage("OnSdkInitSucceed"));
        Launch.waitOutDoubleClick();
        SDKService.jniCall("doLogin", "");
        Launch.typeLogin("player01", "secret01");
        assertNotNull("login; game got " + UnityPlayer.messages, Launch.waitForMessage("OnSdkLoginSucceed"));
    }

    @Test
    public void initRefusedByTheSdkApiTellsTheGameInitFailed() throws Exception {
        server.data().addProperty("maintenance", true);
        server.data().addProperty("maintenance_desc", "停服维护至 18:00");
        Launch.startGame();
        assertTrue(Launch.runUntil(() -> Launch.showingDialogWith(R.id.dcn_btn_positive) != null));
        Launch.showingDialogWith(R.id.dcn_btn_positive).cancel(); // the player backs out of the notice
        String failed = Launch.waitForMessage("OnSdkInitFail");
        // Backing out of the notice yields this fixed fail reason, not the maintenance
        // description.
        assertEquals("Platform.OnSdkInitFail(failinit cancelled)", failed);
        assertNull(Launch.message("OnSdkInitSucceed"));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheGame() throws Exception {
        startAndLogIn();
        assertEquals("1", PlatformHelper.jniCall("isHasLogin", ""));
        Launch.waitOutDoubleClick();
        SDKService.jniCall("doLogout", "");
        assertNotNull("game got " + UnityPlayer.messages, Launch.waitForMessage("OnSdkLogoutSucceed"));
        assertEquals("0", PlatformHelper.jniCall("isHasLogin", ""));
    }

    @Test
    public void roleReportsReachTheChannelsRoleSubmit() throws Exception {
        startAndLogIn();
        // Each event must add exactly one role submit. The final copy done, equal to i + 1, lets
        // the lambda wait until the count reaches 1, 2, then 3.
        String[] events = {"OnRoleLogin", "OnRoleCreate", "OnRoleLevelUp"};
        for (int i = 0; i < events.length; i++) {
            final int done = i + 1;
            Launch.waitOutDoubleClick();
            SDKService.jniCall(events[i], role().toString());
            assertTrue(events[i], Launch.runUntil(() -> roleSubmits() == done));
        }
        // Only the last submit is checked, and role() is the same for all three events. Its
        // roleId, lv, gameServerId and gameServerName must arrive as role_id, role_level, zone_id
        // and zone_name. mid 10001 is not among role()'s fields.
        SdkApiServer.Call submit = server.lastCall("api/role/submit");
        assertEquals("r1001", submit.param("role_id"));
        assertEquals("12", submit.param("role_level"));
        assertEquals("7", submit.param("zone_id"));
        assertEquals("一区", submit.param("zone_name"));
        assertEquals("10001", submit.param("mid"));
    }

    /**
     * Counts recorded calls whose path equals "/api/role/submit". The paths from calls() carry a
     * leading slash, while lastCall above is given the path without one.
     */
    private int roleSubmits() {
        int n = 0;
        for (SdkApiServer.Call c : server.calls()) {
            if (c.path.equals("/api/role/submit")) n++;
        }
        return n;
    }

    @Test
    public void payCreatesAOneSdkOrderAndLeavingTheUnpaidCashierIsACancel() throws Exception {
        startAndLogIn();
        Launch.waitOutDoubleClick();
        SDKService.jniCall("doPay", order().toString());
        // The cashier's enter-game button shows once the pay dialog is up, so after this wait the
        // order and tips calls have already been made.
        assertTrue(Launch.runUntil(() -> Launch.showingDialogWith(R.id.dcn_recharge_enter_game) != null));

        // Pay asks OneSDK's orderTips and creates exactly one order. That order carries the game's
        // orderNum as appOrder, price 600 as amount, and productId unchanged.
        OneSdkServer.Call tips = oneSdk.lastCall("/onesdk/minor/orderTips");
        assertNotNull(tips);
        assertEquals(1, oneSdk.orders().size());
        OneSdkServer.Order order = oneSdk.orders().get(0);
        assertEquals("G20260001", order.appOrder);
        assertEquals(600, order.amount);
        assertEquals("gold60", order.productId);
        assertTrue(shadowOf((android.webkit.WebView) Launch.showingDialogWith(R.id.dcn_webview).findViewById(R.id.dcn_webview))
                .getLastLoadedUrl().startsWith(server.origin() + "/pay/v3/serverOrder.do"));

        // the player leaves 001's cashier without paying
        Launch.showingDialogWith(R.id.dcn_recharge_enter_game).findViewById(R.id.dcn_recharge_enter_game).performClick();
        // Leaving the cashier brings up a second dialog, and its cancel button is what confirms
        // the cancel.
        assertTrue(Launch.runUntil(() -> Launch.showingDialogWith(R.id.dcn_payment_cancel_button) != null));
        Launch.showingDialogWith(R.id.dcn_payment_cancel_button).findViewById(R.id.dcn_payment_cancel_button).performClick();
        String cancelled = Launch.waitForMessage("OnSdkDumCancel");
        assertNotNull("game got " + UnityPlayer.messages, cancelled);
        // The cancel argument starts with OneSDK's orderId followed by a tab.
        assertTrue(cancelled, Launch.argument(cancelled).startsWith(order.orderId + "\t"));
        assertNull(Launch.message("OnSdkDumSuccess"));
    }

    @Test
    public void payTheCashierReportsPaidTellsTheGamePaySucceeded() throws Exception {
        startAndLogIn();
        Launch.waitOutDoubleClick();
        SDKService.jniCall("doPay", order().toString());
        // Waits for both the WebView dialog and a loaded URL, because fetch below needs that URL.
        assertTrue(Launch.runUntil(() -> Launch.showingDialogWith(R.id.dcn_webview) != null && shadowOf(cashierView()).getLastLoadedUrl() != null));
        OneSdkServer.Order order = oneSdk.orders().get(0);
        // the OneSDK server files its order with the channel's server (server to server; the stand-ins don't talk)
        JsonObject filed = new JsonObject();
        // The filed order reuses OneSDK's orderNo and productId. The cashier page fetched next is
        // expected to show this orderNo.
        filed.addProperty("order_no", order.orderNo);
        filed.addProperty("mid", 10001);
        filed.addProperty("amount", "60.00");
        filed.addProperty("product_name", order.productId);
        server.data().getAsJsonArray("server_orders").add(filed);

        // the WebView loads the cashier page; the payment's notice reaches the pay server; the player taps 我已完成支付
        WebView web = cashierView();
        // The WebView shadow records loads but fetches nothing, so the test requests the page
        // itself with the headers the SDK set.
        String cashier = fetch(web);
        assertTrue(cashier, cashier.contains(order.orderNo));
        assertTrue(PayHandlers.setPaid(server, order.orderNo));
        // The test plays the user's tap: it passes the page's done link to the SDK's WebViewClient
        // as a link click would. It then fetches the page the client loaded and fires the start
        // and finish callbacks a real WebView would.
        Matcher done = Pattern.compile("<a id=\"done\" href=\"([^\"]*)\"").matcher(cashier);
        assertTrue(done.find());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, done.group(1));
        String url = shadowOf(web).getLastLoadedUrl();
        String result = fetch(web);
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        // the SDK asks the result page's gePayResult()
        Matcher paid = Pattern.compile("function gePayResult\\(\\)\\{return ([^;]*);\\}").matcher(result);
        assertTrue(result, paid.find() && shadowOf(web).getLastEvaluatedJavascript().contains("gePayResult()"));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(paid.group(1));

        String succeeded = Launch.waitForMessage("OnSdkDumSuccess");
        // Success carries the orderId, a tab, and an empty second field.
        assertEquals("game got " + UnityPlayer.messages, "Platform.OnSdkDumSuccess(" + order.orderId + "\t)", succeeded);
        assertNull(Launch.message("OnSdkDumCancel"));
    }

    private static WebView cashierView() {
        return (WebView) Launch.showingDialogWith(R.id.dcn_webview).findViewById(R.id.dcn_webview);
    }

    /** What the WebView gets for the URL it was last told to load, with the headers the SDK gave. */
    private static String fetch(WebView web) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // Headers may be null when the SDK gave none. The body is decoded as UTF-8, and
        // try-with-resources closes the stream.
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void payTheOneSdkServerForbidsIsCancelledBeforeAnyOrder() throws Exception {
        startAndLogIn();
        // The tips are keyed by the logged-in player's OneSDK userId, found through channel 4 and
        // the uid the login sent. The flag "1" is expected to block the pay.
        OneSdkServer.Player player = oneSdk.player(4, oneSdk.lastCall("/onesdk/login").body.getString("channelUid"));
        oneSdk.setPayTips(player.userId, "未成年人单次充值不得超过50元", "1");
        Launch.waitOutDoubleClick();
        SDKService.jniCall("doPay", order().toString());
        assertTrue(Launch.runUntil(() -> oneSdk.lastCall("/onesdk/minor/orderTips") != null));
        // After orderTips answers, the prohibit dialog shows, found by its negative button's text.
        assertTrue(Launch.runUntil(() -> prohibitDialog() != null));
        AlertDialog prohibit = prohibitDialog();
        assertTrue(Launch.texts(prohibit).contains("未成年人单次充值不得超过50元"));
        prohibit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull("game got " + UnityPlayer.messages, Launch.waitForMessage("OnSdkDumCancel"));
        // Dismissing the prohibit dialog cancels the pay, and the empty order list shows the order
        // was never created.
        assertTrue(oneSdk.orders().isEmpty());
    }

    /**
     * Returns the first showing AlertDialog whose negative button has this text, or null. The
     * button null check skips alert dialogs that have no negative button.
     */
    private static AlertDialog prohibitDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE) != null
                    && "知道了".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void quitDialogFinishesTheGameOnlyOnConfirm() throws Exception {
        game = Launch.startGame().get();
        SDKService.jniCall("showQuit", "");
        // Idling the main looper runs the queued UI work so the dialog is showing before
        // quitDialog searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog quit = quitDialog();
        assertNotNull(quit);
        // The negative button must leave the activity running. The second showQuit then opens a
        // fresh dialog for the confirm.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());

        SDKService.jniCall("showQuit", "");
        shadowOf(Looper.getMainLooper()).idle();
        quit = quitDialog();
        // The positive label is the app's exit_ok string, which is also how quitDialog finds the
        // dialog.
        assertEquals(game.getString(com.brimemex.wlwz.R.string.exit_ok), quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    private AlertDialog quitDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && game.getString(com.brimemex.wlwz.R.string.exit_ok)
                    .contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * The same role JSON is sent for every role event. roleId, lv, gameServerId and gameServerName
     * are the fields the submit check expects forwarded.
     */
    static JSONObject role() throws Exception {
        return new JSONObject().put("roleId", "r1001").put("roleName", "侠客").put("lv", "12").put("gameServerId", 7)
                .put("gameServerName", "一区").put("guildName", "无").put("balance", "100").put("vip", "2")
                .put("createRoleTime", "1700000000").put("extInfo", new JSONObject());
    }

    /**
     * The pay argument. orderNum, price and productId are the fields the pay tests check on
     * OneSDK's order.
     */
    static JSONObject order() throws Exception {
        return new JSONObject().put("appName", "wlwz").put("orderNum", "G20260001").put("price", 600).put("serverId", 1)
                .put("exchangeRate", 10).put("productId", "gold60").put("productName", "60元宝").put("productCount", 1)
                .put("productDesc", "60元宝").put("ext", "e").put("balance", "100").put("vip", "2").put("lv", "12")
                .put("partyName", "无").put("roleName", "侠客").put("roleId", "r1001").put("serverName", "一区")
                .put("company", "brimemex").put("currencyName", "元宝");
    }
}
