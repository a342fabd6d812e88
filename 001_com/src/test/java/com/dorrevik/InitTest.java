/*
 * Runs the SDK's start-up in Robolectric against a local SdkApiServer, whose reply data each test
 * edits through server.data() before the splash starts. Every test resets SdkLaunch, starts a
 * fresh server, points the SDK at it, and afterwards stops both, so no reply data carries over.
 * The tests drive InnerSdkLoadActivity, its dialogs or the InnerSdkActivity upgrade page. They
 * wait through SdkLaunch for started activities or showing dialogs, then check the screens reached
 * and the API paths the server recorded.
 */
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;

import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.data.to.InitInfoTO;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InitListener;
import com.dorrevik.skin.SkinResFileUtil;
import com.dorrevik.standin.SdkApiServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import host.SdkLaunch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The SDK init: a game's own initDorrevik call, the maintenance reply, the retry after a network failure,
 * and the upgrade page for a newer version (skippable unless forced).
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private SdkApiServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // Reset on both sides, so each test starts from the same SdkLaunch state whatever ran
        // before.
        SdkLaunch.reset();
        app = RuntimeEnvironment.getApplication();
        // Port 0 is passed to start, and pointSdkAt then aims the SDK's requests at wherever this
        // server listens.
        server = new SdkApiServer().start(0);
        SdkLaunch.pointSdkAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
        SdkLaunch.reset();
    }

    @Test
    public void gameInitReachesItsInitListener() throws Exception {
        final List<String> heard = new ArrayList<>();
        // The listener records what it hears as text, so the assert below shows the exact
        // sequence: "[complete]" means one success and no failure.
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
        // getNextStartedActivity pops the recorded intent, so the splash is checked and then built
        // from that same intent.
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(InnerSdkLoadActivity.class.getName(), splashIntent.getComponent().getClassName());

        InnerSdkLoadActivity splash = Robolectric.buildActivity(InnerSdkLoadActivity.class, splashIntent).setup().get();
        // runUntil keeps advancing until the listener has heard something or it gives up. The
        // message counts the requests that reached the server, which tells a hung init from one
        // that never called out.
        assertTrue("listener not called; stand-in calls: " + server.calls().size(), SdkLaunch.runUntil(() -> !heard.isEmpty()));

        assertEquals("[complete]", heard.toString());
        assertEquals("1001", server.lastCall("sdkv4/common/initInfoV45").param("app_id"));
        assertNotNull(Dorrevik.getInstance());
        assertTrue(splash.isFinishing());
    }

    /** The init reply, passed through a Parcel, keeps every part the init reads. */
    @Test
    public void theInitReplyKeepsItsPackageInfoThroughAParcel() {
        // One field from each part the init reads: a string, two flags as numbers, and a nested
        // object with its download address.
        InitInfoTO info = new Gson().fromJson("{\"xposed_pkgNames\":\"de.robv\",\"edk\":1,\"is_mailiang_channel\":1,"
                + "\"syg_pkg_info\":{\"syg_download_url\":\"http://h/syg.zip\"}}", InitInfoTO.class);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound to 0 before reading back.
        parcel.setDataPosition(0);
        InitInfoTO copy = InitInfoTO.CREATOR.createFromParcel(parcel);
        // Joining the four values into one string lets a single assert show every field, and a
        // lost nested object prints "null" instead of throwing.
        assertEquals("de.robv 1 1 http://h/syg.zip", copy.getXposedPkgs() + " " + copy.getEdk() + " " + copy.getSygMLChannel()
                + " " + (copy.getSygPkgInfo() == null ? null : copy.getSygPkgInfo().getSygDownloadUrl()));
    }

    /** Unpacking the skin archive leaves none of its files open for writing. */
    @Test
    public void unpackingTheSkinClosesEveryFile() throws Exception {
        SkinResFileUtil.init(app);
        SkinResFileUtil.update(app, true);
        List<String> writing = new ArrayList<>();
        // Each entry of /proc/self/fd links to something this process has open, and the matching
        // fdinfo file holds its open flags in octal.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                String target = Files.readSymbolicLink(fd.toPath()).toString();
                String info = new String(Files.readAllBytes(new File("/proc/self/fdinfo", fd.getName()).toPath()));
                // The regex keeps the digits after "flags:", and radix 8 reads them as octal, so
                // "0100001" gives 32769.
                int flags = Integer.parseInt(info.replaceAll("(?s).*flags:\\s*(\\d+).*", "$1"), 8);
                // The low two bits are the access mode: 0 is read-only, 1 is write-only and 2 is
                // read-write. So 32769 & 3 = 1 counts as writing, and only paths containing /ngsdk
                // are checked.
                if (target.contains("/ngsdk") && (flags & 3) != 0) {
                    writing.add(target);
                }
            } catch (java.io.IOException e) {
                // closed while listed
            }
        }
        assertEquals("[]", writing.toString());
    }

    @Test
    public void maintenanceReplyShowsTheServerDownDialog() throws Exception {
        // Setting the maintenance flag on the reply data makes the init stop at the server-down
        // dialog.
        server.data().addProperty("maintenance", true);
        server.data().addProperty("maintenance_desc", "停服维护至 18:00");

        InnerSdkLoadActivity splash = Robolectric.buildActivity(InnerSdkLoadActivity.class).setup().get();
        // The dialog appears asynchronously, so the test polls for a showing dialog that holds the
        // positive button.
        assertTrue(SdkLaunch.runUntil(() -> SdkLaunch.showingDialogWith(R.id.dcn_btn_positive) != null));

        List<String> texts = SdkLaunch.texts(SdkLaunch.showingDialogWith(R.id.dcn_btn_positive));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.dcn_init_server_down_title)));
        assertTrue(texts.toString(), texts.contains("停服维护至 18:00"));
        // There is no privacy-update check and no next activity, because maintenance halts the
        // init before those steps, and the splash stays open.
        assertNull(server.lastCall("sdkv4/common/checkPrivacyUpdate"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void networkFailureOffersRetryThatFinishesTheInit() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the SDK must show its network-error dialog without calling the
        // server, which the initInfoV45 check below confirms.
        shadowOf(cm).setActiveNetworkInfo(null);

        Robolectric.buildActivity(InnerSdkLoadActivity.class).setup();
        assertTrue(SdkLaunch.runUntil(() -> SdkLaunch.showingDialogWith(R.id.dcn_btn_positive) != null));
        Dialog dialog = SdkLaunch.showingDialogWith(R.id.dcn_btn_positive);
        List<String> texts = SdkLaunch.texts(dialog);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.dcn_init_network_error_title)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.dcn_init_network_error_msg)));
        assertNull(server.lastCall("sdkv4/common/initInfoV45"));

        // The saved network is restored before the click, so the retry can reach the server and
        // carry on to the demo screen.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.dcn_btn_positive).performClick();
        Intent next = SdkLaunch.waitForNextActivity();
        assertNotNull("nothing started after the retry; stand-in calls: " + server.calls().size(), next);
        assertEquals(InnerDemoActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(server.lastCall("sdkv4/common/initInfoV45"));
    }

    /** The init reply offers version 2 (52 MB), with room for it on the device; returns the upgrade page the splash opens. */
    private InnerSdkActivity upgradePage(int forceUpgrade) throws Exception {
        // The server data keys apps by app id, and 1001 is the id the init sends.
        JsonObject demoApp = server.data().getAsJsonObject("apps").getAsJsonObject("1001");
        demoApp.addProperty("latest_version_code", 2);
        // 52 MB is 54,525,952 bytes.
        demoApp.addProperty("upgrade_size", 52L * 1024 * 1024);
        demoApp.addProperty("force_upgrade", forceUpgrade);
        // Registers 1,048,576 total, free and available blocks on external storage. The no-room
        // test below registers a single block instead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);

        InnerSdkLoadActivity splash = Robolectric.buildActivity(InnerSdkLoadActivity.class).setup().get();
        Intent page = SdkLaunch.waitForNextActivity();
        assertEquals(InnerSdkActivity.class.getName(), page.getComponent().getClassName());
        assertFalse(splash.isFinishing());
        return Robolectric.buildActivity(InnerSdkActivity.class, page).setup().get();
    }

    @Test
    public void skippingAnOptionalUpgradeFinishesTheInit() throws Exception {
        InnerSdkActivity page = upgradePage(0);
        ArrayList<View> later = new ArrayList<>();
        // Buttons are found by their visible text, and the first view matching the skip text is
        // the one clicked.
        page.getWindow().getDecorView().findViewsWithText(later, "以后再说", View.FIND_VIEWS_WITH_TEXT);
        later.get(0).performClick();

        Intent next = SdkLaunch.waitForNextActivity();
        assertNotNull("nothing started after the skip; stand-in calls: " + server.calls().size(), next);
        assertEquals(InnerDemoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anOptionalUpgradeWithoutRoomFinishesTheInit() throws Exception {
        JsonObject demoApp = server.data().getAsJsonObject("apps").getAsJsonObject("1001");
        demoApp.addProperty("latest_version_code", 2);
        demoApp.addProperty("upgrade_size", 52L * 1024 * 1024);
        demoApp.addProperty("force_upgrade", 0);
        // With one block of each kind there is no room for 52 MB, so the init passes over the
        // upgrade page and starts the demo directly.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);

        Robolectric.buildActivity(InnerSdkLoadActivity.class).setup();
        Intent next = SdkLaunch.waitForNextActivity();
        assertNotNull("nothing started; stand-in calls: " + server.calls().size(), next);
        assertEquals(InnerDemoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updatingFromAnOptionalUpgradeOpensTheDownloadAndFinishesTheInit() throws Exception {
        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sdk.example/download/demo.apk"));
        // A default browser is registered for the download intent, so the update click has an
        // activity to resolve to; without it the VIEW intent would find no handler.
        ResolveInfo browser = new ResolveInfo();
        browser.isDefault = true;
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(download, browser);
        InnerSdkActivity page = upgradePage(0);
        ArrayList<View> update = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(update, "立即更新", View.FIND_VIEWS_WITH_TEXT);
        update.get(update.size() - 1).performClick(); // the button, after the question that names it

        // The first activity started carries the download address, and only after it does the init
        // go on to the demo.
        assertEquals(download.getData(), SdkLaunch.waitForNextActivity().getData());
        Intent next = SdkLaunch.waitForNextActivity();
        assertNotNull("nothing started after the update; stand-in calls: " + server.calls().size(), next);
        assertEquals(InnerDemoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aForcedUpgradeCannotBePassed() throws Exception {
        InnerSdkActivity page = upgradePage(1);
        // Screen.texts collects every text on the page, so the missing skip text means there is no
        // visible way past it.
        List<String> texts = host.Screen.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("立即更新"));
        assertFalse(texts.toString(), texts.contains("以后再说"));

        // Back neither finishes the page nor starts anything, so the init cannot go on without
        // updating.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
