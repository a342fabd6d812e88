/*
 * Switches the activity window to immersive full screen when the module is created, and works out
 * how far the game's horizontal safe area must be inset for a screen notch. GetSafeAreaX chooses
 * one branch per call. Below Android P it relies on static probes that read system features,
 * reflection targets, getprop values, settings and framework resources. From P onward it uses the
 * platform DisplayCutout API, unless a vendor setting reports that the notch is hidden. The inset
 * is returned as a decimal string, and the vertical inset is always "0".
 */
package com.tortatix.wulin.module;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tortatix.wulin.module.core.ModuleBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ScreenAdaptModule extends ModuleBase {

    private static final String TAG = "WULIN_" + "ScreenAdaptModule";

    /**
     * Feature flag passed to the reflective isFeatureSupport call in IsVivoScreen.
     */
    public static final int PUBLIC_VIVO = 0x00000020;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        OpenFullScreenModel();
    }

    public boolean IsNotchScreen()
    {
        if (IsLessThanAndroidP()){
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) return false;
        // getRootWindowInsets returns null while the decor view is not attached, so an early call
        // reports no notch.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) return false;
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) return false;
        List<Rect> list = displayCutout.getBoundingRects();
        // A cutout object with an empty bounding list also counts as no notch.
        return list != null && list.size() != 0;
    }

    public DisplayCutout GetDisplayCutout()
    {
        if (!IsNotchScreen()) {
            return null;
        }
        // This chain is safe to repeat only because IsNotchScreen has just checked every link in
        // it for null.
        return activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
    }

    public boolean IsLessThanAndroidP()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    public void OpenNotchFullScreenModel()
    {
        if (IsLessThanAndroidP()){
            return;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // SHORT_EDGES lets content extend into the cutout along the short edges. The modified
        // attributes are written back with setAttributes so the window actually applies them.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(attributes);
    }

    public void OpenFullScreenModel()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            OpenNotchFullScreenModel();
            // The new flags are ORed into the current visibility so existing flags are kept.
            // IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and hide again on their
            // own.
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public String GetSafeAreaX() {
        // Default inset for pre-P vivo and Oppo devices
        int safeInsertX = 85;
        if (IsLessThanAndroidP()){
            // Branch order matters: the first matching probe wins, so a device that passes both
            // IsVivoScreen and a later check keeps the default of 85.
            if (IsVivoScreen()){
                Log.e(TAG, "Find vivo :");
            } else if (IsOppoScreen(activity)){
                Log.e(TAG, "Find Oppo :");
            } else if (IsHuaweiScreen(activity) && !IsHuaweiScreenHideNotch(activity)){
                Log.e(TAG, "Find HuaWei :");
                // Index 1 of the notch size array is used as the inset; a result of 0 or less,
                // including the {0,0} failure value, falls back to 80.
                safeInsertX = GetHuaweiNotchSizeHeight(activity);
                if (safeInsertX <= 0) {
                    safeInsertX = 80;
                }
            } else if (IsXioamiScrenn() && !IsXiaomiScreenHideNotch(activity)){
                Log.e(TAG, "Find XiaoMi :");
                // This branch uses the status bar height as the notch inset.
                safeInsertX = getStatusBarHeight(activity);
            } else if (IsLenovoScreen(activity)){
                Log.e(TAG, "Find lenove :");
                safeInsertX = GetLenovoNotchHeight(activity);
            } else{
                Log.e(TAG, "Find nothing");
                safeInsertX = 0;
            }
        } else {
            // The hidden-notch settings are checked before the cutout API, so a hidden notch gives
            // 0 even if a cutout is reported.
            if (IsHuaweiScreen(activity) && IsHuaweiScreenHideNotch(activity)) {
                Log.e(TAG, "Find Huawei Android >=P(>=28) notch screen device but hide notch:");
                safeInsertX = 0;
            } else if (IsXioamiScrenn() && IsXiaomiScreenHideNotch(activity)) {
                Log.e(TAG, "Find Xiaomi Android >=P(>=28) notch screen device but hide notch:");
                safeInsertX = 0;
            } else if (IsNotchScreen()) {
                Log.e(TAG, "Find Android >=P(>=28) notch screen device:");
                // In reverse landscape the notch sits on the right, so the right inset is used.
                // For example, safeInsetRight 110 returns "110"; every other orientation uses the
                // left inset.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    safeInsertX = GetDisplayCutout().getSafeInsetRight();
                }
                else {
                    safeInsertX = GetDisplayCutout().getSafeInsetLeft();
                }
            } else {
                Log.e(TAG, "The Android >=P(>=8) device is not notch screen");
                safeInsertX = 0;
            }
        }

        Log.e(TAG, "GetSafeAreaX = " + safeInsertX);
        return Integer.toString(safeInsertX);
    }

    public String GetSafeAreaY() {
        return "0";
    }



    /**
     * Returns null when the class cannot be loaded, no declared field has that name, or reading
     * the field throws.
     */
    public static Object GetStaticFieldValueByReflect(String ClassName, String fieldName)
    {
        Object result = null;
        try {
            Class<?> clazz = Class.forName(ClassName);
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                if (field.getName().equals(fieldName)) {
                    // The Class object is passed as the receiver, which Field.get ignores for
                    // static fields. An instance field would throw here, and the catch turns that
                    // into a null result.
                    result = field.get(clazz);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return result;
    }

    public static boolean IsOppoScreen(Context context)
    {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    public static Boolean IsXioamiScrenn()
    {
        // The property is read through getprop, and only the exact value "1" counts as a notch.
        String property = getSystemProperty("ro.miui.notch");
        if (property.equals("1")) {
            return true;
        }
        else {
            return false;
        }
    }

    public static Boolean IsXiaomiScreenHideNotch(Context context)
    {
        // Settings.Global only exists from API 17, so older devices always report the notch as
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1;
        else
            return false;
    }

    public static int getStatusBarHeight(Context context)
    {
        // getIdentifier returns 0 when the framework has no such dimen, which gives a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            return context.getResources().getDimensionPixelSize(resourceId);
        else
            return 0;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        // Runs the getprop shell command and keeps only the first output line. On an IOException
        // the result is "", and the process is destroyed in the finally block either way.
        try {p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            line = "";
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            if (p != null)
                p.destroy();
        }
        return line;
    }

    public static Boolean IsVivoScreen()
    {
        Boolean isUnderScreen = false;
        Class<?> clazz = null;
        try {
            clazz = Class.forName("android.util.FtFeature");
            Method method = clazz.getDeclaredMethod("isFeatureSupport", int.class);
            method.setAccessible(true);
            // Any reflection failure, such as the class or method not existing on the device, is
            // swallowed and leaves the result false.
            isUnderScreen = (Boolean) method.invoke(method, PUBLIC_VIVO);

        }
        catch (Exception e) {

        }
        return isUnderScreen;
    }

    public static Boolean IsHuaweiScreenHideNotch(Context context)
    {
        int isNotchHide = 0;
        // Reads the secure setting with a default of 0, so a device without it reports the notch
        // as shown.
        isNotchHide = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
        return isNotchHide == 1;
    }

    public static Boolean IsHuaweiScreen(Context context)
    {
        Boolean result = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The vendor method is invoked statically by reflection, and the result stays false if
            // the class or method is missing.
            result = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return result;
    }

    public static int GetHuaweiNotchSizeHeight(Context context)
    {
        return GetHuaweiNotchSize(context)[1];
    }

    public static int[] GetHuaweiNotchSize(Context context)
    {
        // Starts as {0,0} so callers still get a two-element array when reflection fails.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    public static Boolean IsLenovoScreen(Context context)
    {
        Boolean hasNotch = false;
        try
        {
            // If the bool resource is absent, getIdentifier returns 0, getBoolean throws, and the
            // catch leaves the result false. GetLenovoNotchHeight falls back to 0 the same way.
            Integer notchConfig = context.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
            hasNotch = context.getResources().getBoolean(notchConfig);
        }
        catch (Exception e)
        {
        }
        return hasNotch;
    }

    public static int GetLenovoNotchHeight(Context context)
    {
        int height = 0;
        try {
            Integer notchConfig = context.getResources().getIdentifier("notch_h", "integer", "android");
            height = context.getResources().getInteger(notchConfig);
        } catch (Exception e) {
        }
        return height;
    }
}
