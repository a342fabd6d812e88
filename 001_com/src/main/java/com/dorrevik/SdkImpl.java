/*
 * Adapts the static Dorrevik singleton to the IDorrevikSdk interface. initSdk reads four config
 * keys and creates the singleton, and every other method first checks Dorrevik.getInstance():
 * callback methods report ERROR_NOT_INIT, and the float-view and user-center methods return
 * silently. Dialog-based calls (login, exit, pay, serverPay, getUserInfo) hand the singleton an
 * anonymous CallbackListener, and its integer status is turned into onSuccess, onFailed or
 * onCancel on the caller's Callback. Activity lifecycle events reach the singleton through the
 * listener that getLifecycleListener returns. The only state is that singleton, so initSdk must
 * finish before any other call has an effect.
 */
package com.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dorrevik.base.Callback;
import com.dorrevik.base.IDorrevikSdk;
import com.dorrevik.base.LifecycleListener;
import com.dorrevik.base.PayParams;
import com.dorrevik.base.RoleInfo;
import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InitListener;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.impl.InnerUserInfo;
import com.dorrevik.impl.LogoutListener;
import com.dorrevik.impl.ResultListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;

import java.util.Map;

/**
 * Holds no state of its own besides the lifecycle listener; every call goes through
 * Dorrevik.getInstance(), so two SdkImpl objects would drive the same underlying instance.
 */
public class SdkImpl implements IDorrevikSdk {
    /**
     * This is the text passed to onFailed whenever a call arrives before init has produced a
     * Dorrevik instance.
     */
    private static final String ERROR_NOT_INIT = "sdk未初始化";
    /**
     * 插件的名字
     */
    public static final String PLUGIN_NAME = "downjoyimpl";

    /**
     * 将Activity生命周期回调转给Downjoy平台基础库
     */
    private LifecycleListener lifecycleListener = new LifecycleListener() {

        // Each lifecycle event is forwarded only once the Dorrevik instance exists. Events that
        // arrive before initSdk completes are dropped, not queued.
        @Override
        public void onCreate(Activity activity) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().onCreate(activity);
            }

        }

        // Permission results are not forwarded: the body is empty, so the singleton never receives
        // them.
        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode,
                                               String[] permissions, int[] grantResults) {

        }

        @Override
        public void onStart(Activity activity) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().onStart(activity);
            }
        }

        // resume receives the Activity. The onPause, onDestroy and onConfigurationChanged
        // overrides below call pause(), destroy() and onConfigurationChanged(newConfig) without
        // it.
        @Override
        public void onResume(Activity activity) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().resume(activity);
            }
        }

        @Override
        public void onPause(Activity activity) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().pause();
            }
        }

        @Override
        public void onStop(Activity activity) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().onStop(activity);
            }
        }

        @Override
        public void onDestroy(Activity activity) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().destroy();
            }
        }

        @Override
        public void onRestart(Activity activity) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().onRestart(activity);
            }
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().onNewIntent(activity, intent);
            }
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
            if (null != Dorrevik.getInstance()) {
                Dorrevik.getInstance().onConfigurationChanged(newConfig);
            }
        }
    };

    /**
     * 默认实现容器初始化接口，参数为你缓存的SDK需要的一些配置信息
     */
    @Override
    public void initSdk(Context ctx, Map<String, String> initConfig, final Callback<Void> callback) {
        // Missing config keys are passed on as null. Completion reaches onSuccess and a failed init
        // reaches onFailed; init never reports onCancel. Until init has created the instance,
        // Dorrevik.getInstance() stays null, and every other entry point here checks that.
        Dorrevik.initDorrevik(ctx, initConfig.get("MERCHANT_ID"), initConfig.get("APP_ID"),
                initConfig.get("SERVER_SEQ_NUM"), initConfig.get("APP_KEY"), new InitListener() {
                    // With Callback<Void>, success carries no value, so onSuccess gets null.
                    @Override
                    public void onInitComplete() {

                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(String msg) {
                        callback.onFailed(msg);
                    }
                });
    }


    /**
     * 默认实现login接口
     */
    @Override
    public void login(Activity activity, final Callback<LoginInfo> loginListener) {
        // The same guard opens every callback-based entry point. It reports the failure through
        // the caller's Callback instead of throwing, and returns before any dialog is opened.
        if (null == Dorrevik.getInstance()) {
            // 没有调sdk init成功，需要提示没初始化，调用callback.onFailed()
            loginListener.onFailed(ERROR_NOT_INIT);
            return;
        }

        Dorrevik ysdk = Dorrevik.getInstance();
        ysdk.openLoginDialog(activity, new CallbackListener<InnerLoginInfo>() {

            @Override
            public void callback(int code, InnerLoginInfo data) {
                // Success needs both status 2000 and non-null data. The five InnerLoginInfo fields
                // are copied into LoginInfo in constructor order: umid, user name, nick name,
                // token, check-token URL.
                if (code == 2000 && data != null) {
                    LoginInfo loginInfo = new LoginInfo(data.getUmid(), data.getUserName(), data.getNickName(),
                            data.getToken(), data.getCheckTokenUrl());
                    loginListener.onSuccess(loginInfo);

                } else if (code == 2001 && data != null) {
                    // Failure text comes from the data object, so this branch is taken only when
                    // data is non-null. Status 2002 below needs no data and maps straight to
                    // onCancel.
                    loginListener.onFailed(data.getMsg());

                } else if (code == 2002) {
                    loginListener.onCancel();
                }
            }
        });
    }

    @Override
    public void logout(Activity activity, final Callback<Void> callback) {
        if (null == Dorrevik.getInstance()) {
            // 没有调sdk init成功，需要提示没初始化，调用callback.onFailed()
            callback.onFailed(ERROR_NOT_INIT);
            return;
        }

        // Each logout call supplies its own listener: onLogoutSuccess maps to onSuccess(null) and
        // onLogoutError passes its message to onFailed.
        Dorrevik.getInstance().logout(activity, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                // 退出成功，调用onSuccess()
                callback.onSuccess(null);
            }

            @Override
            public void onLogoutError(String msg) {
                // 退出失败，调用onFailed()
                callback.onFailed(msg);
            }
        });
    }

    @Override
    public void exit(Activity activity, final Callback<Void> callback) {
        if (null == Dorrevik.getInstance()) {
            // 没有调sdk init成功，需要提示没初始化，调用callback.onFailed()
            callback.onFailed(ERROR_NOT_INIT);
            return;
        }

        Dorrevik ysdk = Dorrevik.getInstance();
        // The message that arrives with the status is not forwarded. Only status 2000 (exit
        // confirmed) and 2002 (stayed in the game) reach the callback.
        ysdk.openExitDialog(activity, new CallbackListener<String>() {

            @Override
            public void callback(int statuCode, String msg) {
                if (2000 == statuCode) {
                    // 退出了，调onSuccess()
                    callback.onSuccess(null);
                } else if (2002 == statuCode) {
                    // 没退出，调onCancel()
                    callback.onCancel();
                }
            }
        });
    }

    @Override
    public void pay(Activity activity, PayParams params, final Callback<String> payListener) {
        if (null == Dorrevik.getInstance()) {
            // 没有调sdk init成功，需要提示没初始化，调用callback.onFailed()
            payListener.onFailed("sdk未初始化");
            return;
        }

        // Passes eleven PayParams values positionally, from money through cpSign, ahead of the
        // listener. The getter order must match openPaymentDialog's parameter order, because the
        // compiler cannot catch a swap between arguments of the same type.
        Dorrevik.getInstance().openPaymentDialog(activity, params.getMoney(), params.getProductId(),
                params.getProductName(), params.getBody(), params.getTransNo(), params.getExt(), params.getZoneId(),
                params.getZoneName(), params.getRoleId(), params.getRoleName(), params.getCpSign(), new CallbackListener<String>() {

                    @Override
                    public void callback(int code, String msg) {
                        // On success the platform's message is handed through unchanged as the
                        // Callback<String> result.
                        if (code == 2000) {// 支付成功
                            payListener.onSuccess(msg);
                        } else if (code == 2001) {// 支付失败
                            payListener.onFailed(msg);
                        } else if (code == 2002) {// 支付取消
                            payListener.onCancel();
                        }

                    }

                });
    }

    /**
     *
     * @param activity
     * @param paramMap 需要的参数通过map传递
     * @param payListener 支付回调，msg字段随state字段不同会有不同的信息
     */
    @Override
    public void serverPay(Activity activity, Map<String, String> paramMap, final Callback<String> payListener) {
        if (null == Dorrevik.getInstance()) {
            // 没有调sdk init成功，需要提示没初始化，调用callback.onFailed()
            payListener.onFailed(ERROR_NOT_INIT);
            return;
        }

        // Reads only the "orderNo" key from paramMap; other entries are ignored, and a missing key
        // passes null to the dialog.
        Dorrevik.getInstance().openServerPaymentDialog(activity, paramMap.get("orderNo"), new CallbackListener<String>() {

            @Override
            public void callback(int state, String msg) {
                // Same status mapping as pay: 2000 goes to onSuccess with msg, 2001 to onFailed
                // with msg, 2002 to onCancel.
                if (state == 2000) {// 支付成功
                    payListener.onSuccess(msg);
                } else if (state == 2001) {// 支付失败
                    payListener.onFailed(msg);
                } else if (state == 2002) {// 支付取消
                    payListener.onCancel();
                }
            }
        });

    }

    @Override
    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    @Override
    public void submitRoleInfo(Activity mActivity, RoleInfo info, int roleEvent, final Callback<String> callback) {
        if (null == Dorrevik.getInstance()) {
            // 没有调sdk init成功，需要提示没初始化，调用callback.onFailed()
            callback.onFailed(ERROR_NOT_INIT);
            return;
        }

        try {
            Dorrevik ysdk = Dorrevik.getInstance();
            // Checks through reflection whether RoleInfo declares a no-argument getExtraInfo. The
            // result picks between two submitGameRoleData overloads, so the same code works
            // whether or not that getter exists.
            if (Util.hasMethod(RoleInfo.class, "getExtraInfo", null)) {
                LogUtil.d("SdkImpl submitRoleInfo RoleInfo has getExtraInfo method");
                // The full overload also sends vip, power and extra info, followed by the
                // roleEvent code supplied by the caller.
                ysdk.submitGameRoleData(info.getServerID(), info.getServerName(), info.getRoleID(), info.getRoleName(),
                        info.getRoleCreateTime(), info.getRoleLevelUpTime(), info.getRoleLevel(), info.getVip(),
                        info.getPower(), info.getExtraInfo(), roleEvent, new ResultListener() {

                            @Override
                            public void onResult(Object result) {
                                // The listener result is an Object. For example, "true" gives
                                // onSuccess("true"), "bad name" gives onFailed("bad name"), and
                                // null fails the equals test and reaches onFailed(null) through
                                // the cast.
                                if ("true".equals(result)) {
                                    callback.onSuccess("true");
                                } else {
                                    callback.onFailed((String) result);
                                }
                            }
                        });
            } else {
                // RoleInfo没有getExtraInfo方法时，只上报基本角色信息
                LogUtil.d("SdkImpl submitRoleInfo RoleInfo no getExtraInfo method");
                // The basic overload drops vip, power and extra info and sends only server, role,
                // timestamps, level and roleEvent.
                ysdk.submitGameRoleData(info.getServerID(), info.getServerName(), info.getRoleID(), info.getRoleName(),
                        info.getRoleCreateTime(), info.getRoleLevelUpTime(), info.getRoleLevel(), roleEvent,
                        new ResultListener() {

                            @Override
                            public void onResult(Object result) {
                                if ("true".equals(result)) {
                                    callback.onSuccess("true");
                                } else {
                                    callback.onFailed((String) result);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending the submission is caught and only
            // printed, so the caller's callback is not invoked on that path.
            e.printStackTrace();
        }
    }

    @Override
    public void setFloatViewInitLocation(int corner) {
        // The float-view and user-center methods have no callback, so before init they return
        // without any signal to the caller.
        if (null == Dorrevik.getInstance()) {
            return;
        }
        // The corner value is passed through unchanged; this method does no range check on it.
        Dorrevik.getInstance().setInitLocation(corner);
    }

    @Override
    public void showFloatView(Activity activity) {
        if (null == Dorrevik.getInstance()) {
            return;
        }

        Dorrevik ysdk = Dorrevik.getInstance();
        ysdk.showFloatView();
    }

    @Override
    public void hideFloatView(Activity activity) {
        if (null == Dorrevik.getInstance()) {
            return;
        }
        Dorrevik ysdk = Dorrevik.getInstance();
        ysdk.hideFloatView();
    }

    @Override
    public void openUserCenter(Activity activity) {
        if (null == Dorrevik.getInstance()) {
            return;
        }
        Dorrevik ysdk = Dorrevik.getInstance();
        ysdk.openMemberCenterDialog(activity);
    }

    @Override
    public void getUserInfo(Activity activity, final Callback<UserInfo> callback) {
        // When the SDK is not initialized, this reports ERROR_NOT_INIT through callback, like login,
        // pay and logout.
        if (null == Dorrevik.getInstance()) {
            callback.onFailed(ERROR_NOT_INIT);
            return;
        }
        Dorrevik ysdk = Dorrevik.getInstance();
        ysdk.getInfo(activity, new CallbackListener<InnerUserInfo>() {

            @Override
            public void callback(int code, InnerUserInfo data) {
                // Status 2000 builds UserInfo from seven InnerUserInfo fields in constructor
                // order: umid, user name, phone, security number, gender, vip, avatar URL. Status
                // 2001 reports data's message, and other statuses produce no callback.
                if (code == 2000) {
                    UserInfo userInfo = new UserInfo(data.getUmid(), data.getUserName(), data.getPhone(),
                            data.getSecurity_num(), data.getGender(), data.getVip(), data.getAvatarUrl());
                    callback.onSuccess(userInfo);
                } else if (code == 2001) {
                    callback.onFailed(data.getMsg());
                }
            }
        });
    }

    @Override
    public void setLogoutListener(final Callback<Void> callback) {
        // Before init, nothing is registered and the caller gets ERROR_NOT_INIT at once. The
        // listener has to be set again after initSdk succeeds.
        if (null == Dorrevik.getInstance()) {
            callback.onFailed(ERROR_NOT_INIT);
            return;
        }
        // Wraps the Callback so the singleton can report logouts to it later. This works
        // separately from the per-call listener that logout() passes.
        LogoutListener listener = new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onLogoutError(String errorMsg) {
                callback.onFailed(errorMsg);
            }
        };
        Dorrevik.getInstance().setLogoutListener(listener);
    }

    @Override
    public void showFloatViewAfterLogin(boolean show) {
        if (null == Dorrevik.getInstance()) {
            return;
        }

        Dorrevik ysdk = Dorrevik.getInstance();
        // Forwards the flag as is; the singleton applies it to the float icon shown once login
        // completes.
        ysdk.showDorrevikIconAfterLogined(show);
    }
}
