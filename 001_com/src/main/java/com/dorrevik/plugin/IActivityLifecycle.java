/*
 * Lifecycle hooks for plugins. Each method takes the Activity first, followed by the same
 * arguments as Android's Activity callback of the same name, and extending ISdkPlugin adds
 * init(Context). In onRequestPermissionsResult, permissions and grantResults line up by index.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 每个接口的触发规则与 Activity (或 Fragment) 对应
 */
public interface IActivityLifecycle extends ISdkPlugin {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
