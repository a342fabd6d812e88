package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.data.UriHelper;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatView;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support, not a stand-in. Starts a program as a device would (001_com's own tests use it too):
 * 001's splash is the launcher, its init runs against the SDK API stand-in, a user agrees to the
 * privacy terms, and the splash then opens CP_ACTIVITY. A part's own Launch extends it and clears its
 * own statics in its reset.
 */
public class SdkLaunch {
    private static final long MAX_WAIT_MS = 20_000;

    public static int termsAgreed;

    protected SdkLaunch() {
    }

    /** The stand-in, started on 127.0.0.1, knowing this program's package as app 1001's. */
    public static SdkApiServer startServer() throws Exception {
        SdkApiServer server = new SdkApiServer().start(0);
        JsonObject app = server.data().getAsJsonObject("apps").getAsJsonObject("1001");
        app.getAsJsonArray("packages").add(RuntimeEnvironment.getApplication().getPackageName());
        pointSdkAt(server);
        return server;
    }

    /** Runs the launcher until init has opened the game's activity; returns that activity, created and resumed. */
    public static <T extends Activity> ActivityController<T> startGame(Class<T> game) throws InterruptedException {
        Robolectric.buildActivity(com.dorrevik.activity.InnerSdkLoadActivity.class).setup();
        Intent next = waitForNextActivity();
        if (next == null) {
            throw new AssertionError("init opened no activity");
        }
        if (!game.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("init opened " + next.getComponent());
        }
        ActivityController<T> started = Robolectric.buildActivity(game, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /**
     * Runs the main looper (its clock moving on with the real one, and with short sleeps so the request
     * threads answer) until done holds or about 20 s have passed; agrees to the privacy terms when their
     * dialog shows.
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + MAX_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            agreeToPrivacyTerms();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    public static Intent waitForNextActivity() throws InterruptedException {
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The app's meta-data point the SDK API, pay, data-track, QR image, image-captcha and network-check hosts at the stand-in; the package gets a signing certificate (the init reports its digest). */
    public static void pointSdkAt(SdkApiServer server) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("DCN_API_HOST", server.origin());
        info.applicationInfo.metaData.putString("DCN_PAY_HOST", server.origin());
        info.applicationInfo.metaData.putString("DCN_TRACK_HOST", server.origin());
        info.applicationInfo.metaData.putString("DCN_QR_HOST", server.origin());
        info.applicationInfo.metaData.putString("GV_API_HOST", server.origin() + "/");
        info.applicationInfo.metaData.putString("PAY_BILLING_HOST", server.origin() + "/");
        info.applicationInfo.metaData.putString("PAY_ACCOUNT_HOST", server.origin() + "/");
        // 001's network check after a failed request (NetCheckTool) goes to the stand-in too
        info.applicationInfo.metaData.putString("DCN_NETCHECK_HOST", "127.0.0.1:" + server.port());
        info.applicationInfo.metaData.putString("DCN_NETCHECK_HOST2", "127.0.0.1:" + server.port());
        info.signatures = new Signature[] {new Signature("308201a43082010da00302010202041d2e3c4b".getBytes(StandardCharsets.US_ASCII))};
    }

    public static void agreeToPrivacyTerms() {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (!d.isShowing() || d.getWindow() == null) {
                continue;
            }
            View agree = d.getWindow().getDecorView().findViewById(R.id.dcn_privacy_agree);
            if (agree != null && agree.isShown()) {
                agree.performClick();
                termsAgreed++;
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The showing dialog that holds a view with this id, or null. */
    public static Dialog showingDialogWith(int id) {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    public static List<String> texts(Dialog d) {
        return host.Screen.texts(d.getWindow().getDecorView());
    }

    /**
     * In 001's login dialog the player types the account and password (accounts of the stand-in's data
     * set, e.g. player01 / secret01), ticks the terms when asked, and taps 登录.
     */
    public static void typeLogin(String name, String password) {
        try {
            if (!runUntil(() -> showingDialogWith(R.id.dcn_login) != null && showingDialogWith(R.id.dcn_login).findViewById(R.id.dcn_login).isShown())) {
                throw new AssertionError("no password login view");
            }
            Dialog d = showingDialogWith(R.id.dcn_login);
            ((EditText) d.findViewById(R.id.dcn_name)).setText(name);
            ((EditText) d.findViewById(R.id.dcn_password)).setText(password);
            View terms = d.findViewById(R.id.dcn_user_protocol_container);
            if (terms != null && terms.getVisibility() == View.VISIBLE) {
                ((CheckBox) d.findViewById(R.id.dcn_user_protocol_text)).setChecked(true);
            }
            waitOutDoubleClick();
            d.findViewById(R.id.dcn_login).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The session token of the logged-in player, as 001 keeps it, or null. */
    public static String sessionToken() {
        UserTO user = Util.getUserTO(RuntimeEnvironment.getApplication());
        return user == null ? null : user.getAccessToken();
    }

    /** 001 drops a second SDK call that comes within 500 ms of the last one (Util.isFastDoubleClick). */
    public static void waitOutDoubleClick() throws InterruptedException {
        Thread.sleep(550);
    }

    /** Drops what one run leaves in the SDK's statics, so the next test inits from the start. */
    public static void reset() {
        termsAgreed = 0;
        try {
            waitOutDoubleClick(); // the last test's taps are not a double tap of this one's
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        LoginFragment2.sIsLogined = false;
        LoginFragment2.sHttpReqCount = 0;
        ConstantsListener.sLoginListener = null;
        ConstantsListener.sLogoutListener = null;
        Dorrevik.clearInstance();
        ConstantsListener.sInitListener = null;
        ConstantsListener.sInitListener2 = null;
        UriHelper.isUseHttps = true;
        UriHelper.setResererve(false);
        DatabaseUtil.destory();
        Util.cleanUserTO(RuntimeEnvironment.getApplication());
        FloatView.destroy();
        // a process-wide static a new process starts without: SkinResUtil keeps the first context it is
        // given (each test has a new application)
        clearStatic(com.dorrevik.skin.SkinResUtil.class, "sInstance");
    }

    protected static void clearStatic(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
