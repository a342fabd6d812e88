/*
 * Stand-in for the JuHe aggregation SDK (sign-in and billing; not served anywhere). Init always
 * succeeds; login signs in a new local account once the SDK is initialised; pay answers unpaid, unless a
 * test's own call to setPaidForTest says the next order is paid. Submitted role data is kept in a list.
 */
package com.sjjh.juhesdk;

import android.app.Activity;
import android.content.Intent;

import com.sjjh.callback.OnAppExitCallBack;
import com.sjjh.callback.OnInitCallBack;
import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnLogoutCallBack;
import com.sjjh.callback.OnPayCallBack;
import com.sjjh.utils.JuHeGameData;
import com.sjjh.utils.JuHePayInfo;
import com.sjjh.utils.JuHeUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JuHeSdk {
    private static final JuHeSdk INSTANCE = new JuHeSdk();
    /** Role data the game submitted, as "type:data". */
    public final List<String> submitted = new ArrayList<>();
    private boolean initialised;
    private JuHeUserInfo user;
    private int accounts;
    private boolean paid;

    public static JuHeSdk getInstance() {
        return INSTANCE;
    }

    /** Only a test calls this: the next order is reported paid. */
    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }

    public void onCreate(Activity activity) {
    }

    public void doJuHeInit(Activity activity, OnInitCallBack callBack) {
        initialised = true;
        try {
            callBack.onInitSuccess(new JSONObject().put("channel_id", "0").put("channel_name", "juhe"));
        } catch (JSONException e) {
            callBack.onInitFailed("-1", e.getMessage(), "");
        }
    }

    public void doJuHeLogin(OnLoginCallBack callBack) {
        if (!initialised) {
            callBack.onLoginFailed("-1", "not initialised", "");
            return;
        }
        accounts++;
        user = new JuHeUserInfo("juhe" + accounts, "player" + accounts, UUID.randomUUID().toString(), "ch" + accounts);
        callBack.onLoginSuccess(user);
    }

    public void doJuHeLogout(OnLogoutCallBack callBack) {
        if (user == null) {
            callBack.onLogoutFailed("not logged in");
            return;
        }
        user = null;
        callBack.onLogoutSuccess("logout success");
    }

    public void doJuHeAppExit(OnAppExitCallBack callBack) {
        callBack.GameExit();
    }

    public void doJuHePay(JuHePayInfo info, OnPayCallBack callBack) {
        if (user == null) {
            callBack.onPayFailed("-1", "not logged in", "");
        } else if (paid) {
            paid = false;
            callBack.onPaySuccess(info.getCpOrderId());
        } else {
            callBack.onPayFailed("-2", "unpaid", info.getCpOrderId());
        }
    }

    public void doJuHeSubmitGameData(JuHeGameData data, int type) {
        submitted.add(type + ":" + data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }
}
