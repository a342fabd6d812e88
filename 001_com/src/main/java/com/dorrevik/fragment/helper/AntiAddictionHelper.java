/*
 * Wraps the anti-addiction SDK for login and payment, turning its codes into two results for the
 * caller's listener: 2000 to proceed and 2001 to refuse with a message. checkLogin is the only
 * method here that initialises the SDK, so it must run first; checkPay and reportPay treat a
 * missing SDK instance as nothing to check. When the SDK asks for real-name data, RealNameDialog
 * collects it and cpCommitRealName sends it. The original flow then resumes, is refused or ends in
 * logout. A user whose real-name info is absent, or whose matching setting status is 3, bypasses
 * the SDK entirely.
 */
package com.dorrevik.fragment.helper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.CheckLoginCallback;
import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.CommitCallback;
import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.RealNameDialog;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.util.Util;
import com.google.gson.Gson;

public class AntiAddictionHelper {

    private static final String ML_DAA = "ml_daa";

    public interface CheckLoginListener {
        void onCheckLogin(int resultCode, String msg);
    }

    public interface CommitRealNameListener {
        void onCommitRealName(int resultCode, String msg);
    }

    public interface CheckPayListener {
        void onCheckPay(int resultCode, String msg);
    }

    private static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Decides whether the user may log in; user must be non-null. Without real-name info, or with
     * setting status 3, the listener gets 2000 at once. Otherwise the SDK is initialised with the
     * user's mid and, when a result is already stored, their real-name data, and the SDK callback
     * decides the outcome.
     */
    public static void checkLogin(final Activity activity, final UserTO user, final CheckLoginListener listener) {
        RealInfoTo realInfo = user.getRealInfo();
        Log.d(ML_DAA, "login realInfo=" + new Gson().toJson(realInfo));
        if (realInfo == null) {
            listener.onCheckLogin(2000, "");
        } else if (realInfo.getReal_setting_status() == 3) {
            listener.onCheckLogin(2000, "");
        } else {
            // Stays null unless real_result_status is 1; in that case the SDK receives the stored
            // identity data, marked verified with certificate type 0, at init.
            RealNameInfo realNameInfo = null;
            if (realInfo.getReal_result_status() == 1) {
                realNameInfo = new RealNameInfo();
                realNameInfo.setVerifyStatus("1");
                realNameInfo.setAge("" + realInfo.getAge());
                realNameInfo.setIsAdult("" + realInfo.getAdult());
                realNameInfo.setBirthday(realInfo.getBirthday());
                realNameInfo.setCertificateType("0");
                realNameInfo.setCertificateNo(realInfo.getIdCardMd5());
            }
            // Done before init, so the SDK already holds the plugin context and its inflater when
            // init runs.
            PluginContextWrapper wrapper = new PluginContextWrapper(activity);
            AntiAddictionSdk.setPluginContext(wrapper);
            AntiAddictionSdk.setLayoutInflater(PluginContextWrapper.getLayoutInflater(wrapper));
            CheckLoginCallback callback = new CheckLoginCallback() {
                @Override
                public void callback(int i, String s) {
                    // 198 is handled before the switch: a toast reports the SDK init failure and
                    // login is still allowed with 2000.
                    if (i == 198) {
                        toast(activity, "防沉迷sdk初始化失败");
                        listener.onCheckLogin(2000, "");
                        return;
                    }
                    Log.d(ML_DAA, "checkLoginCallback " + i + " getInstance=" + AntiAddictionSdk.getInstance());
                    // Per the log text, 199 and 200 allow login, 201 refuses it, 202 requires
                    // real-name data, 203 forces logout and 204 offers real-name entry or logout.
                    switch (i) {
                        case 199://sdk错误
                            Log.d(ML_DAA, i + ",sdk内部错误，暂时允许登录");
                            listener.onCheckLogin(2000, "");
                            break;
                        case 200:
                            Log.d(ML_DAA, i + ",允许登录");
                            listener.onCheckLogin(2000, "");
                            break;
                        case 201:
                            Log.d(ML_DAA, i + ",禁止登录:" + s);
                            listener.onCheckLogin(2001, "防沉迷禁止登录");
                            break;
                        case 202:
                            Log.d(ML_DAA, i + ",登录失败，接入方需要自行提交实名信息后重试。" + s);
                            // Login waits on the dialog. Only a completed dialog (2000) followed
                            // by a successful commit yields 2000; closing the dialog without a
                            // result or a failed commit yields 2001 with a message.
                            RealNameDialog.showRealNameDialog(activity, user, 1, new RealNameDialog.RealNameResultCallback() {
                                @Override
                                public void onRealNameResult(int resultCode, RealInfoTo realInfo) {
                                    if (resultCode == 2000) {
                                        Log.d("ng_daa", "realNameFrg onResult " + new Gson().toJson(realInfo));
                                        cpCommitRealName(activity, realInfo, new CommitRealNameListener() {
                                            @Override
                                            public void onCommitRealName(int resultCode, String msg) {
                                                if (resultCode == 2000) {
                                                    listener.onCheckLogin(2000, "");
                                                } else {
                                                    listener.onCheckLogin(2001, "提交实名信息失败 " + msg);
                                                }
                                            }
                                        });
                                    } else {
                                        listener.onCheckLogin(2001, "防沉迷未实名认证");
                                    }
                                }
                            });
                            break;
                        case 203:
                            Log.d(ML_DAA, i + ",在线时长受限，游戏应注销" + s);
                            if (Dorrevik.getInstance() != null) {
                                Dorrevik.getInstance().logout(activity);
                            }
                            break;
                        case 204:
                            Log.d(ML_DAA, i + ",游客在线时长受限，需要接入方提交实名信息或注销。" + s);
                            // Prefers the stored user over the one passed in, and falls back to
                            // the passed user when none is stored.
                            UserTO userTO = Util.getUserTO(activity);
                            if (userTO == null) {
                                userTO = user;
                            }
                            showLogoutOrRealNameDialog(activity, userTO, s);
                            break;
                    }
                }
            };
            // The outcome reaches the listener only through callback; realNameInfo is null here
            // unless real_result_status was 1.
            AntiAddictionSdk.init(activity, "1", Dorrevik.getAppId(), "0", "mlsdk", user.getMid() + "", "0", realNameInfo, callback);
        }
    }

    /**
     * Handles code 204. A completed dialog leads to a real-name commit. Closing the dialog without
     * a result logs the user out, and so does a failed commit, which also shows a toast first.
     */
    private static void showLogoutOrRealNameDialog(final Activity activity, UserTO userTO, String s) {
        RealNameDialog.showRealNameDialog(activity, userTO, 1, new RealNameDialog.RealNameResultCallback() {
            @Override
            public void onRealNameResult(int resultCode, RealInfoTo info) {
                if (resultCode == 2000) {
                    cpCommitRealName(activity, info, new CommitRealNameListener() {
                        @Override
                        public void onCommitRealName(int resultCode, String msg) {
                            if (resultCode == 2000) {

                            } else {
                                toast(activity, "提交实名信息失败");
                                if (Dorrevik.getInstance() != null) {
                                    Dorrevik.getInstance().logout(activity);
                                }
                            }
                        }
                    });
                } else {
                    if (Dorrevik.getInstance() != null) {
                        Dorrevik.getInstance().logout(activity);
                    }
                }
            }
        });
    }

    /**
     * Checks a payment of money against the SDK's limits. With no SDK instance, no real-name info
     * or pay setting status 3, the payment proceeds with 2000 at once.
     */
    public static void checkPay(final Activity activity, @NonNull final UserTO user, final float money, @NonNull final CheckPayListener listener) {
        if (AntiAddictionSdk.getInstance() == null) {
            listener.onCheckPay(2000, "");
            return;
        }
        RealInfoTo realInfo = user.getRealInfo();
        if (realInfo == null || realInfo.getPay_real_setting_status() == 3) {
            listener.onCheckPay(2000, "");
            return;
        }
        AntiAddictionSdk.getInstance().checkPay(activity, money, new CheckPayCallback() {
            @Override
            public void callback(int i, String s) {
                Log.d(ML_DAA, "checkPay antiSdk callback " + i + ", " + s);
                // 199 and 200 let the payment go ahead; 301 refuses it with the SDK's message
                // appended; 302 opens the real-name dialog before deciding.
                switch (i) {
                    case 200:
                    case 199:
                        listener.onCheckPay(2000, "");
                        break;
                    case 301:
                        listener.onCheckPay(2001, "支付金额受限。" + s);
                        break;
                    case 302:
                        RealNameDialog.showRealNameDialog(activity, user, 1, new RealNameDialog.RealNameResultCallback() {
                            @Override
                            public void onRealNameResult(int resultCode, RealInfoTo info) {
                                if (resultCode == 2000) {
                                    cpCommitRealName(activity, info, new CommitRealNameListener() {
                                        @Override
                                        public void onCommitRealName(int resultCode, String msg) {
                                            if (resultCode == 2000) {
                                                // After a successful commit, the same amount is
                                                // checked again. Only 199 or 200 on this second
                                                // check allows the payment; any other code refuses
                                                // it with the SDK's message.
                                                AntiAddictionSdk.getInstance().checkPay(activity, money, new CheckPayCallback() {
                                                    @Override
                                                    public void callback(int i, String s) {
                                                        if (i == 200 || i == 199) {
                                                            listener.onCheckPay(2000, "");
                                                        } else {
                                                            listener.onCheckPay(2001, s);
                                                        }
                                                    }
                                                });
                                            } else {
                                                listener.onCheckPay(2001, "提交实名信息失败");
                                            }
                                        }
                                    });
                                } else {
                                    listener.onCheckPay(2001, "需要实名认证后才能支付");
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 支付成功上报接口
     */
    public static void reportPay(final Activity activity, final float amount) {
        // Reports a completed payment under the same bypass conditions as checkPay, but reads the
        // stored user instead of taking one as a parameter. The SDK result is only logged.
        if (AntiAddictionSdk.getInstance() == null) {
            return;
        }
        UserTO user = Util.getUserTO(activity);
        if (user == null) {
            return;
        }
        RealInfoTo realInfo = user.getRealInfo();
        if (realInfo == null || realInfo.getPay_real_setting_status() == 3) {
            return;
        }
        AntiAddictionSdk.getInstance().reportPay(activity, amount, new CommitCallback() {
            @Override
            public void callback(int i, String s) {
                Log.d(ML_DAA, "reportPay " + amount);
            }
        });
    }

    /**
     * Builds the SDK's real-name record from the dialog's RealInfoTo, marked verified with
     * certificate type 0. The SDK result goes to the listener as 2000 for 200 and as 2001 with the
     * SDK message for any other code; a null listener is allowed.
     */
    public static void cpCommitRealName(Activity activity, RealInfoTo info, final CommitRealNameListener listener) {
        if (AntiAddictionSdk.getInstance() == null) {
            return;
        }
        RealNameInfo realNameInfo = new RealNameInfo();
        realNameInfo.setCertificateNo(info.getIdCardMd5()); //证件加密后的值
        realNameInfo.setCertificateType("0");
        realNameInfo.setAge("" + info.getAge());
        realNameInfo.setIsAdult("" + info.getAdult());
        realNameInfo.setBirthday(info.getBirthday());
        realNameInfo.setVerifyStatus("1");
        AntiAddictionSdk.getInstance().cpCommitRealName(activity, realNameInfo, new CommitCallback() {
            @Override
            public void callback(int i, String s) {
                Log.d(ML_DAA, "cpCommitRealName " + i + ", " + s);
                if (listener != null) {
                    listener.onCommitRealName(i == 200 ? 2000 : 2001, s);
                }
            }
        });
    }
}
