/*
 * Runs the payment flow. On creation it stops at once if the customer or game id is missing.
 * Otherwise it shows the phone login dialog, or first checks a saved token with request 24, and on
 * success opens the pay-mode dialog. The pay-mode dialog can start UnionPay directly or through
 * the SMS code dialog, and payChannel records which one started it so onActivityResult can send
 * the pay_result back to that dialog. The activity is also its own network callback, and
 * setRequestFlags decides whether onStart shows the loading layout and whether responses produce
 * toasts. A BASEACTIONEXIT broadcast clears stored prefs, closes every open dialog and reopens
 * login.
 */
package pay.winner.cn.paylibrary.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.a.a.e.g;
import com.a.a.f.c;
import com.a.a.f.h;
import com.qihoo360.replugin.loader.a.PluginActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.ProtocolException;
import java.net.URLDecoder;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.config.DialogConfigBuilder;
import pay.winner.cn.paylibrary.dialog.InputBoxDialog;
import pay.winner.cn.paylibrary.dialog.PayModeDialog;
import pay.winner.cn.paylibrary.dialog.SmsCodeDialog;
import pay.winner.cn.paylibrary.api.RequestSender;
import pay.winner.cn.paylibrary.utils.GlobalFlags;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefsStore;
import pay.winner.cn.paylibrary.utils.SignUtils;
import pay.winner.cn.paylibrary.utils.ToastUtil;

public abstract class BasePayActivity extends PluginActivity implements c {
    /**
     * Set by setRequestFlags and read in onStart to decide whether the loading layout appears.
     */
    private boolean showLoading;
    /**
     * Starts true from the constructor and is changed by setRequestFlags; it controls both success
     * tips and failure toasts.
     */
    private boolean showTip;
    public Context context;
    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    /**
     * Each of the three dialog fields is replaced whenever its show method runs; they are kept so
     * the exit receiver and onActivityResult can reach the current instance.
     */
    private InputBoxDialog loginDialog;
    private PayModeDialog payModeDialog;
    private SmsCodeDialog verifyDialog;
    //0为未发起，1为支付方式对话框发起的银联支付，2为验证码对话框发起的银联支付
    private int payChannel = 0;
    /**
     * Read from the "tn" intent extra in onCreate and passed unchanged to every PayModeDialog.
     */
    public String transactionNumber;
    /**
     * Holds the last failure text built by onFailed; it stays set after the toast.
     */
    public String errorMsg="";
    /**
     * onCreate returns before registering when an id is missing, so this flag keeps onDestroy from
     * unregistering a receiver that was never registered.
     */
    private boolean exitReceiverRegistered = false;

    public BasePayActivity() {
        this.showTip = true;
    }

    /**
     * 用户身份失效时，关闭对话框并返回登录
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing, with a null intent, or with
            // an empty action are ignored, so no login dialog opens on a closing window.
            if (!BasePayActivity.this.isFinishing()) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (SignUtils.isEmpty(action)) {
                        return;
                    }
                    if (action.equals("BASEACTIONEXIT")) {
                        // Stored prefs are cleared first, then every open dialog is dismissed, and
                        // finally a new login dialog replaces loginDialog.
                        PrefsStore.clear(BasePayActivity.this);
                        if (payModeDialog!=null){
                            payModeDialog.dismiss();
                        }
                        if (loginDialog!=null){
                            loginDialog.dismiss();
                        }
                        if (verifyDialog!=null){
                            verifyDialog.dismiss();
                        }
                        showLoginDialog();
                    }

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks a payment as in progress; onDestroy clears the flag, including when onCreate
        // finishes early just below.
        GlobalFlags.isPaying = true;
        context = this;
        // A missing id reports failure to the SDK caller and finishes before any layout or
        // receiver is set up; the exception is created only so its stack trace is printed.
        if (SignUtils.isEmpty(PaySDK.customerId) || SignUtils.isEmpty(PaySDK.gameId)) {
            try {
                throw new Exception("初始化失败,customerId 或 gameId 为空");
            } catch (Exception e) {
                e.printStackTrace();
                if (PaySDK.payCallBack != null) {
                    PaySDK.payCallBack.PayFailure();
                }
                finish();
                return;
            }
        }
        registerExitReceiver();
        setContentView(MResource.getIdByName(context, "layout", "activity_pay"));
        loadingLayout = (LinearLayout) findViewById(MResource.getIdByName(context, "id", "payLoadingLayout"));
        loadingBar = (ProgressBar) findViewById(MResource.getIdByName(context, "id", "payLoading"));
        // May be null when the caller passed no "tn" extra.
        transactionNumber = getIntent().getStringExtra("tn");
        checkToken();

    }


    /**
     * 判断用户身份
     */
    private void checkToken() {
        // An empty saved token goes straight to login without a network call; otherwise request 24
        // is sent with an empty body, with this activity as listener and loading and tips turned
        // on.
        String loginToken = PrefsStore.get(context, "token");
        if (SignUtils.isEmpty(loginToken)) {
            showLoginDialog();
        } else {
            JSONObject requestMessage = new JSONObject();
            // The outcome comes back through onSucceed into handleResult case 24; a failure is
            // retried every 3 seconds by onFailed.
            RequestSender.sendRequest(24, context,
                    "checkToken", requestMessage, setRequestFlags(true, true));
        }
    }

    //----登录

    /**
     * 弹出登录对话框
     */
    public void showLoginDialog() {
        // Each call builds a new dialog with no close button and with a code field; the title
        // joins the phoneNum and login strings.
        loginDialog = new InputBoxDialog(BasePayActivity.this, MResource.getIdByName(context, "style", "payTranscuteStyle"),
                new DialogConfigBuilder()
                        .setTitle(getString(MResource.getIdByName(context, "string",
                                "phoneNum")) + getString(
                                MResource.getIdByName(context, "string", "login")))
                        .setShowClose(false)
                        .setShowCode(true)
                        .setConfirmText(getString(
                                MResource.getIdByName(context, "string", "login"))), new InputBoxDialog.InputBoxListener() {

            @Override
            public void onCancel() {
                // Cancelling login reports failure to the SDK caller and closes the activity.
                PaySDK.payCallBack.PayFailure();
                BasePayActivity.this.finish();
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onLoginSuccess() {
                // After login, the stored name is passed to loginGame, the floating ball is shown
                // and the pay-mode dialog opens.
                PaySDK.loginGame(PrefsStore.get(context, "name"));
                PaySDK.showBall();
                showPayDialog();
            }

            @Override
            public void onConfirm(String phone, String loginCode) {
                try {
                    JSONObject requestData = new JSONObject();
                    requestData.put("phone", phone);
                    requestData.put("loginCode", loginCode);
                    // Request 1 sends the phone and code as typed; the login dialog handles the
                    // reply through its own createResponseListener.
                    RequestSender.sendRequest(1, context, "confirm", requestData,
                            loginDialog.createResponseListener(true, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSendCode(String phone) {
                try {
                    JSONObject requestData = new JSONObject();
                    // The phone is passed through SignUtils.encrypt only for the code request, not
                    // for the confirm request.
                    requestData.put("phone", SignUtils.encrypt(phone));
                    RequestSender.sendRequest(2, context, "smsCode", requestData, loginDialog.createResponseListener(true, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog is not cancelable and back presses are consumed, so login ends only through
        // onLoginSuccess or onCancel.
        loginDialog.setCancelable(false);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The first back event (repeat count 0) is consumed; repeated events from a
                    // held key return false and go to default handling.
                    if (event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        loginDialog.show();
    }


    //------登录业务处理end

    //------支付业务处理
    public void showPayDialog() {
        // Each call builds a new PayModeDialog; its callbacks start UnionPay, open the SMS code
        // dialog, or end the activity with a result.
        payModeDialog = new PayModeDialog(this, transactionNumber, new PayModeDialog.PayModeDialogListener() {
            @Override
            //银联支付
            public void onUnionPay(String tn) {
                //支付完用onActivityResult(),根据pay_result判断结果
                payChannel = 1;
                // payChannel is set before launch so onActivityResult sends the outcome back to
                // payModeDialog.
                startUnionPay(tn);
            }

            @Override
            //验证码对话框
            public void onVerifyCode(String ch,String orderId) {
                // An orderId that SignUtils.isEmpty rejects is replaced by an empty string; in
                // both cases the dialog opens in code mode (isNoCodePay false).
                if (SignUtils.isEmpty(orderId)){
                    showVerifyDialog(ch, "", false);
                }else {
                    showVerifyDialog(ch, orderId, false);
                }
            }

            @Override
            public void onNoCodePay(String orderID) {
                // No-code pay opens the same SMS dialog with an empty channel and isNoCodePay set
                // to true.
                showVerifyDialog("", orderID, true);
            }

            @Override
            //支付成功
            public void onPaySuccess() {
                // The pay-mode dialog is dismissed, then the caller is notified of success, then
                // the activity finishes.
                if (payModeDialog!=null){
                    payModeDialog.dismiss();
                }
                PaySDK.payCallBack.PaySucceed();
                BasePayActivity.this.finish();
            }

            @Override
            //支付失败
            public void onPayFailure() {
                PaySDK.payCallBack.PayFailure();
                finish();
            }

        });

        payModeDialog.show();
    }

    //银联支付控件
    public void startUnionPay(String tn) {
        // The result comes back to onActivityResult in the pay_result extra.
        UPPayAssistEx.startPayByJAR(BasePayActivity.this, PayActivity.class, null, null, tn, "00");
    }

    //回调参数处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, or with an empty pay_result, is ignored and the dialogs stay as
        // they are.
        if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        if (SignUtils.isEmpty(str)) {
            return;
        }
        // Matching ignores case and each outcome maps to a code: success 1, fail 2, cancel 3. The
        // code goes to the dialog that payChannel names; for example, payChannel 2 with "FAIL"
        // calls verifyDialog.showPayResult(2, false, false). A payChannel of 0 does nothing.
        if (str.equalsIgnoreCase("success")) {
            // Only a success started from the pay-mode dialog passes true, true; every other case
            // passes false, false.
            if (payChannel == 1) {
                if (payModeDialog != null) {
                    payModeDialog.showPayResult(1, true, true);
                }
            } else if (payChannel == 2) {
                if (verifyDialog != null) {
                    verifyDialog.showPayResult(1, false, false);
                }
            }

        } else if (str.equalsIgnoreCase("fail")) {
            if (payChannel == 1) {
                if (payModeDialog != null) {
                    payModeDialog.showPayResult(2, false, false);
                }
            } else if (payChannel == 2) {
                if (verifyDialog != null) {
                    verifyDialog.showPayResult(2, false, false);
                }
            }
        } else if (str.equalsIgnoreCase("cancel")) {
            if (payChannel == 1) {
                if (payModeDialog != null) {
                    payModeDialog.showPayResult(3, false, false);
                }
            } else if (payChannel == 2) {
                if (verifyDialog != null) {
                    verifyDialog.showPayResult(3, false, false);
                }
            }
        }

    }

    //短信验证码对话框
    private void showVerifyDialog(String channel, String orderId, boolean isNoCodePay) {
        // Each call replaces verifyDialog. Its callbacks report back to payModeDialog: a new order
        // id refreshes the pay-mode order, a finished payment shows result code 0 there, and a
        // UnionPay start from this dialog sets payChannel to 2.
        verifyDialog = new SmsCodeDialog(this, channel, new SmsCodeDialog.SmsCodeDialogListener() {
            @Override
            public void onOrderUpdated(String orderId) {
                if (payModeDialog != null) {
                    payModeDialog.refreshOrder(orderId);
                }
            }

            @Override
            public void onPayFinished() {
                if (payModeDialog != null) {
                    payModeDialog.showPayResult(0, true, true);
                }

            }

            @Override
            //银联支付
            public void onUnionPay(String tn) {
                payChannel = 2;
                startUnionPay(tn);
            }
        });
        // The order id and the no-code flag are set after construction and before show.
        verifyDialog.setOrderId(orderId);
        verifyDialog.setNoCodePay(isNoCodePay);
        verifyDialog.show();

    }


    /**
     * 用户身份权限失败，返回登录界面广播
     **/
    public void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        // PayLoadingDialog sends this action when a response carries ret -1.
        filter.addAction("BASEACTIONEXIT");
        registerReceiver(exitReceiver, filter);
        exitReceiverRegistered = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On every destroy the loading bar is released, the receiver is unregistered only if it
        // was registered, and the global paying flag is cleared.
        releaseLoadingBar();
        if (exitReceiver != null && exitReceiverRegistered) {
            unregisterReceiver(exitReceiver);
            exitReceiverRegistered = false;
        }
        GlobalFlags.isPaying = false;
    }


    public void showLoading() {
        // loadingLayout is null when onCreate returned early, so the null check turns these calls
        // into no-ops.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void releaseLoadingBar() {
        if (loadingBar != null) {
            // The indeterminate drawable is cleared before the reference is dropped; a second call
            // does nothing more.
            loadingBar.setIndeterminateDrawable(null);
        }
        loadingBar = null;
    }


    /**
     * The flags are stored on the activity, which returns itself as the listener, so they apply to
     * every later callback until the next call, not just to the request they were passed with.
     */
    public c setRequestFlags(boolean showLoading, boolean showTip) {
        this.showLoading = showLoading;
        this.showTip = showTip;
        return this;
    }

    /**
     * 请求开始
     */
    @Override
    public void onStart(int what) {
        try {
            if (showLoading) {
                showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求成功：提示信息、保存token并分发结果
     */
    @Override
    public void onSucceed(int what, h response) {
        // The value from response.b() is cast to String and parsed as JSON; nothing is processed
        // once the activity is finishing.
        String result = (String) response.b();
        try {
            if (isFinishing()) {
                return;
            }
            JSONObject jsonData = new JSONObject(result);

            // A tip is URL-decoded as UTF-8 before formatText and the toast; for example, "a%20b"
            // becomes "a b".
            if (showTip) {
                String tip = jsonData.optString("tip");
                if (!SignUtils.isEmpty(tip)) {
                    tip = URLDecoder.decode(tip, "UTF-8");
                    ToastUtil.show(context, SignUtils.formatText((tip)));
                }
            }

            // A missing ret reads as 0 and a missing token as empty. A non-empty token overwrites
            // the saved one before handleResult runs. Malformed JSON lands in the catch, so
            // handleResult is skipped.
            int ret = jsonData.optInt("ret");
            String token = jsonData.optString("token");
            if (!SignUtils.isEmpty(token)) {
                PrefsStore.put(context, "token", token);
            }
            handleResult(jsonData, result, what, ret);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求失败：提示错误信息，checkToken失败时3秒后重试
     */
    @Override
    public void onFailed(int what, h response) {
        try {
            // Exception types are checked in order and the first match picks the string; an
            // unmatched type uses checkNetwork with "01" appended.
            if (showTip && !isFinishing()) {
                Exception exception = response.c();
                exception.printStackTrace();
                if (exception instanceof com.a.a.e.a_2) {
                    errorMsg = getString(MResource.getIdByName(context, "string", "checkNetwork"));

                } else if (exception instanceof com.a.a.e.f) {
                    errorMsg = getString(MResource.getIdByName(context, "string", "networkTimeout"));

                } else if (exception instanceof com.a.a.e.h) {
                    errorMsg = getString(MResource.getIdByName(context, "string", "ERRORServerFound"));
                } else if (exception instanceof g) {
                    errorMsg = getString(MResource.getIdByName(context, "string", "urlError"));
                } else if (exception instanceof com.a.a.e.b) {
                    errorMsg = getString(MResource.getIdByName(context, "string", "NoCacheFound"));
                } else if (exception instanceof ProtocolException) {
                    errorMsg = getString(MResource.getIdByName(context, "string", "protocolError"));

                } else {
                    errorMsg = getString(MResource.getIdByName(context, "string", "checkNetwork")) + "01";
                }
                ToastUtil.show(context, errorMsg);

            }
            // Only request 24 is retried, whether or not tips are on: the same empty checkToken
            // request is posted 3000 ms later, and each further failure schedules another retry
            // while the activity is not finishing.
            if (24 == what && !isFinishing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RequestSender.sendRequest(24,
                                context, "checkToken", new JSONObject(),
                                setRequestFlags(true, true));
                    }
                }, 3000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFinish(int what) {
        // Request 24 leaves the loading layout visible and only handleResult hides it after a
        // successful response, so the spinner stays up through retries.
        if (24 != what) {
            try {
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public void handleResult(JSONObject json, String result, int what, int ret) {
        try {
            switch (what) {
                // ret 1 means the token is valid and opens the pay-mode dialog; any other value,
                // including 0 when ret is missing, reopens login.
                case 24:
                    if (isFinishing()){
                        return;
                    }
                    hideLoading();
                    if (ret == 1) {
                        PaySDK.showBall();
                        showPayDialog();
                    }else {
                        showLoginDialog();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses never reach the default handler, so the back key does not close the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
