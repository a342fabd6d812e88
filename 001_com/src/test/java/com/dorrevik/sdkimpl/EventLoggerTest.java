package com.dorrevik.sdkimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.dorrevik.plugin.EventLoggerPluginManager;
import com.dorrevik.promotion.PromotionEventManager;
import com.dorrevik.standin.SdkApiServer;
import com.qq.gdt.action.GDTAction;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The event loggers: the init's PluginManager creates the loggers ngml_config.json lists (AppsFlyer,
 * AppLog, GDT) and the login, register and pay events reach each; PromotionEventManager's events reach
 * its (Baidu) logger. No logger reaches the internet: AppsFlyer has no dev key in the asset.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
    /**
     * Started on a free port for each test and stopped in stop().
     */
    private SdkApiServer server;
    /**
     * The selector that was default before the test; stop() restores it so later tests connect
     * normally.
     */
    private ProxySelector systemProxies;
    /** Every address a connection was opened to during the test. */
    private final List<String> connections = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        Stage.reset();
        systemProxies = ProxySelector.getDefault();
        // records each connection; one to an outside host goes to a closed local port instead
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Records the URI before choosing, so loopback and outside connections are both
                // checked later.
                connections.add(uri.toString());
                if ("127.0.0.1".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Failures are the expected outcome for redirected hosts and are ignored.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // Port 0 lets the server take any free port; pointSdkAt then aims the SDK's requests at
        // it.
        server = new SdkApiServer().start(0);
        Stage.pointSdkAt(server);
        // These lists are static and outlive a test, so they are cleared here for each test to
        // count from zero.
        AppLog.events.clear();
        GDTAction.actions.clear();
        BaiduAction.actions.clear();
    }

    @After
    public void stop() {
        server.stop();
        ProxySelector.setDefault(systemProxies);
        Stage.reset();
    }

    /** How many events AppsFlyer was given and, having no dev key, did not send. */
    private static int appsFlyerEventsKept() {
        // Counts across every log line so far, so the number only grows during a test and the
        // checks below wait for running totals.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag != null && item.tag.startsWith("AppsFlyer") && item.msg != null
                    && item.msg.contains("AppsFlyer will not track this event")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void loginRegisterAndPayEventsReachTheListedLoggers() {
        ActivityController<HostGameActivity> controller = Robolectric.buildActivity(HostGameActivity.class).setup();
        controller.get().initSdk();
        assertTrue(Stage.runSplash(controller));

        // each event reaches AppsFlyer (on its own thread), which has no dev key and sends none (a login also logs a session)
        EventLoggerPluginManager events = EventLoggerPluginManager.getInstance();
        assertEquals(0, appsFlyerEventsKept());
        events.logRegisterEvent("account");
        assertTrue(Stage.runUntil(() -> appsFlyerEventsKept() == 1));
        events.logLoginEvent("account");
        // A login keeps two AppsFlyer events, the login and a session, so the total goes from 1 to
        // 3.
        assertTrue(Stage.runUntil(() -> appsFlyerEventsKept() == 3));
        events.logPurchaseCompleteEvent(true, "T20261215001", "gem60", "6");
        assertTrue(Stage.runUntil(() -> appsFlyerEventsKept() == 4));

        // The purchase amount "6" is reported to AppLog as currency_amount 600, in cents, together
        // with content_id set to the order number.
        assertEquals("[register {\"method\":\"account\",\"is_success\":true}, log_in {\"method\":\"account\",\"is_success\":true}, "
                + "purchase {\"content_type\":\"product\",\"content_name\":\"gem60\",\"content_id\":\"T20261215001\",\"content_num\":1,"
                + "\"payment_channel\":\"mlsdk\",\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":600}]", AppLog.events.toString());
        // GDT gets one action per event, three in all, named REGISTER, LOGIN and PURCHASE in call
        // order.
        assertEquals(3, GDTAction.actions.size());
        assertTrue(GDTAction.actions.toString(), GDTAction.actions.get(0).startsWith("REGISTER {\"method\":\"account\""));
        assertTrue(GDTAction.actions.toString(), GDTAction.actions.get(1).startsWith("LOGIN {\"method\":\"account\""));
        assertTrue(GDTAction.actions.toString(), GDTAction.actions.get(2).startsWith("PURCHASE "));
        // Idles 500 ms so a connection a logger opens late is still recorded before the loop
        // checks them.
        Stage.idleFor(500);
        for (String c : connections) {
            assertTrue("connection to an outside host: " + c, URI.create(c).getHost().equals("127.0.0.1"));
        }
    }

    @Test
    public void promotionEventsReachTheirLogger() {
        Application app = RuntimeEnvironment.getApplication();
        PromotionEventManager promotion = PromotionEventManager.getInstance();
        promotion.onActive(app);
        // onActive is called twice, yet the four actions below hold a single ng_active, so the
        // second activation is not reported.
        promotion.onActive(app);
        promotion.onRegister(app, "account");
        promotion.onLogin(app, "account", "u10001");
        promotion.onPay(app, "gem60", "T20261215001", 6f);

        assertEquals(4, BaiduAction.actions.size());
        assertEquals("ng_active {}", BaiduAction.actions.get(0));
        assertEquals("ng_register {\"ng_register_method\":\"account\"}", BaiduAction.actions.get(1));
        // The login event carries only the login method under ng_register_method; the user id
        // u10001 does not appear in it.
        assertEquals("ng_login {\"ng_register_method\":\"account\"}", BaiduAction.actions.get(2));
        assertTrue(BaiduAction.actions.get(3), BaiduAction.actions.get(3).startsWith("ng_purchase_complete {"));
        // The float 6f arrives as the string "6.0", and a successful pay arrives as the string
        // "1".
        assertTrue(BaiduAction.actions.get(3), BaiduAction.actions.get(3).contains("\"ng_currency_amount\":\"6.0\""));
        assertTrue(BaiduAction.actions.get(3), BaiduAction.actions.get(3).contains("\"ng_is_success\":\"1\""));
    }

    @Test
    public void aPurchaseIsReportedInWholeCents() {
        ActivityController<HostGameActivity> controller = Robolectric.buildActivity(HostGameActivity.class).setup();
        controller.get().initSdk();
        assertTrue(Stage.runSplash(controller));

        // 4.99 as a float times 100 is 498.99997
        EventLoggerPluginManager.getInstance().logPurchaseCompleteEvent(true, "T20261215002", "gem30", "4.99");
        // 499 rather than 498 shows that 498.99997 is rounded to the nearest cent, not truncated.
        assertTrue(AppLog.events.toString(), Stage.runUntil(() -> AppLog.events.toString().contains("\"currency_amount\":499}")));
        // GDT's value uses the same rounded 499.
        assertTrue(GDTAction.actions.toString(), GDTAction.actions.toString().contains("\"value\":499"));
    }
}
