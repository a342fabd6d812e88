/*
 * Looks up colors, color state lists and drawables by resource name for the current skin mode. The
 * mode is read from shared preferences on every call, so switching modes needs no
 * re-initialization. In dark mode, a name is first tried with a _dark suffix and then as given.
 * Each name becomes an id by trying ResourceUtil, then the static fields of Resource, then
 * RePlugin, and the id is passed to ContextCompat. One shared instance is kept, bound to the
 * plugin context derived from the first caller's context.
 */
package com.dorrevik.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.dorrevik.impl.ContextHelper;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Resource;
import com.dorrevik.util.ResourceUtil;
import com.dorrevik.util.Util;
import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Field;

/**
 * 获取当前皮肤对应的资源
 * 资源名字为 使用处名字 + 当前使用皮肤对应的后缀, 找不到时使用原名字的资源
 * <p>
 */
public class SkinResUtil {

    /**
     * These values are stored under the dj_sdk_theme_bg preference key; any other stored value
     * counts as light.
     */
    public static final int MODE_DARK = 1;
    public static final int MODE_LIGHT = 2;

    private static SkinResUtil sInstance;

    private Context context;

    private SkinResUtil(Context context) {
        this.context = ContextHelper.getPluginContext(context);
    }

    public static SkinResUtil init(Context context) {

        // Double-checked creation: only the first call's context is used, and later calls return
        // the same instance whatever context they pass.
        if (sInstance == null) {
            synchronized (SkinResUtil.class) {
                if (sInstance == null) {
                    sInstance = new SkinResUtil(context);
                }
            }
        }

        return sInstance;
    }


    @ColorInt
    public int getColor(String colorName) {
        int mode = getCurrentMode(this.context);
        int id;
        // In dark mode, for "title_light" the name "title_dark" is tried first and "title_light"
        // second; light mode uses the name as given.
        if (MODE_LIGHT != mode) {//设置为白色(light模式)不需要替换

            String nColorName = getNewEntryName(colorName, mode);

            // 先找 对应 mode 的 resource
            id = getResourceId(context, nColorName, "color");

            // 此时使用对应皮肤的资源没找到 ,  使用默认的资源
            if (id == 0) {
                id = getResourceId(context, colorName, "color");
            }

        } else {
            id = getResourceId(context, colorName, "color");

        }

        // If every lookup failed the id is 0, and the framework throws Resources.NotFoundException
        // for it.
        return ContextCompat.getColor(context, id);

    }

    /**
     * Resolves the name exactly as getColor does, but returns the whole ColorStateList.
     */
    public ColorStateList getColorStateList(String colorName) {
        int mode = getCurrentMode(this.context);
        int id;
        if (MODE_LIGHT != mode) {//设置为白色(light模式)不需要替换

            String nColorName = getNewEntryName(colorName, mode);

            // 先找 对应 mode 的 resource
            id = getResourceId(context, nColorName, "color");

            // 此时使用对应皮肤的资源没找到 ,  使用默认的资源
            if (id == 0) {
                id = getResourceId(context, colorName, "color");
            }

        } else {
            id = getResourceId(context, colorName, "color");

        }

        return ContextCompat.getColorStateList(context,id);
    }


    /**
     * Same two-step resolution as getColor, in the drawable resource type.
     */
    public Drawable getDrawable(String drawableName) {
        int mode = getCurrentMode(this.context);

        int id ;
        if (MODE_LIGHT != mode) {
            String nDrawableName = getNewEntryName(drawableName, mode);

            // 先找 对应 mode 的 resource
            id = getResourceId(context, nDrawableName, "drawable");

            // 此时使用对应皮肤的资源没找到 ,  使用默认的资源
            if (id == 0) {
                id = getResourceId(context, drawableName, "drawable");
            }

        } else {
            id = getResourceId(context, drawableName, "drawable");

        }

        return ContextCompat.getDrawable(context, id);
    }

    @NonNull
    private String getNewEntryName(String resName, int mode) {

        // Only the dark branch calls this, so the suffix here is _dark; for example, "bg_light"
        // and "bg" both become "bg_dark".
        String suffix = getSuffixByMode(mode);
        // 将 使用的 resName 原本的 '_light' 去掉
        if (resName.endsWith("_light")) {
            // 6 is the length of "_light".
            resName = resName.substring(0, resName.length() - 6);
        }
        resName = resName + suffix;
        return resName;
    }

    /**
     * get current activity theme mode
     * @return {@link #MODE_DARK} / {@link #MODE_LIGHT}
     */
    public static int getCurrentMode(Context context) {
        int mode = Util.getFromSharedPreferences("dj_sdk_theme_bg", context, MODE_LIGHT);
        if (mode == MODE_DARK) {
            return MODE_DARK;
        }
        // else : 包括了无效的值
        return MODE_LIGHT;
    }


    private static int getResourceId(Context context, String resName, String resType) {
        // Each fallback below runs only while the id is still 0, which every step uses as its
        // failure value.
        int id = ResourceUtil.getResourceId(context, resName, resType);
        if (id == 0) {
            // fall back to the static fields of the Resource class
            Class<?> resClazz = null;
            if ("drawable".equals(resType)) {
                resClazz = Resource.drawable.class;
            } else if ("color".equals(resType)) {
                resClazz = Resource.color.class;
            }

            if (resClazz != null) {
                try {
                    Field field = resClazz.getDeclaredField(resName);
                    // The fields are static, so the receiver is null; a missing field leaves the
                    // id at 0.
                    id = (int) field.get(null);// resource id is static
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    //ignore
                }
            }

            // Logged whenever ResourceUtil fails, even if the reflective lookup then succeeded.
            LogUtil.e("skinHelper", "get new ResId of " + resType + "/" + resName + " failed! try again with reflect Resource class");

        }
        if (id == 0) {
            // Last resort: asks RePlugin for "type/name" in this context's package, for example
            // "color/title_dark".
            id = RePlugin.fetchResourceIdByName(context.getPackageName(), resType + "/" + resName);
            LogUtil.e("skinHelper", "get new ResId of " + resType + "/" + resName + " failed! try again with RePlugin. newId=" + id);
        }
        return id;
    }


    /**
     * resource name suffix of the given skin mode
     * @param mode {@link #MODE_DARK} / {@link #MODE_LIGHT}
     * @return "_dark" for dark mode, else ""
     */
    private static String getSuffixByMode(int mode) {
        if (mode == MODE_DARK) {
            return "_dark";
        } else {
            return "";
        }
    }
}
