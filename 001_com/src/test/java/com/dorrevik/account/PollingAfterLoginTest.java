/*
 * Robolectric tests of what the SDK does after a login: it checks the session token once a minute,
 * and its polling service asks the server for unread messages and shows the newest one in a window
 * over the game. The token checks run on PollingUtils' static scheduler, which is swapped by
 * reflection for LooperClockScheduler, so that advancing the main looper's clock (minutePasses)
 * fires them without waiting in real time. Messages are seeded into the server's data before
 * login, and the polling service is created by hand from the intent that the SDK started. Hints
 * are found among the views added through WindowManager, because they are not dialogs.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.PollingUtils;
import com.dorrevik.standin.SdkApiServer;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After a login the SDK polls for new messages (PollingService) and hints the newest unread one,
 * and checks every minute that the session's token still holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingAfterLoginTest {
    /**
     * Each test gets a fresh server on a free port; its recorded calls are how the token checks
     * and unread requests are counted.
     */
    private SdkApiServer server;
    private InnerDemoActivity demo;

    @Before
    public void start() throws Exception {
        Player.reset();
        server = new SdkApiServer().start(0);
        Player.pointSdkAt(server);
        demo = Player.startDemo();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        Player.reset();
        // Shuts down whichever scheduler the test left in PollingUtils and clears the field, so
        // the next test begins with none installed.
        scheduler(null);
    }

    /**
     * PollingUtils' scheduler on Robolectric's clock: its fixed-rate tasks run on the main looper
     * as the looper's clock reaches them, until PollingUtils cancels them.
     */
    private static final class LooperClockScheduler extends ScheduledThreadPoolExecutor {
        /**
         * The ticks are posted here, so they run only when the test advances or idles the main
         * looper.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        LooperClockScheduler() {
            // One core thread is enough; the only job it ever holds is the placeholder whose
            // handle is returned.
            super(1);
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
            ScheduledFuture<?> handle = super.schedule(() -> { }, 365, TimeUnit.DAYS); // cancel() ends the ticks
            // A one-slot array lets the lambda refer to itself, so it can post itself again.
            Runnable[] tick = new Runnable[1];
            tick[0] = () -> {
                if (!handle.isCancelled()) {
                    // Re-posts before running the task, so the ticks keep a fixed period of looper
                    // time; for example, delay 0 and period 60 s gives runs at 0, 60 s, 120 s and
                    // so on, until the handle is cancelled.
                    main.postDelayed(tick[0], unit.toMillis(period));
                    task.run();
                }
            };
            // The first tick waits the requested initial delay on the looper clock.
            main.postDelayed(tick[0], unit.toMillis(delay));
            return handle;
        }
    }

    /**
     * Swaps PollingUtils' private static executor; the one already there is shut down first, so
     * its threads do not keep running tasks beside the new scheduler.
     */
    private static void scheduler(ScheduledThreadPoolExecutor s) throws Exception {
        java.lang.reflect.Field f = PollingUtils.class.getDeclaredField("scheduledExecutorService");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((ScheduledThreadPoolExecutor) f.get(null)).shutdownNow();
        }
        f.set(null, s);
    }

    private long tokenChecks() {
        // Counts token checks from the server's side, by request path.
        return server.calls().stream().filter(c -> c.path.equals("/api/user/checkToken")).count();
    }

    private static void minutePasses() {
        // 61 s of looper time, without waiting in real time, runs everything that comes due within
        // a minute, with a second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void tokenIsCheckedEveryMinuteAndAnEndedSessionAsksToLogInAgain() throws Exception {
        // Installed before the login, so the checks that the login schedules go onto the looper
        // clock.
        scheduler(new LooperClockScheduler());
        InnerLoginInfo login = Player.logIn(demo, "player01", "secret01");
        // No check is made at login time itself; the first one comes after a minute.
        assertEquals(0, tokenChecks());
        minutePasses();
        assertTrue(Player.runUntil(() -> tokenChecks() == 1));
        // The check sends the token that the game was given.
        assertEquals(login.getToken(), server.lastCall("api/user/checkToken").param("token"));
        assertTrue(Player.dialogWith(R.id.dcn_token_error_tips) == null);

        Player.post(server.origin() + "/api/user/logout?token=" + login.getToken()); // the session ends elsewhere
        minutePasses();
        // Once the session has ended, the next check shows the SDK's token-error dialog.
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_token_error_tips) != null));
        assertEquals("登录已失效，请重新登录",
                ((TextView) Player.dialogWith(R.id.dcn_token_error_tips).findViewById(R.id.dcn_token_error_tips)).getText().toString());
        minutePasses(); // the dialog stopped the checks
        Player.idleFor(300);
        // Two checks in all: the one that passed and the one that found the session ended; the
        // third minute added none.
        assertEquals(2, tokenChecks());
    }

    /**
     * Appends one message record to the server's data; objId is built from the creation time, so
     * each seeded message is distinct.
     */
    private void message(long mid, String title, long created, int read) {
        JsonObject m = new JsonObject();
        m.addProperty("mid", mid);
        m.addProperty("msgTypeId", 1);
        m.addProperty("msgTitle", title);
        m.addProperty("msgContent", title + "的内容");
        m.addProperty("msgUrl", "");
        m.addProperty("msgCreatedDate", created);
        m.addProperty("objId", "m" + created);
        m.addProperty("isRead", read);
        server.data().getAsJsonArray("messages").add(m);
    }

    /** The text view with this id in a window the SDK added over the game (WindowManager), or null. */
    private TextView hintText(int id) {
        WindowManager wm = (WindowManager) demo.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow lists the views added through WindowManager, which
        // is where the hint lives.
        List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        for (View v : views) {
            View t = v.findViewById(id);
            if (t instanceof TextView && t.isShown()) {
                return (TextView) t;
            }
        }
        return null;
    }

    @Test
    public void newMessageIsHintedAfterLogin() {
        // Seeds a read message and an unread one for player01's mid 10001, plus a newer unread one
        // for mid 10002, so only the unread one of the logged-in account should be hinted.
        long now = System.currentTimeMillis();
        message(10001, "旧的已读消息", now - 60_000, 1);
        message(10001, "新版本活动开启", now - 1_000, 0);
        message(10002, "别人的消息", now, 0);
        Player.logIn(demo, "player01", "secret01");

        // the login started the polling: the service is started at once (and every fqcy_msg minutes)
        Intent[] polling = new Intent[1];
        // Drains started services until the PollingService intent appears, skipping any others.
        assertTrue(Player.runUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (i != null && PollingService.class.getName().equals(i.getComponent().getClassName())) {
                polling[0] = i;
            }
            return polling[0] != null;
        }));
        assertEquals(PollingService.ACTION, polling[0].getAction());
        // Robolectric only records started services, so the service is created and started from
        // the captured intent here.
        Robolectric.buildService(PollingService.class, polling[0]).create().startCommand(0, 1);

        assertTrue("no hint; stand-in calls: " + server.calls().size(), Player.runUntil(() -> hintText(R.id.dcn_title) != null));
        assertEquals("新版本活动开启", hintText(R.id.dcn_title).getText().toString());
        // The unread-messages request is signed.
        SdkApiServer.Call call = server.lastCall("sdkv4/msgv2/unread");
        assertNotNull(call);
        assertTrue(call.signed);
    }

    @Test
    public void aHintClosedUnreadIsNotHintedAgain() {
        message(10001, "新版本活动开启", System.currentTimeMillis() - 1_000, 0);
        Player.logIn(demo, "player01", "secret01");
        Intent[] polling = new Intent[1];
        assertTrue(Player.runUntil(() -> (polling[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && PollingService.class.getName().equals(polling[0].getComponent().getClassName())));
        // First poll, using start id 1.
        Robolectric.buildService(PollingService.class, polling[0]).create().startCommand(0, 1);
        assertTrue(Player.runUntil(() -> hintText(R.id.dcn_close) != null));
        hintText(R.id.dcn_close).performClick();
        // Closing the hint removes it while the message stays unread on the server.
        assertTrue(Player.runUntil(() -> hintText(R.id.dcn_title) == null));

        // the next poll finds the message still unread
        Robolectric.buildService(PollingService.class, polling[0]).create().startCommand(0, 2);
        assertTrue(Player.runUntil(() -> server.calls().stream().filter(c -> c.path.equals("/sdkv4/msgv2/unread")).count() == 2));
        // After the second unread request, the extra second gives a new hint time to appear, so
        // its absence is meaningful.
        Player.idleFor(1000);
        assertNull(hintText(R.id.dcn_title));
    }
}
