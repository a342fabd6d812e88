package com.brimemex.wlwz;

import static com.brimemex.wlwz.GameCalls.call;
import static com.brimemex.wlwz.GameCalls.callback;
import static com.brimemex.wlwz.GameCalls.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrevik.standin.SdkApiServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * liveShowModule through CallPlatformInterface: the player signs in to the live show, watches (start,
 * pause, resume, stop), chats and sends gifts; each state change reaches the game as
 * liveshow.OnReceiveLiveShowNotification with the codes OnUnityInit announced.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowTest {
    private SdkApiServer server;

    @Before
    public void start() throws Exception {
        // The server must run first, because `startServer` points the app's hosts at it before the
        // game reads them.
        server = Launch.startServer();
        Launch.startGame();
        Launch.waitForMessage("OnSdkInitSucceed");
    }

    @After
    public void stop() throws Exception {
        // Stops a show a test left playing and turns the barrage back on, so the next test starts
        // from the defaults.
        call("liveShowModule.DoStop", null, null);
        call("liveShowModule.SetBarrageEnabled", null, params().put("enabled", true));
        if (server != null) server.stop();
        Launch.reset();
    }

    private static JSONObject player() throws Exception {
        // One player's sign-in parameters, shared by login, start, room list and schedule.
        return params("gameId", "wl", "account", "u3001", "nick", "侠客");
    }

    /** The codes of the live-show notifications the game has received, in order. */
    private static List<Integer> notified() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Keeps only each notice's `name` field, the state code, in order.
        for (JSONObject n : GameCalls.sent("liveshow.OnReceiveLiveShowNotification")) codes.add(n.getInt("name"));
        return codes;
    }

    private static boolean playing() throws Exception {
        // `IsAudioPlaying` answers at once in `_RESULT_`.
        return new JSONObject(call("liveShowModule.IsAudioPlaying", null, null)).getBoolean("_RESULT_");
    }

    @Test
    public void thePlayerWatchesTheShowAndEachStateChangeReachesTheGame() throws Exception {
        GameCalls.sdk("OnUnityInit", null, null);
        // The codes are read from the announcement, not hard-coded, so the order check uses
        // whatever values the module sends.
        JSONObject codes = GameCalls.last("liveshow.OnReveiceLiveShowCode");
        int start = codes.getInt("INFO_PLAY_START"), pause = codes.getInt("INFO_PLAY_PAUSE");
        int resume = codes.getInt("INFO_PLAY_RESUME"), stop = codes.getInt("INFO_PLAY_STOP");

        call("liveShowModule.Login", "cbLogin", player());
        JSONObject login = callback("cbLogin");
        assertEquals("u3001", login.getString("account"));
        String token = login.getString("token");
        assertTrue(token.length() > 0);

        call("liveShowModule.DoStart", "cbStart", player());
        // A started show answers with the login's token as its `params`.
        assertEquals(token, callback("cbStart").getString("params"));
        assertTrue(playing());
        call("liveShowModule.DoPause", null, null);
        assertTrue(!playing());
        call("liveShowModule.DoResum", null, null);
        assertTrue(playing());
        call("liveShowModule.DoStop", null, null);
        assertTrue(!playing());
        // Four changes give exactly four notices, in the order start, pause, resume, stop.
        assertEquals(List.of(start, pause, resume, stop), notified());

        call("liveShowModule.DoStartByRoomId", "cbRoom", params("roomId", "room-wl"));
        assertEquals(token, callback("cbRoom").getString("params"));
        call("liveShowModule.GetRoomList", "cbRooms", player());
        assertEquals("room-wl", callback("cbRooms").getJSONArray("rooms").getJSONObject(0).getString("roomId"));
        call("liveShowModule.GetSchedule", "cbSchedule", player());
        assertEquals("20:00", callback("cbSchedule").getJSONArray("schedule").getJSONObject(0).getString("start"));
    }

    @Test
    public void chatAndGiftsInARoomAndTheBarrageSwitch() throws Exception {
        // not in a room yet: chat is refused with an error code
        call("liveShowModule.SendChatText", "cbNoRoom", params("text", "大家好"));
        // Chat outside a room is refused with `errorCode` -2.
        assertEquals(-2, callback("cbNoRoom").getInt("errorCode"));
        // a sign-in without an account fails
        call("liveShowModule.Login", "cbBad", params("gameId", "wl"));
        // A login without `account` fails with -1.
        assertEquals(-1, callback("cbBad").getInt("errorCode"));

        call("liveShowModule.DoStart", "cbStart", player());
        call("liveShowModule.SendChatText", "cbChat", params("text", "大家好"));
        assertEquals(0, callback("cbChat").getInt("code"));
        JSONObject heard = GameCalls.last("liveshow.OnReceiveLiveShowNotification");
        assertEquals("大家好", heard.getJSONObject("params").getString("message"));

        // With the barrage off, chat still succeeds with code 0, but no new notice reaches the
        // game; the count stays the same.
        call("liveShowModule.SetBarrageEnabled", null, params().put("enabled", false));
        int before = notified().size();
        call("liveShowModule.SendChatText", "cbChat2", params("text", "弹幕关了"));
        assertEquals(0, callback("cbChat2").getInt("code"));
        assertEquals(before, notified().size());

        call("liveShowModule.SendGift", "cbGift", params("nick", "侠客", "giftName", "鲜花", "giftCount", "3", "giftId", "g1"));
        // The gift answer joins nick, gift name and count as "nick -> gift xcount".
        assertEquals("侠客 -> 鲜花 x3", callback("cbGift").getString("message"));
    }
}
