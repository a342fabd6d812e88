package com.brimemex.wlwz;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as a device would (over host.SdkLaunch): LaunchActivity is the
 * launcher, the player answers the user terms, UnityPlayerActivity starts and its OneSDK channel (001) inits
 * against the SDK API stand-in on 127.0.0.1. Every host the program names (OneSDK, push, KeFu, Bugly) is
 * pointed at this machine.
 */
final class Launch extends host.SdkLaunch {

    private Launch() {
    }

    /** A test's start: the SDK API stand-in and the game, until its SDK init succeeded; both ended after. */
    public abstract static class Run {
        SdkApiServer server;
        ActivityController<UnityPlayerActivity> controller;
        UnityPlayerActivity game;

        @org.junit.Before
        public void start() throws Exception {
            server = startServer();
            prepare();
            controller = startGame();
            game = controller.get();
            waitForMessage("OnSdkInitSucceed");
        }

        /** What a test sets before the game starts. */
        void prepare() {
        }

        /** The player leaves the game: the modules stop watching the device (as onStop does). */
        @org.junit.After
        public void stop() {
            if (controller != null) controller.pause().stop();
            if (server != null) server.stop();
            reset();
        }
    }

    /** The SDK API stand-in, started on 127.0.0.1, knowing this program's package as app 1001's. */
    public static SdkApiServer startServer() throws Exception {
        if (Boolean.getBoolean("log003")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        reset();
        SdkApiServer server = new SdkApiServer().start(0);
        JsonObject app = server.data().getAsJsonObject("apps").getAsJsonObject("1001");
        app.getAsJsonArray("packages").add(RuntimeEnvironment.getApplication().getPackageName());
        pointSdkAt(server);
        return server;
    }

    /** The app's meta-data point 001's hosts, push, KeFu and OneSDK at local stand-ins; Bugly reports here too. */
    public static void pointSdkAt(SdkApiServer server) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = info.applicationInfo.metaData;
        meta.putString("DCN_API_HOST", server.origin());
        meta.putString("DCN_PAY_HOST", server.origin());
        meta.putString("DCN_TRACK_HOST", server.origin());
        meta.putString("PAY_BILLING_HOST", server.origin() + "/");
        meta.putString("PAY_ACCOUNT_HOST", server.origin() + "/");
        meta.putString("DCN_NETCHECK_HOST", "127.0.0.1:" + server.port());
        meta.putString("DCN_NETCHECK_HOST2", "127.0.0.1:" + server.port());
        String local = "http://127.0.0.1:" + server.port();
        meta.putString("push_server_url", local);
        meta.putString("kefu_server_url", local);
        meta.putString("onesdk_server_url", local);
        info.signatures = new Signature[] {new Signature("308201a43082010da00302010202041d2e3c4b".getBytes(StandardCharsets.US_ASCII))};
        CrashReport.setServerUrl(local + "/");
    }

    /** Points OneSDK's server (login, order, minor tips) at a stand-in. */
    static void pointOneSdkAt(String origin) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("onesdk_server_url", origin);
    }

    /** Runs the launcher; the player agrees to the user terms; returns UnityPlayerActivity, created and resumed. */
    static ActivityController<UnityPlayerActivity> startGame() throws InterruptedException {
        ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog terms = termsDialog();
        if (terms != null) {
            terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !UnityPlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher opened " + next);
        }
        if (!launcher.get().isFinishing()) {
            throw new AssertionError("the launcher stayed");
        }
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        runSdkSplash();
        return game;
    }

    /** 001's init opens its splash (InnerSdkLoadActivity), which runs the init; the device starts it. */
    static void runSdkSplash() {
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (splash == null || !com.dorrevik.activity.InnerSdkLoadActivity.class.getName().equals(splash.getComponent().getClassName())) {
            throw new AssertionError("001's init opened " + splash);
        }
        Robolectric.buildActivity(com.dorrevik.activity.InnerSdkLoadActivity.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing user-terms dialog (同意 / 不同意), or null. */
    static AlertDialog termsDialog() {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d instanceof AlertDialog) {
                Button agree = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
                if (agree != null && "同意".contentEquals(agree.getText())) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }


    /** Runs until the game has received a message starting with "Platform.<method>("; returns it, or null. */
    static String waitForMessage(String method) throws InterruptedException {
        final String[] found = new String[1];
        runUntil(() -> (found[0] = message(method)) != null);
        return found[0];
    }

    /** The last message the game received for this method, or null. */
    static String message(String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String m = UnityPlayer.messages.get(i);
                if (m.startsWith("Platform." + method + "(")) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The argument of a message "Platform.method(argument)". */
    static String argument(String message) {
        return message.substring(message.indexOf('(') + 1, message.length() - 1);
    }





    /** Drops what one run leaves in the SDK's statics and the game's message list. */
    public static void reset() {
        host.SdkLaunch.reset();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // the 001 channel keeps the Dorrevik it first got
        clearStatic(com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel.class, "mDorreVik");
        // push and the notification service start once a process
        setStatic(com.tortatix.wulin.module.PushNotificationModule.class, "isStartedServer", false);
        setStatic(com.tortatix.wulin.module.PushNotificationModule.class, "isInitPush", false);
        // the OneSDK session is process-wide; a new process starts without one
        try {
            Object framework = com.brimemex.onesdk.onesdkcore.framework.SdkFramework.getInstance();
            java.lang.reflect.Method setUser = framework.getClass().getDeclaredMethod("setUser",
                    com.brimemex.onesdk.onesdkcore.framework.SdkFramework.User.class);
            setUser.setAccessible(true);
            setUser.invoke(framework, (Object) null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

}
