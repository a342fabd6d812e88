/*
 * Routes a game's account, payment, role and lifecycle calls to one of two back ends: the channel
 * SDK (BraviTorSDK) or the own login and pay stack (LoginSDKActivity, YdPay). The choice rests on
 * sdkFlag, which the server sets. init stores the activity, app id, open key and game callback in
 * static fields and creates a main-thread Handler. It then calls getSdkSwitchParam, whose reply
 * sets sdkFlag and posts message 0, and the handler runs the start-up branch for that mode. In the
 * own-SDK modes, start-up may finish later in onRequestPermissionsResult, after the runtime
 * permission request made by initMySDK. Every result reaches the game through the YDCallBack given
 * to init.
 */
package com.bravitor.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.u8.control.ControlModel;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;
import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.listener.OnYdPayListener;
import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk 控制类
 */
public class YDAccount {
    /**
     * Created on the first getInstance call; the private constructor keeps it the only instance.
     */
    private static YDAccount instance = null;
    /**
     * Set by init. It is static so the anonymous listeners, the Handler and the permission handler
     * all reach the same callback, app id, key and activity.
     */
    public static YDCallBack mYDCallBack;
    public static Activity ydActivity;
    public static String ydAppId;
    public static String ydOpenKey;
    /**
     * Starts at 0, which equals SdkConfig.SDK_CHANNEL, so calls made before the switch reply
     * arrives take the channel path. After a successful reply it holds the server's value. A value
     * matching none of the three modes makes most methods here do nothing.
     */
    private int sdkFlag = 0;
    public PackageManager packageManager;
    public String packageName;
    /**
     * Lets onRequestPermissionsResult call YdPay.initChannel at most once across its two checks.
     * initMySDK calls initChannel directly and leaves this flag untouched.
     */
    public static boolean isGetPre = false;
    /**
     * Set only by a successful own-SDK login and passed to YdPay.createRole in submitExtraData.
     */
    public String curYdUserId;
    /**
     * Created in init; the switch reply posts to it, so init must run before getSdkSwitchParam.
     */
    Handler mhandle;

    private YDAccount() {
    }

    public static YDAccount getInstance() {
        if (instance == null) {
            instance = new YDAccount();
        }
        return instance;
    }

    /**
     * The branch body is empty, so no mode does anything here; the same holds for onStop,
     * onNewIntent and onRestart.
     */
    public void onStart() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
        }
    }

    public void onStop() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
        }
    }

    /**
     * Forwards only in pure channel mode; mixed mode does not call the channel onDestroy.
     */
    public void onDestroy() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
            BraviTorSDK.getInstance().onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
        }
    }

    public void onRestart() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
        }
    }


    /**
     * Channel and mixed modes use the channel exit. SDK_BRAVITOR shows its own dialog. Any other
     * flag does nothing.
     */
    public void exit() {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            BraviTorSDK.getInstance().exitDangle();
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            this.exitDialog();
        }
    }

    public String getChannelInfo() {
        return SdkConfig.CHANNEL;
    }

    /**
     * In SDK_BRAVITOR the role is tied to curYdUserId, which only a successful login sets; before
     * that it is null.
     */
    public void submitExtraData(String userInfo) {
        Log.e("hz", "userInfo:" + userInfo);
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            BraviTorSDK.getInstance().submitUserInfor(userInfo);
            BraviTorSDK.getInstance().onEventCreateRole(userInfo);
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            // The role string is saved under the preference key role_info before it is reported to
            // the own back end.
            PreferenceUtils.setPrefString("role_info", userInfo);
            YdPay.getInstance().createRole(curYdUserId, userInfo);
        }
    }

    /**
     * The game's activity must forward its permission results here, or own-SDK start-up waiting on
     * request 204 never finishes.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("hz", "grantResults = " + grantResults);
        Log.e("hz", "requestCode = " + requestCode);
        Log.e("hz", "permissions = " + permissions);
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {

        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            // 204: phone state / storage request made in initMySDK
            if (requestCode == 204) {
                if (isGetPre == false) {
                    isGetPre = true;
                    YdPay.getInstance().initChannel(ydActivity, ydAppId, ydOpenKey);
                }
                if (mYDCallBack != null) {
                    mYDCallBack.onInitResult("init success");
                }
            }
            // After a 204 result, isGetPre is already true, so this loop adds nothing. It matters
            // only for a result listing READ_PHONE_STATE under another code. A 205 result lists
            // only storage and starts nothing.
            for (int i = 0; i < permissions.length; i++) {
                Log.e("hz", permissions[i]);
                if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    if (isGetPre == false) {
                        isGetPre = true;
                        Log.e("hz", "permissions :" + isGetPre);
                        YdPay.getInstance().initChannel(ydActivity, ydAppId, ydOpenKey);
                    }
                }
            }
        }
    }

    /**
     * Builds the switch query from appID, the URL-encoded JSON text {} and the URL-encoded ext
     * string from the channel SDK. It then sends the query to SdkConfig.ACTIONG_SDK_SWITCH.
     */
    public void getSdkSwitchParam() {
        String ext = BraviTorSDK.getInstance().getExtInfo(ydActivity);
        String json = "{}";
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("appID", ydAppId);
            params.put("json", URLEncoder.encode(json, "UTF-8"));
            params.put("ext", URLEncoder.encode(ext, "UTF-8"));
            // The signature is computed over the raw json and ext values, not the encoded ones,
            // and then URL-encoded itself. UTF-8 is a charset every Java platform must support, so
            // the catch does not run in practice.
            String sign = URLEncoder.encode(SignUtils.getSign(ydAppId, json, ext, ydOpenKey), "UTF-8");
            params.put("sign", sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_SDK_SWITCH, PackageUtils.mapToString(params), new RequestCallback() {
            // On failure nothing is posted, so no init branch runs and sdkFlag keeps its current
            // value; the game is told that init failed.
            @Override
            public void onFail(String errorStr) {
                mYDCallBack.onInitResult("init fail:" + errorStr);
            }

            @Override
            public void onSuccess(String contentStr) {
                Log.e("hz", "SWITCH:" + contentStr);

                try {
                    JSONObject contentObj = new JSONObject(contentStr);
                    // A missing or non-integer sdkFlag throws a JSONException; it is caught,
                    // nothing is posted and init is reported failed.
                    sdkFlag = contentObj.getInt("sdkFlag");
                    // Posting to the main-looper Handler makes the mode's start-up branch run on
                    // the main thread, whatever thread the request callback uses.
                    mhandle.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mYDCallBack.onInitResult("init fail:" + contentStr);
                }
            }
        });
    }


    /**
     * Order matters: the fields and the Handler must exist before getSdkSwitchParam, because its
     * reply is handled through both.
     */
    public void init(Activity activity, String appId, String openKey, YDCallBack ydCallBack) {

        mYDCallBack = ydCallBack;
        ydActivity = activity;
        ydAppId = appId;
        ydOpenKey = openKey;
        // Cached for initMySDK's permission checks.
        packageManager = ydActivity.getPackageManager();
        packageName = ydActivity.getPackageName();

        mhandle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int code = msg.what;
                if (code == 0) {
                    // Channel mode reports success before the channel SDK initialises. In
                    // SDK_BRAVITOR, success is reported by initMySDK or by the 204 permission
                    // result. Mixed mode does both.
                    if (sdkFlag == SdkConfig.SDK_CHANNEL) {
                        mYDCallBack.onInitResult("init success");
                        BraviTorSDK.getInstance().initSDK(ydActivity, mYDCallBack);
                    } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
                        // The registered callback turns a user switch inside LoginSDKActivity into
                        // onSwitchAccount for the game.
                        initMySDK();
                        LoginSDKActivity.registerSwitchUserCallback(new YDAccountSwitchCallback() {
                            @Override
                            public void callback(YDAccountModel paramYDAccountModel) {
                                mYDCallBack.onSwitchAccount();
                            }
                        });
                    } else if (sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
                        mYDCallBack.onInitResult("init success");
                        BraviTorSDK.getInstance().initSDK(ydActivity, mYDCallBack);
                        initMySDK();
                        LoginSDKActivity.registerSwitchUserCallback(new YDAccountSwitchCallback() {
                            @Override
                            public void callback(YDAccountModel paramYDAccountModel) {
                                mYDCallBack.onSwitchAccount();
                            }
                        });
                    }
                }
            }
        };
        getSdkSwitchParam();

    }

    /**
     * Has three paths. If READ_PHONE_STATE is granted, it starts YdPay, reports success, and asks
     * for storage under code 205 if that is missing; a 205 result starts nothing. If the
     * permission is denied and is_device_active is false, it asks for both permissions under code
     * 204, and start-up ends in onRequestPermissionsResult. If the permission is denied but the
     * device is already active, it starts without asking.
     */
    public void initMySDK() {
        int per = packageManager.checkPermission("android.permission.READ_PHONE_STATE", packageName);
        if (PackageManager.PERMISSION_DENIED == per) {
            // Re-initialised with the activity before the preference read; YDApplication also
            // initialises it with the application.
            PreferenceUtils.initPreferenceUtils(ydActivity);
            boolean isActive = PreferenceUtils.getPrefBoolean("is_device_active", false);
            if (isActive == false) {
                ActivityCompat.requestPermissions(ydActivity, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 204);
                Log.e("hz", "npp:");
            } else {
                YdPay.getInstance().initChannel(ydActivity, ydAppId, ydOpenKey);
                mYDCallBack.onInitResult("init success");
                Log.e("hz", "nopp:init");
            }
        } else {
            YdPay.getInstance().initChannel(ydActivity, ydAppId, ydOpenKey);
            mYDCallBack.onInitResult("init success");
            Log.e("hz", "hpp:");
            int per_WRITE_EXTERNAL_STORAGE = packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName);
            if (PackageManager.PERMISSION_DENIED == per_WRITE_EXTERNAL_STORAGE) {
                Log.e("hz", "hpp:WRITE_EXTERNAL_STORAGE");
                ActivityCompat.requestPermissions(ydActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 205);
            }

        }

    }

    /**
     * Only logs the id and starts nothing; initReYun and initTouTiaoData behave the same way.
     */
    public void initDataEye(Activity activity, String dataEyeId) {
        Log.e("hz", "dataEyeId = " + dataEyeId);
    }

    public void initReYun(Activity activity, String reYunId) {
        Log.e("hz", "reYunAppKey: " + reYunId);
    }

    public void initTouTiaoData(Activity activity, int touTiaoId) {
        Log.e("hz", "touTiaoId = " + touTiaoId);
    }

    /**
     * Channel and mixed modes use the channel login. Own mode opens LoginSDKActivity and turns
     * each outcome into one JSON string for onLoginResult. A success object carries uid, key (the
     * account name), birthday, authState, openId "yd" and token, and it has no code key. Cancel
     * gives {"code":100,"msg":"cancel login"}. An error gives its error code and message.
     */
    public void login(final Activity activity) {
        Log.e("hz", "login:");
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            BraviTorSDK.getInstance().login();
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            LoginSDKActivity.login(activity, ydAppId, ydOpenKey, new YDAccountCallback() {
                @Override
                public void onSuccess(int loginOrReg, final YDAccountModel accountInfo) {
                    JSONObject result = new JSONObject();


                    try {
                        result.put("uid", accountInfo.uid);
                        result.put("key", accountInfo.accountName);
                        result.put("birthday", accountInfo.birthday);
                        result.put("authState", accountInfo.authState);
                        result.put("openId", "yd");
                        result.put("token", accountInfo.getToken());

                        // Set only after all the puts above succeed, so a later createRole uses
                        // this uid.
                        curYdUserId = accountInfo.uid;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mYDCallBack.onLoginResult(result.toString());

                }

                @Override
                public void onCancel() {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", 100);
                        result.put("msg", "cancel login");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mYDCallBack.onLoginResult(result.toString());

                }

                @Override
                public void onError(int loginOrReg, int error, String msg) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", error);
                        result.put("msg", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mYDCallBack.onLoginResult(result.toString());
                }

                @Override
                public void onResult(String msg) {
                    // Real-name information from the login flow goes to the game separately, not
                    // through onLoginResult.
                    mYDCallBack.onAuthenticationInfo(msg);
                }


            });
        }
    }

    /**
     * Acts only in own mode, using the stored ydActivity. Only onResult reaches the game, through
     * onAuthenticationInfo; success, cancel and error do nothing here.
     */
    public void goRealName(final Activity activity) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {

        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            LoginSDKActivity.realNameAuthentication(ydActivity, new YDAccountCallback() {


                @Override
                public void onSuccess(int loginOrReg, YDAccountModel accountInfo) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(int loginOrReg, int error, String msg) {

                }

                @Override
                public void onResult(String msg) {
                    mYDCallBack.onAuthenticationInfo(msg);
                }

            });

        }
    }


    /**
     * Only own mode needs activity results, for LoginSDKActivity's flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {

        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            LoginSDKActivity.gameActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Mixed mode pauses only the channel SDK, not LoginSDKActivity; onResume follows the same
     * split.
     */
    public void onPause(Activity activity) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            BraviTorSDK.getInstance().onPause(activity);

        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            LoginSDKActivity.pause(activity);
        }

    }

    public void onResume(Activity activity) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            BraviTorSDK.getInstance().onResume(activity);

        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            LoginSDKActivity.resume(activity);
        }
    }

    /**
     * In own mode, logging out also calls onSwitchAccount so the game can return to its login
     * step.
     */
    public void logout(Activity activity) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            BraviTorSDK.getInstance().loginout();

        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            LoginSDKActivity.logout(activity);
            mYDCallBack.onSwitchAccount();
        }

    }

    /**
     * Returns true only if own mode's LoginSDKActivity.bindGameUserId does; every other mode gives
     * false.
     */
    public boolean bindGameUserId(String userId) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            return false;
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR) {
            return LoginSDKActivity.bindGameUserId(userId);
        } else {
            return false;
        }

    }

    /**
     * Mixed mode logs in through the channel but pays through YdPay, like own mode. The game
     * receives only the pay message, not statusCode.
     */
    public void pay(Context ctx, final String orderId, final String orderName, final String userId, final String productNo, int price, final String userpara, String payTitle) {
        if (sdkFlag == SdkConfig.SDK_CHANNEL) {
            BraviTorSDK.getInstance().pay(orderId, orderName, userId, productNo, price, userpara);
        } else if (sdkFlag == SdkConfig.SDK_BRAVITOR || sdkFlag == SdkConfig.SDK_CHANNEL_BRAVITOR) {
            YdPay.getInstance().pay(ctx, orderId, orderName, userId, productNo, price, userpara, payTitle, new OnYdPayListener() {
                @Override
                public void onPayResult(int statusCode, String message) {
                    mYDCallBack.onPayResult(message);
                }
            });
        }


    }

    /**
     * Needs init to have set ydActivity. Confirming finishes the activity and then kills the
     * process; the negative button only closes the dialog.
     */
    public void exitDialog() {
        AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(ydActivity);
        alterDiaglog.setTitle("是否退出游戏");//文字
        alterDiaglog.setMessage("大佬再玩一会吧 ~~~");//提示消息
//设置一个PositiveButton
        alterDiaglog.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ydActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
//设置一个NegativeButton
        alterDiaglog.setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alterDiaglog.create().show();//显示
    }


}
