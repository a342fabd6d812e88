package com.dorrevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrevik.data.UriHelper;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.ConstantsListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the init as a device would: the main looper, the request threads, and a user who agrees to the terms. */
public final class Launch {
    private static final long MAX_WAIT_MS = 20_000;

    /** How often the privacy terms were agreed to since the last reset(). */
    static int termsAgreed;

    private Launch() {
    }

    /**
     * Runs the main looper (with short sleeps so the background request threads answer) until done
     * holds or about 20 s have passed; agrees to the privacy terms when their dialog shows.
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + MAX_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            agreeToPrivacyTerms();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Runs the init until an activity is started; returns its intent, or null after about 20 s. */
    static Intent waitForNextActivity() throws InterruptedException {
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The device as the launcher finds it: the app's meta-data point the SDK API, pay, data-track,
     * QR image and image-captcha hosts at the stand-in, and the package carries a signing certificate (the
     * init reports its digest).
     */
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
        info.signatures = new Signature[] {new Signature("308201a43082010da00302010202041d2e3c4b".getBytes(StandardCharsets.US_ASCII))};
    }

    /** Clicks "agree" in the privacy dialog, as a user would, when it is showing. */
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

    /** The player types the account and password in the SDK's login dialog, ticks the terms when asked, and taps 登录. */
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
            Thread.sleep(550); // the SDK drops a tap within 500 ms of its last accepted call (Util.isFastDoubleClick)
            d.findViewById(R.id.dcn_login).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a dialog shows (its visible text views). */
    static List<String> texts(Dialog d) {
        return host.Screen.texts(d.getWindow().getDecorView());
    }

    /** Drops what one run leaves in the SDK's statics, so the next test inits from the start. */
    public static void reset() {
        termsAgreed = 0;
        try {
            Thread.sleep(550); // the last test's taps are not a double tap of this one's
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
    }
}
