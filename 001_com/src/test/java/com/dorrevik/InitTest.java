package com.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InitListener;
import com.dorrevik.standin.SdkApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK init: a game's own initDorrevik call, the maintenance reply, and the retry after a network failure. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private SdkApiServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        Launch.reset();
        app = RuntimeEnvironment.getApplication();
        server = new SdkApiServer().start(0);
        Launch.pointSdkAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
        Launch.reset();
    }

    @Test
    public void gameInitReachesItsInitListener() throws Exception {
        final List<String> heard = new ArrayList<>();
        Dorrevik.initDorrevik(app, "1", "1001", "1", "dcnappkey1001", new InitListener() {
            @Override
            public void onInitComplete() {
                heard.add("complete");
            }

            @Override
            public void onFailed(String msg) {
                heard.add("failed " + msg);
            }
        });
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(InnerSdkLoadActivity.class.getName(), splashIntent.getComponent().getClassName());

        InnerSdkLoadActivity splash = Robolectric.buildActivity(InnerSdkLoadActivity.class, splashIntent).setup().get();
        assertTrue("listener not called; stand-in calls: " + server.calls().size(), Launch.runUntil(() -> !heard.isEmpty()));

        assertEquals("[complete]", heard.toString());
        assertEquals("1001", server.lastCall("sdkv4/common/initInfoV45").param("app_id"));
        assertNotNull(Dorrevik.getInstance());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenanceReplyShowsTheServerDownDialog() throws Exception {
        server.data().addProperty("maintenance", true);
        server.data().addProperty("maintenance_desc", "停服维护至 18:00");

        InnerSdkLoadActivity splash = Robolectric.buildActivity(InnerSdkLoadActivity.class).setup().get();
        assertTrue(Launch.runUntil(() -> Launch.showingDialogWith(R.id.dcn_btn_positive) != null));

        List<String> texts = Launch.texts(Launch.showingDialogWith(R.id.dcn_btn_positive));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.dcn_init_server_down_title)));
        assertTrue(texts.toString(), texts.contains("停服维护至 18:00"));
        assertNull(server.lastCall("sdkv4/common/checkPrivacyUpdate"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void networkFailureOffersRetryThatFinishesTheInit() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(InnerSdkLoadActivity.class).setup();
        assertTrue(Launch.runUntil(() -> Launch.showingDialogWith(R.id.dcn_btn_positive) != null));
        Dialog dialog = Launch.showingDialogWith(R.id.dcn_btn_positive);
        List<String> texts = Launch.texts(dialog);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.dcn_init_network_error_title)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.dcn_init_network_error_msg)));
        assertNull(server.lastCall("sdkv4/common/initInfoV45"));

        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.dcn_btn_positive).performClick();
        Intent next = Launch.waitForNextActivity();
        assertNotNull("nothing started after the retry; stand-in calls: " + server.calls().size(), next);
        assertEquals(InnerDemoActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.lastCall("sdkv4/common/initInfoV45"));
    }
}
