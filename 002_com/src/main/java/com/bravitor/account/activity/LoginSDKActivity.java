/*
 * Keeps the signed-in YD account in static fields that every call shares, and runs one screen that
 * is either the sign-in form or the real-name form. login and realNameAuthentication store a
 * callback and start this activity for a result. onCreate builds the form for the chosen mode, and
 * submit sends a signed query through ControlModel.toLogin. The reply ends the activity with
 * RESULT_OK, RESULT_ERROR or RESULT_CANCELED. gameActivityResult then passes that result to the
 * stored callback and, after a login, replaces sCurrent and the saved cur_account preference.
 * pause and resume add up foreground time, which logout sends to the server before it forgets the
 * account.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.account.BraviTorSDK;
import com.bravitor.account.R;
import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.security.MD5Utils;
import com.u8.control.ControlModel;
import com.u8.control.MutilChannelPackageUtils;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The in-house "YD" account screen: sign-in with account name and password against the YD login
 * server (URL_LOGIN + ACTIONG_LOGIN), and the real-name form (ACTIONG_REAL_NAME). The screen is
 * started for a result from the game's activity; the game hands its onActivityResult to
 * gameActivityResult, which tells the registered YDAccountCallback.
 */
public class LoginSDKActivity extends Activity {
    /**
     * Request codes the game must pass unchanged to gameActivityResult; any other code is ignored
     * there.
     */
    public static final int REQUEST_LOGIN = 0x5944;
    public static final int REQUEST_REAL_NAME = 0x5945;
    /** Result code of a screen that ended with an error; EXTRA_CODE and EXTRA_MSG tell which. */
    public static final int RESULT_ERROR = RESULT_FIRST_USER;
    /**
     * Error code given to callbacks when a real-name step runs while sCurrent is null.
     */
    public static final int ERROR_NOT_LOGIN = -2;
    /**
     * Intent extra keys shared by this screen and gameActivityResult; EXTRA_MODE picks which form
     * onCreate builds.
     */
    static final String EXTRA_MODE = "yd_mode";
    static final String EXTRA_REPLY = "yd_reply";
    static final String EXTRA_CODE = "yd_code";
    static final String EXTRA_MSG = "yd_msg";
    static final int MODE_LOGIN = 0;
    static final int MODE_REAL_NAME = 1;

    /**
     * These are static so that gameActivityResult, which runs outside any instance, can reach what
     * login and realNameAuthentication stored; each new call replaces the previous value.
     */
    private static YDAccountCallback sLoginCallback;
    private static YDAccountCallback sRealNameCallback;
    private static YDAccountSwitchCallback sSwitchCallback;
    private static String sAppId = "";
    private static String sOpenKey = "";
    /** The signed-in account, null before login and after logout. */
    private static YDAccountModel sCurrent;
    /** Time played in the foreground since login, reported at logout. */
    private static long sOnlineMs;
    /**
     * Wall-clock time of the last resume while signed in, or 0 once that stretch has been added to
     * sOnlineMs.
     */
    private static long sResumedAt;

    /**
     * Per-screen state: mode comes from the intent, and the views are kept so submit can read the
     * inputs and show progress.
     */
    private int mode;
    private EditText firstInput;
    private EditText secondInput;
    private TextView messageView;
    private Button submitButton;

    public static void registerSwitchUserCallback(YDAccountSwitchCallback callback) {
        sSwitchCallback = callback;
    }

    /**
     * appId and openKey are kept for submit and logout to sign their queries; the callback waits
     * until gameActivityResult sees REQUEST_LOGIN.
     */
    public static void login(Activity activity, String appId, String openKey, YDAccountCallback callback) {
        sAppId = appId;
        sOpenKey = openKey;
        sLoginCallback = callback;
        Intent intent = new Intent(activity, LoginSDKActivity.class).putExtra(EXTRA_MODE, MODE_LOGIN);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static void realNameAuthentication(Activity activity, YDAccountCallback callback) {
        // Fails at once, without opening the screen, when no account is signed in; the callback is
        // not stored in that case.
        if (sCurrent == null) {
            callback.onError(0, ERROR_NOT_LOGIN, "not logged in");
            return;
        }
        sRealNameCallback = callback;
        Intent intent = new Intent(activity, LoginSDKActivity.class).putExtra(EXTRA_MODE, MODE_REAL_NAME);
        activity.startActivityForResult(intent, REQUEST_REAL_NAME);
    }

    /** The game's onActivityResult: delivers the result of this screen to its callback. */
    public static void gameActivityResult(int requestCode, int resultCode, Intent data) {
        // Picks the callback by request code; an unknown code, or a callback that was never
        // registered, ends here with nothing reported.
        YDAccountCallback callback = requestCode == REQUEST_LOGIN ? sLoginCallback
                : requestCode == REQUEST_REAL_NAME ? sRealNameCallback : null;
        if (callback == null) {
            return;
        }
        // An error result carries its code and message in the intent; the code reads as -1 when
        // that extra is missing.
        if (resultCode == RESULT_ERROR && data != null) {
            callback.onError(0, data.getIntExtra(EXTRA_CODE, -1), data.getStringExtra(EXTRA_MSG));
            return;
        }
        // Any other non-OK result, such as the cancel button or the back key, and an OK result
        // without data, count as a cancel.
        if (resultCode != RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        try {
            // EXTRA_REPLY holds the server's raw reply text; a malformed reply throws
            // JSONException and becomes onError with code -1.
            JSONObject reply = new JSONObject(data.getStringExtra(EXTRA_REPLY));
            if (requestCode == REQUEST_LOGIN) {
                YDAccountModel account = YDAccountModel.fromJson(reply);
                // The previous account is kept so that signing in as a different uid reaches the
                // switch callback; a first login, or signing in again as the same uid, does not
                // call it.
                YDAccountModel before = sCurrent;
                sCurrent = account;
                sOnlineMs = 0;
                // Saved so the next login form can prefill the userName field from it.
                PreferenceUtils.setPrefString("cur_account", reply.toString());
                if (before != null && !before.uid.equals(account.uid) && sSwitchCallback != null) {
                    sSwitchCallback.callback(account);
                }
                // The switch callback runs first, then onSuccess, then onResult with the auth
                // info.
                callback.onSuccess(0, account);
                callback.onResult(authInfo(account).toString());
            } else if (sCurrent == null) {
                callback.onError(0, ERROR_NOT_LOGIN, "not logged in");
            } else {
                // Fields missing from the reply keep their current values; age goes only into the
                // callback's JSON, and reads as 0 when absent.
                sCurrent.authState = reply.optString("authState", sCurrent.authState);
                sCurrent.birthday = reply.optString("birthday", sCurrent.birthday);
                callback.onResult(authInfo(sCurrent).put("age", reply.optInt("age")).toString());
            }
        } catch (JSONException e) {
            callback.onError(0, -1, "bad reply: " + e.getMessage());
        }
    }

    /**
     * Adds the time since the last resume to sOnlineMs. For example, a resume at 10 000 ms and a
     * pause at 70 000 ms add 60 000 ms; a second pause without a resume adds nothing, because
     * sResumedAt is 0.
     */
    public static void pause(Activity activity) {
        if (sResumedAt > 0) {
            sOnlineMs += System.currentTimeMillis() - sResumedAt;
            sResumedAt = 0;
        }
    }

    /**
     * Timing starts only while an account is signed in, so time before login is not counted.
     */
    public static void resume(Activity activity) {
        if (sCurrent != null) {
            sResumedAt = System.currentTimeMillis();
        }
    }

    /** Ends the session: the server is told (with the time played) and the account is forgotten. */
    public static void logout(Activity activity) {
        if (sCurrent == null) {
            return;
        }
        // Calls pause first so the current foreground stretch is included; the time is sent in
        // whole seconds, so 61 500 ms becomes 61.
        pause(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appID", sAppId);
        params.put("uid", sCurrent.uid);
        params.put("token", sCurrent.getToken());
        params.put("onlineTime", String.valueOf(sOnlineMs / 1000));
        // The request is not awaited: the account is cleared right after it is sent, whatever the
        // server answers, and a failure is only logged.
        ControlModel.getInstance().toLogin(action(activity, "ACTIONG_LOGOUT"), signedQuery(params, sOpenKey), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onFail(String error) {
                Log.e("hz", "logout report failed: " + error);
            }
        });
        sCurrent = null;
        sOnlineMs = 0;
        // With the saved entry emptied, the next login form's name field starts blank, because the
        // JSON parse in onCreate fails and is caught.
        PreferenceUtils.setPrefString("cur_account", "");
    }

    /** Ties the game's own user id to the signed-in account; false when nobody is signed in. */
    public static boolean bindGameUserId(String userId) {
        // The id is stored under the account's uid, so each account keeps its own game id.
        if (sCurrent == null || TextUtils.isEmpty(userId)) {
            return false;
        }
        PreferenceUtils.setPrefString("game_user_" + sCurrent.uid, userId);
        return true;
    }

    /**
     * The uid, authState and birthday sent to onResult after a login and after a real-name reply.
     */
    private static JSONObject authInfo(YDAccountModel account) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("uid", account.uid);
        info.put("authState", account.authState);
        info.put("birthday", account.birthday);
        return info;
    }

    /** A login-server address: URL_LOGIN followed by the ydConfig action path. */
    static String action(android.content.Context context, String key) {
        // The path is looked up by key in the SdkConfig.FILE_NAME config, for example
        // ACTIONG_LOGIN or ACTIONG_LOGOUT.
        return SdkConfig.URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, SdkConfig.FILE_NAME, key);
    }

    /**
     * "k=v&...&sign=S": S = SignUtils.getSign16 over the raw values (sorted mapToString form) and
     * openKey; the values are sent URL-encoded.
     */
    static String signedQuery(Map<String, String> raw, String openKey) {
        // The sign is taken over the raw values before any encoding; only the values put in the
        // query are URL-encoded, and a null value is sent there as an empty string.
        String sign = SignUtils.getSign16(PackageUtils.mapToString(raw), openKey);
        HashMap<String, String> encoded = new HashMap<String, String>();
        try {
            for (Map.Entry<String, String> e : raw.entrySet()) {
                encoded.put(e.getKey(), URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return PackageUtils.mapToString(encoded) + "&sign=" + sign;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent has no mode, the screen shows the login form.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_LOGIN);
        PreferenceUtils.initPreferenceUtils(this);
        // Converts 16 dp into pixels for the padding on every side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        firstInput = new EditText(this);
        secondInput = new EditText(this);
        root.addView(firstInput);
        root.addView(secondInput);
        messageView = new TextView(this);
        root.addView(messageView);
        submitButton = new Button(this);
        root.addView(submitButton);
        Button cancel = new Button(this);
        cancel.setText(R.string.yd_cancel);
        root.addView(cancel);
        if (mode == MODE_REAL_NAME) {
            title.setText(R.string.yd_real_name_title);
            firstInput.setHint(R.string.yd_real_name_hint);
            secondInput.setHint(R.string.yd_id_number_hint);
            submitButton.setText(R.string.yd_submit);
        } else {
            title.setText(R.string.yd_login_title);
            firstInput.setHint(R.string.yd_account_hint);
            secondInput.setHint(R.string.yd_password_hint);
            // Only the login form masks its second field as a password; the ID number field stays
            // plain text.
            secondInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            submitButton.setText(R.string.yd_login);
            // Prefills the account name from the last saved login reply; an absent entry gives an
            // empty name, and an unreadable one is caught and leaves the field empty.
            try {
                firstInput.setText(new JSONObject(PreferenceUtils.getPrefString("cur_account", "{}")).optString("userName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends with RESULT_CANCELED, which gameActivityResult reports as onCancel.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setContentView(root);
    }

    private void submit() {
        String first = firstInput.getText().toString().trim();
        String second = secondInput.getText().toString().trim();
        // Both fields must be non-empty after trimming; otherwise a prompt is shown and nothing is
        // sent.
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            messageView.setText(mode == MODE_REAL_NAME ? R.string.yd_input_real_name : R.string.yd_input_account);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appID", sAppId);
        params.put("ext", BraviTorSDK.getInstance().getExtInfo(this));
        String url;
        if (mode == MODE_REAL_NAME) {
            // sCurrent can be cleared by logout while this screen is open; the screen then ends
            // with ERROR_NOT_LOGIN.
            if (sCurrent == null) {
                finishWithError(ERROR_NOT_LOGIN, "not logged in");
                return;
            }
            params.put("uid", sCurrent.uid);
            params.put("token", sCurrent.getToken());
            params.put("realName", first);
            params.put("idNumber", second);
            url = action(this, "ACTIONG_REAL_NAME");
        } else {
            params.put("userName", first);
            // The password goes out as its MD5 digest rather than the typed text.
            params.put("passwd", MD5Utils.md5(second));
            url = action(this, "ACTIONG_LOGIN");
        }
        // Disabled so that one tap sends one request; it is not enabled again, because every
        // answer below finishes the screen.
        submitButton.setEnabled(false);
        messageView.setText(R.string.yd_waiting);
        ControlModel.getInstance().toLogin(url, signedQuery(params, sOpenKey), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject reply = new JSONObject(content);
                    // Only code 0 counts as success, and a missing code reads as -1; on success
                    // the whole reply text is handed back as EXTRA_REPLY.
                    if (reply.optInt("code", -1) == 0) {
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_REPLY, content));
                        finish();
                    } else {
                        finishWithError(reply.optInt("code", -1), reply.optString("msg"));
                    }
                } catch (JSONException e) {
                    finishWithError(-1, "bad reply: " + e.getMessage());
                }
            }

            @Override
            public void onFail(String error) {
                try {
                    // A failure text that parses as JSON supplies statusCode and message; any
                    // other text becomes the message, with code -1.
                    JSONObject err = new JSONObject(error);
                    finishWithError(err.optInt("statusCode", -1), err.optString("message"));
                } catch (JSONException e) {
                    finishWithError(-1, error);
                }
            }
        });
    }

    /**
     * Ends the screen with RESULT_ERROR; gameActivityResult turns that into onError with this code
     * and message.
     */
    private void finishWithError(int code, String msg) {
        setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_CODE, code).putExtra(EXTRA_MSG, msg));
        finish();
    }
}
