/*
 * Starts a notification service and sets up the push SDK, each at most once per process, guarded
 * by static flags shared by every module instance. onResume starts NotificationService. init,
 * which is called separately, configures PushAgent with app info, registers a click listener, and
 * opens push with callbacks that only log. getDeviceUDID asks PushAgent for the device id.
 */
package com.tortatix.wulin.module;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tortatix.push.PushAgent;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.notification.NotificationService;

import java.util.Map;

public class PushNotificationModule extends ModuleBase {

    private final String TAG = "WULIN_" + "PushNotificationModule";


    /**
     * Set only after startService returns without throwing, so a failed start is retried on the
     * next onResume.
     */
    private static boolean isStartedServer;
    /**
     * Set right after openPush is called, whatever openFail later reports, so later init calls do
     * nothing even if opening failed.
     */
    private static boolean isInitPush;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        if (isStartedServer) return;
        try {
            Intent intent = new Intent(activity, NotificationService.class);
            activity.startService(intent);

            isStartedServer = true;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString(), ex);
        }
    }

    public void init(){
        Log.e(TAG, "push init");
        if (isInitPush) return;

        int targetSDKVersion = activity.getApplicationInfo().targetSdkVersion;
        int currentapiVersion = Build.VERSION.SDK_INT;

        Log.e(TAG, "initPushNotification--begin");
        /**
         * 初始化SDK
         */
        PushAgent mPushAgent = PushAgent.getInstance(activity);
        //设置SDK是否为开发者模式
        mPushAgent.setDebugMode(false);
        //设置应用的AppID和AppKey
        mPushAgent .initAppInfo("YOUR_PUSH_APP_ID","YOUR_PUSH_APP_KEY");
        //设置是否显示日志
        mPushAgent.setShowLog(false);

        //设置客户自定义消息处理监听
        mPushAgent.setPushSDKNotificationClickListener(new PushAgent.PushSDKNotificationClickListener() {
            @Override
            public void dealWithCustomAction(Context context, Map<String, Object> pushMessage) {
                if (pushMessage != null) {
                    Log.e(TAG, "MainActivity pushMessage------------" + pushMessage);
                }
            }
        });
        //开启推送
        mPushAgent.openPush(activity, new PushAgent.OnPushOpenCallBack() {
            @Override
            public void openSuccess() {
                Log.e(TAG, "Open Success" + "\n" + "Push SDK AppId :" +
                        PushAgent.getInstance(activity).getPushAppId(activity) + "\n" + "DeviceId: " +
                        PushAgent.getInstance(activity).getDeviceId());
            }

            @Override
            public void openFail(int errorCode) {
                // Logs the app id and error code; init does not retry after a failure.
                Log.e(TAG, "Open Fail" + "\n" + "AppId :" +
                        PushAgent.getInstance(activity).getPushAppId(activity) + "\n" + "Code: " + errorCode);
            }
        });
        isInitPush = true;
        Log.e(TAG, "initPushNotification--end");
    }

    public String getDeviceUDID() {
        // Reads the id from the PushAgent instance for this activity on each call.
        return PushAgent.getInstance(activity).getDeviceId();
    }
}
