/*
 * Static entry point: init saves the context, activity, ids and config, sets the global network
 * configuration and sends checkTime to learn the server clock offset. onStart and onStop send
 * enterGame and logoutGame and drive a two-minute online ping. Login shows a phone-and-code
 * dialog; its success sends loginGame, whose reply stores the user id and tokens and shows the
 * floating ball. Every server reply of this class goes to onResponseListener, keyed by what codes
 * 13, 17, 18, 19 and 20, and failures of 13, 17, 18 and 20 retry after five seconds.
 */
package pay.winner.cn.paylibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.a.a.g_2;
import com.a.a.m;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.PayActivity;
import pay.winner.cn.paylibrary.api.RequestSender;
import pay.winner.cn.paylibrary.config.DialogConfigBuilder;
import pay.winner.cn.paylibrary.dialog.InputBoxDialog;
import pay.winner.cn.paylibrary.dialog.LoginHintDialog;
import pay.winner.cn.paylibrary.dialog.MainUserDialog;
import pay.winner.cn.paylibrary.utils.view.FloatWinImage;

@SuppressWarnings("deprecation")
public class PaySDK {

    public static Context mContext;
    public static Activity mActivity;
    public static PayCallBack payCallBack;
    public static PayInitializationConfig payInitializationConfig;
    private static InputBoxDialog inputBoxDialog;
    private static LoginCallBack loginCallBack;
    /**
     * Handler() binds to the looper of the thread that first loads this class, so that thread
     * needs one, usually the main thread.
     */
    private static Handler mHandler = new Handler();
    public static String customerId = "";
    public static String gameId = "";//游戏id
    public static String channelId = "";
    public static long startTime;
    public static long endTime;
    /**
     * Set by loginGame and sent by endGame and the pings; while null, JSONObject.put drops the
     * telephone key.
     */
    private static String phone;
    private static FloatWinImage mWinImage;//悬浮球
    private static boolean isBall = true;
    public static boolean isUserMain = true;
    /**
     * onFinish reschedules the ping only while this is true.
     */
    private static boolean isRunning = false;

    static {
        PayWay = 0;
    }

    /**
     * The static block sets 0; the three pay methods set 1, 2 or 3 to record which one started
     * PayActivity.
     */
    public static int PayWay;

    /**
     * Uses a default PayInitializationConfig; channelId and gameId are set before VerifyTime
     * because sendRequest reads them.
     */
    public static void init(Context context, Activity activity, String customerId, String gameId) {
        mContext = context;
        mActivity = activity;
        PaySDK.customerId = customerId;
        PaySDK.gameId = gameId;
        payInitializationConfig = new PayInitializationConfig(context);
        channelId = SignUtils.getChannelId(mContext);

        g_2 configuration = g_2.a(mContext)
                .a(30000) // 设置连接超时时间
                .b(30000) // 设置传输超时时间
                .a(new com.a.a.a.e(mContext).a(false)) // 设置Cookie存储
                .a(new com.a.a.b.d(mContext).a(false)) // 设置缓存
                .a(new m())
                .c(3) // 配置失败时尝试次数
                .a();

        com.a.a.k.a(configuration); // 全局初始化
        // Requests sent before this reply arrives use whatever offset is already stored.
        VerifyTime();
        LogUtils.init(mContext);

    }

    /**
     * Same as the other init, but keeps the caller's config, which must be non-null since
     * MResource and showBall read it.
     */
    public static void init(Context context, Activity activity, String customerId, String gameId, PayInitializationConfig config) {
        mContext = context;
        mActivity = activity;
        PaySDK.customerId = customerId;
        PaySDK.gameId = gameId;
        payInitializationConfig = config;
        channelId = SignUtils.getChannelId(mContext);

        g_2 configuration = g_2.a(mContext)
                .a(30000) // 设置连接超时时间
                .b(30000) // 设置传输超时时间
                .a(new com.a.a.a.e(mContext).a(false)) // 设置Cookie存储
                .a(new com.a.a.b.d(mContext).a(false)) // 设置缓存
                .a(new m())
                .c(3) // 配置失败时尝试次数
                .a();

        com.a.a.k.a(configuration); // 全局初始化
        VerifyTime();
        LogUtils.init(mContext);
    }

    /**
     * Does nothing before init; otherwise sends enterGame and starts the ping chain.
     */
    public static void onStart() {
        try {
            if (mContext != null) {
                startGame();
                if(mHandler == null){
                    mHandler = new Handler();
                }
                // Set before statsGameTime so the first ping's onFinish keeps the chain going.
                isRunning = true;
                statsGameTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop() {
        try {
            // Cleared first so a ping already in flight won't reschedule when it finishes.
            isRunning = false;
            if (mHandler != null) {
                mHandler.removeCallbacks(runnable);
            }
            if (mContext != null) {
                endGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onDestroy() {
        try {
            if (mWinImage != null) mWinImage.remove();
            mWinImage = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动游戏
     */
    private static void startGame() {
        try {
            startTime = System.currentTimeMillis();
            JSONObject param = new JSONObject();
            param.put("customerId", customerId);
            param.put("gameId", gameId);
            param.put("channelId", channelId);
            // The "name" pref doubles as uuId, sent as the text "null" when absent.
            String UUid = PrefsStore.getOrDefault(mContext, "name", "null");
            param.put("uuId", UUid);

            RequestSender.sendUnionRequest(17, mContext, "game/enterGame", param, onResponseListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出游戏
     */
    public static void endGame() {
        try {
            endTime = System.currentTimeMillis();
            JSONObject param = new JSONObject();
            param.put("customerId", customerId);
            param.put("gameId", gameId);
            param.put("telephone", phone);
            param.put("channelId", channelId);
            // Whole seconds, truncated: 125,999 ms gives 125.
            param.put("leadTime", (endTime - startTime) / 1000);
            String UUid = PrefsStore.getOrDefault(mContext, "name", "null");
            param.put("uuId", UUid);

            RequestSender.sendUnionRequest(20, mContext, "game/logoutGame", param, onResponseListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录游戏
     *
     * @param loginName 手机号
     */
    public static void loginGame(String loginName) {
        try {
            // Kept so that endGame, the pings and the retry after a failure send the same phone.
            phone = loginName;
            JSONObject param = new JSONObject();
            param.put("telephone", phone);
            param.put("customerId", customerId);
            param.put("gameId", gameId);
            param.put("channelId", channelId);
            String UUid = PrefsStore.getOrDefault(mContext, "name", "null");
            param.put("uuId", UUid);

            RequestSender.sendUnionRequest(18, mContext, "game/loginGame", param, onResponseListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last accepted Login call, for the 1500 ms guard.
     */
    private static long loginTime = 0;
    private static com.a.a.f.c onResponseListener = new com.a.a.f.c() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, com.a.a.f.h response) {
            try {
                String res = (String) response.b();
                JSONObject resJson = new JSONObject(res);

                // loginGame reply: on respCode "00" stores uId, uIdToken and msgcheck, then shows
                // the ball. If data is missing, the first optString throws, the catch ends it, and
                // nothing is stored or shown.
                if (what == 18) {
                    if ("00".equals(resJson.optString("respCode"))) {
                        JSONObject data = resJson.optJSONObject("data");
                        PrefsStore.put(mContext, "uId", data.optString("uId", ""));//获取用户Id
                        PrefsStore.put(mContext, "uIdToken", data.optString("token", ""));//获取用户token
                        PrefsStore.put(mContext, "msgcheck", data.optString("msgcheck", ""));//消息提示

                        showBall();
                    }
                } else if (13 == what) {
                    String time = resJson.optString("time");
                    // Only a 13-digit millisecond time is used; a server 5,000 ms ahead of the
                    // device stores an offset of 5,000.
                    if (time.length() == 13) {
                        long timeOffset = resJson.optLong("time", 0) - System.currentTimeMillis();
                        TimeOffsetStore.putLong(mContext, "time", timeOffset);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, com.a.a.f.h response) {
            // Retries have no limit, so a request keeps repeating every 5 s while it fails; code
            // 19 isn't retried here, because onFinish already schedules the next ping.
            if (what == 17) {//开始游戏
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startGame();
                    }
                }, 5000);

            } else if (what == 18) {//登录游戏
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loginGame(phone);
                    }
                }, 5000);

            } else if (what == 20) {//结束游戏
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        endGame();
                    }
                }, 5000);

            } else if (13 == what) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        VerifyTime();
                    }
                }, 5000);
            }
        }

        @Override
        public void onFinish(int what) {
            // Runs for code 19 on success or failure and schedules the next ping. The chain stops
            // through onStop, which clears isRunning and removes the pending ping.
            if (what == 19 && isRunning) {
                try {

                    statsGameTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * One online ping (code 19); its onFinish schedules the next while isRunning holds.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject param = new JSONObject();
                param.put("telephone", phone);
                param.put("customerId", customerId);
                param.put("gameId", gameId);
                param.put("channelId", channelId);
                String UUid = PrefsStore.getOrDefault(mContext, "name", "null");
                param.put("uuId", UUid);

                RequestSender.sendUnionRequest(19, mContext, "game/onlineGame", param, onResponseListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 在线时间 2分钟统计一次
     */
    private static void statsGameTime() {
        // Removing first keeps at most one ping pending, so repeated onStart calls don't stack
        // them; 2 * 60 * 1000 = 120,000 ms.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 2 * 60 * 1000);
    }

    /**
     * 发起登录
     */
    public static void Login(final LoginCallBack callBack) {
        // Calls within 1500 ms of the last accepted one are ignored; LoginHint sets loginTime to 0
        // to get past this.
        if (System.currentTimeMillis() - loginTime < 1500)
            return;

        if (inputBoxDialog != null && inputBoxDialog.isShowing()) return;

        loginTime = System.currentTimeMillis();
        loginCallBack = callBack;

        inputBoxDialog = new InputBoxDialog(mContext, MResource.getIdByName(mContext, "style", "payTranscuteStyle")
                , new DialogConfigBuilder().setTitle(mContext.getString(MResource.getIdByName(mContext, "string", "phoneNum")) + mContext.getString(MResource.getIdByName(mContext, "string", "login"))).setShowClose(false).setShowCode(true).setConfirmText(mContext.getString(MResource.getIdByName(mContext, "string", "login")))
                , new InputBoxDialog.InputBoxListener() {
            @Override
            public void onCancel() {
                // Dropping the reference lets the next Login build a new dialog.
                loginCallBack.LoginFailure();
                inputBoxDialog = null;
            }

            @Override
            public void onLoginSuccess() {
                // Sends loginGame with the phone stored under "name", hands the stored "data" to
                // the host and shows the hint if a token is stored.
                loginGame(PrefsStore.get(mContext, "name"));
                loginCallBack.LoginSucceed(PrefsStore.get(mContext, "data"));
                loginHint();
                inputBoxDialog = null;
            }

            @Override
            public void onConfirm(String phone, String code) {
                try {
                    JSONObject requestParams = new JSONObject();

                    requestParams.put("phone", phone);
                    requestParams.put("loginCode", code);

                    // Code 1 replies go to the dialog's own listener, not onResponseListener.
                    RequestSender.sendRequest(1, mContext, "confirm", requestParams, inputBoxDialog.createResponseListener(true, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onSendCode(String phone) {
                try {
                    JSONObject requestParams = new JSONObject();
                    // Only this request encrypts the phone; confirm sends it as entered.
                    requestParams.put("phone", SignUtils.encrypt(phone));

                    RequestSender.sendRequest(2, mContext, "smsCode", requestParams, inputBoxDialog.createResponseListener(true, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // With cancel off and the first back press consumed, the dialog closes only through its
        // listener paths.
        inputBoxDialog.setCancelable(false);
        inputBoxDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        inputBoxDialog.show();
    }

    /**
     * Hides the ball and resets the guard so that Login reopens at once, then reports the switch;
     * loginCallBack must have been set by an earlier Login.
     */
    public static void LoginHint() {
        hideFloatingBall();
        loginTime = 0;
        Login(loginCallBack);
        loginCallBack.LoginSwitch();
    }

    public static void Pay(String str, PayCallBack callBack) {
        try {
            // A payment in progress blocks a new one; the three pay methods differ only in the
            // PayWay they set.
            if (GlobalFlags.isPaying) {
                return;
            }
            PayWay = 1;
            payCallBack = callBack;

            Intent intent = new Intent(mActivity, PayActivity.class);
            intent.putExtra("tn", str);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void BankCardPay(String str, PayCallBack callBack) {
        try {
            if (GlobalFlags.isPaying) {
                return;
            }
            PayWay = 2;
            payCallBack = callBack;

            Intent intent = new Intent(mActivity, PayActivity.class);
            intent.putExtra("tn", str);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void CloudFlashPay(String str, PayCallBack callBack) {
        try {
            if (GlobalFlags.isPaying) {
                return;
            }
            PayWay = 3;
            payCallBack = callBack;

            Intent intent = new Intent(mActivity, PayActivity.class);
            intent.putExtra("tn", str);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the UI thread and creates the ball once, only when the config allows it; msgcheck
     * "1" shows the message icon.
     */
    public static void showBall() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mWinImage == null && payInitializationConfig.isShowBall()){
                        mWinImage = new FloatWinImage(mActivity);//悬浮球
                        if ("1".equals(PrefsStore.getOrDefault(mContext, "msgcheck", "0"))) {
                            mWinImage.showMessageIcon();
                        } else {
                            mWinImage.showNormalIcon();
                        }

                        mWinImage.setOnMenuClick(new MenuListener() {
                            @Override
                            public void onMenuClick() {
                                // The menu opens MainUserDialog only when a uId is stored, hiding
                                // the ball meanwhile; showBallI makes it visible again.
                                String token = PrefsStore.get(mContext, "uId");
                                if (!SignUtils.isEmpty(token)) {
                                    mWinImage.setVisibility(View.INVISIBLE);
                                    Intent intent = new Intent(mContext, MainUserDialog.class);
                                    mActivity.startActivity(intent);
                                } else {
                                    ToastUtil.show(mContext, mContext.getString(MResource.getIdByName(mContext, "string", "Pay_NoLoginHint")));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void initBallBg() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mWinImage != null) {
                        mWinImage.showNormalIcon();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showBallI() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mWinImage != null) mWinImage.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void loginHint() {

        // Shows the hint only when sendRequest's "token" pref is set; loginGame stores "uIdToken",
        // not "token".
        String token = PrefsStore.get(mContext, "token");

        if (!SignUtils.isEmpty(token)) {
            LoginHintDialog dialog = new LoginHintDialog(mContext, payInitializationConfig);
            dialog.show();
        }

    }

    public static void exitLogin() {
        // Clears every PrefsStore value, so uId is gone and the ball menu shows the not-logged-in
        // toast.
        PrefsStore.clear(mContext);
        hideFloatingBall();
    }

    public static String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * 显示悬浮球
     */
    public static void showFloatingBall(){
        // Turns the option back on, overriding a config that disabled the ball.
        if(payInitializationConfig != null) payInitializationConfig.setShowBall(true);
        showBall();
    }

    /**
     * 隐藏悬浮球
     */
    public static void hideFloatingBall(){
        try {
            if (mWinImage != null) mWinImage.remove();
            mWinImage = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void VerifyTime() {
        JSONObject param = new JSONObject();
        // Empty params: sendRequest adds time, channelId, appId and sign, and the reply sets the
        // offset under code 13.
        RequestSender.sendRequest(13, mContext, "checkTime", param, onResponseListener);
    }

    public static String getParam() {
        String id = SignUtils.getChannelId(mContext);
        // Channel id and 15 random characters joined by "|", then encoded.
        return SignUtils.encode(id + "|" + SignUtils.randomString(true, 15));
    }

}
