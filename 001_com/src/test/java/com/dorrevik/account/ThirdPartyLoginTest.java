/*
 * Robolectric tests of the login dialog's other sign-in routes, each starting from a fresh
 * SdkApiServer and a login dialog opened in start. Helpers act out what outside parties do. They
 * install packages in the shadow package manager, build the InnerSdkActivity or
 * PollingQRCodeLoginService the SDK asked to start, post the companion app's HTTP calls with
 * Player.post, and broadcast its encrypted answer. Several tests wrap a server handler with
 * server.handle so a first request gets a challenge and later ones reach the saved handler. Each
 * success path checks game.codes for a single 2000 and inspects the server's last recorded call.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.nativelib.DcnDynamic;
import com.dorrevik.service.PollingQRCodeLoginService;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.SchemeUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logins offered by the init's third_logins: QQ (type 3, through the QQ SDK stand-in), Weibo (type 4,
 * its web sign-in page), scan-to-login (type 5) and WeChat (type 7) through the companion app, and the
 * companion app's own login. The test plays the app: its calls to the stand-in's app paths and its
 * answer to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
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
     * A bare PackageInfo with only the package name is enough for the SDK to see QQ as installed;
     * withoutTheQqAppThePlayerIsTold skips this step.
     */
    private static void installQq() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    /** Taps the QQ icon and runs the SDK's QQ page (InnerSdkActivity) it starts. */
    private void loginWithQq() {
        // The terms are agreed on the dialog holding the icon before the tap.
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_qq_iv));
        Player.click(R.id.dcn_login_qq_iv);
        final Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent; getNextStartedActivity takes intents off the
        // queue, so any other activity started meanwhile is dropped while polling for
        // InnerSdkActivity.
        assertTrue(Player.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && InnerSdkActivity.class.getName().equals(started[0].getComponent().getClassName())));
        // setup runs the page through create, start and resume so it carries out the QQ flow the
        // intent asks for.
        Robolectric.buildActivity(InnerSdkActivity.class, started[0]).setup();
    }

    @Test
    public void qqLoginCreatesALinkedAccountAndLogsInAgainWithIt() {
        installQq();
        // Account count before the first login, used to show that the first QQ login adds exactly
        // one account and the second adds none.
        int before = server.data().getAsJsonArray("accounts").size();
        loginWithQq();
        assertTrue("no result; stand-in calls: " + server.calls().size(), Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals(before + 1, server.data().getAsJsonArray("accounts").size());
        SdkApiServer.Call call = server.lastCall("api/user/thirdLogin");
        assertEquals("qq", call.param("type"));
        String umid = game.last().getUmid();

        // the same QQ account later finds the same game account
        Dorrevik.getInstance().logout(demo);
        Player.pauseBetweenCalls();
        game.codes.clear();
        Dorrevik.getInstance().openLoginDialog(demo, game);
        Player.idleFor(200);
        loginWithQq();
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        // The same umid shows the QQ account found its linked game account again.
        assertEquals(umid, game.last().getUmid());
        assertEquals(before + 1, server.data().getAsJsonArray("accounts").size());
    }

    @Test
    public void withoutTheQqAppThePlayerIsTold() {
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_qq_iv));
        Player.click(R.id.dcn_login_qq_iv);
        assertEquals("请安装手机QQ客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(game.codes.isEmpty());
    }

    private static boolean shown(int id) {
        // True only when a dialog holds the view and the view itself is shown; dialogWith is
        // called twice for the two checks.
        return Player.dialogWith(id) != null && Player.dialogWith(id).findViewById(id).isShown();
    }

    /** Taps the QR icon; returns the code whose image the login dialog shows. */
    private String showQrCode() {
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_qrcode_iv));
        Player.click(R.id.dcn_login_qrcode_iv);
        return shownQrCode();
    }

    private String shownQrCode() {
        assertTrue(Player.runUntil(() -> shown(R.id.dcn_qrcode_layout)));
        // reduce((a, b) -> b) keeps the last matching call, i.e. the latest code image requested;
        // get() fails the test if no image was requested.
        String image = server.calls().stream().filter(c -> c.path.startsWith("/auth2/api/qrcode/")).reduce((a, b) -> b).get().path;
        // Cuts everything up to the last slash and the final four characters, e.g.
        // "/auth2/api/qrcode/abc.png" gives "abc".
        return image.substring(image.lastIndexOf('/') + 1, image.length() - 4);
    }

    /** The polling the QR view started (PollingQRCodeLoginService) runs once and its answer arrives. */
    private void qrPoll() {
        Intent[] started = new Intent[1];
        // Started services of other classes are taken off the queue and skipped; once the polling
        // service's intent is found it stays in started[0].
        assertTrue(Player.runUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (i != null && PollingQRCodeLoginService.class.getName().equals(i.getComponent().getClassName())) {
                started[0] = i;
            }
            return started[0] != null;
        }));
        // Counts check calls made so far, so the wait below needs a new one rather than one from
        // an earlier poll.
        long before = server.calls().stream().filter(c -> c.path.equals("/api/user/qrcode/check")).count();
        // Creates the service and runs one command with start id 1, which makes a single check
        // request.
        Robolectric.buildService(PollingQRCodeLoginService.class, started[0]).create().startCommand(0, 1);
        assertTrue(Player.runUntil(() -> server.calls().stream().filter(c -> c.path.equals("/api/user/qrcode/check")).count() > before));
        // Lets the check's answer reach the QR view before the caller looks.
        Player.idleFor(200);
    }

    /** The companion app's call about the code (signed in as player01). */
    private void app(String what, String code, String more) throws Exception {
        // The query carries the code, player01's credentials, and any extra parameters passed in
        // more, e.g. "&agree=1".
        Player.post(server.origin() + "/api/app/qrcode/" + what + "?code=" + code + "&username=player01&password=secret01" + more);
    }

    @Test
    public void qrCodeScannedAndConfirmedInTheAppLogsIn() throws Exception {
        String code = showQrCode();
        qrPoll(); // waiting for the scan
        // After one poll with no scan, the code view is still showing.
        assertTrue(shown(R.id.dcn_qrcode_layout));
        app("scan", code, "");
        qrPoll();
        assertTrue(Player.runUntil(() -> shown(R.id.dcn_qrcode_success_layout)));
        // Scanned but not yet confirmed, so nothing has reached the game.
        assertTrue(game.codes.isEmpty());
        app("confirm", code, "&agree=1");
        qrPoll();
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
    }

    @Test
    public void qrCodeRefusedInTheAppOrExpiredTakesANewCode() throws Exception {
        String code = showQrCode();
        // Scan and refusal both happen before the first poll, so that single poll sees the
        // refusal.
        app("scan", code, "");
        app("confirm", code, "&agree=0");
        qrPoll();
        assertTrue(Player.runUntil(() -> shown(R.id.dcn_qrcode_invalid_layout)));
        assertEquals("用户取消授权", ShadowToast.getTextOfLatestToast());

        Player.pauseBetweenCalls();
        // The refresh button is looked up inside the invalid-code layout.
        Player.dialogWith(R.id.dcn_qrcode_invalid_layout).findViewById(R.id.dcn_qrcode_invalid_layout)
                .findViewById(R.id.dcn_refresh_qrcode_btn).performClick();
        String next = shownQrCode();
        // Refreshing asked for a different code.
        assertTrue(!next.equals(code));
        server.data().addProperty("qr_code_ttl", 0); // the code outlives its time
        // Lets time pass before polling for the expired code.
        Player.idleFor(50);
        qrPoll();
        assertTrue(Player.runUntil(() -> shown(R.id.dcn_qrcode_invalid_layout)));
        assertEquals("二维码不存在,或二维码已失效", ShadowToast.getTextOfLatestToast());
        assertTrue(game.codes.isEmpty());
    }

    /** The companion app (com.dorrevik.syg, new enough for its login) is on the device; the SDK looks again, as a new process would. */
    private void installCompanionApp() throws Exception {
        PackageInfo syg = new PackageInfo();
        syg.packageName = "com.dorrevik.syg";
        syg.versionCode = 144;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(syg);
        // IMPL is private and static, so it needs setAccessible and is cleared with a null target.
        java.lang.reflect.Field impl = SchemeUtil.class.getDeclaredField("IMPL");
        impl.setAccessible(true);
        impl.set(null, null);
        Player.pauseBetweenCalls();
        Dorrevik.getInstance().openLoginDialog(demo, game);
        // The companion-app button only counts once it is shown in the reopened dialog.
        assertTrue(Player.runUntil(() -> shown(R.id.dcn_syg_auth)));
    }

    /**
     * The app the SDK started for a login signs in player01, takes a token for the game and hands
     * it back as the app does: an encrypted result in a broadcast to the game.
     */
    private void companionAppAnswers(String method) throws Exception {
        Intent[] started = new Intent[1];
        // The first activity started after the tap is taken as the companion app's, and it must be
        // addressed to com.dorrevik.syg.
        assertTrue(Player.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("com.dorrevik.syg", started[0].getPackage());
        Uri uri = started[0].getData();
        // The method in the SDK's uri must match the button tapped: "syg" or "wechat".
        assertEquals(method, uri.getQueryParameter("method"));
        JsonObject result = new JsonObject();
        // The token is taken from the server's authToken answer for player01 and copied under
        // "token" into the result.
        result.add("token", JsonParser.parseString(Player.post(server.origin() + "/api/app/authToken?username=player01&password=secret01&method="
                + method)).getAsJsonObject().get("token"));
        // The action ends with the appId from the SDK's own uri, so it goes to the receiver for
        // that app.
        Intent back = new Intent("com.dorrevik.syg.auth." + uri.getQueryParameter("appId"));
        // The JSON text is encrypted with DcnDynamic.encryptBody and carried in the "sygresult"
        // extra.
        back.putExtra("sygresult", DcnDynamic.encryptBody(result.toString()));
        RuntimeEnvironment.getApplication().sendBroadcast(back);
    }

    @Test
    public void companionAppLogsInWithItsAccount() throws Exception {
        installCompanionApp();
        Player.click(R.id.dcn_syg_auth);
        companionAppAnswers("syg");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        // The login-by-app request was recorded as signed.
        assertTrue(server.lastCall("api/user/loginByApp").signed);
    }

    /** Taps the button of the showing alert (the slider captcha stand-in's) that says text. */
    private static void tapAlert(String text) {
        AlertDialog[] alert = new AlertDialog[1];
        // Polls all shown dialogs for a showing AlertDialog whose positive button reads text,
        // taking the first match.
        assertTrue(Player.runUntil(() -> (alert[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && d.isShowing() && text.equals(String.valueOf(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText()))).findFirst().orElse(null)) != null));
        Player.pauseBetweenCalls();
        alert[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The server asks the companion app's login for a typed code first, then lets the typed one in. */
    @Test
    public void companionAppLoginPassesWithTheTypedCode() throws Exception {
        SdkApiServer.Handler login = server.handler("api/user/loginByApp");
        // Only a request whose ocr is "k3q7" reaches the real handler; others get msg_code 2001
        // with a vcode_url on this server, after which the test waits for the verify dialog.
        server.handle("api/user/loginByApp", call -> call.param("ocr").equals("k3q7") ? login.handle(call)
                : JsonParser.parseString("{msg_code:2001,vcode_url:'" + server.origin() + "/vcode.png'}"));
        installCompanionApp();
        Player.click(R.id.dcn_syg_auth);
        companionAppAnswers("syg");
        Dialog[] verify = new Dialog[1];
        assertTrue(Player.runUntil(() -> (verify[0] = Player.dialogWith(R.id.dcn_et_verify_code)) != null));
        ((EditText) verify[0].findViewById(R.id.dcn_et_verify_code)).setText("k3q7");
        verify[0].findViewById(R.id.dcn_btn_verify_submit).performClick();
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
    }

    /** The server asks the companion app's login for the slider captcha first, then lets the solved one in. */
    @Test
    public void companionAppLoginPassesWithTheSolvedCaptcha() throws Exception {
        SdkApiServer.Handler login = server.handler("api/user/loginByApp");
        // A request without geetest_validate gets msg_code 2001 with verify_type 2 and gt_verify
        // data; once the captcha is solved the request carries a value and goes to the real
        // handler.
        server.handle("api/user/loginByApp", call -> call.param("geetest_validate").isEmpty() ? JsonParser.parseString(
                "{msg_code:2001,verify_type:2,gt_verify:{gt:'standin-gt-1001',challenge:'c1',success:1}}") : login.handle(call));
        installCompanionApp();
        Player.click(R.id.dcn_syg_auth);
        companionAppAnswers("syg");
        Intent[] started = new Intent[1];
        // The captcha runs in an InnerSdkActivity the SDK starts, built here as the QQ page is.
        assertTrue(Player.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        Robolectric.buildActivity(InnerSdkActivity.class, started[0]).setup();
        // The two alerts are tapped in order: first the one to start, then the one that passes.
        tapAlert("点击验证");
        tapAlert("通过");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
    }

    @Test
    public void weChatLogsInThroughTheCompanionApp() throws Exception {
        installCompanionApp();
        Player.click(R.id.dcn_login_wx_iv);
        companionAppAnswers("wechat");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        // The app login was made with the WeChat method.
        assertEquals("wechat", server.lastCall("api/user/loginByApp").param("method"));
    }

    /** The player leaves the companion app without signing in, then logs in through it with WeChat. */
    @Test
    public void weChatLoginAfterALeftCompanionAppLogin() throws Exception {
        installCompanionApp();
        Player.click(R.id.dcn_syg_auth);
        // The activity started for the first tap is taken off the queue and never answered, so the
        // player has left; the WeChat tap's activity is the next one companionAppAnswers reads.
        assertTrue(Player.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null));
        Player.click(R.id.dcn_login_wx_iv);
        companionAppAnswers("wechat");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("wechat", server.lastCall("api/user/loginByApp").param("method"));
    }

    @Test
    public void weiboSignInPageLogsInWithALinkedAccount() throws Exception {
        signInOnWeiboPage("wb_player", "wbpass01");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        SdkApiServer.Call call = server.lastCall("api/user/thirdLogin");
        assertEquals("sina", call.param("type"));
        // The openid and nickname sent come from the Weibo user who signed in.
        assertEquals("5500001", call.param("openid"));
        assertEquals("微博玩家", call.param("nickname"));
    }

    @Test
    public void weiboUserWithoutANicknameLogsIn() throws Exception {
        // the page's callback then carries an empty nick=
        server.data().getAsJsonArray("weibo_users").get(1).getAsJsonObject().addProperty("nick", "");
        String back = signInOnWeiboPage("wb_player2", "wbpass02");
        // The url is the failure message, so a wrong callback shows what came back.
        assertTrue(back, back.contains("&nick=&"));
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("5500002", server.lastCall("api/user/thirdLogin").param("openid"));
    }

    /** The player signs in on Weibo's page, which then goes to the SDK's callback; returns that callback's url. */
    private String signInOnWeiboPage(String user, String password) throws Exception {
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_wb_iv));
        Player.click(R.id.dcn_login_wb_iv);
        Intent[] started = new Intent[1];
        assertTrue(Player.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        Activity page = Robolectric.buildActivity(InnerSdkActivity.class, started[0]).setup().get();
        // The page builds its web view asynchronously, so this waits for it.
        assertTrue(Player.runUntil(() -> page.findViewById(R.id.dcn_weibo_wv_content) != null));
        WebView web = (WebView) page.findViewById(R.id.dcn_weibo_wv_content);
        // The page's last loaded url plus the player's credentials is posted; the answer's body
        // holds the callback link.
        String signedIn = Player.post(shadowOf(web).getLastLoadedUrl() + "&user=" + user + "&password=" + password);
        java.util.regex.Matcher back = java.util.regex.Pattern.compile("weiboconnect://[^\"]+").matcher(signedIn);
        assertTrue(signedIn, back.find());
        // The callback url is handed to the page's WebViewClient as a navigation; true means the
        // client handled it itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group()));
        assertTrue(page.isFinishing());
        // The finished page's result code and intent are delivered to the demo activity for the
        // intent that started it.
        shadowOf(demo).receiveResult(started[0], shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return back.group();
    }
}
