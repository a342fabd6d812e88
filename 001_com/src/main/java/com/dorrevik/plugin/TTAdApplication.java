/*
 * Starts the TT ad SDK when the application is created, using the app id from the TTAdImpl plugin
 * config and the app label as its name. The attach callback does nothing.
 */
package com.dorrevik.plugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dorrevik.impl.ContextHelper;

public class TTAdApplication implements IApplicationListener {
    @Override
    public void onAppAttachBaseContext(Application app, Context base) {
    }

    @Override
    public void onAppCreate(Application application) {
        Context context = ContextHelper.getHostContext(application);
        // Assumes the host context's application context is an Application; the config read and
        // the SDK init both use it.
        Application applicationContext = (Application) context.getApplicationContext();
        String appId = PluginConfigHelper.getTTAdAppId(applicationContext);
        // TextUtils.isEmpty covers both null and the empty string that getTTAdAppId returns when
        // the entry or its params are missing, so the SDK is not initialized at all in that case.
        if (TextUtils.isEmpty(appId)) {
            Log.e("ttad", "appId is missing");
            return;
        }
        String appName = getAppName(applicationContext);
        Log.d("ttad", "--appName=" + appName + ", appId=" + appId);
        TTAdSdk.init(applicationContext, new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build());
    }

    /**
     * 返回应用名称，同时打印清单中的labelRes及其对应的字符串
     */
    private String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // labelRes is read only for logging; when the manifest label is a literal string it is
            // 0, getString throws, and the inner catch keeps that from affecting the returned
            // name.
            int labelRes = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            Log.d("ttad", "--labelRes=" + labelRes + ", context=" + context);

            try {
                String labelStr = context.getString(labelRes);
                Log.d("ttad", "--label Str=" + labelStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to an empty name only when the package lookup threw NameNotFoundException;
        // otherwise the label comes from getApplicationLabel.
        return applicationInfo != null ? String.valueOf(packageManager.getApplicationLabel(applicationInfo)) : "";
    }
}
