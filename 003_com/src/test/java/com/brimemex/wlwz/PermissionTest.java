/*
 * Robolectric tests of the game's reflective calls through CallPlatformInterface, on the game from
 * Launch.Run. request builds an envelope asking for RECORD_AUDIO with a tip, under a given
 * callback name. callbackParams scans UnityPlayer.messages newest first for the OnInvokeCallBack
 * envelope with that name and parses its params. The three permission tests reach the answer by
 * different paths: the system dialog's result, an immediate reply when already granted, and a
 * return from the app-details settings screen. Each grants the permission in the shadow
 * application before the answer is read. The disk test reads commonModule sizes through disk,
 * which takes _RESULT_ as a long.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;
import com.wm.shh.wl.SDKService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The game's reflective calls (CallPlatformInterface): a permission request whose answer comes back
 * as OnInvokeCallBack {"granted":...} under the game's callback name, and a module method
 * ("commonModule.GetTotalDiskMemorySize") whose return value comes back as {"_RESULT_":v}.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest extends Launch.Run {
    /**
     * _PARAMS_ is sent as a nested JSON object here, whereas answers carry _PARAMS_ as a string
     * that needs a second parse.
     */
    private static String request(String callback) throws Exception {
        return new JSONObject().put("_FUNC_NAME_", "requestPermission").put("_CALL_BACK_", callback)
                .put("_PARAMS_", new JSONObject().put("permission", Manifest.permission.RECORD_AUDIO).put("tip", "语音聊天需要麦克风")).toString();
    }

    /** The params of the last OnInvokeCallBack for this callback name, or null. */
    private static JSONObject callbackParams(String callback) throws Exception {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String m = UnityPlayer.messages.get(i);
                if (m.startsWith("Platform.OnCallbackFromPlatform(")) {
                    // The message's argument is itself the envelope's JSON text.
                    JSONObject envelope = new JSONObject(Launch.argument(m));
                    // getString throws if _FUNC_NAME_ is missing, while optString gives "" for a
                    // missing _CALL_BACK_, so such an envelope is skipped rather than failing the
                    // scan.
                    if ("OnInvokeCallBack".equals(envelope.getString("_FUNC_NAME_")) && callback.equals(envelope.optString("_CALL_BACK_"))) {
                        // The params come as a string, so they are parsed again into an object.
                        return new JSONObject(envelope.getString("_PARAMS_"));
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void thePlayerGrantsTheMicrophoneAndTheGameHearsGrantedTrue() throws Exception {
        SDKService.jniCall("CallPlatformInterface", request("cbMic"));
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps the activity's last requestPermissions call; null means the game never
        // showed the system dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertNotNull("no system permission request", asked);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        // Granting before the result is delivered keeps the permission state consistent with the
        // PERMISSION_GRANTED entry passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The shadow's requestCode is passed back so the result matches the request the game made.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = callbackParams("cbMic");
        assertNotNull("game got " + UnityPlayer.messages, answer);
        assertEquals(true, answer.getBoolean("granted"));
    }

    @Test
    public void anAlreadyGrantedPermissionIsAnsweredAtOnce() throws Exception {
        // Granted beforehand, so no dialog result is fed in; idling the looper alone must bring
        // the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SDKService.jniCall("CallPlatformInterface", request("cbAgain"));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = callbackParams("cbAgain");
        assertNotNull("game got " + UnityPlayer.messages, answer);
        assertEquals(true, answer.getBoolean("granted"));
    }

    @Test
    public void returningFromThePermissionsSettingsScreenAnswersTheGame() throws Exception {
        SDKService.jniCall("CallPlatformInterface", new JSONObject().put("_FUNC_NAME_", "startRequestPermissionActivityWithoutTips").put("_CALL_BACK_", "cbSettings")
                .put("_PARAMS_", new JSONObject().put("permission", Manifest.permission.RECORD_AUDIO)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Other activities started for a result are skipped until the app-details settings intent
        // turns up; settings ends null if there is none.
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        while (settings != null && !"android.settings.APPLICATION_DETAILS_SETTINGS".equals(settings.intent.getAction())) {
            settings = shadowOf(game).getNextStartedActivityForResult();
        }
        assertNotNull("no settings screen", settings);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The settings screen is closed with RESULT_CANCELED and no data, so granted true can only
        // come from the permission state set just before.
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = callbackParams("cbSettings");
        assertNotNull("game got " + UnityPlayer.messages, answer);
        assertEquals(true, answer.getBoolean("granted"));
    }

    @Test
    public void diskSpaceComesFromTheModuleAsResult() throws Exception {
        // internal storage: 1000 blocks of 4096 bytes, 300 available
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000, 400, 300);
        // Total is the block count times the shadow's 4096-byte block (4,096,000); available uses
        // the 300 available blocks (1,228,800), not the 400 free ones.
        assertEquals(1000L * 4096, disk("GetTotalDiskMemorySize", true));
        assertEquals(300L * 4096, disk("GetAvailableDiskMemorySize", true));
        // external storage unmounted: -1
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        // With internal false the question is about external storage, which is now unmounted.
        assertEquals(-1L, disk("GetAvailableDiskMemorySize", false));
        // an unknown module: an empty answer
        assertEquals("{}", PlatformHelper.jniCall("CallPlatformInterface", new JSONObject()
                .put("_FUNC_NAME_", "noSuchModule.Foo").put("_PARAMS_", new JSONObject()).toString()));
    }

    /**
     * Returns _RESULT_ as a long; getLong throws if the answer has no _RESULT_, as with the "{}"
     * returned for an unknown module.
     */
    private static long disk(String method, boolean internal) throws Exception {
        String answer = PlatformHelper.jniCall("CallPlatformInterface", new JSONObject().put("_FUNC_NAME_", "commonModule." + method)
                .put("_PARAMS_", new JSONObject().put("internal", internal)).toString());
        return new JSONObject(answer).getLong("_RESULT_");
    }
}
