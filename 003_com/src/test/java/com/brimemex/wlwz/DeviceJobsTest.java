/*
 * Checks that SDKService.jniCall device jobs and the activity's system callbacks produce the
 * expected Android effects and Unity messages, using the game activity inherited from Launch.Run.
 * Each test makes its call through the local helper, then inspects the clipboard, the next started
 * activity or the latest matching message.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.tortatix.wulin.webview.WebViewActivity;
import com.wm.shh.wl.SDKService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SDKService.jniCall's device jobs as the game calls them (they run on the UI thread; answers come back
 * as Unity messages): clipboard, Wi-Fi state and settings, open URL, and the low-memory and brightness events.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends Launch.Run {
    @Before
    public void forgetStartedActivities() {
        // Clears the shadow's record of started activities, so getNextStartedActivity returns the
        // one this test launched and not one left from starting the game.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static void call(String func, String param) {
        SDKService.jniCall(func, param);
        // Idling runs the job the call posted to the UI thread before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyToClipboard() {
        call("CopyToClipboard", "邀请码 W7Q2");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 W7Q2", clipboard.getText().toString());
    }

    @Test
    public void wifiStateAndSettings() {
        WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Toggling Wi-Fi on the shadowed manager drives the answer: 1 while enabled, 0 after
        // disabling.
        wifi.setWifiEnabled(true);
        call("IsWifiEnable", "");
        assertEquals("Platform.OnWifiEnable(1)", Launch.message("OnWifiEnable"));
        wifi.setWifiEnabled(false);
        call("IsWifiEnable", "");
        assertEquals("Platform.OnWifiEnable(0)", Launch.message("OnWifiEnable"));

        call("OpenWifiSetting", "");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
    }

    @Test
    public void openUrlOpensTheWebPage() {
        call("openUrl", "https://forum.game.example/thread/1");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The URL opens in the in-app WebViewActivity, passed in its EXTRA_URL extra.
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://forum.game.example/thread/1", page.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void lowMemoryAndBrightnessChangesReachTheGame() {
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // The trim level is passed on to the game as its number.
        assertEquals("Platform.OnReceiveLowMemory(" + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW + ")", Launch.message("OnReceiveLowMemory"));

        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
        // notifyChange reaches observers registered on the brightness URI; idling then delivers
        // their callbacks before the checks.
        game.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("game got " + com.unity3d.player.UnityPlayer.messages, Launch.message("OnScreenBrightnessChange"));
        assertEquals("Platform.OnScreenBrightnessChange(manul)", Launch.message("OnScreenBrightnessChange"));
        // getBrightness reports the value written above, 90, as a string.
        assertTrue(com.wm.shh.wl.PlatformHelper.jniCall("getBrightness", "").equals("90"));
    }
}
