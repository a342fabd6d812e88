package com.dorrevik.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import host.SdkLaunch;
import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.standin.SdkApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device and the player around the account jobs: the start tests' helper (host.SdkLaunch:
 * stand-in settings, looper runs, the privacy consent, resets), the SDK splash that runs the init,
 * the demo game screen it starts, and the player's typing and clicks in the SDK's dialogs.
 */
final class Player {
    private Player() {
    }

    static void pointSdkAt(SdkApiServer server) {
        SdkLaunch.pointSdkAt(server);
    }

    /** Drops what a run leaves in the SDK's statics (init, login state, listeners). */
    static void reset() {
        SdkLaunch.reset();
    }

    /**
     * Runs the main looper until done holds, about 20 s at most: the looper's clock moves on as
     * real time does (so the SDK's delayed messages come due) while the request threads answer;
     * agrees to the privacy terms when their dialog shows.
     */
    static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            SdkLaunch.agreeToPrivacyTerms();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    static void idleFor(long ms) {
        final long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The SDK drops a second call within 500 ms (Util.isFastDoubleClick), as a double tap. */
    static void pauseBetweenCalls() {
        idleFor(550);
    }

    static Dialog dialogWith(int id) {
        return SdkLaunch.showingDialogWith(id);
    }

    /**
     * The launcher: the SDK splash runs the init against the stand-in, the player agrees to the
     * terms, and the demo game screen starts (its onCreate opens the login dialog).
     */
    static InnerDemoActivity startDemo() {
        Robolectric.buildActivity(InnerSdkLoadActivity.class).setup();
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent next = started[0];
        if (next == null) {
            throw new AssertionError("the init started nothing");
        }
        InnerDemoActivity demo = Robolectric.buildActivity(InnerDemoActivity.class, next).setup().get();
        if (!runUntil(() -> dialogWith(R.id.dcn_login) != null)) {
            throw new AssertionError("the demo opened no login dialog");
        }
        pauseBetweenCalls();
        return demo;
    }

    /**
     * The device has a phone IMEI the app may read (READ_PHONE_STATE granted), as on a phone; the
     * SDK's cached device id is dropped so it is read again, as in a new process.
     */
    static void giveDeviceAnImei(String imei) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] perms = info.requestedPermissions == null ? new String[0] : info.requestedPermissions;
        String[] withPhone = java.util.Arrays.copyOf(perms, perms.length + 1);
        withPhone[perms.length] = android.Manifest.permission.READ_PHONE_STATE;
        int[] flags = new int[withPhone.length];
        java.util.Arrays.fill(flags, android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.requestedPermissions = withPhone;
        info.requestedPermissionsFlags = flags;
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        java.lang.reflect.Field cached = com.dorrevik.device.DeviceInfo.class.getDeclaredField("sImei");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** The texts a dialog shows. */
    static List<String> texts(Dialog d) {
        return host.Screen.texts(d.getWindow().getDecorView());
    }

    /** The player types the account and password, ticks the terms when asked, and taps 登录. */
    static void typeLogin(String name, String password) {
        if (!runUntil(() -> dialogWith(R.id.dcn_login) != null && dialogWith(R.id.dcn_login).findViewById(R.id.dcn_login).isShown())) {
            throw new AssertionError("no password login view");
        }
        Dialog d = dialogWith(R.id.dcn_login);
        ((EditText) d.findViewById(R.id.dcn_name)).setText(name);
        ((EditText) d.findViewById(R.id.dcn_password)).setText(password);
        agreeTerms(d);
        pauseBetweenCalls();
        d.findViewById(R.id.dcn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void agreeTerms(Dialog d) {
        View terms = d.findViewById(R.id.dcn_user_protocol_container);
        if (terms != null && terms.getVisibility() == View.VISIBLE) {
            ((CheckBox) d.findViewById(R.id.dcn_user_protocol_text)).setChecked(true);
        }
    }

    /** Clicks the view with this id in whichever showing dialog holds it (after a moment, as a player would). */
    static void click(int id) {
        pauseBetweenCalls();
        Dialog d = dialogWith(id);
        if (d == null) {
            throw new AssertionError("no dialog holds " + id);
        }
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game opens the login dialog and the player logs in with a password; returns what the game got. */
    static InnerLoginInfo logIn(android.app.Activity game, String name, String password) {
        Logins logins = new Logins();
        pauseBetweenCalls();
        com.dorrevik.impl.Dorrevik.getInstance().openLoginDialog(game, logins);
        idleFor(100);
        typeLogin(name, password);
        if (!runUntil(() -> !logins.codes.isEmpty()) || logins.codes.get(0) != 2000) {
            throw new AssertionError("login of " + name + " failed: " + logins.codes);
        }
        pauseBetweenCalls();
        return logins.last();
    }

    /** A plain request to the stand-in, as another client of the same server would send it. */
    static String post(String url) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("POST");
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A game's login listener: keeps what it is told. */
    static final class Logins implements CallbackListener<InnerLoginInfo> {
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        final List<InnerLoginInfo> infos = Collections.synchronizedList(new ArrayList<InnerLoginInfo>());

        @Override
        public void callback(int code, InnerLoginInfo data) {
            codes.add(code);
            infos.add(data);
        }

        InnerLoginInfo last() {
            return infos.get(infos.size() - 1);
        }
    }
}
