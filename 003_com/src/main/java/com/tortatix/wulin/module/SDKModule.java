/*
 * Connects the host activity and the Unity game to the channel SDK returned by
 * CommonSDKManager.INSTANCE.getSDK(), which every method here looks up again rather than caching.
 * Activity lifecycle hooks call the ModuleBase handler first and then forward the same event to
 * the SDK. initSDK registers the init, login and logout listeners, whose results go back to
 * Unity's "Platform" object either as a tab-separated string through UnitySendMessage or as JSON
 * through PlatformHelper.OnCallbackFromPlatform. Game requests such as pay, role tracking and
 * resource events arrive as JSONObject and are unpacked into plain arguments for the SDK.
 */
package com.tortatix.wulin.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brimemex.wlwz.R;
import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.sdk.core.ISDK;
import com.tortatix.wulin.sdk.core.ISDK.ISDKCompleteCallback;
import com.tortatix.wulin.sdk.core.ISDK.ISDKExitCallback;
import com.tortatix.wulin.sdk.core.ISDK.ISDKInitCallback;
import com.tortatix.wulin.sdk.core.ISDK.ISDKLoginCallback;
import com.tortatix.wulin.sdk.core.ISDK.ISDKLogoutCallback;
import com.tortatix.wulin.sdk.core.ISDK.ISDKPayCallback;
import com.wm.shh.wl.PlatformHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKModule extends ModuleBase {

    private final static String TAG = "WULIN_" + "SDKModule";

    @Override
    public void initApi(Activity activity) {
        super.initApi(activity);
        // The data-collection switch is read from a string resource, so it is fixed per build; it
        // is applied before initSDKAPI runs, and any value other than exactly "1" leaves
        // collection on.
        String disableDataCollect = activity.getResources().getString(R.string.disableDataCollect);
        if (disableDataCollect.equals("1"))
            ModuleManager.INSTANCE.functionModule.DisableDataCollect(null);
        CommonSDKManager.INSTANCE.getSDK().initSDKAPI(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Channel id and name are logged before the SDK sees onCreate, which makes the active
        // channel visible in the log even if SDK creation stalls.
        super.onCreate(savedInstanceState);

        Log.d(TAG, "channel id = " + CommonSDKManager.INSTANCE.getSDK().getChannelID());
        Log.d(TAG, "channel name = " + CommonSDKManager.INSTANCE.getSDK().getChannelName());

        CommonSDKManager.INSTANCE.getSDK().onCreate(savedInstanceState, new ISDKCompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onStart() {
        // Runs the base handler first and then gives the SDK a completion callback that does
        // nothing; the other pass-through hooks below follow the same pattern.
        super.onStart();

        CommonSDKManager.INSTANCE.getSDK().onStart(new ISDKCompleteCallback() {

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();

        CommonSDKManager.INSTANCE.getSDK().onRestart(new ISDKCompleteCallback() {

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        CommonSDKManager.INSTANCE.getSDK().onResume(new ISDKCompleteCallback() {

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        CommonSDKManager.INSTANCE.getSDK().onPause(new ISDKCompleteCallback() {

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        CommonSDKManager.INSTANCE.getSDK().onStop(new ISDKCompleteCallback() {

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The SDK's completion callback is what ends the game: Unity is quit and the process is
        // killed with System.exit(0). If the SDK never calls onComplete, neither step happens from
        // here.
        CommonSDKManager.INSTANCE.getSDK().onDestroy(new ISDKCompleteCallback() {

            @Override
            public void onComplete() {
                ModuleManager.INSTANCE.unityModule.quit();
                System.exit(0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonSDKManager.INSTANCE.getSDK().onActivityResult(requestCode, resultCode, data,
            new ISDKCompleteCallback() {
                @Override
                public void onComplete() {
                }
            });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CommonSDKManager.INSTANCE.getSDK().onConfigurationChanged(newConfig,
            new ISDKCompleteCallback() {
                @Override
                public void onComplete() {
                }
            });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonSDKManager.INSTANCE.getSDK().onNewIntent(intent, new ISDKCompleteCallback() {

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CommonSDKManager.INSTANCE.getSDK().onAttachedToWindow(new ISDKCompleteCallback() {

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK decides whether the key is consumed and which exit path applies. It calls
        // onGameHasExitView when the game must show its own confirmation, and onChannelHasExitView
        // when the channel has already handled the exit prompt.
        return CommonSDKManager.INSTANCE.getSDK().onKeyDown(keyCode, event,
            new ISDKExitCallback() {

                @Override
                public void onGameHasExitView() {
                    // Dialog texts come from string resources through the inherited activity
                    // field, so they follow the device locale.
                    String exitTitle = activity.getResources().getString(R.string.exit_title);
                    String exitInfo = activity.getResources().getString(R.string.exit_info);
                    String exitOk = activity.getResources().getString(R.string.exit_ok);
                    String exitCancel =
                                activity.getResources().getString(R.string.exit_cancel);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(exitTitle);
                    builder.setMessage(exitInfo);
                    builder.setPositiveButton(exitOk, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The activity is finished only inside onRelease's completion, so the
                            // SDK is released before finish() starts teardown. Cancelling just
                            // closes the dialog and the game keeps running.
                            CommonSDKManager.INSTANCE.getSDK().onRelease(
                                new ISDKCompleteCallback() {

                                    @Override
                                    public void onComplete() {
                                        activity.finish();
                                    }
                                });
                        }
                    });

                    builder.setNegativeButton(exitCancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                }

                @Override
                public void onChannelHasExitView() {
                    // The channel has already shown and confirmed its own exit UI, so the activity
                    // is finished straight away without a second prompt.
                    activity.finish();
                }

            });

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommonSDKManager.INSTANCE.getSDK().onDetachedFromWindow(new ISDKCompleteCallback() {

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CommonSDKManager.INSTANCE.getSDK().onSaveInstanceState(outState, new ISDKCompleteCallback() {

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CommonSDKManager.INSTANCE.getSDK().onRestoreInstanceState(savedInstanceState,
            new ISDKCompleteCallback() {

                @Override
                public void onComplete() {

                }
            });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CommonSDKManager.INSTANCE.getSDK().onRequestPermissionsResult(requestCode, permissions,
            grantResults, new ISDKCompleteCallback() {

                @Override
                public void onComplete() {
                }
            });
    }

    public void initSDK() {
        Log.d(TAG, "init SDK call");
        // init receives three listeners in order: init result, login result and logout result.
        // login() and logout() below pass no listeners of their own, so these are the only login
        // and logout handlers in this class.
        CommonSDKManager.INSTANCE.getSDK().init(new ISDKInitCallback() {

            @Override
            public void onInitSucceed() {
                Log.d(TAG, "initSucceed -- ");
                // On success the "gameStartBegin" event is logged first, then Unity is told, and
                // only then are push notifications set up. If init fails, the push module is never
                // initialised from here.
                CommonSDKManager.INSTANCE.getSDK().logEvent("gameStartBegin",null);
                Log.d(TAG, "initSucceed -- 1");
                UnityPlayer.UnitySendMessage("Platform", "OnSdkInitSucceed", "succeed");
                Log.d(TAG, "initSucceed -- 2");
                ModuleManager.INSTANCE.pushNotificationModule.init();
            }

            @Override
            public void onInitFailed(String errMsg) {
                Log.d(TAG, "initFailed -- " + errMsg);
                // The error text is appended directly after "fail" with no separator, so errMsg
                // "timeout" reaches Unity as "failtimeout".
                UnityPlayer.UnitySendMessage("Platform", "OnSdkInitFail", "fail" + errMsg);
            }
        }, new ISDKLoginCallback() {

            @Override
            public void onLoginSucceed(String uid, String token) {
                Log.e(TAG, "login success");
                // Unity receives uid and token joined by a single tab, so uid "123" with token
                // "abc" becomes "123\tabc", and the receiver must split on the tab.
                UnityPlayer.UnitySendMessage("Platform", "OnSdkLoginSucceed", uid + "\t"
                    + token);
            }

            @Override
            public void onLoginFailed(String msg) {
                Log.d(TAG, "login failed, msg: " + msg);
                UnityPlayer.UnitySendMessage("Platform", "OnSdkLoginFail", msg);
            }

            @Override
            public void onLoginCancelled() {
                Log.d(TAG, "login cancelled");
                // Cancellation goes through PlatformHelper with no payload, not through
                // UnitySendMessage like the other login results.
                PlatformHelper.getInstance().OnCallbackFromPlatform("OnSdkLoginCancelled");
            }
        }, new ISDKLogoutCallback() {

            @Override
            public void onLogoutSucceed() {
                Log.d(TAG, "logout succeed -- ");
                UnityPlayer.UnitySendMessage("Platform", "OnSdkLogoutSucceed", "succeed");
            }

            @Override
            public void onLogoutFailed(String msg) {
                Log.d(TAG, "logout failed,msg: " + msg);
                // The message is wrapped as {"msg": ...}. If put throws, the exception is only
                // logged and an empty JSON object is still delivered.
                JSONObject data = new JSONObject();
                try {
                    data.put("msg", msg);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }

                PlatformHelper.getInstance()
                            .OnCallbackFromPlatform("OnSdkLogoutFailed", data);
            }
        });
        Log.d(TAG, "init SDK call end");

        // The fatigue module starts as soon as the init call returns, whether or not onInitSucceed
        // has fired by then.
        ModuleManager.INSTANCE.fatigueModule.init();

    }

    public void login() {
        CommonSDKManager.INSTANCE.getSDK().login();
    }

    public void logout() {
        CommonSDKManager.INSTANCE.getSDK().logout();
    }

    /**
     * data is handed to the SDK unchanged. Each payment outcome maps to its own Unity callback
     * name, and every one of them carries orderId as the first tab-separated field.
     */
    public void pay(String data) {
        CommonSDKManager.INSTANCE.getSDK().pay(data, new ISDKPayCallback() {

            @Override
            public void onPayUnkown(String orderId, String msg) {
                Log.d(TAG, "pay onPayUnkown:" + orderId + "\nmsg: " + msg);

                // An unknown outcome is the only pay result sent as JSON with keys "orderID" and
                // "msg", through PlatformHelper instead of UnitySendMessage.
                JSONObject data = new JSONObject();
                try {
                    data.put("orderID", orderId);
                    data.put("msg", msg);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
                PlatformHelper.getInstance()
                            .OnCallbackFromPlatform("OnSdkDumUnkown", data);
            }

            @Override
            public void onPaySucceed(String orderId) {
                Log.d(TAG, "pay succeed orderId:" + orderId + "\nmsg: ");

                // Success and cancel send orderId followed by a trailing tab with an empty message
                // part, for example "A1\t". This keeps the same two-field shape as the failure
                // message.
                UnityPlayer.UnitySendMessage("Platform", "OnSdkDumSuccess", orderId + "\t");
            }

            @Override
            public void onPayFailed(String orderId, String msg) {
                Log.d(TAG, "pay failed orderId:" + orderId + "\nmsg: " + msg);

                // Failure fills both fields, so orderId "A1" with msg "timeout" becomes
                // "A1\ttimeout".
                UnityPlayer.UnitySendMessage("Platform", "OnSdkDumFail", orderId + "\t" + msg);
            }

            @Override
            public void onPayCancelled(String orderId) {
                Log.d(TAG, "pay cancelled orderId:" + orderId + "\nmsg: ");

                UnityPlayer.UnitySendMessage("Platform", "OnSdkDumCancel", orderId + "\t");
            }
        });
    }

    public boolean isLaohuChannel() {
        // Returns true only when the SDK's channel id equals 9. The checks below use ids 8, 38 and
        // 2 in the same way.
        if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 9) {
            return true;
        } else {
            return false;
        }

    }


    public boolean isOppoChannel() {
        if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 8) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isVivoChannel() {
        if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 38) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isUcChannel() {
        if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 2) {
            return true;
        }
        else {
            return false;
        }
    }

    public void TrackEventRoleLogin(JSONObject jsonData) {

        // optString yields "" when "ip" or "port" is missing, so the SDK always receives non-null
        // strings. The full JSON text is passed alongside them.
        String ip = jsonData.optString("ip");
        String port = jsonData.optString("port");
        String data = jsonData.toString();
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleLogin(data, ip, port);
        // Role login is the only tracking event that is also forwarded to the function module, and
        // it receives the same JSON text as the SDK.
        ModuleManager.INSTANCE.functionModule.trackEventRoleLogin(data);
    }

    public void TrackEventRoleLoginError(JSONObject jsonData) {

        String ip = jsonData.optString("ip");
        String port = jsonData.optString("port");
        // Error code and message are read as strings, so a numeric errCode such as 500 is passed
        // on as "500".
        String errCode = jsonData.optString("errCode");
        String errMsg = jsonData.optString("errMsg");
        String data = jsonData.toString();
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleLoginError(data, ip, port, errCode, errMsg);

    }

    public void TrackEventRoleLogout(JSONObject jsonData) {
        // Logout and update forward only the serialized JSON and extract no fields.
        String data = jsonData.toString();
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleLogout(data);
    }

    public void TrackEventRoleCreate(JSONObject jsonData)
    {
        String ip = jsonData.optString("ip");
        String port = jsonData.optString("port");
        String data = jsonData.toString();
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleCreate(data, ip, port);
    }

        public void TrackEventRoleUpdate(JSONObject jsonData) {
        String data = jsonData.toString();
        CommonSDKManager.INSTANCE.getSDK().trackEventRoleUpdate(data);
    }


    public void GameResReqEvent(JSONObject jsonData){
        // A missing or non-numeric "type" becomes -1, which the SDK receives as the type. The same
        // default applies in the other resource events below.
        int type = jsonData.optInt("type", -1);
        String url = jsonData.optString("url");
        String errCode = jsonData.optString("errCode");
        String errMsg = jsonData.optString("errMsg");
        CommonSDKManager.INSTANCE.getSDK().gameResReqEvent(type, url, errCode, errMsg);
    }

    public void GameUpdateAssetEvent(JSONObject jsonData){
        int type = jsonData.optInt("type", -1);
        String url = jsonData.optString("url");
        String errCode = jsonData.optString("errCode");
        String errMsg = jsonData.optString("errMsg");
        CommonSDKManager.INSTANCE.getSDK().gameUpdateAssetEvent(type, url, errCode, errMsg);
    }

    public void GameResDecEvent(JSONObject jsonData){
        int type = jsonData.optInt("type", -1);
        String errMsg = jsonData.optString("errMsg");
        // The type and error text are logged at error level before forwarding, whatever the value
        // of type.
        Log.e(TAG, "GameResDecEvent " + type + ", " + errMsg);
        CommonSDKManager.INSTANCE.getSDK().gameResDecEvent(type, errMsg);
    }


    public void GameGetServerListEvent(JSONObject jsonData){
        int type = jsonData.optInt("type", -1);
        String url = jsonData.optString("url");
        String errCode = jsonData.optString("errCode");
        String errMsg = jsonData.optString("errMsg");
        Log.e(TAG, "GameResDecEvent " + type + ", " + errMsg);
        CommonSDKManager.INSTANCE.getSDK().gameGetServerListEvent(type, url, errCode, errMsg);
    }

    public String GetCommonIdentification(JSONObject jsonData){
        // Returns the SDK's value directly; the channel id getters below work the same way.
        return CommonSDKManager.INSTANCE.getSDK().getCommonIdentification();
    }

    public int GetMainChannelID(JSONObject jsonData){
        return CommonSDKManager.INSTANCE.getSDK().getMainChannelID();
    }

    public int GetSubChannelID(JSONObject jsonData){
        return CommonSDKManager.INSTANCE.getSDK().getSubChannelID();
    }

    /**
     * The SDK returns a result immediately and may also deliver a later result, which is relayed
     * unchanged to callBack.
     */
    public boolean CallChannelApi(JSONObject jsonData, final PlatformHelper.PlatformCallBack callBack){
        String data = jsonData.toString();
        String result = CommonSDKManager.INSTANCE.getSDK().callChannelApi(data, new ISDK.ISDKCompleteWithResultCallback() {
            @Override
            public void onComplete(String result) {
                callBack.onComplete(result);
            }
        });
        // Only an immediate result of exactly "1" counts as true; any other string, including "0"
        // or "", gives false.
        return result.equals("1");
    }
}
