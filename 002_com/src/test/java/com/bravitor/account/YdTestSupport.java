package com.bravitor.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.example.GameActivity;
import com.u8.control.ControlModel;
import com.u8.sdk.SdkConfig;
import com.u8.standin.YdServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the 002 tests share: the YD server stand-in, the example game and waiting for replies. */
public final class YdTestSupport {
    public static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private YdTestSupport() {
    }

    /** Starts the YD stand-in and points ydConfig's URL_LOGIN / URL_PAY at it; forgets earlier state. */
    public static YdServer startServer() throws Exception {
        YdServer server = new YdServer().start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("ydConfig.URL_LOGIN", server.loginBase());
        info.applicationInfo.metaData.putString("ydConfig.URL_PAY", server.payBase());
        SdkConfig.initConfig(app);
        reset(YDAccount.class, "instance");
        reset(BraviTorSDK.class, "instance");
        reset(YdPay.class, "instance");
        reset(ControlModel.class, "instance");
        reset(LoginSDKActivity.class, "sCurrent");
        YDAccount.isGetPre = false;
        GameActivity.EVENTS.clear();
        return server;
    }

    private static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The example game started for the YD game appId (the server's data set picks its mode). */
    public static GameActivity startGame(String appId, String openKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("appId", appId).putExtra("openKey", openKey);
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /** Runs what is queued on the main looper (dialog button clicks are posted). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (replies come from the server on other threads). */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; game events: " + GameActivity.EVENTS);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the game's next event starting with prefix and returns the text after it. */
    public static String event(String prefix) {
        waitFor(prefix, () -> find(prefix) != null);
        String e = find(prefix);
        GameActivity.EVENTS.remove(e);
        return e.substring(prefix.length());
    }

    private static String find(String prefix) {
        synchronized (GameActivity.EVENTS) {
            for (String e : GameActivity.EVENTS) {
                if (e.startsWith(prefix)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Plays the player on the YD account screen the game was sent to: types the two fields
     * (account / password or name / ID number), presses submit (or cancel when first is null),
     * and hands the screen's result back to the game as Android would.
     */
    public static void useAccountScreen(GameActivity game, String first, String second) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        if (started == null) {
            fail("no YD screen started");
        }
        Activity screen = Robolectric.buildActivity(LoginSDKActivity.class, started.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        if (first == null) {
            button(root, "取消").performClick();
        } else {
            ((EditText) root.getChildAt(1)).setText(first);
            ((EditText) root.getChildAt(2)).setText(second);
            button(root, null).performClick();
        }
        waitFor("the YD screen to close", screen::isFinishing);
        shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The button with that text, or the first button when text is null. */
    private static Button button(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button && (text == null || text.contentEquals(((Button) v).getText()))) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
