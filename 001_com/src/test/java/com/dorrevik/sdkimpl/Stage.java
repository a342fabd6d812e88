package com.dorrevik.sdkimpl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import host.SdkLaunch;

import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.standin.SdkApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the device and the user do around the example host in the tests: the start tests' helper
 * (host.SdkLaunch: stand-in settings, looper runs, the privacy consent, resets), the SDK splash
 * the init starts, and clicks in the SDK's dialogs.
 */
final class Stage {
    private Stage() {
    }

    static void pointSdkAt(SdkApiServer server) {
        SdkLaunch.pointSdkAt(server);
    }

    static void reset() {
        SdkLaunch.reset();
    }

    /**
     * Runs the main looper until done holds, about 20 s at most: as SdkLaunch.runUntil (the request
     * threads answer, the privacy terms are agreed to), and the looper's clock moves on with real
     * time, so the SDK's delayed steps (the 2 s "logging in" sheet) run.
     */
    static boolean runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper for about ms milliseconds. */
    static void idleFor(long ms) {
        final long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The SDK's calls drop a second call within 500 ms (Util.isFastDoubleClick), as a user's double tap. */
    static void pauseBetweenCalls() {
        idleFor(550);
    }

    /**
     * The host's initSdk started the SDK splash (InnerSdkLoadActivity): the system runs it while the
     * host's game activity is paused, and resumes the host when the splash has finished.
     */
    static boolean runSplash(ActivityController<? extends Activity> host) {
        final Activity[] splash = new Activity[1];
        boolean finished = runSplashUntil(host, () -> splash[0] != null && splash[0].isFinishing(), splash);
        if (finished) {
            host.resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return finished;
    }

    /** Starts the splash the init asked for (the host pauses) and runs it until done holds. */
    static boolean runSplashUntil(ActivityController<? extends Activity> host, BooleanSupplier done) {
        return runSplashUntil(host, done, new Activity[1]);
    }

    private static boolean runSplashUntil(ActivityController<? extends Activity> host, BooleanSupplier done,
                                          Activity[] splash) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !InnerSdkLoadActivity.class.getName().equals(intent.getComponent().getClassName())) {
            return false;
        }
        host.pause();
        splash[0] = Robolectric.buildActivity(InnerSdkLoadActivity.class, intent).setup().get();
        return runUntil(done);
    }

    /** Clicks the view with this id in whichever showing dialog holds it; false when none does. */
    static boolean click(int id) {
        Dialog d = SdkLaunch.showingDialogWith(id);
        if (d == null) {
            return false;
        }
        View v = d.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    static Dialog dialogWith(int id) {
        return SdkLaunch.showingDialogWith(id);
    }

    /** The first WebView in a view tree, or null. */
    static WebView webViewIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = webViewIn(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast, if any. */
    static java.util.List<String> toasts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > 0) {
            texts.add(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }
}
