/*
 * Robolectric tests of PlatformHelper.jniCall's synchronous string answers. The class sets up its
 * own server and game, not Launch.Run's, and waits for OnSdkInitSucceed before every test. ask
 * sends a function name with an empty argument and returns the answer text. The tests set device
 * state through shadows or broadcasts where needed, then compare the answers with the values read
 * from the platform, the package info or the resources. A separate test covers getValue, which
 * reads the properties assets by key.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.dorrevik.standin.SdkApiServer;
import com.wm.shh.wl.PlatformHelper;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * PlatformHelper.jniCall's synchronous answers to the game, once UnityPlayerActivity runs: device state
 * (battery, network, model, time zone, build level, safe area, clipboard), versions, the channel, the
 * game-config strings from resources and getValue from the properties assets.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformAnswersTest {
    private SdkApiServer server;
    private Activity game;

    @Before
    public void start() throws Exception {
        // The server is started before the game, and the SDK must report init success before any
        // answer is trusted.
        server = Launch.startServer();
        game = Launch.startGame().get();
        Launch.waitForMessage("OnSdkInitSucceed");
    }

    @After
    public void stop() {
        // start can fail before server is set, so stop checks it for null.
        if (server != null) server.stop();
        // Clears Launch's shared state so the next test starts fresh.
        Launch.reset();
    }

    private static String ask(String name) {
        return PlatformHelper.jniCall(name, "");
    }

    @Test
    public void deviceAnswers() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // The game reads the battery from this broadcast; idle delivers it, and level/scale =
        // 45/100 is answered as "0.45".
        game.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.45", ask("getBattaryLevel"));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi connected is answered "4"; with no active network the answer is "0".
        assertEquals("4", ask("getNetworkState"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", ask("getNetworkState"));

        assertEquals(Build.MODEL, ask("getModle"));
        assertEquals(Build.BRAND, ask("getPhoneBrand"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), ask("getBuildLevel"));
        TimeZone zone = TimeZone.getDefault();
        assertEquals(zone.getID(), ask("GetDefaultTimeZone"));
        assertEquals(String.valueOf(zone.getRawOffset()), ask("GetTimeZoneRawOffset"));
        // Daylight time is compared for the current instant, so the answer changes with the date,
        // not with the test.
        assertEquals(zone.inDaylightTime(new java.util.Date()) ? "1" : "0", ask("IsDaylightTime"));
        assertEquals("0", ask("GetSafeAreaX")); // no display cutout
        assertEquals("0", ask("GetSafeAreaY"));

        // The argument is placed on the system clipboard as the primary clip's first item.
        PlatformHelper.jniCall("copyToPasteboard", "room 1024");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 1024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Any unknown function name is answered with the fixed text "Miss Match".
        assertEquals("Miss Match", ask("noSuchFunction"));
    }

    @Test
    public void versionsChannelAndLoginState() throws Exception {
        String versionName = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionName;
        // The dot is escaped because split takes a regex; a name such as 1.33.360 gives 1, 33 and
        // 360, and fewer than three parts makes parts[2] throw.
        String[] parts = versionName.split("\\.");
        assertEquals(versionName, ask("getAndroidVersion"));
        assertEquals(parts[0], ask("getGameVersion"));
        assertEquals(parts[1], ask("getProgramVersion"));
        assertEquals(parts[2], ask("getBuildVersion"));
        // Channel id and name are fixed for this build: 4 and "dangle"; "0" means no login yet.
        assertEquals("4", ask("getChannelId"));
        assertEquals("dangle", ask("getChannelName"));
        assertEquals("0", ask("isHasLogin"));
    }

    @Test
    public void gameConfigStringsComeFromResources() {
        assertEquals(game.getString(R.string.isEnableDebugMode), ask("isEnableDebugMode"));
        assertEquals(game.getString(R.string.isEnableUpdate), ask("isEnableUpdate"));
        assertEquals(game.getString(R.string.isLogToScreen), ask("isLogToScreen"));
        // channel 4 (not 9): the update list is named after the channel
        assertEquals(game.getString(R.string.getAppUpdatePath) + "_dangle.txt", ask("getAppUpdatePath"));
        assertEquals(game.getString(R.string.getServerListPath), ask("getServerListPath"));
        assertEquals(game.getString(R.string.getNoticePath), ask("getNoticePath"));
        assertEquals(game.getString(R.string.getResFolderPath), ask("getResFolderPath"));
        assertEquals(game.getString(R.string.getCDNUrlList), ask("getCDNUrlList"));
        assertEquals(game.getString(R.string.getServerStopTipPath), ask("getServerStopTipPath"));
        assertEquals(game.getString(R.string.getResErrorTipPath), ask("getResErrorTipPath"));
    }

    @Test
    public void getValueReadsGamecommonThenConfigProperties() {
        // A key is first looked up in gamecommon.properties, then in config.properties.
        assertEquals("0", PlatformHelper.jniCall("getValue", "channel"));        // gamecommon.properties
        assertEquals("1.33.360", PlatformHelper.jniCall("GETVALUE", "version")); // config.properties; name in any case
        // A key found in neither file gives null, but an empty key gives "".
        assertNull(PlatformHelper.jniCall("getValue", "noSuchKey"));
        assertEquals("", PlatformHelper.jniCall("getValue", ""));
    }
}
