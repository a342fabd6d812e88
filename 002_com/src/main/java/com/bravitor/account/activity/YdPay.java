/*
 * Talks to the YD servers through ControlModel.getRequest on the one instance that getInstance
 * returns. initChannel sets its appId, openKey and application context, and the later calls read
 * them. Role reports and order queries are signed by LoginSDKActivity.signedQuery, while device
 * activation and order creation use jsonQuery. A pay call creates the order, then shows an
 * AlertDialog cashier, then queries the order's state. Each branch of that path ends by calling
 * report, which tells the listener.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.bravitor.account.BraviTorSDK;
import com.bravitor.account.R;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.listener.OnYdPayListener;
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

/**
 * The in-house "YD" pay: device activation, role reports and payment against the YD servers.
 * A payment creates an order on the pay server (ACTIONG_GETORDER), shows the cashier, and when
 * the player says the order is paid asks the pay server for the order's state
 * (ACTIONG_ORDER_QUERY); only a paid order is reported as PAY_SUCCESS.
 */
public class YdPay {
    /**
     * Result codes passed to OnYdPayListener.onPayResult and also written as code in the result
     * JSON.
     */
    public static final int PAY_SUCCESS = 2000;
    public static final int PAY_FAIL = 2001;
    public static final int PAY_CANCEL = 2002;
    private static YdPay instance;
    /**
     * The application context rather than the activity, kept for later requests and config
     * lookups; it is null until initChannel runs.
     */
    private Context context;
    private String appId = "";
    private String openKey = "";

    private YdPay() {
    }

    public static synchronized YdPay getInstance() {
        if (instance == null) {
            instance = new YdPay();
        }
        return instance;
    }

    /** Keeps the game's ids and activates the device once (is_device_active). */
    public void initChannel(Activity activity, String appId, String openKey) {
        this.context = activity.getApplicationContext();
        this.appId = appId;
        this.openKey = openKey;
        PreferenceUtils.initPreferenceUtils(activity);
        // The flag is set only after a successful activation reply, so a failed activation is
        // tried again on the next initChannel.
        if (PreferenceUtils.getPrefBoolean("is_device_active", false)) {
            return;
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_DEVICE_ACTIVE, jsonQuery("{}"), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                PreferenceUtils.setPrefBoolean("is_device_active", true);
            }

            @Override
            public void onFail(String error) {
                Log.e("hz", "device active failed: " + error);
            }
        });
    }

    /** Reports the game's role data (JSON text) for the YD account uid. */
    public void createRole(String uid, String roleJson) {
        // A null uid is sent as an empty string; the role JSON is sent as given and signed with
        // the openKey from initChannel.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appID", appId);
        params.put("uid", uid == null ? "" : uid);
        params.put("json", roleJson);
        params.put("ext", BraviTorSDK.getInstance().getExtInfo(context));
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_CREATE_ROLE, LoginSDKActivity.signedQuery(params, openKey), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                Log.e("hz", "createRole:" + content);
            }

            @Override
            public void onFail(String error) {
                Log.e("hz", "createRole failed: " + error);
            }
        });
    }

    /** price is in fen. */
    public void pay(final Context ctx, final String orderId, final String orderName, String userId, String productNo,
                    final int price, String userpara, final String payTitle, final OnYdPayListener listener) {
        // The amount is sent as text in fen, so a price of 600 becomes "600"; if building the JSON
        // fails, the error is only printed and the order request still goes out.
        JSONObject json = new JSONObject();
        try {
            json.put("orderNo", orderId);
            json.put("productNo", productNo);
            json.put("productName", orderName);
            json.put("amount", price + "");
            json.put("uid", userId);
            json.put("reservedParams", userpara);
            json.put("appCode", SdkConfig.APP_ID);
            json.put("simpleCode", SdkConfig.CHANNEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GETORDER, jsonQuery(json.toString()), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // From here on the server's order number is used, not the game's orderId; it
                    // is shown in the cashier and carried by the query and every later report.
                    String ydOrderNo = new JSONObject(content).getString("orderNo");
                    showCashier(ctx, ydOrderNo, orderName, price, payTitle, listener);
                } catch (JSONException e) {
                    // Failures that happen before an order number exists report an empty orderNo.
                    report(listener, PAY_FAIL, "bad order reply", "");
                }
            }

            @Override
            public void onFail(String error) {
                report(listener, PAY_FAIL, error, "");
            }
        });
    }

    private void showCashier(final Context ctx, final String ydOrderNo, String orderName, int price, String payTitle,
                             final OnYdPayListener listener) {
        // The dialog cannot be dismissed by back or an outside touch, so the player must pick
        // done, which queries the order, or cancel, which reports PAY_CANCEL; price / 100f passes
        // yuan to the message, so 600 fen becomes 6.0.
        new AlertDialog.Builder(ctx)
                .setTitle(payTitle)
                .setMessage(ctx.getString(R.string.yd_pay_order, orderName, price / 100f, ydOrderNo))
                .setCancelable(false)
                .setPositiveButton(R.string.yd_pay_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        queryOrder(ydOrderNo, listener);
                    }
                })
                .setNegativeButton(R.string.yd_pay_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(listener, PAY_CANCEL, "pay cancelled", ydOrderNo);
                    }
                })
                .show();
    }

    private void queryOrder(final String ydOrderNo, final OnYdPayListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appID", appId);
        params.put("orderNo", ydOrderNo);
        // Unlike the other calls, this query goes to URL_PAY joined with the configured
        // ACTIONG_ORDER_QUERY path.
        String url = SdkConfig.URL_PAY + MutilChannelPackageUtils.getConfigInfo(context, SdkConfig.FILE_NAME, "ACTIONG_ORDER_QUERY");
        ControlModel.getInstance().getRequest(url, LoginSDKActivity.signedQuery(params, openKey), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // Only the status "paid" counts as success; any other status is reported as
                    // PAY_FAIL with the message "unpaid".
                    boolean paid = "paid".equals(new JSONObject(content).getString("status"));
                    report(listener, paid ? PAY_SUCCESS : PAY_FAIL, paid ? "pay success" : "unpaid", ydOrderNo);
                } catch (JSONException e) {
                    report(listener, PAY_FAIL, "bad query reply", ydOrderNo);
                }
            }

            @Override
            public void onFail(String error) {
                report(listener, PAY_FAIL, error, ydOrderNo);
            }
        });
    }

    /**
     * Builds the result JSON from code, msg and orderNo, then gives the listener both the code and
     * that text.
     */
    private static void report(OnYdPayListener listener, int code, String msg, String orderNo) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg);
            result.put("orderNo", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onPayResult(code, result.toString());
    }

    /** appID, json, ext and sign = SignUtils.getSign over the raw json and ext; values URL-encoded. */
    private String jsonQuery(String json) {
        // The sign is computed over the raw json and ext, while the query carries both
        // URL-encoded; appID is sent without encoding.
        String ext = BraviTorSDK.getInstance().getExtInfo(context);
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("appID", appId);
            params.put("json", URLEncoder.encode(json, "UTF-8"));
            params.put("ext", URLEncoder.encode(ext, "UTF-8"));
            params.put("sign", URLEncoder.encode(SignUtils.getSign(appId, json, ext, openKey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return PackageUtils.mapToString(params);
    }
}
