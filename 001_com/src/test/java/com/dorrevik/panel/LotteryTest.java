/*
 * Drives the three lottery styles LotteryUtil.gotoLottery leads to: 3001 (wheel), 3002 (nine-grid)
 * and 3003 (web page). open pauses the panel, calls gotoLottery and polls for the Intent it
 * started. It then builds InnerSdkActivity from that same Intent with Robolectric and hands it to
 * Panel.watch, so the helpers see its views. Wins and lottery info are read from or edited in the
 * server's panel data, taking a lock on server.data() around the edits and the polled size checks,
 * because the server's handlers change the same JSON.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.util.LotteryUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lotteries an ad or a page leads to (LotteryUtil.gotoLottery): the wheel, the nine-grid and the web style. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest extends Panel.Case {
    /** The lottery's ad leads to its screen (the SDK's activity, started with the lottery's style). */
    private void open(long lotteryId) {
        Panel.pause();
        LotteryUtil.gotoLottery(demo, null, lotteryId, 0);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the lambda keeps it in the
        // array; a second call would not return it again.
        assertTrue(Panel.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // Robolectric does not launch started activities itself, so the activity is built here
        // from the captured Intent, extras included.
        Panel.watch(Robolectric.buildActivity(InnerSdkActivity.class, next[0]).setup().get());
    }

    private JsonObject lastWin() {
        JsonArray wins = server.data().getAsJsonObject("panel").getAsJsonArray("lottery_wins");
        // the draw's call is recorded before its handler stores the win
        Panel.runUntil(() -> { synchronized (server.data()) { return wins.size() > 0; } });
        // The last element is the most recent win.
        return wins.get(wins.size() - 1).getAsJsonObject();
    }

    @Test
    public void wheelDrawClaimAndHistory() {
        open(3001);
        Panel.await("剩余抽奖次数：2");
        Panel.click(Panel.view(R.id.dcn_lottery_wheel_go));
        assertTrue(Panel.runUntil(() -> server.lastCall("sdkv4/lottery/draw") != null));
        // The prize is read from the stored win rather than fixed, so the test holds whichever
        // prize the server picked.
        String won = lastWin().get("thingName").getAsString();
        Panel.await("获得 " + won);

        Panel.click(Panel.view(R.id.dcn_lottery_get_rewards));
        assertTrue(Panel.runUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
        // Claiming the prize changed the server's record of the win to HAS_SEND.
        assertEquals("HAS_SEND", lastWin().get("thingStatus").getAsString());

        Panel.click(Panel.await("继续抽奖"));
        Panel.click(Panel.await("中奖记录"));
        assertNotNull(Panel.await(won));
        // The history screen lists the won prize with its shipped status.
        Panel.await("已发货");
    }

    @Test
    public void wheelDrawsInsideItsPadding() {
        open(3001);
        Panel.await("剩余抽奖次数：2");
        View wheel = Panel.view(R.id.dcn_lottery_wheel_leaf);
        // Padding is changed after layout; the next draw must use it.
        wheel.setPadding(20, 20, 20, 20);
        Canvas canvas = new Canvas();
        wheel.draw(canvas);
        // The first arc drawn on the shadow canvas; with 20 px padding its oval must be (20, 20,
        // width − 20, height − 20).
        RectF oval = shadowOf(canvas).getDrawnArc(0).oval;
        assertEquals(new RectF(20, 20, wheel.getWidth() - 20, wheel.getHeight() - 20), oval);
    }

    @Test
    public void nineGridRetryAfterAFailedLoad() {
        Panel.pause();
        LotteryUtil.gotoLottery(demo, null, 3002, 0);
        Intent[] next = new Intent[1];
        assertTrue(Panel.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // The lottery's entry is removed after its Intent was caught but before the activity is
        // built, so the activity's first load finds no info for 3002 and shows the config-failed
        // text.
        JsonArray lotteries = server.data().getAsJsonObject("panel").getAsJsonArray("lotteries");
        JsonElement nineGrid = null;
        synchronized (server.data()) { // the lottery's info is gone for the first load
            for (JsonElement e : lotteries) {
                if (e.getAsJsonObject().get("id").getAsLong() == 3002) {
                    nineGrid = e;
                }
            }
            lotteries.remove(nineGrid);
        }
        Panel.watch(Robolectric.buildActivity(InnerSdkActivity.class, next[0]).setup().get());
        Panel.await(RuntimeEnvironment.getApplication().getString(R.string.dcn_lottery_lottery_rule_config_failed));

        synchronized (server.data()) {
            // The entry is put back before the retry, so the second load succeeds.
            lotteries.add(nineGrid);
        }
        Panel.click(Panel.view(R.id.dcn_lottery_error_try_again));
        Panel.await("剩余抽奖次数：1");
        // After the successful reload, the retry button is no longer in the view tree.
        assertNull(Panel.view(R.id.dcn_lottery_error_try_again));
    }

    @Test
    public void nineGridUntilNoDrawsAndWebStyle() {
        open(3002);
        Panel.await("剩余抽奖次数：1");
        Panel.click(Panel.view(R.id.dcn_lottery_9_btn_go));
        assertTrue(Panel.runUntil(() -> server.lastCall("sdkv4/lottery/draw") != null));
        Panel.await("获得 " + lastWin().get("thingName").getAsString());
        Panel.click(Panel.view(R.id.dcn_lottery_exchange_continue));
        // The count started at 1 and one draw was used, so this tap needs coins the test player
        // lacks.
        Panel.click(Panel.view(R.id.dcn_lottery_9_btn_go)); // no free draw left
        Panel.await("金币不足");

        Panel.pause();
        LotteryUtil.gotoLottery(demo, null, 3003, 0);
        // The web style opens a page rather than the activity, so the test polls for the page's
        // address.
        assertTrue(Panel.runUntil(() -> Panel.showing(server.origin() + "/lottery/index.html")));
    }
}
