/*
 * Adapts a channel SDK, reached through the Dorrevik class, to the OneSDK base class. It
 * initializes the SDK from config values, runs channel login and then OneSDK server login, and
 * opens server-side payment with an order number that the OneSDK server returns. It also submits
 * role data, shows an exit dialog on the back key and forwards activity lifecycle events.
 * getDJInstance fetches a single static Dorrevik instance lazily, and release or destroy clears it
 * when the activity is finishing. Login fills shared state: umId and token go onto later orders,
 * and age and real-name status answer real-name queries until logout resets them.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InitListener;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.impl.LogoutListener;
import com.dorrevik.impl.ResultListener;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonOrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevConfig;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter connecting the Dorrevik SDK to the OneSDK base. Init, login, pay, logout, role
 * data, the exit dialog and lifecycle forwarding all go through the shared static Dorrevik
 * instance.
 */
public final class OneSDKChannel extends OneSDKChannelBase {

    /**
     * Log tag used by LogUtil and printOp; the nested CertificationInfo also logs its JSON under
     * this tag.
     */
    private static final String TAG = "OneSDKChannel";
    /**
     * Channel name and version are reported to the base class and also prefixed to every printOp
     * line, e.g. printOp("LOGIN") logs "[dangle 4.7.2]: LOGIN".
     */
    private static final String CHANNEL_NAME = "dangle";
    private static final String CHANNEL_VERSION = "4.7.2";
    /**
     * Returned by both getMainChannelId and getChannelId, so this channel reports the same main
     * and sub channel id.
     */
    private static final int CHANNEL_ID = 4;
    private static final String LOGIN_SCHEME_VERSION = "2";
    private static final String PAY_SCHEME_VERSION = "2";
    /**
     * Login callback from the latest onLoginImpl call; the nested OneSDK login callbacks read this
     * field rather than a captured parameter, so a newer login call redirects earlier results.
     */
    private IChannelLogin mIChannelLogin;
    /**
     * Pay callback from the latest onPayImpl call; the payment dialog callback reports through
     * this field, so a second payment started before the first finishes takes over its result.
     */
    private IChannelPay mIChannelPay;

    /**
     * The two function names that commonIsSupportFunction accepts and commonCallFunction handles.
     */
    private static final String FUN_GET_CERTIFICATION_INTENT = "funGetCertificationIntent";
    public static final String FUN_GET_REAL_NAME_AUTH_STATUS = "funGetCertificationInfo";
    /**
     * Channel user id and token from the last successful channel login; they stay empty until then
     * and are copied into every order by onPayInit.
     */
    private String umId = "";
    private String token = "";
    /**
     * Shared by all instances because it is static; it stays null until getDJInstance runs, and
     * the lifecycle forwards skip the SDK while it is null.
     */
    private static Dorrevik mDorreVik;
    /**
     * -1 means not yet known; getRealInfo fills both values from the OneSDK login extra, logout
     * success resets them, and commonCallFunction answers with success only when neither is -1.
     */
    private int mRealNameAuth = -1;
    private int mAge = -1;

    /**
     * Operation tags passed to printOp so each step of init, login, pay, logout and role
     * submission shows in the log in a fixed form.
     */
    interface OP_CHAN {
        String INIT = "INIT";
        String INIT_SUCCESS = "INIT_SUCCESS";
        String INIT_FAIL = "INIT_FAIL";
        String LOGIN = "LOGIN";
        String LOGIN_CHANN_SUCCESS = "LOGIN_CHANN_SUCCESS";
        String LOGIN_CHANN_FAIL = "LOGIN_CHANN_FAIL";
        String LOGIN_CHANN_CANCEL = "LOGIN_CHANN_CANCEL";
        String LOGIN_ONE_SUCCESS = "LOGIN_ONE_SUCCESS";
        String LOGIN_ONE_FAIL = "LOGIN_ONE_FAIL";
        String PAY_INIT = "PAY_INIT";
        String PAY = "PAY";
        String PAY_SUCCESS = "PAY_SUCCESS";
        String PAY_FAIL = "PAY_FAIL";
        String PAY_CANCEL = "PAY_CANCEL";
        String PAY_UNKNOWN = "PAY_UNKNOWN";
        String LOGOUT = "LOGOUT";
        String LOGOUT_SUCCESS = "LOGOUT_SUCCESS";
        String LOGOUT_FAIL = "LOGOUT_FAIL";
        String CREATE_ROLE = "CREATE_ROLE";
        String ENTER_SERVER_ROLE = "ENTER_SERVER_ROLE";
    }

    @Override
    protected String getLoginSchemeVersion() {
        return LOGIN_SCHEME_VERSION;
    }

    @Override
    protected String getPaySchemeVersion() {
        return PAY_SCHEME_VERSION;
    }

    /**
     * Init completion, login, pay, logout and the exit dialog call this and stop on null before
     * they use mDorreVik directly.
     */
    private synchronized Dorrevik getDJInstance() {
        // Lazy fetch: the first call stores the SDK singleton in the static field, and later calls
        // reuse it until onRelease or onDestroy sets it back to null.
        if (mDorreVik == null) {
            mDorreVik = Dorrevik.getInstance();
        }
        return mDorreVik;
    }

    @Override
    public OneSDKDevConfig initOneSDKDevEnv() {
        // Selects the mainland online network mode together with the mainland locale for the
        // OneSDK core.
        OneSDKDevConfig devConfig = new OneSDKDevConfig.Builder(DownloadParams.NetMode.MAINLAND_ONLINE)
                .localeMode(OneSDKLocalConfig.LocaleMode.MAINLAND)
                .build();
        return devConfig;
    }

    // 当乐注销回调，将注销结果通知给游戏
    private LogoutListener mLogoutListener = new LogoutListener() {
        // Registered with the SDK when init completes. On logout success it tells the base class
        // and then clears age and real-name status, so real-name queries fail until the next
        // OneSDK login fills them again.
        @Override
        public void onLogoutSuccess() {
            // 注销成功回调
            LogUtil.d(TAG, "注销成功回调->注销成功");
            onesdkChannelLogoutSuccess();
            printOp(OP_CHAN.LOGOUT_SUCCESS);
            mRealNameAuth = -1;
            mAge = -1;
        }

        @Override
        public void onLogoutError(String msg) {
            // 注销失败回调
            LogUtil.d(TAG, "注销失败回调->" + msg);
            // Only the base class is told about the failure; the stored age and real-name values
            // stay as they were.
            onesdkChannelLogoutFailed("注销失败回调->" + msg);
            printOp(OP_CHAN.LOGOUT_FAIL, msg);
        }
    };

    private void floatViewLogout() {
        onesdkChannelLogoutSuccess();
    }

    @Override
    public void onInitImpl(final IChannelInit iChannelInit) {
        LogUtil.d(TAG, "onInitImpl: ");
        printOp(OP_CHAN.INIT);
        // 初始化SDK
        final HashMap<String, Param> initConfig = getInitConfig();
        String dl_merchantId = initConfig.get("dl_merchantId").getStringValue();
        String dl_appId = initConfig.get("dl_appId").getStringValue();
        String dl_serverSeqNum = initConfig.get("dl_serverSeqNum").getStringValue();
        String dl_appKey = initConfig.get("dl_appKey").getStringValue();
        Dorrevik.initDorrevik(getActivity(), dl_merchantId, dl_appId, dl_serverSeqNum, dl_appKey, new InitListener() {

            @Override
            public void onInitComplete() {
                // The SDK instance is fetched only after init completes; if it is still null, init
                // is reported as failed and no listener is registered.
                if (getDJInstance() == null) {
                    iChannelInit.onChannelInitFail("获取不到当乐实例！");
                    printOp(OP_CHAN.INIT_FAIL, "获取不到当乐实例！");
                    return;
                }
                int location = initConfig.get("showIconLocation").getIntValue();
                // Icon settings and the logout listener go on the instance before success is
                // reported, so the game's first login already has them.
                mDorreVik.showDorrevikIconAfterLogined(true);
                mDorreVik.setInitLocation(location);
                mDorreVik.setLogoutListener(mLogoutListener);
                iChannelInit.onChannelInitSucceed();
                printOp(OP_CHAN.INIT_SUCCESS);
            }

            @Override
            public void onFailed(String msg) {
                iChannelInit.onChannelInitFail(msg);
                printOp(OP_CHAN.INIT_FAIL, msg);
            }
        });
    }

    @Override
    public void onLoginImpl(IChannelLogin iChannelLogin) {
        LogUtil.d(TAG, "onLoginImpl: ");
        printOp(OP_CHAN.LOGIN);
        // Stored before the null check so the nested callbacks and loginOneSDK report to this
        // login request.
        mIChannelLogin = iChannelLogin;
        if (getDJInstance() == null) {
            iChannelLogin.onCommonChannelLoginFail(-1, "获取不到当乐实例！");
            printOp(OP_CHAN.LOGIN_CHANN_FAIL, "获取不到当乐实例！");
            return;
        }
        mDorreVik.openLoginDialog(getActivity(), new CallbackListener<InnerLoginInfo>() {
            @Override
            public void callback(int status, InnerLoginInfo data) {
                LogUtil.d(TAG, "onLoginImpl getDJInstance().openLoginDialog callback status: "
                        + status + " data: " + data);
                // Status 2000 with data is channel success, 2001 is failure and 2002 is cancel;
                // any other status, or 2000 with null data, reports nothing to the login callback.
                if (status == 2000 && data != null) {
                    umId = data.getUmid();
                    token = data.getToken();
                    LogUtil.d("dangle", "mid:" + umId);
                    // 渠道登录成功后调用loginOneSDK()联网登录，获取OneSDK的用户信息
                    loginOneSDK(umId, token);
                } else if (status == 2001) {
                    mIChannelLogin.onCommonChannelLoginFail(2001, "onError: " + data);
                    printOp(OP_CHAN.LOGIN_CHANN_FAIL);
                } else if (status == 2002) {
                    mIChannelLogin.onCommonChannelLoginCancelled();
                    printOp(OP_CHAN.LOGIN_CHANN_CANCEL);
                }
            }
        });

    }


    /**
     * Runs the second login stage. It first reports channel login success, then sends the channel
     * uid and token through the base class's loginOneSDK overload to the OneSDK server, whose
     * extra string carries age and real-name data.
     */
    protected void loginOneSDK(String channelUid, String channelToken) {
        LogUtil.d(TAG, "loginOneSDK: uid: " + channelUid);

        if (mIChannelLogin != null) mIChannelLogin.onCommonChannelLoginSucceed();
        printOp(OP_CHAN.LOGIN_CHANN_SUCCESS, channelUid);

        CommonLoginParams loginParams = new CommonLoginParams();
        // 用户唯一ID（必选）
        loginParams.setChannelUid(channelUid);
        // 用户token（必选）
        loginParams.setChannelToken(channelToken);
        loginOneSDK(getActivity(), loginParams, new IOneSDKChannelLogin() {
            @Override
            public void onOneSDKChannelLoginSucceed(String extraOne) {
                LogUtil.d(TAG, "onOneSDKLoginSucceed: extraOne :" + extraOne);
                if (mIChannelLogin != null) mIChannelLogin.onOneSDKLoginSucceed();
                printOp(OP_CHAN.LOGIN_ONE_SUCCESS);
                // Parses age and real-name status only after OneSDK login succeeds, so
                // commonCallFunction cannot answer with success before this point.
                getRealInfo(extraOne);
            }

            @Override
            public void onOneSDKChannelLoginFailed(int errorCode, String msg) {
                LogUtil.d(TAG, "onOneSDKChannelLoginFailed errorCode:" + errorCode + "\n msg:" + msg);
                if (mIChannelLogin != null) mIChannelLogin.onOneSDKLoginFail(errorCode, msg);
                printOp(OP_CHAN.LOGIN_ONE_FAIL, msg);
            }
        });
    }

    /**
     * Parses the OneSDK login extra. An empty string leaves both fields unchanged, missing keys
     * give -1 and malformed JSON leaves the old values. For example {"realNameAuth":1,"age":20}
     * sets mRealNameAuth to 1 and mAge to 20.
     */
    private void getRealInfo(String extraOne) {
        if (!TextUtils.isEmpty(extraOne)) {
            try {
                JSONObject jsonObject = new JSONObject(extraOne);
                mRealNameAuth = jsonObject.optInt("realNameAuth", -1);//是否实名认证 0未实名 1已实名
                mAge = jsonObject.optInt("age", -1);//年龄
                Log.d(TAG, "getRealInfo: realname: " + mRealNameAuth + " age: " + getAgeRange(mAge));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns an age into a bucket label used only in the log. For example 15 gives "[8-16)", 18 or
     * more gives "18+", and a negative value such as the unset -1 is printed as the number itself.
     */
    private String getAgeRange(int age) {
        if (age >= 0 && age < 8) {
            return "[0-8)";
        } else if (age >= 8 && age < 16) {
            return "[8-16)";
        } else if (age >= 16 && age < 18) {
            return "[16-18)";
        } else if (age >= 18) {
            return "18+";
        }
        return age + "";
    }

    @Override
    public BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams) {
        // Only logs an empty productId here; onPayImpl is where such an order is rejected.
        if (TextUtils.isEmpty(oneSDKOrderParams.getProductId())) {
            Log.d(TAG, "productId不能为空");
        }
        // Copies the game's order and adds the umId and token of the last channel login; both are
        // empty strings if no channel login has succeeded.
        CommonOrderParams commonOrderParams = new CommonOrderParams(oneSDKOrderParams);
        commonOrderParams.setToken(token);
        commonOrderParams.setUmId(umId);
        printOp(OP_CHAN.PAY_INIT, getPayPrintInfo(oneSDKOrderParams));
        return commonOrderParams;
    }

    @Override
    public void onPayImpl(OneSDKOrderParams orderParams, String extraOne, final IChannelPay iChannelPay) {
        LogUtil.d(TAG, "onPayImpl: param: " + orderParams + " \nextra: " + extraOne);
        // Checks run in a fixed order: empty productId, missing SDK instance, then a missing
        // server order number. Each failure reports through iChannelPay and returns before any
        // dialog opens.
        String oneSDKOrderId = getOneSDKOrderId();
        printOp(OP_CHAN.PAY, "orderid: " + oneSDKOrderId + getPayPrintInfo(orderParams));
        mIChannelPay = iChannelPay;
        if (TextUtils.isEmpty(orderParams.getProductId())) {
            iChannelPay.onCommonChannelPayFail(-1, "productId不能为空");
            printOp(OP_CHAN.PAY_FAIL, "productId不能为空");
            return;
        }
        if (getDJInstance() == null) {
            iChannelPay.onCommonChannelPayFail(-1, "获取不到当乐实例！");
            printOp(OP_CHAN.PAY_FAIL, "获取不到当乐实例！");
            return;
        }
        // The channel order number comes from the OneSDK server's extra JSON under "orderNo"; the
        // dialog is opened with that number and not with the OneSDK order id.
        String orderNo = optOrderMsg(extraOne);
        if (TextUtils.isEmpty(orderNo)) {
            LogUtil.d(TAG, "服务器没有返回渠道订单号！");
            iChannelPay.onCommonChannelPayFail(-1, "服务器没有返回渠道订单号！");
            printOp(OP_CHAN.PAY_FAIL, "服务器没有返回渠道订单号！");
            return;
        }
        mDorreVik.openServerPaymentDialog(getActivity(), orderNo, new CallbackListener<String>() {

            @Override
            public void callback(int status, String data) {
                LogUtil.d(TAG, "openServerPaymentDialog callback: status: " + status + " data: " + data);
                // Uses the same status codes as login: 2000 success, 2001 failure, 2002 cancel.
                // Other statuses are logged and nothing is reported.
                if (status == 2000) {
                    // 支付成功
                    LogUtil.d(TAG, "data: " + data);
                    if (mIChannelPay != null)
                        mIChannelPay.onCommonChannelPaySucceed();
                    printOp(OP_CHAN.PAY_SUCCESS);
                } else if (status == 2001) {
                    // 支付失败
                    LogUtil.d(TAG, "onError: " + data);
                    if (mIChannelPay != null)
                        mIChannelPay.onCommonChannelPayFail(-1, "onError: " + data);
                    printOp(OP_CHAN.PAY_FAIL, data);
                } else if (status == 2002) {
                    // 支付取消
                    LogUtil.d(TAG, "onCancel: " + data);
                    if (mIChannelPay != null)
                        mIChannelPay.onCommonChannelPayCancelled();
                    printOp(OP_CHAN.PAY_CANCEL);
                }
            }


        });
    }

    /**
     * @return 服务器返回的订单号
     */
    private String optOrderMsg(String extraOne) {
        // Returns "" when the JSON cannot be parsed or has no "orderNo", because optString gives
        // an empty string for a missing key; onPayImpl treats that as a failure.
        String orderNo = "";
        LogUtil.d(TAG, "extraOne: " + extraOne);
        try {
            JSONObject jsonObject = new JSONObject(extraOne);
            orderNo = jsonObject.optString("orderNo");
            LogUtil.d(TAG, "orderNo = " + orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderNo;
    }

    @Override
    public void onLogoutImpl(IChannelLogout iChannelLogout) {
        LogUtil.d(TAG, "onLogoutImpl: ");
        printOp(OP_CHAN.LOGOUT);
        // Only the missing-instance case is reported here. The outcome of the SDK logout arrives
        // later through mLogoutListener, which was registered at init.
        if (getDJInstance() == null) {
            iChannelLogout.onChannelLogoutFail("获取不到当乐实例！");
            printOp(OP_CHAN.LOGOUT_FAIL, "获取不到当乐实例！");
            return;
        }
        //注销,退出登录
        mDorreVik.logout(getActivity());
    }

    @Override
    public int getMainChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public ConfigReader getConfigReader() {
        return new OneSDKChannelConfigReader(getActivity());
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public boolean commonIsSupportFunction(String function) {
        LogUtil.d(TAG, "commonIsSupportFunction: " + function);
        // Only the two certification function names are supported; any other name returns false.
        return function.equals(FUN_GET_CERTIFICATION_INTENT) || function.equals(FUN_GET_REAL_NAME_AUTH_STATUS);
    }

    @Override
    public void commonCallFunction(String function, OneSDKParam oneSDKParam, IOneSDKListener... iOneSDKListener) {
        LogUtil.d(TAG, "commonCallFunction: " + function);
        if (function.equals(FUN_GET_CERTIFICATION_INTENT)) {
            // The certification-intent function only shows a long toast; it does not call any
            // listener.
            Toast.makeText(getActivity(), "为了您能更好的体验游戏，请自行打开游戏个人中心，或去下载本游戏的应用市场或APP，进行实名认证。", Toast.LENGTH_LONG).show();
        }
        // The real-name query needs a non-null first listener. Without one, nothing is sent back.
        if (function.equals(FUN_GET_REAL_NAME_AUTH_STATUS) && iOneSDKListener != null && iOneSDKListener.length > 0 && iOneSDKListener[0] != null) {
            CertificationInfo info = new CertificationInfo();
            // Success needs both values from the OneSDK login. For example, age 20 and
            // realNameAuth 1 give statusCode 0 with age 20, realNameStatus 1 and citizenType 1. If
            // either value is still -1, statusCode 1 and a message are sent instead.
            if (mAge != -1 && mRealNameAuth != -1) {
                info.setAge(mAge);
                info.setRealNameStatus(mRealNameAuth);
                info.setCitizenType(mRealNameAuth);
                iOneSDKListener[0].onOneSDKListenerCallBack(CertificationInfo.RESULT_SUCCESS, info.toJsonString());
            } else {
                info.setStatusCode(CertificationInfo.RESULT_FAIL);
                info.setStatusMsg("realname or age not get");
                iOneSDKListener[0].onOneSDKListenerCallBack(CertificationInfo.RESULT_FAIL, info.toJsonString());
            }
        }
    }

    /**
     * Result holder for the real-name query, serialized by toJsonString. Its defaults are
     * statusCode 0, empty statusMsg, age 0, realNameStatus 0 and citizenType 1, and the fail path
     * keeps those defaults except for the code and message.
     */
    static class CertificationInfo {
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_FAIL = 1;
        /**
         * 实名认证结果 <br>
         * 0:成功<br>
         * 1:失败
         */
        int statusCode = 0;
        /**
         * 实名认证信息(失败的原因)
         */
        String statusMsg = "";

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getStatusMsg() {
            return statusMsg;
        }

        public void setStatusMsg(String statusMsg) {
            this.statusMsg = statusMsg;
        }

        /**
         * 玩家年龄
         */
        private int age = 0;

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        /**
         * 0:未实名<br>
         * 1:已实名
         */
        private int realNameStatus;

        void setRealNameStatus(int realNameStatus) {
            this.realNameStatus = realNameStatus;
        }

        /**
         * 0: 未实名<br>
         * 1: 已实名
         */
        private int citizenType = 1;

        void setCitizenType(int citizenType) {
            this.citizenType = citizenType;
        }

        /**
         * Writes all five fields as one JSON object; if building it throws, the empty string is
         * returned.
         */
        public String toJsonString() {
            String resString = "";
            try {
                JSONObject responseJson = new JSONObject();
                responseJson.put("statusCode", statusCode);
                responseJson.put("statusMsg", statusMsg);
                responseJson.put("realNameStatus", realNameStatus);
                responseJson.put("citizenType", citizenType);
                responseJson.put("age", age);
                resString = responseJson.toString();
                LogUtil.e(TAG, resString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resString;
        }
    }

    @Override
    protected void submitCreateRoleUserinfo(OneSDKUserInfo oneSDKUserInfo, final IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // Submits to the channel SDK with event type 2 before the base class handles role
        // creation; the enter-server and level-up hooks use types 1 and 3.
        submitUserInfo(2, oneSDKUserInfo);
        super.submitCreateRoleUserinfo(oneSDKUserInfo, iCompleteCallback);
        LogUtil.d(TAG, "submitCreateRoleUserinfo: " + oneSDKUserInfo);
        printOp(OP_CHAN.CREATE_ROLE, getRolePrintInfo(oneSDKUserInfo));
    }

    /**
     * 提交角色信息
     * 时间参数精确到毫秒，如1480747870001，秒级时间会转换为毫秒
     */
    private void submitUserInfo(int eventType, OneSDKUserInfo userInfo) {
        // Relies on the shared mDorreVik instance that getDJInstance set during init, login or
        // pay.
        String zoneId = String.valueOf(userInfo.getZoneId());
        String zoneName = userInfo.getZoneName();
        String roleId = userInfo.getRoleId();
        String roleName = userInfo.getRoleName();

        // Sentinel meaning no usable time was given. A parsed time that equals it exactly is
        // treated the same as a missing one.
        long defaultValue = 1480747870001L;
        Long roleCTime = defaultValue;
        try {
            String roleCreateTime = userInfo.getRoleCreateTime();
            // Only all-digit strings are parsed. A parse that overflows a long throws, is caught,
            // and leaves the sentinel in place.
            if (isNumeric(roleCreateTime)) {
                roleCTime = Long.parseLong(roleCreateTime);
                // Values below 10000000000 are taken as seconds and scaled to milliseconds; for
                // example "1234567890" becomes 1234567890000.
                if (roleCTime < Long.parseLong("10000000000")) {
                    roleCTime = roleCTime * 1000;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For role creation, a missing time becomes the current time. Because roleLevelMTime is
        // copied from roleCTime next, it gets the same value.
        if (roleCTime == defaultValue && eventType == 2) {
            //创建，传当前时间
            roleCTime = System.currentTimeMillis();
        }

        Long roleLevelMTime = roleCTime;
        // For level-up, a missing time becomes the current time for the level-change field only.
        // Enter-server, type 1, passes the sentinel unchanged.
        if (roleLevelMTime == defaultValue && eventType == 3) {
            //升级，传当前时间
            roleLevelMTime = System.currentTimeMillis();
        }

        LogUtil.d(TAG, "submitUserInfo roleCTime : " + roleCTime);
        LogUtil.d(TAG, "submitUserInfo roleLevelMTime : " + roleLevelMTime);

        String roleLevel = userInfo.getLv();
        String vipLevel = userInfo.getVip();
        // Combat power is always sent as an empty string and the extension map is always empty.
        String fightPower = "";
        Map<String, Object> extraInfo = new HashMap<>();
        mDorreVik.submitGameRoleData(zoneId, zoneName, roleId, roleName,
                roleCTime, roleLevelMTime,//角色创建时间，角色等级变化时间（1480747870001）
                roleLevel, vipLevel, fightPower,//角色等级 ，vip等级，角色战力（“”）
                extraInfo,//角色自定义扩展属性
                eventType,//角色登陆传1，创建角色传2，等级提升传3
                new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        // The result is cast to String and compared with "true"; only success is
                        // logged, and any other result is only printed raw.
                        String resultStr = (String) result;
                        LogUtil.d(TAG, "submitGameRoleData : " + result);
                        if (resultStr.equals("true")) {
                            LogUtil.d(TAG, "submitGameRoleData : 提交角色成功");
                        }
                    }

                });

    }

    /**
     * 判断一个字符串是否全部由数字组成
     */
    public boolean isNumeric(String str) {
        // Null or empty gives false; "123" gives true, while "12a" and "-5" give false, so a
        // negative time keeps the sentinel.
        if (str == null || str.isEmpty())
            return false;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void submitEnterServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // Event type 1 marks the role entering a server.
        submitUserInfo(1, oneSDKUserInfo);
        super.submitEnterServerUserinfo(oneSDKUserInfo, iCompleteCallback);
        LogUtil.d(TAG, "submitEnterServerUserinfo: " + oneSDKUserInfo);
        printOp(OP_CHAN.ENTER_SERVER_ROLE, getRolePrintInfo(oneSDKUserInfo));
    }


    @Override
    protected void submitLevelUpUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // Event type 3 marks a level-up. This is the only type where the level-change time falls
        // back to the current time.
        submitUserInfo(3, oneSDKUserInfo);
        super.submitLevelUpUserinfo(oneSDKUserInfo, iCompleteCallback);
        LogUtil.d(TAG, "submitLevelUpUserinfo: " + oneSDKUserInfo);
    }


    @Override
    protected void submitExitServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // Leaving a server is passed only to the base class; no role data goes to the channel SDK.
        super.submitExitServerUserinfo(oneSDKUserInfo, iCompleteCallback);
        LogUtil.d(TAG, "submitExitServerUserinfo: " + oneSDKUserInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent action, final IOneSDKAPICallback.IExitCallback iExitCallBack) {
        LogUtil.d(TAG, "onKeyDown: " + keyCode);
        // The back key is always consumed (returns true), even when no SDK instance exists. Other
        // keys return false so the caller handles them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://按下返回键
                if (getDJInstance() == null) {
                    LogUtil.d(TAG, "获取不到当乐实例！");
                    return true;
                }
                mDorreVik.openExitDialog(getActivity(), new CallbackListener<String>() {
                    @Override
                    public void callback(int status, String data) {
                        // Status 2000 tells the caller that the channel shows its own exit view;
                        // 2002 means the player went back to the game. Other statuses do nothing.
                        if (2000 == status) {
                            iExitCallBack.onChannelHasExitView();
                            return;
                        }
                        if (2002 == status) {
                            LogUtil.d(TAG, "回到游戏");
                            return;
                        }
                    }
                });

                return true;
            default:
                return false;
        }

    }

    @Override
    public void onRelease(final IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // Destroys the SDK only when the activity is really finishing. Setting the static field to
        // null lets the next getDJInstance fetch a fresh instance, and it stops the lifecycle
        // forwards.
        if (mDorreVik != null && getActivity().isFinishing()) {
            mDorreVik.destroy();
            mDorreVik = null;
        }
        super.onRelease(iCompleteCallBack);
        LogUtil.d(TAG, "onRelease");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // Each lifecycle forward runs only once an instance has been fetched, and it reaches the
        // SDK before the base class.
        if (mDorreVik != null) {
            mDorreVik.onCreate(getActivity());
        }
        super.onCreate(savedInstanceState, iCompleteCallBack);
        LogUtil.d(TAG, "onCreate: " + savedInstanceState);
    }

    @Override
    public void onStart(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        if (mDorreVik != null) {
            mDorreVik.onStart(getActivity());
        }
        super.onStart(completeCallBack);
        LogUtil.d(TAG, "onStart");
    }

    @Override
    public void onRestart(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        if (mDorreVik != null) {
            mDorreVik.onRestart(getActivity());
        }
        super.onRestart(completeCallBack);
        LogUtil.d(TAG, "onRestart");
    }

    @Override
    public void onResume(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        if (mDorreVik != null) {
            mDorreVik.resume(getActivity());
        }
        super.onResume(completeCallBack);
        LogUtil.d(TAG, "onResume");
    }

    @Override
    public void onPause(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        if (mDorreVik != null) {
            mDorreVik.pause();
        }
        super.onPause(completeCallBack);
        LogUtil.d(TAG, "onPause");
    }

    @Override
    public void onStop(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        if (mDorreVik != null) {
            mDorreVik.onStop(getActivity());
        }
        super.onStop(completeCallBack);
        LogUtil.d(TAG, "onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onSaveInstanceState(outState, completeCallBack);
        LogUtil.d(TAG, "onSaveInstanceState: " + outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onRestoreInstanceState(savedInstanceState, completeCallBack);
        LogUtil.d(TAG, "onRestoreInstanceState: " + savedInstanceState);
    }

    @Override
    public void onDestroy(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        // Same teardown as onRelease; after the first of the two runs, the null field makes the
        // other skip it.
        if (mDorreVik != null && getActivity().isFinishing()) {
            mDorreVik.destroy();
            mDorreVik = null;
        }
        super.onDestroy(completeCallBack);
        LogUtil.d(TAG, "onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, iCompleteCallBack);
        LogUtil.d(TAG, "onRequestPermissionsResult requestCode: " + requestCode + " permissions: " + Arrays.toString(permissions) + " grantResults: " + Arrays.toString(grantResults));
    }

    @Override
    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        // Passes the new intent to the SDK before the base class, then logs its extras when there
        // are any.
        if (mDorreVik != null) {
            mDorreVik.onNewIntent(getActivity(), intent);
        }
        super.onNewIntent(intent, completeCallBack);
        LogUtil.d(TAG, "onNewIntent");
        if (intent != null) {
            LogUtil.d(TAG, "onNewIntent: extras: " + intent.getExtras());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        // The SDK sees activity results before the base class, so results for its own requests
        // reach it even while the base class also handles them.
        if (mDorreVik != null) {
            mDorreVik.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data, completeCallBack);
        LogUtil.d(TAG, "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode);
        if (data != null) {
            LogUtil.d(TAG, "onActivityResult: extras: " + data.getExtras());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        if (mDorreVik != null) {
            mDorreVik.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig, completeCallBack);
        LogUtil.d(TAG, "onConfigurationChanged");
        if (newConfig != null) {
            LogUtil.d(TAG, "onConfigurationChanged: orientation: " + newConfig.orientation);
        }
    }

    @Override
    protected void showFloatViewImpl() {
        LogUtil.d(TAG, "showFloatViewImpl");
    }

    @Override
    protected void dismissFloatViewImpl() {
        LogUtil.d(TAG, "dismissFloatViewImpl");
    }

    @Override
    protected void destroyFloatViewImpl() {
        LogUtil.d(TAG, "destroyFloatViewImpl");
    }

    private void printOp(String op) {
        Log.d(TAG, String.format("[%s %s]: %s", CHANNEL_NAME, CHANNEL_VERSION, op));
    }

    /**
     * Same log format as the one-argument form, with the message appended after a comma.
     */
    private void printOp(String op, String msg) {
        Log.d(TAG, String.format("[%s %s]: %s, %s", CHANNEL_NAME, CHANNEL_VERSION, op, msg));
    }

    /**
     * Builds a log suffix from the order's product, price, role and server fields; a null order
     * gives "".
     */
    private String getPayPrintInfo(OneSDKOrderParams oneSDKOrderParams) {

        if (oneSDKOrderParams == null) {
            return "";
        }
        return " productid: " + oneSDKOrderParams.getProductId() +
                " price: " + oneSDKOrderParams.getPrice() +
                " roleid: " + oneSDKOrderParams.getRoleId() +
                " rolename: " + oneSDKOrderParams.getRoleName() +
                " serverid: " + oneSDKOrderParams.getServerId() +
                " servername: " + oneSDKOrderParams.getServerName();

    }

    /**
     * Builds a log suffix from the role's id, name, zone, vip and level; a null user info gives
     * "".
     */
    private String getRolePrintInfo(OneSDKUserInfo oneSDKUserInfo) {
        if (oneSDKUserInfo == null) {
            return "";
        }

        return " roleid: " + oneSDKUserInfo.getRoleId() +
                " rolename: " + oneSDKUserInfo.getRoleName() +
                " serverid: " + oneSDKUserInfo.getZoneId() +
                " servername: " + oneSDKUserInfo.getZoneName() +
                " vip: " + oneSDKUserInfo.getVip() +
                " lv: " + oneSDKUserInfo.getLv();
    }
}
