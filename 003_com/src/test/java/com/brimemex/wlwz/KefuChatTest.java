/*
 * Tests the VIP chat by driving its module methods by name, the way the game does. Each test
 * starts from the `Kefu` rule and usually opens the chat with `kefu.startChat()`. It then calls
 * methods through `Kefu.call`. Answers come back asynchronously under a callback name, so the test
 * polls `Launch.runUntil` until `Kefu.answer(cb)` appears, and reads pushed events with
 * `Kefu.notes`. `heartbeats`, `session` and `send` wrap these repeated query-and-wait steps.
 * `write` makes the media files and is shared with `KefuMediaTest`.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.mxcore.ImCoreEngine;
import standin.mxcore.ShadowNative;

/**
 * The chat with the VIP agent (daKeFuModule over WMKefuSDK, MXSdk and the IM core): opening it logs
 * into IM with the login the KeFu server gave, and the heartbeat the agent answers shows the agent
 * online; the player's messages (text, image, audio, video) are announced (OnSendingMessage) and then
 * confirmed; the agent's messages and recalls reach the game; history, read marks and the session;
 * stopping and logging out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNative.class, instrumentedPackages = "com.sdk.mxsdk.im.core")
public class KefuChatTest {
    @Rule
    public final Kefu kefu = new Kefu();

    @Test
    public void theChatLogsIntoImShowsTheAgentOnlineAndEndsWithLogout() throws Exception {
        // no account queried yet: nothing to log in with
        Kefu.call("StartChatSession", new JSONObject(), "cbEarly");
        // The callback arrives on another thread, so the test polls for it; `assertTrue` turns a
        // `runUntil` that gives up into a failure instead of a null read on the next line.
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbEarly") != null));
        // Before any account is queried the start fails with 20004, while sending or querying the
        // session before a chat fails with 20001.
        assertEquals(20004, Kefu.answer("cbEarly").getInt("code"));

        // An empty JSON answer, length 0, is the success case here; errors carry a `code` field.
        assertEquals(0, kefu.startChat().length());
        // The role id is the account's last part, as the test with role r1002 shows by getting
        // `kf_10001_r1002`.
        assertEquals("kf_10001_r1001", ImCoreEngine.get().getAccount());
        assertEquals(1400, ImCoreEngine.get().getAppId());
        // Earlier connection states may be reported first, so only the last one must be
        // "connected".
        List<JSONObject> states = Kefu.notes("OnConnectState");
        assertEquals("connected", states.get(states.size() - 1).getString("state"));
        // The online notice needs an answered heartbeat, so it comes later than the login and is
        // polled.
        assertTrue(Launch.runUntil(() -> !Kefu.notes("OnVipCurstateChanged").isEmpty()));
        assertTrue(Kefu.notes("OnVipCurstateChanged").get(0).getBoolean("online"));
        // `GetAccountInfo` answers at once in `_RESULT_`, without a callback.
        assertTrue(Kefu.call("GetAccountInfo", new JSONObject(), null).getJSONObject("_RESULT_").getBoolean("online"));
        // Two heartbeats prove they repeat, so the check after the stop tests a running timer.
        assertTrue(Launch.runUntil(() -> heartbeats() >= 2));

        Kefu.call("StopChatSession", new JSONObject(), null);
        int beats = heartbeats();
        Thread.sleep(600);
        // One heartbeat already under way may still land during the 600 ms wait. Starting from 2,
        // for example, a count of 3 passes and 4 fails.
        assertTrue(beats + 1 >= heartbeats());

        Kefu.call("Logout", new JSONObject(), "cbLogout");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbLogout") != null));
        assertEquals(0, Kefu.answer("cbLogout").length());
        // Logout clears the IM core's account, and later sends fail with the same 20001 as before
        // a chat.
        assertNull(ImCoreEngine.get().getAccount());
        Kefu.call("SendTextMessage", new JSONObject().put("content", "还在吗"), "cbAfter");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbAfter") != null));
        assertEquals(20001, Kefu.answer("cbAfter").getInt("code"));
    }

    /**
     * Numbers each `heartbeats` query so its callback name is new, such as cbBeats1 then cbBeats2;
     * answers stay stored under their names, so a reused name would return an old count at once.
     */
    private static int asked;

    /** The heartbeats the SDK has sent the agent (kept in the local history). */
    private static int heartbeats() {
        try {
            String cb = "cbBeats" + (++asked);
            Kefu.call("GetLocalSingleMessageList", new JSONObject().put("fromMsgSeq", "").put("count", 0), cb);
            Launch.runUntil(() -> Kefu.answer(cb) != null);
            JSONArray all = Kefu.answer(cb).getJSONArray("messages");
            int n = 0;
            // Only history entries with `msgType` 9 are counted.
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("msgType") == 9) n++;
            return n;
        } catch (Exception e) {
            // Checked exceptions are wrapped so the helper can be called inside `runUntil`
            // lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void anotherRolesAccountInfoLogsTheChatIntoThatRolesImAccount() throws Exception {
        // A chat for role r1001 is already open, so this checks that a new account query moves the
        // running chat to the new role's IM account.
        kefu.startChat();
        Kefu.call("QueryAccountInfo", Kefu.role("10001", "tok10001").put("roleId", "r1002"), "cbQuery2");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbQuery2") != null));
        Kefu.call("StartChatSession", new JSONObject(), "cbStart2");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbStart2") != null));
        assertEquals("kf_10001_r1002", ImCoreEngine.get().getAccount());
    }

    @Test
    public void anAgentWhoStopsAnsweringGoesOfflineAndMessagesGetTheDefaultReply() throws Exception {
        kefu.startChat();
        assertTrue(Launch.runUntil(() -> !Kefu.notes("OnVipCurstateChanged").isEmpty()));
        ImCoreEngine.get().setAgentAway(true);
        // three heartbeats in a row unanswered (the service's limit 2, plus one)
        assertTrue(Launch.runUntil(() -> Kefu.notes("OnVipCurstateChanged").size() == 2));
        assertFalse(Kefu.notes("OnVipCurstateChanged").get(1).getBoolean("online"));
        // Sending still succeeds with no error code while the agent is offline; the default reply
        // then comes in as the first received message.
        send("SendTextMessage", new JSONObject().put("content", "有人吗"), "cbAway");
        assertTrue(Launch.runUntil(() -> !Kefu.notes("OnRecNewSingleMessage").isEmpty()));
        assertEquals("客服暂时不在线，稍后回复您",
                Kefu.notes("OnRecNewSingleMessage").get(0).getJSONObject("message").getJSONObject("textMsg").getString("content"));

        ImCoreEngine.get().setAgentAway(false);
        // Once heartbeats are answered again, a third notice reports the agent online.
        assertTrue(Launch.runUntil(() -> Kefu.notes("OnVipCurstateChanged").size() == 3));
        assertTrue(Kefu.notes("OnVipCurstateChanged").get(2).getBoolean("online"));
    }

    @Test
    public void messagesAreAnnouncedThenConfirmedAndCanBeResent() throws Exception {
        // Sending before the chat starts fails with 20001.
        Kefu.call("SendTextMessage", new JSONObject().put("content", "在吗"), "cbEarly");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbEarly") != null));
        assertEquals(20001, Kefu.answer("cbEarly").getInt("code"));
        kefu.startChat();
        File dir = kefu.game.get().getCacheDir();

        JSONObject text = send("SendTextMessage", new JSONObject().put("content", "我的装备不见了"), "cbText");
        assertEquals("我的装备不见了", text.getJSONObject("message").getJSONObject("textMsg").getString("content"));

        File png = write(new File(dir, "shot.png"), 3000);
        JSONObject image = send("SendImageMessage", new JSONObject().put("imagePath", png.getPath()), "cbImage");
        assertEquals(png.getPath(), image.getJSONObject("message").getJSONObject("imageMsg").getString("path"));

        // a short clip goes inline (data), a long one by its path; durations in whole seconds
        File voice = write(new File(dir, "voice.amr"), 1000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(voice.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "2999");
        JSONObject sound = send("SendAudioMessage", new JSONObject().put("soundPath", voice.getPath()), "cbAudio")
                .getJSONObject("message").getJSONObject("soundMsg");
        assertEquals(2, sound.getInt("duration"));
        // The inline data is Base64 of the whole file: decoding gives back all 1000 bytes.
        assertEquals(1000, android.util.Base64.decode(sound.getString("data"), android.util.Base64.DEFAULT).length);
        assertFalse(sound.has("path"));
        // A 30 KiB file (30720 bytes) is large enough to be sent by path with no inline data.
        File longVoice = write(new File(dir, "long.amr"), 30 * 1024);
        sound = send("SendAudioMessage", new JSONObject().put("soundPath", longVoice.getPath()), "cbAudio2")
                .getJSONObject("message").getJSONObject("soundMsg");
        assertEquals(longVoice.getPath(), sound.getString("path"));
        assertFalse(sound.has("data"));

        File clip = write(new File(dir, "clip.mp4"), 4000);
        File thumb = write(new File(dir, "clip.jpg"), 500);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        JSONObject video = send("SendVideoMessage", new JSONObject().put("videoPath", clip.getPath()).put("snapshotPath", thumb.getPath()), "cbVideo")
                .getJSONObject("message").getJSONObject("videoMsg");
        assertEquals("mp4", video.getString("thumbFormat"));
        // The video duration is asserted as the raw 8000, with no conversion to seconds as for
        // audio.
        assertEquals(8000, video.getInt("duration"));

        String id = text.getJSONObject("messageResult").getString("clientMsgId");
        // Resending keeps the client message id and answers at once; the resend notice fires once,
        // and the callback follows with no error.
        JSONObject resent = Kefu.call("ResendMessage", new JSONObject().put("clientMsgId", id), "cbResend").getJSONObject("_RESULT_");
        assertEquals(id, resent.getJSONObject("messageResult").getString("clientMsgId"));
        assertEquals(1, Kefu.notes("OnResendingMessage").size());
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbResend") != null));
        assertFalse(Kefu.answer("cbResend").has("code"));
        Kefu.call("ResendMessage", new JSONObject().put("clientMsgId", "no-such-id"), "cbResend2");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbResend2") != null));
        // An id the SDK never sent is rejected with -3 through the callback.
        assertEquals(-3, Kefu.answer("cbResend2").getInt("code"));
    }

    @Test
    public void theAgentsMessagesAndRecallsReachTheGameButNotTheHeartbeats() throws Exception {
        kefu.startChat();
        // Waiting for two heartbeats first gives their answers time to reach the game, if they
        // were forwarded, before the count of one is checked.
        assertTrue(Launch.runUntil(() -> heartbeats() >= 2));
        // `deliverIncoming` returns the message id, which the game must see as `msgId`; type 1
        // arrives with a `textMsg`.
        long id = ImCoreEngine.get().deliverIncoming("gs_2001", 1, new JSONObject().put("content", "您好，请问有什么可以帮您").toString(), "");
        assertTrue(Launch.runUntil(() -> !Kefu.notes("OnRecNewSingleMessage").isEmpty()));
        List<JSONObject> got = Kefu.notes("OnRecNewSingleMessage");
        assertEquals(1, got.size()); // the agent's answers to the heartbeats stay in the SDK
        JSONObject m = got.get(0).getJSONObject("message");
        assertEquals("您好，请问有什么可以帮您", m.getJSONObject("textMsg").getString("content"));
        assertEquals("gs_2001", m.getString("from"));
        assertEquals(id, m.getLong("msgId"));

        // `recallIncoming` reports true for a message it delivered, and the game then gets the
        // cancel notice with the same id.
        assertTrue(ImCoreEngine.get().recallIncoming(id));
        assertTrue(Launch.runUntil(() -> !Kefu.notes("OnRecvMessageCancel").isEmpty()));
        assertEquals(id, Kefu.notes("OnRecvMessageCancel").get(0).getLong("msgId"));
    }

    @Test
    public void historyReadMarkAndSessionFollowTheChat() throws Exception {
        kefu.server.setHeartInterval(60_000); // one heartbeat, then none during the test
        // Asking for the session before any chat gives 20001.
        Kefu.call("QuerySession", new JSONObject(), "cbNoChat");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbNoChat") != null));
        assertEquals(20001, Kefu.answer("cbNoChat").getInt("code"));
        kefu.startChat();
        String[] ids = new String[3];
        String[] texts = {"一", "二", "三"};
        for (int i = 0; i < 3; i++) {
            ids[i] = send("SendTextMessage", new JSONObject().put("content", texts[i]), "cbT" + i)
                    .getJSONObject("messageResult").getString("clientMsgId");
        }
        ImCoreEngine.get().deliverIncoming("gs_2001", 1, new JSONObject().put("content", "收到").toString(), "");
        assertTrue(Launch.runUntil(() -> !Kefu.notes("OnRecNewSingleMessage").isEmpty()));

        // the two messages before the third
        Kefu.call("GetLocalSingleMessageList", new JSONObject().put("fromMsgSeq", ids[2]).put("count", 2), "cbHistory");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbHistory") != null));
        JSONArray page = Kefu.answer("cbHistory").getJSONArray("messages");
        // The page is the two messages before the third, in order, oldest first: the first text's
        // id, then "二".
        assertEquals(2, page.length());
        assertEquals(ids[0], page.getJSONObject(0).getString("clientMsgId"));
        assertEquals("二", page.getJSONObject(1).getJSONObject("textMsg").getString("content"));

        // Only the agent's reply counts as unread; the player's three sent messages do not.
        assertEquals(1, session("cbS1").getInt("unreadCount"));
        // Reuses the stored answer under "cbS1", so both checks read one snapshot.
        assertEquals("收到", session("cbS1").getJSONObject("lastMsg").getJSONObject("textMsg").getString("content"));
        Kefu.call("MarkMessageAsRead", new JSONObject().put("type", 1), "cbRead");
        assertTrue(Launch.runUntil(() -> Kefu.answer("cbRead") != null));
        assertEquals(0, Kefu.answer("cbRead").length());
        // A new callback name forces a fresh query after the read mark; "cbS1" would still show
        // the old count of 1.
        assertEquals(0, session("cbS2").getInt("unreadCount"));
    }

    /**
     * Queries only when nothing is stored under `cb`. Calling again with the same name returns the
     * earlier snapshot, so a changed session needs a new name.
     */
    private static JSONObject session(String cb) throws Exception {
        if (Kefu.answer(cb) == null) {
            Kefu.call("QuerySession", new JSONObject(), cb);
            assertTrue(Launch.runUntil(() -> Kefu.answer(cb) != null));
        }
        return Kefu.answer(cb).getJSONObject("session");
    }

    /** Sends; the game hears OnSendingMessage with the queued message, then the callback without an error. */
    private static JSONObject send(String method, JSONObject params, String cb) throws Exception {
        // Counting the notices first lets the new one be found at index `before`, even after
        // earlier sends.
        int before = Kefu.notes("OnSendingMessage").size();
        JSONObject queued = Kefu.call(method, params, cb).getJSONObject("_RESULT_");
        List<JSONObject> notes = Kefu.notes("OnSendingMessage");
        assertEquals(before + 1, notes.size());
        // The notice must match the synchronous result exactly, compared as JSON text.
        assertEquals(queued.toString(), notes.get(before).toString());
        assertTrue(Launch.runUntil(() -> Kefu.answer(cb) != null));
        // The answer's text is the failure message, so an error code shows what went wrong.
        assertFalse(Kefu.answer(cb).toString(), Kefu.answer(cb).has("code"));
        return queued;
    }

    /**
     * Fills the file with the low byte of `i * 31`. For example, `i` = 9 gives 279, stored as 23.
     * This gives varied, non-zero content, so byte-for-byte comparisons would catch a truncated or
     * blank copy.
     */
    static File write(File f, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            byte[] b = new byte[size];
            for (int i = 0; i < size; i++) b[i] = (byte) (i * 31);
            out.write(b);
        }
        return f;
    }
}
