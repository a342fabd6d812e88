package com.dorrevik.flt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.widget.FloatView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowDialog;

/**
 * The float panel tests' device and player: the account tests' helper (com.dorrevik.account.Player:
 * stand-in settings, the SDK splash and the demo screen, login, looper runs, resets) and the float
 * panel as the player finds it.
 */
final class Game {
    SdkApiServer server;
    InnerDemoActivity demo;

    private static Object player(String name, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName("com.dorrevik.account.Player").getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Player." + name, e);
        }
    }

    /** The stand-in and the demo game after the init, its login dialog open. */
    static Game start() throws Exception {
        return start(server -> { });
    }

    /** As start(), with the stand-in's data changed first (before the init reads it). */
    static Game start(Consumer<SdkApiServer> data) throws Exception {
        player("reset", new Class<?>[0]);
        Game g = new Game();
        g.server = new SdkApiServer().start(0);
        data.accept(g.server);
        player("pointSdkAt", new Class<?>[] {SdkApiServer.class}, g.server);
        g.demo = (InnerDemoActivity) player("startDemo", new Class<?>[0]);
        return g;
    }

    /** The player logs in through the login dialog the demo opened; waits until it has closed. */
    Game logIn(String name, String password) {
        player("typeLogin", new Class<?>[] {String.class, String.class}, name, password);
        if (!runUntil(() -> dialogWith(R.id.dcn_login) == null)) {
            throw new AssertionError("login of " + name + " did not finish");
        }
        idleFor(600);
        return this;
    }

    void stop() {
        FloatFragment.clearFloatFragment();
        server.stop();
        player("reset", new Class<?>[0]);
    }

    static boolean runUntil(BooleanSupplier done) {
        return (Boolean) player("runUntil", new Class<?>[] {BooleanSupplier.class}, done);
    }

    static void idleFor(long ms) {
        player("idleFor", new Class<?>[] {long.class}, ms);
    }

    static Dialog dialogWith(int id) {
        return (Dialog) player("dialogWith", new Class<?>[] {int.class}, id);
    }

    /** Taps the view with this id in whichever dialog shows it, after a moment (not a double tap). */
    static void tap(int id) {
        idleFor(550);
        Dialog d = dialogWith(id);
        if (d == null) {
            throw new AssertionError("no dialog shows " + id);
        }
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of this class the activity shows (as a dialog or a child of one), or null. */
    static <T> T shown(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            Object page = f;
            try { // a dialog container's page (its impl)
                Field impl = SupportV4DialogFragment.class.getDeclaredField("impl");
                impl.setAccessible(true);
                page = f instanceof SupportV4DialogFragment ? impl.get(f) : f;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (type.isInstance(page) && f.isAdded()) {
                return type.cast(page);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The player taps the float button; returns the float panel once it shows. */
    Dialog openPanel() {
        idleFor(600);
        FloatView bear = FloatView.getCurrent();
        long t = SystemClock.uptimeMillis();
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bear.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
        if (!runUntil(() -> dialogWith(R.id.dcn_float_tab_list) != null)) {
            throw new AssertionError("no float panel");
        }
        return dialogWith(R.id.dcn_float_tab_list);
    }

    /** The links of the float panel's side tabs, top to bottom. */
    static List<String> tabLinks(Dialog panel) {
        ViewGroup tabs = panel.findViewById(R.id.dcn_float_tab_list);
        List<String> links = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            links.add(((DrogueMenuTo) tabs.getChildAt(i).getTag()).getUrl());
        }
        return links;
    }

    /** The address the last shown web page of the dialog loaded, or null. */
    static String page(Dialog d) {
        return page(d.getWindow().getDecorView());
    }

    /** The address the last shown web page of the activity (or a dialog over it) loaded, or null. */
    static String page(Activity a) {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.getOwnerActivity() == a && page(d) != null) {
                return page(d);
            }
        }
        return page(a.getWindow().getDecorView());
    }

    private static String page(View root) {
        List<WebView> views = new ArrayList<>();
        collect(root, views);
        for (int i = views.size() - 1; i >= 0; i--) {
            String url = shadowOf(views.get(i)).getLastLoadedUrl();
            if (url != null && views.get(i).isShown()) {
                return url;
            }
        }
        return null;
    }

    private static void collect(View v, List<WebView> into) {
        if (v instanceof WebView) {
            into.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** The showing dialog with a view tagged tag, or null. */
    static Dialog dialogWithTag(String tag) {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().findViewWithTag(tag) != null) {
                return d;
            }
        }
        return null;
    }

    /** The player presses Back while the dialog shows. */
    static void back(Dialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(600);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
