/*
 * Holds the captcha screen's resource ids as static int fields grouped by resource type, and fills
 * them at run time. init must run before the fragment inflates its layout or looks up views,
 * because unfilled fields stay 0. fill walks each holder class by reflection and looks up every
 * field by its own name.
 */
package com.dorrevik.graphicsver.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Resource ids of the captcha screen. init fills each field by name from the resources the SDK is
 * built into (ResourceUtil).
 */
public class Resource {

    public static final class layout {
        public static int gv_main;
    }

    public static final class id {
        public static int gv_close;
        public static int gv_code_et;
        public static int gv_refresh;
        public static int gv_ver_hint_tv;
        public static int gv_ver_image;
    }

    public static final class string {
        public static int gv_input_hint;
    }

    public static final class drawable {
        public static int gv_img_placeholder;
        public static int gv_img_error;
    }

    public static void init(Context context) {
        fill(context, layout.class, "layout");
        fill(context, id.class, "id");
        fill(context, string.class, "string");
        fill(context, drawable.class, "drawable");
    }

    private static void fill(Context context, Class<?> holder, String type) {
        for (Field field : holder.getDeclaredFields()) {
            // Only static int fields are set, and setInt with a null target writes the static
            // value.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                continue;
            }
            try {
                field.setInt(null, ResourceUtil.getResourceId(context, field.getName(), type));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
