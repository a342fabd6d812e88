/*
 * Decides whether push through Huawei's HMS SDK can run on the device and, if it can, fetches a
 * push token on a worker thread and hands it to the base class's onTokenReceived or onFailure.
 * isAvailable runs three checks in order and stops at the first failure: the HmsInstanceId class
 * must be present, the package version code must reach minHmsVersion, and the EMUI API level must
 * reach minEmuiVersion. Any lookup that fails reads as 0, so it fails its check. init stores appId
 * before fetchToken starts, because the worker reads that field. openPush enables push and reports
 * the task's outcome to the given callback.
 */
package com.tortatix.push.core.huawei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.tortatix.push.base.PushClient;
import com.tortatix.push.base.PushCallback;
import com.tortatix.push.base.helper.ClassPresenceChecker;
import com.tortatix.push.util.Logger2;
import com.tortatix.push.util.ThreadUtils;

import java.lang.reflect.Method;

public class HuaweiPushClient extends PushClient {

    //默认HMS核心最低适用版本
    private static int minHmsVersion = 30000000;
    /**
     * Compared with the value of ro.build.hw_emui_api_level; a device without that property reads
     * as 0 and is rejected.
     */
    private static int minEmuiVersion = 12;


    public HuaweiPushClient(Context context) {
        super(context);
    }

    // 通过系统属性读取EMUI API版本，读取失败返回0
    private int getEmuiVersion() {
        int intEmuiVersion = 0;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getDeclaredMethod("get", String.class);
            // The method is static, so the receiver passed to invoke plays no role. An empty or
            // missing property makes parseInt throw, and the catch below leaves the result at 0.
            intEmuiVersion = Integer.parseInt((String) get.invoke(cls, "ro.build.hw_emui_api_level"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intEmuiVersion;
    }

    @Override
    public boolean isAvailable(Context context) {
        // Each failed check logs and returns false at once, so later checks run only when the
        // earlier ones pass.
        if (!ClassPresenceChecker.isPresent(context, "com.huawei.hms.aaid.HmsInstanceId")) {
            Logger2.error("---HuaWeiSupportPushClient---HmsInstanceId Not found");
            return false;
        }
        int currentHmsVersion = getHmsVersion(context);
        if (currentHmsVersion < minHmsVersion) {
            Logger2.error("---HuaWeiSupportPushClient---Hms minHmsVersion is" + minHmsVersion + "，" +
                    " current is " + currentHmsVersion);
            return false;
        }
        int currentEmuiVersion = getEmuiVersion();
        if (currentEmuiVersion < minEmuiVersion) {
            Logger2.error("---HuaWeiSupportPushClient---Hms minEmuiVersion is" + minEmuiVersion + "，" +
                    " current is " + currentEmuiVersion);
            return false;
        }
        return true;
    }

    @Override
    public void init(Context context, String appId, String secretId) {
        Logger2.info("---HuaWeiSupportPushClient---init HuaweiClient");
        this.context = context;
        this.appId = appId;
        fetchToken();
    }

    private void fetchToken() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs on the ThreadUtils worker, not the caller's thread, and reads the
                    // appId that init has just stored.
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        Logger2.info("---HuaWeiSupportPushClient---Hms Token from Client");
                        onTokenReceived(2021, token);
                    } else {
                        // An empty token is reported as a failure only when the EMUI level is 21
                        // or above; below that, nothing is reported from here.
                        if (getEmuiVersion() >= 21) {
                            onFailure(2021, "Emui Version = " + getEmuiVersion() + " token is null or empty !!!");
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("---HuaWeiSupportPushClient---init Error：" + e.getMessage());
                    onFailure(2021, e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the versionCode of com.huawei.hwid, or 0 when that package is not installed.
     */
    private int getHmsVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        int hmsCode = 0;
        try {
            info = manager.getPackageInfo("com.huawei.hwid", 0);
            if (info != null) {
                hmsCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hmsCode;
    }

    @Override
    public void onNotifyMessage(String message) {
        // do nothing
    }

    @Override
    public void openPush(PushCallback callback) {
        Logger2.info("---HuaWeiSupportPushClient---open HuaweiClient...");
        // The listener runs when the HMS task completes. Any unsuccessful task maps to
        // openFail(400), and a null callback means the result is not reported.
        ThreadUtils.execute(() -> HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(task -> {
            if (callback != null) {
                if (task.isSuccessful()) {
                    callback.openSuccess();
                } else {
                    callback.openFail(400);
                }
            }
        }));
    }
}
