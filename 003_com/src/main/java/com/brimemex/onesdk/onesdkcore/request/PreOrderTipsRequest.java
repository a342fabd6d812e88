/*
 * Runs a pre-order check against the minor-tips endpoint before payment and ends each path in one
 * callback: onContinue to go on with payment or onCancel2 to stop. buildRequest sends the current
 * user's id and token with order fields from baseParams. ProgressRequest shows the
 * CORE_NET_REQUEST spinner while waiting and routes the reply to onSuccess, onVolleyError or
 * onNetworkError. A successful reply may show a dialog with the server's tips. Continuing also
 * requires the SDK user to still be logged in and not to differ from the user the server names.
 * Each outcome is recorded through InnerAnalyticsAPI.
 */
package com.brimemex.onesdk.onesdkcore.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.brimemex.android.volley.VolleyError;
import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestMinorOrderTips;
import com.brimemex.onesdk.onesdkcore.bean.NewApiResponseCommon;
import com.brimemex.onesdk.onesdkcore.framework.SdkFramework;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;

public final class PreOrderTipsRequest extends ProgressRequest<NewApiResponseCommon> {

    private Activity activity;
    /**
     * Used only for analytics logging; baseParams supplies the fields sent to the server.
     */
    private final OneSDKOrderParams orderParams;
    private BaseOrderParams baseParams;
    /**
     * May be null, in which case notifyContinue and notifyCancel skip the call.
     */
    private final TipsCallback callback;

    public PreOrderTipsRequest(Activity activity, OneSDKOrderParams orderParams, BaseOrderParams baseParams,
                               TipsCallback callback) {
        super(activity,
                DownloadParams.getMinorTipsUrl(),
                NewApiResponseCommon.class,
                OneSDKLocalConfig.getInstance().CORE_NET_REQUEST);
        this.activity = activity;
        this.orderParams = orderParams;
        this.baseParams = baseParams;
        this.callback = callback;
    }

    // 未登录或服务端返回的用户与当前用户不一致时取消支付
    private void checkLoginAndProceed(String userId) {
        if (!SdkFramework.getInstance().isLoggedIn()) {
            ToastUtil.makeToast(activity, OneSDKLocalConfig.getInstance().CORE_LOGOUT_PAY, false);
            notifyCancel();
        } else {
            String currentUserId = SdkFramework.getInstance().getUser().getUserId();
            if (!TextUtils.isEmpty(userId)
                    && !TextUtils.isEmpty(currentUserId)
                    && !userId.equals(currentUserId)) {
                ToastUtil.makeToast(activity, OneSDKLocalConfig.getInstance().CORE_LOGOUT_PAY, false);
                notifyCancel();
            } else {
                notifyContinue();
            }
        }
    }

    private void notifyContinue() {
        if (callback != null) callback.onContinue();
    }

    private void notifyCancel() {
        if (callback != null) callback.onCancel2();
    }

    @Override
    protected void onVolleyError(VolleyError error) {
        InnerAnalyticsAPI.getInstance().logOrder_PreOrderFail(orderParams, "VolleyError");
        notifyCancel();
    }

    @Override
    protected void onSuccess(NewApiResponseCommon response) {
        // Any non-zero code cancels without showing a dialog.
        if (response.getCode() != 0) {
            InnerAnalyticsAPI.getInstance().logOrder_PreOrderFail(orderParams,
                    "server's response: code = " + response.getCode());
            notifyCancel();
        } else {
            final String userId = (String) response.getResult().get("userId");
            final String tips = (String) response.getResult().get("tips");
            final String continuePay = (String) response.getResult().get("status");
            // Only status "0" allows payment; any other value, including a missing one, goes to
            // the blocking dialog below.
            if ("0".equals(continuePay)) {
                InnerAnalyticsAPI.getInstance().logOrder_PreOrderSuccess(orderParams);

                // No tips means no dialog, so the flow goes straight to the login and user check.
                if (TextUtils.isEmpty(tips)) {
                    checkLoginAndProceed(userId);
                } else {
                    InnerAnalyticsAPI.getInstance().logOrder_PreOrderContinueAlert(orderParams);
                    // Not cancelable by the back key; continuing still passes through the login
                    // check, while closing cancels.
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(tips)
                            .setPositiveButton("继续支付",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            InnerAnalyticsAPI.getInstance().logOrder_PreOrderContinueConfirm(orderParams);
                                            checkLoginAndProceed(userId);
                                        }
                                    })
                            .setNegativeButton("关闭",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            InnerAnalyticsAPI.getInstance().logOrder_PreOrderContinueCancel(orderParams);
                                            notifyCancel();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Any cancel of the dialog is treated like the close button.
                                    InnerAnalyticsAPI.getInstance().logOrder_PreOrderContinueCancel(orderParams);
                                    notifyCancel();
                                }
                            })
                            .create().show();
                }
            } else {
                InnerAnalyticsAPI.getInstance().logOrder_PreOrderFail(orderParams,
                        "server's response: continuePay = " + continuePay);
                InnerAnalyticsAPI.getInstance().logOrder_PreOrderProhibitAlert(orderParams,
                        "server's response: continuePay = " + continuePay);
                // Its only button and any cancel both end in onCancel2, so payment never continues
                // on this path; the message is the server's tips, which may be empty here.
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(tips)
                        .setNegativeButton("知道了",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyCancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyCancel();
                            }
                        })
                        .create().show();
            }
        }
    }

    @Override
    protected void onNetworkError(String note) {
        // Reached when ProgressRequest finds no network, before any request is sent.
        InnerAnalyticsAPI.getInstance().logOrder_PreOrderFail(orderParams, "NetworkError");
        notifyCancel();
    }

    @Override
    public NewApiRequestCommon buildRequest() {
        NewApiRequestMinorOrderTips request = new NewApiRequestMinorOrderTips();
        // The userId in the server's reply is later compared with the current user in
        // checkLoginAndProceed.
        request.setUserId(SdkFramework.getInstance().getUser().getUserId());
        request.setToken(SdkFramework.getInstance().getUser().getToken());
        request.setAppOrder(baseParams.getOrderNum());
        request.setAmount(baseParams.getPrice());
        request.setServerId(baseParams.getServerId());
        request.setProductId(baseParams.getProductId());
        request.setProductName(baseParams.getProductName());
        return request;
    }

    public interface TipsCallback {
        /**
         * Each check ends in exactly one of these two calls.
         */
        void onContinue();
        void onCancel2();
    }
}
