package com.dorrevik.panel;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.standin.SdkApiServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;

/**
 * The player around the float panel's tabs: the account tests' helper (com.dorrevik.account.Player:
 * stand-in settings, the SDK splash and demo, the login, looper runs), the float panel opened as the
 * float button's click opens it, and the player's taps and reading in the panel's windows.
 */
final class Panel {
    private static SdkApiServer server;

    private Panel() {
    }

    /** A panel test's start: a fresh stand-in and the demo game with player01 logged in; the stand-in stopped after. */
    public abstract static class Case {
        SdkApiServer server;
        Activity demo;

        @org.junit.Before
        public void start() throws Exception {
            reset();
            server = new SdkApiServer().start(0);
            prepare();
            demo = startAndLogIn(server);
        }

        /** What a test sets at the stand-in before the login. */
        void prepare() {
        }

        @org.junit.After
        public void stop() {
            server.stop();
            reset();
        }
    }

    static Object player(String name, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName("com.dorrevik.account.Player").getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException("Player." + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Player." + name, e);
        }
    }

    static void reset() {
        screens.clear();
        FloatFragment.clearFloatFragment();
        player("reset", new Class<?>[0]);
    }

    /** Player.runUntil, for up to about 45 s: the lottery animations run on their own threads in real time. */
    static boolean runUntil(BooleanSupplier done) {
        for (int i = 0; i < 2; i++) {
            if ((Boolean) player("runUntil", new Class<?>[] {BooleanSupplier.class}, done)) {
                return true;
            }
        }
        return done.getAsBoolean();
    }

    static void pause() {
        player("pauseBetweenCalls", new Class<?>[0]);
    }

    /** The demo game started through the SDK splash (the account site too at the stand-in), with player01 logged in (the float menus of the login reply). */
    static Activity startAndLogIn(SdkApiServer server) {
        Panel.server = server;
        player("pointSdkAt", new Class<?>[] {SdkApiServer.class}, server);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("DCN_ACCOUNT_HOST", server.origin());
        Activity demo = (Activity) player("startDemo", new Class<?>[0]);
        player("logIn", new Class<?>[] {Activity.class, String.class, String.class}, demo, "player01", "secret01");
        return demo;
    }

    /** The float button's click: opens the float panel; then taps the tab at index (of the menus after the account one). */
    static void openTab(Activity demo, int index) {
        FloatFragment.openFloatFragment(demo);
        if (!runUntil(() -> tab(index) != null)) {
            throw new AssertionError("no float panel tab " + index);
        }
        click(tab(index));
    }

    /** The float panel's side tab at index, or null (the account tab's page has views of such ids too). */
    static View tab(int index) {
        View tabs = view(com.dorrevik.R.id.dcn_float_tab_list);
        return tabs == null ? null : tabs.findViewById(1000 + index);
    }

    /** Screens of the SDK's own activity that a test started (besides the dialogs). */
    private static final List<Activity> screens = new ArrayList<>();

    static void watch(Activity screen) {
        screens.add(screen);
    }

    static List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Activity a : screens) {
            if (!a.isFinishing()) {
                roots.add(a.getWindow().getDecorView());
            }
        }
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The shown view with this id in the newest window that has one, or null. */
    static View view(int id) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The shown text view saying text, or null. */
    static TextView text(String text) {
        return (TextView) first(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Waits for a shown view with this text and returns it. */
    static TextView await(String text) {
        if (!runUntil(() -> text(text) != null)) {
            throw new AssertionError("no \"" + text + "\" shown; shown: " + texts() + "; calls: " + calls());
        }
        return text(text);
    }

    static List<String> calls() {
        List<String> paths = new ArrayList<>();
        for (SdkApiServer.Call c : server.calls()) {
            paths.add(c.path);
        }
        return paths;
    }

    static List<String> texts() {
        List<String> all = new ArrayList<>();
        for (View root : roots()) {
            all.addAll(host.Screen.texts(root));
        }
        return all;
    }

    /** The list row around a view: its nearest parent that holds a view with this id. */
    static View row(View v, int id) {
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int colorOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    static android.webkit.WebView web() {
        return (android.webkit.WebView) first(android.webkit.WebView.class);
    }

    /** Whether a shown web view has loaded this address (with whatever query the SDK adds). */
    static boolean showing(String url) {
        return first(v -> {
            String loaded = v instanceof android.webkit.WebView ? org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl() : null;
            return loaded != null && (loaded.equals(url) || loaded.startsWith(url + "?"));
        }) != null;
    }

    /** The first shown view of this type in the windows, or null. */
    static View first(Class<?> type) {
        return first(type::isInstance);
    }

    private static View first(Predicate<View> match) {
        for (View root : roots()) {
            View v = first(root, match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View first(View v, Predicate<View> match) {
        if (!v.isShown()) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), match);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A tap, after a moment, as a player would. */
    static void click(View v) {
        pause();
        v.performClick();
        runUntil(() -> true);
    }
}
