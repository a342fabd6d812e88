/* Stand-in for the veltevio host SDK that calls the DangLe channel bridge (the host is not part of this program). */
package com.veltevio.sdk.bridge;

import android.app.Activity;
import android.content.Context;

import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.access.IGPExitObsv;
import com.veltevio.sdk.access.IGPOpenCertWindowObsv;
import com.veltevio.sdk.access.IGPPayObsv;
import com.veltevio.sdk.access.IGPQueryCertInfoObsv;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdk.access.IGPUploadPlayerInfoObsv;
import com.veltevio.sdk.access.IGPUserObsv;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's side of a channel bridge: the host calls the abstract methods, which the channel's bridge
 * implements, and the bridge reports back through the notify methods. The host keeps the game's current
 * activity (setActivity) and the signed-in account that loginSimulation hands it.
 */
public abstract class IBridgeApi {
    public int gp_pid;
    public boolean mIsInitThirdSdkSuccess;
    public boolean mIsThirdSdkInnerLogout;
    public Map<String, String> mDataMap = new HashMap<>();
    public GPSDKPlayerInfo mGPSDKPlayerInfo;
    /** The game's extra pay data, a JSON text. */
    public String payJsonExt;
    private Activity activity;
    private String loggedInUin;
    private IGPUserObsv userObsv;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The channel account the host signed in with loginSimulation, or null. */
    public String getLoggedInUin() {
        return loggedInUin;
    }

    public abstract void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv listener);

    public abstract void login(Activity activity, IGPUserObsv listener);

    /** A login from a plain context goes to the activity the host holds. */
    public void login(Context context, IGPUserObsv listener) {
        login(activity, listener);
    }

    public abstract void reLogin(Context context, IGPUserObsv listener);

    public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv listener) {
    }

    public abstract void buy(GPSDKGamePayment payment, IGPPayObsv listener);

    public abstract void exit(IGPExitObsv listener);

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onPause(Activity activity) {
    }

    public abstract void queryCertInfo(IGPQueryCertInfoObsv listener);

    public abstract void openCertWindow(IGPOpenCertWindowObsv listener);

    /** Forgets the host's signed-in account. */
    public void logout() {
        loggedInUin = null;
    }

    /** The host signs in with the channel's account; an account without uin or key fails (1). */
    public void loginSimulation(String uin, String userName, String loginKey, int pid, Object extra, IGPUserObsv listener) {
        if (uin == null || uin.isEmpty() || loginKey == null || loginKey.isEmpty()) {
            notifyGuopanUserObsv(listener, 1);
            return;
        }
        loggedInUin = uin;
        userObsv = listener;
        notifyGuopanUserObsv(listener, 0);
    }

    /** The channel logged out by itself: the host forgets the account and tells the game (code 2). */
    public void notifySDKLogoutSuccess() {
        loggedInUin = null;
        if (userObsv != null) {
            userObsv.onGeetUserFinish(2);
        }
    }

    public float getPayMoneyInYuan(GPSDKGamePayment payment) {
        return payment.mItemPrice;
    }

    public void notifyGuopanInitObsv(IGPSDKInitObsv obsv, int code) {
        if (obsv != null) obsv.onInitFinish(code);
    }

    public void notifyGuopanUserObsv(IGPUserObsv obsv, int code) {
        if (obsv != null) obsv.onGeetUserFinish(code);
    }

    public void notifyGuopanUploadInfoObsv(IGPUploadPlayerInfoObsv obsv, int code) {
        if (obsv != null) obsv.onUploadFinish(code);
    }

    public void notifyGuopanPayObsv(IGPPayObsv obsv, int code) {
        if (obsv != null) obsv.onPayFinish(code);
    }

    public void notifyGuopanExitObsv(IGPExitObsv obsv, int code) {
        if (obsv != null) obsv.onExitFinish(code);
    }

    /** No certification window here: the host reports the default "not certified" (1). */
    public void notifyDefaultQueryCerInfoObsv(IGPQueryCertInfoObsv obsv) {
        if (obsv != null) obsv.onQueryCertInfoFinish(1);
    }

    public void notifyDefaultOpenCertWindowObsv(IGPOpenCertWindowObsv obsv) {
        if (obsv != null) obsv.onOpenCertWindowFinish(1);
    }
}
