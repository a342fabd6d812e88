/*
 * Tests chat media by sending requests through `Kefu.call` and polling for the callback answer.
 * Image and resource downloads use the IM cloud, and the avatar downloads use the URL from the
 * account query. Picking media goes through `ShadowActivity`, which records the activity the
 * module starts for a result and feeds a result back. `KefuChatTest.write` supplies files with
 * known bytes, so the copies can be compared with the originals.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.mxcore.ShadowNative;

/**
 * Chat media: a sent image downloaded back from the IM cloud with progress, a download of what the cloud
 * lacks, the agent's avatar from the KeFu server, and picking an image or video for the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNative.class, instrumentedPackages = "com.sdk.mxsdk.im.core")
public class KefuMediaTest {
    @Rule
    public final Kefu kefu = new Kefu();
    private File cache;

    @Before
    public void start() {
        // Every test writes its inputs and download targets under the game's cache directory.
        cache = kefu.game.get().getCacheDir();
    }

    @Test
    public void aSentImageDownloadsBackWithProgress() throws Exception {
        kefu.startChat();
        File png = KefuChatTest.write(new File(cache, "shot.png"), 20_000);
        Kefu.call("SendImageMessage", new JSONObject().put("imagePath", png.getPath()), "cbSend");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbSend") != null));
        // the image's cloud id, from the local history
        Kefu.call("GetLocalSingleMessageList", new JSONObject().put("fromMsgSeq", "").put("count", 0), "cbHistory");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbHistory") != null));
        String uuid = null;
        JSONArray all = Kefu.answer("cbHistory").getJSONArray("messages");
        for (int i = 0; i < all.length(); i++) {
            // The uuid of the last image entry (`msgType` 3) in history is used; the uuid stays
            // null if there is none.
            if (all.getJSONObject(i).getInt("msgType") == 3) uuid = all.getJSONObject(i).getJSONObject("imageMsg").getString("uuid");
        }

        File target = new File(cache, "chat/shot.png");
        Kefu.call("DownloadImage", new JSONObject().put("uuid", uuid).put("path", target.getPath()), "cbImage");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbImage") != null));
        assertEquals("success", Kefu.answer("cbImage").getString("state"));
        assertEquals(target.getPath(), Kefu.answer("cbImage").getString("path"));
        // The image is stored in the target's folder under its uuid as the file name, while the
        // answer reports the requested path.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(target.getParentFile(), uuid).toPath()));
        List<JSONObject> steps = Kefu.sent("OnInvokeCallBack", "cbImage");
        // The last callback step is the final answer, so the one before it is the last progress
        // report, with current equal to total, 20 000 bytes.
        JSONObject last = steps.get(steps.size() - 2);
        assertEquals("progress", last.getString("state"));
        assertEquals(20_000, last.getJSONObject("progress").getInt("total"));
        assertEquals(20_000, last.getJSONObject("progress").getInt("current"));

        Kefu.call("DownloadCOSResource", new JSONObject().put("uuid", "no-such-file").put("path", target.getPath())
                .put("type", 1).put("subType", 7), "cbMissing");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbMissing") != null));
        assertEquals("failed", Kefu.answer("cbMissing").getString("state"));
        // A uuid the cloud lacks ends in state "failed" with code -404 through the same callback.
        assertEquals(-404, Kefu.answer("cbMissing").getInt("code"));
    }

    @Test
    public void theAgentsAvatarDownloadsIntoAFolderOrToAPath() throws Exception {
        Kefu.call("QueryAccountInfo", Kefu.role("10001", "tok10001"), "cbQuery");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbQuery") != null));
        String url = Kefu.answer("cbQuery").getJSONObject("accountInfo").getString("serviceAvatar");

        Kefu.call("DownloadAvatar", new JSONObject().put("avatarUrl", url).put("downloadDir", new File(cache, "avatars").getPath()), "cbAvatar");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbAvatar") != null));
        // In the folder form, the file name is the agent id from the avatar URL's path, here
        // gs_2001.png.
        File avatar = new File(cache, "avatars/gs_2001.png");
        assertEquals(avatar.getAbsolutePath(), Kefu.answer("cbAvatar").getString("avatarPath"));
        // Byte 1 of any PNG file is 'P', which shows the server's image was saved rather than an
        // error page.
        assertEquals('P', Files.readAllBytes(avatar.toPath())[1]);

        File mine = new File(cache, "me/agent.png");
        Kefu.call("DownloadAvatarWithAbsolute", new JSONObject().put("avatarUrl", url).put("savePath", mine.getPath()), "cbAbs");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbAbs") != null));
        assertEquals(mine.getAbsolutePath(), Kefu.answer("cbAbs").getString("avatarPath"));
        // Saving to an absolute path gives the same bytes as the folder download.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), Files.readAllBytes(mine.toPath()));

        Kefu.call("DownloadAvatar", new JSONObject().put("avatarUrl", kefu.server.origin() + "/avatar/gs_9.png")
                .put("downloadDir", cache.getPath()), "cbNone");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbNone") != null));
        // An avatar the server lacks answers with code 404.
        assertEquals(404, Kefu.answer("cbNone").getInt("code"));
    }

    @Test
    public void thePlayerPicksAnImageOrCancelsTheVideoPicker() throws Exception {
        // Read permission is granted first so the picker is started without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity game = shadowOf(kefu.game.get());
        Kefu.call("ChooseImage", new JSONObject(), "cbImage");
        // Each step idles the main looper, because the picker start and the result delivery run
        // from posted work.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = game.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals("image/*", asked.intent.getType());
        File picked = KefuChatTest.write(new File(cache, "picked.png"), 100);
        // The picked file comes back as a file URI, and the answer gives its plain path.
        game.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked.getPath(), Kefu.answer("cbImage").getString("imagePath"));

        Kefu.call("ChooseVideo", new JSONObject(), "cbVideo");
        shadowOf(Looper.getMainLooper()).idle();
        asked = game.getNextStartedActivityForResult();
        assertEquals("video/*", asked.intent.getType());
        game.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After a cancel the callback still arrives, but without `videoPath`.
        assertFalse(Kefu.answer("cbVideo").has("videoPath"));
    }
}
