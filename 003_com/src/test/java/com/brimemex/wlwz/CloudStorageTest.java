package com.brimemex.wlwz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrevik.standin.SdkApiServer;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.SDKService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cos.CosServer;

/**
 * The legacy cloud storage the game uses (SDKService.jniCall Cos*, and the static UTUpdloadPic/UTDlePic):
 * files and folders on COS and photos on the image service, each answered as the OnCos* / OnUTPic*
 * messages; the services are the stand-in on 127.0.0.1 (meta-data cos_v4_base_url, tx_upload_base_url).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    private SdkApiServer server;
    private CosServer cos;
    /**
     * A small file in the game's cache dir, written anew in each setup; it is both the upload
     * source and the expected bytes on the server and after download.
     */
    private File shot;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
        cos = new CosServer().start(0);
        GameCalls.meta("cos_v4_base_url", cos.origin());
        GameCalls.meta("tx_upload_base_url", cos.origin());
        UnityPlayerActivity game = Launch.startGame().get();
        Launch.waitForMessage("OnSdkInitSucceed");
        // Written only after the game starts, because its path comes from the game's cache dir.
        shot = new File(game.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), "a screenshot".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        // Null checks let teardown run even when setup failed before these fields were assigned.
        if (cos != null) cos.stop();
        if (server != null) server.stop();
        Launch.reset();
    }

    /** Calls func and waits for the next message to the game whose method starts with prefix; returns "method(argument)". */
    private static String call(String func, JSONObject param, String prefix) throws Exception {
        // param must not be null, since its toString is called here.
        return call(() -> SDKService.jniCall(func, param.toString()), prefix);
    }

    private static String call(Runnable action, String prefix) throws Exception {
        // Only messages added after this index are searched, so an earlier answer with the same
        // prefix cannot match; this is how the second CosDeleteFile gets its own answer.
        int before = UnityPlayer.messages.size();
        action.run();
        // Runs the main-looper tasks the call posted before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        String[] found = new String[1];
        Launch.runUntil(() -> {
            synchronized (UnityPlayer.messages) {
                for (int i = before; i < UnityPlayer.messages.size(); i++) {
                    String m = UnityPlayer.messages.get(i);
                    // Progress messages share the prefix (OnCosDownloadProgress starts with
                    // OnCosDownload), so they are skipped; substring(9) drops "Platform.", leaving
                    // "method(argument)"; the assignment is never null, so a match returns true.
                    if (m.startsWith("Platform." + prefix) && !m.contains("Progress(")) return (found[0] = m.substring(9)) != null;
                }
            }
            return false;
        });
        // When runUntil gives up, found[0] is still null and the failure lists every message the
        // game got.
        assertNotNull("no " + prefix + "; game got " + UnityPlayer.messages, found[0]);
        return found[0];
    }

    private static JSONObject json(String message) throws Exception {
        // Parses the message's argument, as Launch.argument extracts it, as a JSON object.
        return new JSONObject(Launch.argument(message));
    }

    @Test
    public void aFileGoesUpComesBackDownAndIsDeleted() throws Exception {
        // The non-empty sign lets the upload through; emptying it later yields code -96.
        JSONObject up = new JSONObject().put("bucket", "wl").put("cosPath", "/shots/a.png").put("srcPath", shot.getPath()).put("sign", "sig1");
        String done = call("CosUpload", up, "OnCosUpload");
        assertTrue(done, done.startsWith("OnCosUploadSuccess("));
        String url = json(done).getString("access_url");
        // The stored key joins the app id, the bucket and cosPath: "YOUR_COS_APP_ID" + "/wl" +
        // "/shots/a.png".
        assertArrayEquals(Files.readAllBytes(shot.toPath()), cos.file("YOUR_COS_APP_ID/wl/shots/a.png"));

        File saved = new File(shot.getParentFile(), "dl/a.png");
        done = call("CosDownload", new JSONObject().put("downloadURl", url).put("savePath", saved.getPath()), "OnCosDownload");
        assertEquals(0, json(done).getInt("code"));
        assertEquals("a screenshot", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // The call helper skips progress messages, so the download's progress is read on its own
        // here.
        assertNotNull(Launch.message("OnCosDownloadProgress"));
        assertEquals(100, json(Launch.message("OnCosDownloadProgress")).getInt("progress"));

        JSONObject del = new JSONObject().put("bucket", "wl").put("cosPath", "/shots/a.png").put("onceSign", "once1");
        assertTrue(call("CosDeleteFile", del, "OnCosDeleteFile").startsWith("OnCosDeleteFileSuccess("));
        assertEquals(null, cos.file("YOUR_COS_APP_ID/wl/shots/a.png"));
        // The file is gone after the first delete, so deleting it again answers code -197.
        done = call("CosDeleteFile", del, "OnCosDeleteFile");
        assertEquals(-197, json(done).getInt("code"));

        // unsigned upload and a download of nothing fail
        assertEquals(-96, json(call("CosUpload", up.put("sign", ""), "OnCosUpload")).getInt("code"));
        // The same URL after the delete has nothing behind it, so the download fails.
        done = call("CosDownload", new JSONObject().put("downloadURl", url).put("savePath", saved.getPath()), "OnCosDownload");
        assertTrue(done, done.startsWith("OnCosDownloadFailed("));
    }

    @Test
    public void foldersAreCreatedOnceAndDeletedOnlyWhenEmpty() throws Exception {
        JSONObject dir = new JSONObject().put("bucket", "wl").put("cosPath", "/albums/").put("bizAttr", "guild").put("sign", "sig1");
        String done = call("CosCreateDir", dir, "OnCosCreateDir");
        assertTrue(done, done.startsWith("OnCosCreateDirSuccess("));
        assertTrue(json(done).getLong("ctime") > 0);
        assertTrue(cos.hasFolder("YOUR_COS_APP_ID/wl/albums/"));
        // Creating the same folder a second time is refused with code -178.
        assertEquals(-178, json(call("CosCreateDir", dir, "OnCosCreateDir")).getInt("code"));

        // A file inside the folder makes the following folder delete fail with -173.
        call("CosUpload", new JSONObject().put("bucket", "wl").put("cosPath", "/albums/1.png").put("srcPath", shot.getPath()).put("sign", "s"), "OnCosUpload");
        JSONObject rm = new JSONObject().put("bucket", "wl").put("cosPath", "/albums/").put("onceSign", "once1");
        assertEquals(-173, json(call("CosDeleteDir", rm, "OnCosDeleteDir")).getInt("code"));
        call("CosDeleteFile", new JSONObject().put("bucket", "wl").put("cosPath", "/albums/1.png").put("onceSign", "o"), "OnCosDeleteFile");
        // With its only file deleted, the folder is empty and the delete succeeds.
        assertTrue(call("CosDeleteDir", rm, "OnCosDeleteDir").startsWith("OnCosDeleteDirSuccess("));
        assertFalse(cos.hasFolder("YOUR_COS_APP_ID/wl/albums/"));
    }

    @Test
    public void aPhotoIsUploadedAndDeleted() throws Exception {
        assertEquals("OnUTPicUploadSuccess(avatar_u1)",
                call(() -> SDKService.UTUpdloadPic("1250000", shot.getPath(), "wlphoto", "avatar_u1", "sig1"), "OnUTPicUpload"));
        // The photo is stored under "photos/" followed by the first, third and fourth arguments.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), cos.file("photos/1250000/wlphoto/avatar_u1"));

        Runnable delete = () -> SDKService.UTDlePic("1250000", "avatar_u1", "wlphoto", "sig1");
        assertEquals("OnUTPicDelSuccess()", call(delete, "OnUTPicDel"));
        // A second delete of the same photo fails with "file does not exist".
        assertEquals("OnUTPicDelFailed(file does not exist)", call(delete, "OnUTPicDel"));

        // An empty sign is refused, and the refusal names it.
        assertEquals("OnUTPicUploadFailed(sign is empty)",
                call(() -> SDKService.UTUpdloadPic("1250000", shot.getPath(), "wlphoto", "avatar_u2", ""), "OnUTPicUpload"));
    }
}
