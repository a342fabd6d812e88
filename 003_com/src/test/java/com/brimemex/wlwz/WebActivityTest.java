package com.brimemex.wlwz;

import static com.brimemex.wlwz.GameCalls.callback;
import static com.brimemex.wlwz.GameCalls.last;
import static com.brimemex.wlwz.GameCalls.params;
import static com.brimemex.wlwz.GameCalls.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.dorrevik.standin.SdkApiServer;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.forum.ForumServer;

/**
 * The activity web pages (SDKService through CallPlatformInterface): a page over the game whose script
 * asks the game (webactivity.JsRequestToClient) and gets its answer, the game's messages to the page,
 * closing (webactivity.OnWebClose), and forum data read for the current role with the app's sign.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private SdkApiServer server;
    private ForumServer forum;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
        forum = new ForumServer().start(0);
        Launch.startGame();
        Launch.waitForMessage("OnSdkInitSucceed");
    }

    @After
    public void stop() {
        if (forum != null) forum.stop();
        if (server != null) server.stop();
        Launch.reset();
    }

    /**
     * Takes the page's WebView to be the first child of the dialog's content view.
     */
    private static WebView webViewOf(Dialog d) {
        return (WebView) ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void thePageAsksTheGameTheGameAnswersAndClosingIsReported() throws Exception {
        sdk("ShowWebView", null, params("url", "https://act.game.example/index.html"));
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        WebView web = webViewOf(page);
        assertEquals("https://act.game.example/index.html", shadowOf(web).getLastLoadedUrl());

        // the page's script calls the bridge: ActivitySDK.request(json)
        Object bridge = shadowOf(web).getJavascriptInterface("ActivitySDK");
        // The bridge is looked up by the name the page's script uses, and its request method is
        // called reflectively as that script would. setAccessible lets this work when the bridge
        // class is not public.
        Method request = bridge.getClass().getMethod("request", String.class);
        request.setAccessible(true);
        request.invoke(bridge, "{\"funcname\":\"getRoleInfo\"}");
        // Idling runs the main-looper work queued by the bridge call before the test checks what
        // the game received.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("getRoleInfo", last("webactivity.JsRequestToClient").getString("funcname"));

        // The game's answer reaches the page as a window.onClientResponse call, guarded so that a
        // page without the function does nothing.
        sdk("ResponseToJs", null, params("action", "getRoleInfo").put("params", params("roleName", "侠客")));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.onClientResponse && window.onClientResponse(") && js.contains("侠客"));

        // Events started by the game are evaluated as window.<type>(…), here onGameEvent, with the
        // same guard.
        sdk("RequestToJs", null, params("type", "onGameEvent").put("data", params("event", "levelUp")));
        js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.onGameEvent && window.onGameEvent(") && js.contains("levelUp"));

        assertNull(last("webactivity.OnWebClose"));
        // Dismissing the dialog, not any page action, is what produces OnWebClose.
        page.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(last("webactivity.OnWebClose"));
    }

    @Test
    public void forumDataIsReadForTheCurrentRoleWithTheAppsSign() throws Exception {
        // signInfos maps appId 1001 to the key used to sign forum requests for that app.
        sdk("InitWebActivity", null, new JSONObject().put("signInfos", params("1001", "k1001")));
        sdk("SetCurrentUserInfo", null, params("appId", "1001", "serverId", "7", "roleId", "r1001", "roleName", "侠客"));
        // url and appid choose the endpoint and the sign key, and mapkeys become query parameters.
        // The forum also receives serverId 7 from the current user info set above.
        JSONObject ask = params("url", forum.origin() + "/forum/hot", "appid", "1001").put("isget", true)
                .put("mapkeys", params("page", "1"));
        sdk("GetSocialForumData", "cbForum", ask);
        // The forum answer arrives asynchronously, so the test runs until cbForum has a callback.
        assertTrue(Launch.runUntil(() -> answered("cbForum")));
        JSONObject data = new JSONObject(callback("cbForum").getString("returnresult"));
        assertEquals(0, data.getInt("code"));
        assertEquals("r1001", data.getString("roleId"));
        assertEquals(2, data.getJSONArray("posts").length());
        assertEquals("1", forum.lastQuery().get("page"));
        assertEquals("7", forum.lastQuery().get("serverId"));

        // signed with a key the forum does not know: refused
        sdk("InitWebActivity", null, new JSONObject().put("signInfos", params("1001", "k9999")));
        // ask is changed in place to isget false. The new callback name cbForum2 keeps the earlier
        // answer from satisfying this wait.
        sdk("GetSocialForumData", "cbForum2", ask.put("isget", false));
        assertTrue(Launch.runUntil(() -> answered("cbForum2")));
        assertTrue(callback("cbForum2").getString("returnresult").contains("bad sign"));
    }

    /**
     * Rethrows callback's checked exception as an assertion failure, so the check can sit inside a
     * runUntil lambda.
     */
    private static boolean answered(String cb) {
        try {
            return callback(cb) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
