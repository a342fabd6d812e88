package com.dorrevik.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import host.SdkLaunch;
import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.fragment.UcenterRechargeBridge;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device, the player and the browser around the pay jobs. The start tests' helper
 * (host.SdkLaunch: stand-in settings, consent, resets) runs the init; the player logs in in the
 * SDK's dialog on the demo game screen. Under Robolectric the cashier's WebView loads nothing and
 * runs no JavaScript, so this class does what the WebView would, with the SDK's own clients: it
 * fetches the URL the fragment loaded, with the headers it gave (the HEAD header), from the stand-in
 * (no redirects followed), then calls the WebViewClient's onPageStarted / onPageFinished; runs the
 * page's script calls the SDK makes (javascript:android.onResult(document.body.innerText) calls the
 * JS bridge "android" with the body's text; evaluateJavascript("gePayResult()") hands the value the
 * page's function returns, as JSON, to the SDK's callback); and a tap on a link goes to
 * shouldOverrideUrlLoading as a navigation of the page would.
 */
final class Cashier {
    private Cashier() {
    }

    /** A pay test: a fresh stand-in, the demo game with the player logged in, and the game's pay listener. */
    abstract static class Case {
        SdkApiServer server;
        InnerDemoActivity demo;
        final Heard heard = new Heard();

        @org.junit.Before
        public void start() throws Exception {
            server = startServer();
            demo = startDemoLoggedIn();
        }

        @org.junit.After
        public void stop() {
            server.stop();
            reset();
        }
    }

    /** A fresh stand-in the SDK is pointed at (API, pay and network-check hosts). */
    static SdkApiServer startServer() throws Exception {
        reset();
        SdkApiServer server = new SdkApiServer().start(0);
        SdkLaunch.pointSdkAt(server);
        android.os.Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        meta.putString("DCN_NETCHECK_HOST", "127.0.0.1:" + server.port());
        meta.putString("DCN_NETCHECK_HOST2", "127.0.0.1:" + server.port());
        return server;
    }

    /** Drops what a run leaves in the SDK's statics. */
    static void reset() {
        SdkLaunch.reset();
        ConstantsListener.sPayListener = null;
        Util.cleanUserTO(RuntimeEnvironment.getApplication());
        com.dorrevik.widget.FloatView.destroy();
        try {
            java.lang.reflect.Field f = com.dorrevik.skin.SkinResUtil.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
            // the local broadcasts (e.g. the Alipay agreement's result) of a new process reach no earlier cashier
            f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowWebView.reset();
    }

    /** 001 drops a second SDK call that comes within 500 ms of the last one (Util.isFastDoubleClick). */
    static void waitOutDoubleClick() {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the looper (its clock moving on) until done holds, about 20 s at most; agrees to the terms. */
    static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            SdkLaunch.agreeToPrivacyTerms();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    /** The splash runs the init; the demo game screen it starts, created (it opens the login dialog). */
    static InnerDemoActivity startDemo() {
        Robolectric.buildActivity(InnerSdkLoadActivity.class).setup();
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (next[0] == null || !InnerDemoActivity.class.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("init opened " + next[0]);
        }
        InnerDemoActivity demo = Robolectric.buildActivity(InnerDemoActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return demo;
    }

    /** The demo game screen with player01 logged in through the SDK's password dialog. */
    static InnerDemoActivity startDemoLoggedIn() {
        InnerDemoActivity demo = startDemo();
        SdkLaunch.typeLogin("player01", "secret01");
        if (!runUntil(() -> Util.isLogined(demo) && Util.getUserTO(demo) != null && showingDialogWith(R.id.dcn_login) == null)) {
            throw new AssertionError("no login");
        }
        runUntil(() -> false == isLoginPending(demo));
        return demo;
    }

    private static boolean isLoginPending(InnerDemoActivity demo) {
        try {
            java.lang.reflect.Field f = InnerDemoActivity.class.getDeclaredField("mLoginInfo");
            f.setAccessible(true);
            return f.get(demo) == null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** The showing dialog that holds a view with this id, or null. */
    static Dialog showingDialogWith(int id) {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    static Dialog waitForDialogWith(int id) {
        runUntil(() -> showingDialogWith(id) != null);
        Dialog d = showingDialogWith(id);
        if (d == null) {
            throw new AssertionError("no dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        return d;
    }

    /** The cashier's WebView once the cashier shows (its dialog holds dcn_webview and has loaded a page URL). */
    static WebView waitForCashier() {
        runUntil(() -> showingDialogWith(R.id.dcn_webview) != null
                && shadowOf((WebView) showingDialogWith(R.id.dcn_webview).findViewById(R.id.dcn_webview)).getLastLoadedUrl() != null);
        Dialog d = waitForDialogWith(R.id.dcn_webview);
        return (WebView) d.findViewById(R.id.dcn_webview);
    }

    // ------------------------------------------------------------------ the browser

    /** What the browser holds: the page's URL and its HTML. */
    static final class Page {
        final String url;
        final String html;
        final Map<String, String> headers;

        Page(String url, String html, Map<String, String> headers) {
            this.url = url;
            this.html = html;
            this.headers = headers;
        }

        /** The href of the link with this id. */
        String link(String id) {
            Matcher m = Pattern.compile("<a id=\"" + Pattern.quote(id) + "\" href=\"([^\"]*)\"").matcher(html);
            if (!m.find()) {
                throw new AssertionError("no link " + id + " in " + html);
            }
            return m.group(1).replace("&amp;", "&");
        }

        /** The visible text of the body (document.body.innerText). */
        String text() {
            String body = html.contains("<body>") ? html.substring(html.indexOf("<body>")) : html;
            return body.replaceAll("<script>.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
    }

    /**
     * Loads the URL the SDK last gave the WebView (with its extra headers) as the WebView would: the
     * request, a redirect handed to shouldOverrideUrlLoading, then onPageStarted / onPageFinished and
     * the scripts the SDK runs on the page.
     */
    static Page load(WebView view) throws Exception {
        ShadowWebView shadow = shadowOf(view);
        String url = shadow.getLastLoadedUrl();
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        WebViewClient client = shadow.getWebViewClient();
        while (true) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            int status = c.getResponseCode();
            if (status / 100 == 3) {
                String location = new URL(new URL(url), c.getHeaderField("Location")).toString();
                if (client.shouldOverrideUrlLoading(view, request(location, true))) {
                    return null;
                }
                url = location;
                headers = null;
                continue;
            }
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            Page page = new Page(url, read(in), headers);
            client.onPageStarted(view, url, null);
            ValueCallback<String> evaluatedBefore = shadow.getLastEvaluatedJavascriptCallback();
            client.onPageFinished(view, url);
            runScripts(view, page, evaluatedBefore);
            shadowOf(Looper.getMainLooper()).idle();
            return page;
        }
    }

    /** The scripts the SDK asks the page to run: the bridge call with the body text; gePayResult(). */
    private static void runScripts(WebView view, Page page, ValueCallback<String> evaluatedBefore) {
        ShadowWebView shadow = shadowOf(view);
        if ("javascript:android.onResult(document.body.innerText);".equals(shadow.getLastLoadedUrl())) {
            ((UcenterRechargeBridge) shadow.getJavascriptInterface("android")).onResult(page.text());
        }
        answerPayResult(view, page, evaluatedBefore);
    }

    /** evaluateJavascript("gePayResult()") asked since evaluatedBefore: the page function's value, as JSON. */
    private static void answerPayResult(WebView view, Page page, ValueCallback<String> evaluatedBefore) {
        ShadowWebView shadow = shadowOf(view);
        String js = shadow.getLastEvaluatedJavascript();
        ValueCallback<String> callback = shadow.getLastEvaluatedJavascriptCallback();
        if (js != null && js.contains("gePayResult()") && callback != evaluatedBefore && callback != null) {
            Matcher m = Pattern.compile("function gePayResult\\(\\)\\{return ([^;]*);\\}").matcher(page.html);
            callback.onReceiveValue(m.find() ? m.group(1) : "null");
        }
    }

    /**
     * A tap on the page's link: a javascript:android.* link calls the bridge; a page link is a
     * navigation the WebView first offers to shouldOverrideUrlLoading (the SDK then loads it itself
     * with its headers, or hands it to a pay SDK); when the client leaves it, the WebView loads it.
     */
    static Page click(WebView view, Page page, String linkId) throws Exception {
        String href = page.link(linkId);
        UcenterRechargeBridge bridge = (UcenterRechargeBridge) shadowOf(view).getJavascriptInterface("android");
        if (href.equals("javascript:android.closeDialog()")) {
            bridge.closeDialog();
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        }
        String before = shadowOf(view).getLastLoadedUrl();
        ValueCallback<String> evaluatedBefore = shadowOf(view).getLastEvaluatedJavascriptCallback();
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(href, false));
        // the SDK may ask the page still shown (gePayResult()) before it leaves
        answerPayResult(view, page, evaluatedBefore);
        if (!handled) {
            view.loadUrl(href);
        }
        shadowOf(Looper.getMainLooper()).idle();
        String now = shadowOf(view).getLastLoadedUrl();
        return now != null && !now.equals(before) && now.startsWith("http") ? load(view) : null;
    }

    static WebResourceRequest request(final String url, final boolean redirect) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return redirect;
            }

            @Override
            public boolean hasGesture() {
                return !redirect;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A game's pay listener: what it heard, as "code data". */
    static final class Heard implements com.dorrevik.impl.CallbackListener<String> {
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void callback(int state, String data) {
            results.add(state + " " + data);
        }

        boolean any() {
            return !results.isEmpty();
        }
    }
}
