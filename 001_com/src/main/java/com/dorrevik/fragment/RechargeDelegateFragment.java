/*
 * Starts a host activity that runs one of several payment SDK flows and reports one result back to
 * the caller. open stores the listener in a static field and launches InnerSdkActivity with the
 * pay type and parameters. onActivityCreated then dispatches on the type to the Alipay app, Alipay
 * H5, Ipaynow, UnionPay or cloud flash pay routine. Each flow ends in onNativePayResult, which
 * closes the fragment and hands the result to the stored listener at most once before clearing it.
 * UnionPay results come back through onActivityResult instead of a callback.
 */
package com.dorrevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.data.AlipayResult;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.IntentBuilder;
import com.dorrevik.util.LogUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.unionpay.UPPayAssistEx;

import pay.winner.cn.paylibrary.utils.PayCallBack;
import pay.winner.cn.paylibrary.utils.PayInitializationConfig;
import pay.winner.cn.paylibrary.utils.PaySDK;

/**
 * Short-lived fragment whose only job is to launch one payment and forward the result; it shows no
 * input of its own.
 */
public class RechargeDelegateFragment extends BaseFragment {
    /**
     * Extra keys that open writes and onActivityCreated reads back from getArguments.
     */
    public static final String KEY_PAY_TYPE = "KEY_PAY_TYPE";
    public static final String KEY_PAY_PARAMS = "KEY_PAY_PARAMS";

    /*
     * 支付方式('alipay'：阿里支付,'alipayH5':阿里H5支付,'nowwechat'：微信支付,'unionPay'：银联支付,'cloudFlashPay'：云闪付)
     */
    public static final String ALIPAY_TYPE = "alipay";
    /**
     * These strings are compared with equals in onActivityCreated to pick the flow.
     */
    public static final String ALIPAY_TYPE_H5 = "alipayH5";
    public static final String ALIPAY_AGREEMENT_TYPE = "alipayAgreement";
    public static final String NOW_WECHAT_TYPE = "nowwechat";
    public static final String UNION_PAY_TYPE = "unionPay";
    public static final String CLOUD_FLASH_PAY_TYPE = "cloudFlashPay";
    private static final String UD_PAY_MODE = "00";//00：正式环境

    /**
     * 支付结果监听器
     */
    private static OnPayResultListener sPayResultListener;
    private String payType;
    /**
     * 支付参数
     */
    private String payParams;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the application
     * context.
     */
    public static void open(Context context, String payType, String payParams, OnPayResultListener listener) {
        sPayResultListener = listener;
        IntentBuilder builder = IntentBuilder.create(context, InnerSdkActivity.class);
        builder.intent()
                .putExtra("KEY_POSITION", 24)
                .putExtra(KEY_PAY_TYPE, payType)
                .putExtra(KEY_PAY_PARAMS, payParams)
                .putExtra("KEY_THEME", R.style.dcn_float_activity)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.startActivity();
    }

    public RechargeDelegateFragment(IDialogFragmentContainer dialogFragmentContainer) {
        super(dialogFragmentContainer);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fragment closes without calling the listener, and the stored
        // listener stays set.
        if (args == null) {
            finish();
            return;
        }
        payType = args.getString(KEY_PAY_TYPE);
        payParams = args.getString(KEY_PAY_PARAMS);
        // The pay type decides the flow; UnionPay is started directly here and answers later
        // through onActivityResult.
        if (ALIPAY_TYPE.equals(payType)) {
            //支付宝,app支付
            alipay();
        } else if (ALIPAY_TYPE_H5.equals(payType)) {
            //支付宝,手机网站支付
            alipayH5();
        } else if (NOW_WECHAT_TYPE.equals(payType)) {
            //微信支付
            nowWechatPay();
        } else if (UNION_PAY_TYPE.equals(payType)) {
            //银联支付
            UPPayAssistEx.startPay(getActivity(), null, null, payParams, UD_PAY_MODE);
        } else if (CLOUD_FLASH_PAY_TYPE.equals(payType)) {
            //云闪付
            cloudFlashPay();
        } else {
            // An unknown or null pay type closes the fragment without notifying the listener.
            finish();
        }
    }

    /**
     * The SDK must be initialised and the channel set before CloudFlashPay is called; the
     * callbacks call onNativePayResult directly, without posting to the UI thread.
     */
    private void cloudFlashPay() {
        PayInitializationConfig config = new PayInitializationConfig(mContext);
        //是否开启ID切换支付
        config.setIdMethod(false);
        //是否开启支付悬浮球
        config.setShowBall(false);
        //初始化SDK
        PaySDK.init(mContext, getActivity(), "194", "100324", config);
        //设置渠道
        PaySDK.channelId = "137";
        PayCallBack callBack = new PayCallBack() {

            //支付成功回调
            @Override
            public void PaySucceed() {
                onNativePayResult(CLOUD_FLASH_PAY_TYPE, OnPayResultListener.CODE_PAY_SUCCESS,
                        OnPayResultListener.MSG_PAY_SUCCESS);
            }

            //支付失败回调
            @Override
            public void PayFailure() {
                onNativePayResult(CLOUD_FLASH_PAY_TYPE, OnPayResultListener.CODE_PAY_FAILED,
                        OnPayResultListener.MSG_PAY_FAILED);
            }
        };
        //调起支付
        PaySDK.CloudFlashPay(payParams, callBack);
    }

    /**
     * Falls back to a main-looper Handler when the fragment is detached, so a late payment result
     * is still delivered on the main thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Loads payParams as a URL through PayTask.payInterceptorWithUrl. Results are posted to the UI
     * thread and reported under ALIPAY_TYPE, not ALIPAY_TYPE_H5.
     */
    private void alipayH5() {
        PayTask alipay = new PayTask(getActivity());
        alipay.payInterceptorWithUrl(payParams, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                // Code 9000 reports success, 6001 reports CODE_PAY_CANCEL_H5 (-3), and 8000 or
                // anything else reports CODE_PAY_FAILED with a matching toast.
                if (result.getResultCode().equals("9000")) {//支付成功
                    // The static flag on UCenterRechargeFragment is set before the success
                    // callback runs, so it is already true when the listener is called.
                    UCenterRechargeFragment.mIsPayFinished = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNativePayResult(ALIPAY_TYPE, OnPayResultListener.CODE_PAY_SUCCESS,
                                    OnPayResultListener.MSG_PAY_SUCCESS);
                        }
                    });
                } else if (result.getResultCode().equals("6001")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNativePayResult(ALIPAY_TYPE,
                                    OnPayResultListener.CODE_PAY_CANCEL_H5,
                                    OnPayResultListener.MSG_PAY_CANCEL_H5);
                            finish();
                        }
                    });
                } else {
                    // Assigned in both branches so the final runnable can capture it; for 8000 the
                    // message says the result is still being confirmed.
                    final String msg;
                    if (TextUtils.equals(result.getResultCode(), "8000")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            }
                        });
                        msg = "支付结果确认中";
                    } else {
                        // Logs the raw result code, which is the only place the unexpected value
                        // is recorded.
                        LogUtil.e("com.dorrevik", "alipayH5 failed " + result.getResultCode());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        msg = "支付失败";
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNativePayResult(ALIPAY_TYPE, OnPayResultListener.CODE_PAY_FAILED, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * PayTask.pay blocks until the payment finishes, so it runs on a new thread and only the
     * parsing and reporting go back to the UI thread.
     */
    private void alipay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(getActivity());
                final String result = payTask.pay(payParams, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("com.dorrevik", "result = " + result);
                        AlipayResult alipayResult = new AlipayResult(result);
                        final String msg;
                        // Status 9000 maps to CODE_PAY_SUCCESS, 6001 to CODE_PAY_CANCEL (-2), and
                        // 8000 or any other value to CODE_PAY_FAILED with a toast and its own
                        // message.
                        String resultStatus = alipayResult.resultStatus;
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            msg = OnPayResultListener.MSG_PAY_SUCCESS;
                            onNativePayResult(ALIPAY_TYPE, OnPayResultListener.CODE_PAY_SUCCESS, msg);
                        } else {
                            if (TextUtils.equals(resultStatus, "6001")) {
                                msg = OnPayResultListener.MSG_PAY_CANCEL;
                                onNativePayResult(ALIPAY_TYPE, OnPayResultListener.CODE_PAY_CANCEL,
                                        msg);
                            } else {
                                // “8000”代表支付结果还在等待确认
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    msg = "支付结果确认中";
                                } else {
                                    // 其他值判断为支付失败
                                    LogUtil.e("com.dorrevik", "alipay failed " + resultStatus);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    msg = "支付失败";
                                }
                                onNativePayResult(ALIPAY_TYPE,
                                        OnPayResultListener.CODE_PAY_FAILED, msg);
                            }
                        }
                    }
                });

            }
        };
        // A new thread is started for each payment attempt.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * @param payType    支付类型
     * @param resultCode 支付结果码
     * @param resultMsg  支付结果描述
     */
    private void onNativePayResult(String payType, int resultCode, String resultMsg) {
        finish();
        OnPayResultListener listener = sPayResultListener;
        sPayResultListener = null;
        if (listener != null) {
            listener.onPayResult(payType, resultCode, resultMsg);
        }
    }

    @Override
    public void onDestroy() {
        // Called whatever the pay type, not only after cloud flash pay.
        PaySDK.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String str = data.getStringExtra("pay_result");
        dismissProgress();
        if (!TextUtils.isEmpty(str)) {
            if ("success".equalsIgnoreCase(str)) {
                //支付成功
                onNativePayResult(UNION_PAY_TYPE, OnPayResultListener.CODE_PAY_SUCCESS,
                        OnPayResultListener.MSG_PAY_SUCCESS);
            } else if ("fail".equalsIgnoreCase(str)) {
                onNativePayResult(UNION_PAY_TYPE, OnPayResultListener.CODE_PAY_FAILED,
                        OnPayResultListener.MSG_PAY_FAILED);
            } else if ("cancel".equalsIgnoreCase(str)) {
                onNativePayResult(UNION_PAY_TYPE, OnPayResultListener.CODE_PAY_CANCEL,
                        OnPayResultListener.MSG_PAY_CANCEL);
            }
        }
    }

    /**
     * Initialises the plugin with the host activity, registers the result receiver, then starts
     * the payment with payParams.
     */
    private void nowWechatPay() {
        IpaynowPlugin ipaynowPlugin = IpaynowPlugin.getInstance().init(getActivity());
        ipaynowPlugin.setCallResultReceiver(new ReceivePayResult() {
            @Override
            public void onIpaynowTransResult(ResponseParams responseParams) {
                // A null response is reported as a failure with the message "resp=null".
                if (responseParams == null) {
                    onNativePayResult(NOW_WECHAT_TYPE, OnPayResultListener.CODE_PAY_FAILED, "resp=null");
                    return;
                }
                String respCode = responseParams.respCode;//支付结果
                String errorCode = responseParams.errorCode;
                String respMsg = responseParams.respMsg;
                StringBuilder str = new StringBuilder();

                // Code 00 maps to success and 02 to cancel; 01, 03 and any other code all report
                // CODE_PAY_FAILED, and they differ only in the logged text.
                if (respCode.equals("00")) {
                    str.append("交易状态:成功");
                    onNativePayResult(NOW_WECHAT_TYPE, OnPayResultListener.CODE_PAY_SUCCESS,
                            OnPayResultListener.MSG_PAY_SUCCESS);
                } else if (respCode.equals("02")) {
                    str.append("交易状态:取消");
                    onNativePayResult(NOW_WECHAT_TYPE, OnPayResultListener.CODE_PAY_CANCEL,
                            OnPayResultListener.MSG_PAY_CANCEL);
                } else if (respCode.equals("01")) {
                    str.append("交易状态:失败").append("\n");
                    str.append("错误码:").append(errorCode);
                    str.append("原因:" + respMsg);
                    onNativePayResult(NOW_WECHAT_TYPE, OnPayResultListener.CODE_PAY_FAILED,
                            OnPayResultListener.MSG_PAY_FAILED);
                } else if (respCode.equals("03")) {
                    str.append("交易状态:未知").append("\n");
                    str.append("原因:" + respMsg);
                    onNativePayResult(NOW_WECHAT_TYPE, OnPayResultListener.CODE_PAY_FAILED,
                            OnPayResultListener.MSG_PAY_FAILED);
                } else {
                    str.append("respCode=").append(respCode).append("\n");
                    str.append("respMsg=").append(respMsg);
                    onNativePayResult(NOW_WECHAT_TYPE, OnPayResultListener.CODE_PAY_FAILED,
                            OnPayResultListener.MSG_PAY_FAILED);
                }
                // The built string is used only for this log line and never reaches the listener.
                Log.i("weixin", str.toString());
            }
        }).pay(payParams);
    }

    /**
     * Result codes and messages sent to onPayResult: -3 comes only from the H5 Alipay flow, and
     * both cancel codes carry the same message text.
     */
    public interface OnPayResultListener {
        int CODE_PAY_SUCCESS = 200;
        int CODE_PAY_FAILED = -1;
        int CODE_PAY_CANCEL = -2;
        int CODE_PAY_CANCEL_H5 = -3;
        String MSG_PAY_SUCCESS = "支付成功";
        String MSG_PAY_FAILED = "支付失败";
        String MSG_PAY_CANCEL = "支付取消";
        String MSG_PAY_CANCEL_H5 = "支付取消";

        /**
         * 支付结果
         *
         * @param payType 支付类型 {@link RechargeDelegateFragment#NOW_WECHAT_TYPE}
         *                         {@link RechargeDelegateFragment#ALIPAY_TYPE}
         *                         {@link RechargeDelegateFragment#UNION_PAY_TYPE}
         *                         {@link RechargeDelegateFragment#CLOUD_FLASH_PAY_TYPE}
         * @param resultMsg 支付结果描述
         * @param resultCode 支付结果 {@link #CODE_PAY_CANCEL}
         *                           {@link #CODE_PAY_FAILED}
         *                           {@link #CODE_PAY_SUCCESS}
         *                           {@link #CODE_PAY_CANCEL_H5}
         */
        void onPayResult(String payType, int resultCode, String resultMsg);
    }
}
