package com.brimemex.wlwz;

import static com.brimemex.wlwz.GameCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brimemex.onefunction.open.OneFunctionSDK;
import com.dorrevik.standin.SdkApiServer;
import com.tencent.bugly.crashreport.CrashReport;
import com.wm.shh.wl.PlatformHelper;
import com.wm.shh.wl.SDKService;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.push.PushServer;

/**
 * The game's calls on the device's outside services: push (registration with the device id the game
 * reads as getDeviceUDID, and the push-arrived broadcast), crash reporting (Bugly, reporting to
 * 127.0.0.1), the data-collection switch, and the calls that only other channels (OPPO 8, laohu 9,
 * vivo 38) serve, which on this program's channel (4) answer empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelServicesTest {
    private SdkApiServer server;
    private PushServer push;
    private UnityPlayerActivity game;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
        push = new PushServer().start(0);
        GameCalls.meta("push_server_url", push.origin());
        GameCalls.meta("vivo_channel_info", "vivo-ad-7");
        game = Launch.startGame().get();
        Launch.waitForMessage("OnSdkInitSucceed");
    }

    @After
    public void stop() {
        if (push != null) push.stop();
        if (server != null) server.stop();
        Launch.reset();
    }

    @Test
    public void pushRegistersTheDeviceTheGameKnowsByItsUdid() throws Exception {
        String udid = PlatformHelper.jniCall("getDeviceUDID", "");
        assertTrue(udid.length() > 0);
        assertTrue(Launch.runUntil(() -> push.device(udid) != null));
        Map<String, String> reg = push.device(udid);
        assertEquals("YOUR_PUSH_APP_ID", reg.get("appId"));
        assertEquals("0", reg.get("platform")); // no HMS on this device: the push server's own channel
        assertEquals(udid, PlatformHelper.jniCall("getDeviceUDID", ""));

        // a push arrives with extra data for the app; one with another app's action is ignored
        String action = game.getPackageName() + ".intent.action.PERFECT_PUSH_ARRIVED_NOTIFY_EXTRA";
        ComponentName receiver = new ComponentName(game, PushExtraNotifyReceiver.class);
        game.sendBroadcast(new Intent("other.app.intent.action.PERFECT_PUSH_ARRIVED_NOTIFY_EXTRA").setComponent(receiver).putExtra("extra", "{\"page\":\"mail\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pushLogged("{\"page\":\"mail\"}"));
        game.sendBroadcast(new Intent(action).setPackage(game.getPackageName()).putExtra("extra", "{\"page\":\"mail\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pushLogged("Received Extra Data: {\"page\":\"mail\"}"));
    }

    private static boolean pushLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PERFECT_PUSH")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void crashReportsCarryTheVersionAndUserTheGameSets() {
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("dangle", CrashReport.getAppVer()); // the start sets the channel name as the version
        PlatformHelper.jniCall("resetVersionCode", "1.33.361");
        assertEquals("1.33.361", CrashReport.getAppVer());
        PlatformHelper.jniCall("setBuglyUid", "u10001");
        assertEquals("u10001", CrashReport.getUserId());
        RuntimeException crash = assertThrows(RuntimeException.class, () -> PlatformHelper.jniCall("testCrash", ""));
        assertTrue(crash.getMessage(), crash.getMessage().contains("Crash"));
    }

    @Test
    public void dataCollectionSwitchAndOtherChannelsCallsAnswerEmptyOnThisChannel() throws Exception {
        assertTrue(OneFunctionSDK.extensionAPI().isDataCollectEnabled()); // res disableDataCollect is not "1"
        call("functionModule.DisableDataCollect", null, null);
        assertFalse(OneFunctionSDK.extensionAPI().isDataCollectEnabled());
        call("functionModule.EnableDataCollect", null, null);
        assertTrue(OneFunctionSDK.extensionAPI().isDataCollectEnabled());

        // OPPO game centre: not this channel, even when started from it
        game.getIntent().putExtra("from", "gamecenter");
        assertEquals("0", PlatformHelper.jniCall("isFromGameCenter", ""));
        assertEquals("", PlatformHelper.jniCall("launchGameCenter", ""));
        assertEquals("{\"_RESULT_\":\"0\"}", call("GetVipLevel", null, null));
        assertEquals("{\"_RESULT_\":\"\"}", call("GetAdChannel", null, null));
        // vivo channel info is read only on the vivo channel
        assertEquals("{\"_RESULT_\":\"\"}", call("GetAdChannelInfo", null, null));
        assertEquals("{\"_RESULT_\":\"0\"}", call("isHasIdentification", null, null));

        // identification and the PC scan login are laohu's: no answer, nothing opens
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        GameCalls.sdk("identify", "cbId", new JSONObject().put("isForce", true));
        SDKService.jniCall("seeQRCode", "");
        GameCalls.sdk("OpenForum", null, null);
        assertNull(GameCalls.callback("cbId"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
