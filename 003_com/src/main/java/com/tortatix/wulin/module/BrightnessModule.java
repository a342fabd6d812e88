/*
 * Tells Unity when the system screen brightness settings change. Between onStart and onStop, one
 * ContentObserver watches the brightness mode, manual brightness and auto-brightness adjustment
 * settings. Each change is sent to the "Platform" object's OnScreenBrightnessChange with a type
 * string naming which setting changed.
 */
package com.tortatix.wulin.module;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;

public class BrightnessModule extends ModuleBase {

    private String TAG = "WULIN_" + BrightnessModule.class.getSimpleName();

    private final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    // 该设置项在公开SDK中不可见，直接使用其键名
    private final Uri BRIGHTNESS_ADJ_URI = Settings.System.getUriFor("screen_auto_brightness_adj");

    /**
     * Prevents registering twice or unregistering an observer that is not registered.
     */
    private boolean isRegisteredOberver = false;
    /**
     * new Handler() binds to the looper of the thread that constructs the module, so onChange runs
     * on that thread.
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form passes a null Uri, which matches none of the settings and is
            // reported as "other".
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Changes flagged as self-originated are dropped without notifying Unity.
            if (selfChange) return;
            String type;
            if (BRIGHTNESS_MODE_URI.equals(uri)) {
                type = "mode";
            } else if (BRIGHTNESS_URI.equals(uri)) {
                type = "manul";
            } else if (BRIGHTNESS_ADJ_URI.equals(uri)) {
                type = "auto";
            } else {
                type = "other";
            }
            UnityPlayer.UnitySendMessage("Platform", "OnScreenBrightnessChange", type);
        }
    };

    protected void registerBrightnessObserver() {
        try {
            if (!isRegisteredOberver) {
                Log.d(TAG, "register BrightnessObserver");
                ContentResolver cr = activity.getContentResolver();
                // Unregistering first drops any earlier registration of this observer, so each of
                // the three URIs is registered once.
                cr.unregisterContentObserver(mBrightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_MODE_URI, false, mBrightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_URI, false, mBrightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_ADJ_URI, false, mBrightnessObserver);
                isRegisteredOberver = true;
            }
        } catch (Throwable t) {
            // On failure the flag stays false, so the next onStart tries the whole registration
            // again.
            Log.d(TAG, "register BrightnessObserver error! ", t);
        }
    }

    protected void unregisterBrightnessObserver() {
        try {
            if (isRegisteredOberver) {
                Log.d(TAG, "unregister BrightnessObserver");
                activity.getContentResolver().unregisterContentObserver(mBrightnessObserver);
                isRegisteredOberver = false;
            }
        } catch (Throwable t) {
            Log.d(TAG, "unregister BrightnessObserver error! ", t);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBrightnessObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBrightnessObserver();
    }
}
