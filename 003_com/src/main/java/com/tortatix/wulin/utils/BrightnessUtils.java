package com.tortatix.wulin.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/** Screen brightness: the system settings (0-255, manual or automatic) and this window's level. */
public final class BrightnessUtils {
    private BrightnessUtils() {
    }

    /** Settings.System.SCREEN_BRIGHTNESS_MODE: 0 manual, 1 automatic; -1 when unreadable. */
    public static int getScreenMode(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    public static boolean isAutoBrightness(Context context) {
        return getScreenMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** The system brightness setting, 0-255. */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** The brightness in manual mode: the system setting. */
    public static int getManualScreenBrightness(Context context) {
        return getScreenBrightness(context);
    }

    /** The automatic adjustment as stored (-1.0 .. 1.0); 0 when unset. */
    public static float getAutoScreenBrightnessOrg(Context context) {
        return Settings.System.getFloat(context.getContentResolver(), "screen_auto_brightness_adj", 0f);
    }

    /** The automatic adjustment mapped onto 0-255. */
    public static int getAutoScreenBrightness(Context context) {
        float adj = getAutoScreenBrightnessOrg(context);
        return Math.round((adj + 1f) / 2f * 255f);
    }

    public static void setScreenMode(Context context, int mode) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /** Stores the level (0-255) as the system brightness. */
    public static void saveBrightness(Context context, int brightness) {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, clamp(brightness));
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
    }

    /** Sets this window's brightness (0-255). */
    public static void setBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = clamp(brightness) / 255f;
        window.setAttributes(lp);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
