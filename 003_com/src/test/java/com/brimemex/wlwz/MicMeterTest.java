/*
 * Robolectric test of the microphone meter on the launched game. prepare grants RECORD_AUDIO and
 * gives the shadow AudioRecord a source that always reads a constant sample. call sends an
 * audioRecordModule method with empty params through CallPlatformInterface, and lastDecibel finds
 * the newest decibel message. The test starts detection, waits for a reading of 40 dB, checks the
 * detecting flag, stops, and then polls until the flag reads false.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone meter (audioRecordModule through CallPlatformInterface): while it runs the game hears
 * audiorecorder.OnReceiveMicDecibel with the level of what the microphone picks up.
 */
@RunWith(RobolectricTestRunner.class)
public class MicMeterTest extends Launch.Run {
    @Override
    void prepare() {
        // The grant is made on the application, so any permission check by the game's code finds
        // RECORD_AUDIO held before detection is asked for.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone hears a steady tone of amplitude 100: 10·log10(100²) = 40 dB
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Every short the recorder asks for is set to 100, and the full count is returned,
                // so each read yields a full buffer of that level.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 100);
                return sizeInShorts;
            }
        });
    }

    private static String call(String method) throws Exception {
        return PlatformHelper.jniCall("CallPlatformInterface", new JSONObject()
                .put("_FUNC_NAME_", "audioRecordModule." + method).put("_PARAMS_", new JSONObject()).toString());
    }

    private static String lastDecibel() {
        // Holds the list's lock while scanning from newest to oldest, so the most recent reading
        // is the one returned; null means none has arrived.
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.messages.get(i).contains("audiorecorder.OnReceiveMicDecibel")) return UnityPlayer.messages.get(i);
            }
        }
        return null;
    }

    @Test
    public void theMeterReportsTheMicrophoneLevelUntilStopped() throws Exception {
        call("StartDecibelDetect");
        assertTrue("game got " + UnityPlayer.messages, Launch.runUntil(() -> lastDecibel() != null));
        // The reading sits as JSON inside an already quoted argument, so its quotes appear
        // backslash-escaped in the message text.
        assertTrue(lastDecibel(), lastDecibel().contains("{\\\"db\\\":40}"));
        assertEquals("{\"_RESULT_\":true}", call("IsInDecibelDetecting"));

        call("StopDecibelDetect");
        // Stopping may take effect after the call returns, so the flag is polled; call's checked
        // exceptions are rethrown as AssertionError because the lambda cannot throw them.
        assertTrue(Launch.runUntil(() -> {
            try {
                return "{\"_RESULT_\":false}".equals(call("IsInDecibelDetecting"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }
}
