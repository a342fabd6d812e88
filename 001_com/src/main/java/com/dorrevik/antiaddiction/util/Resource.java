package com.dorrevik.antiaddiction.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Resource ids of the SDK's own layouts, views, strings and colours. init fills each field by name
 * from the resources the SDK is built into (ResourceUtil), so the code works both as a plug-in and
 * in the host.
 */
public class Resource {

    public static final class layout {
        public static int daa_tips_layout;
        public static int daa_real_name_layout;
    }

    public static final class id {
        public static int daa_tips_title;
        public static int daa_tips_content;
        public static int daa_tips_remark;
        public static int daa_tips_remark2;
        public static int daa_tips_negative;
        public static int daa_tips_positive;
        public static int daa_name_ed;
        public static int daa_id_number_ed;
    }

    public static final class string {
        public static int daa_commit_real_name;
        public static int daa_skip_real_name;
        public static int daa_real_name_title;
        public static int daa_tips_title;
        public static int daa_tips_comfirm;
    }

    public static final class color {
        public static int daa_orange;
        public static int daa_tips_content;
    }

    public static void init(Context context) {
        fill(context, layout.class, "layout");
        fill(context, id.class, "id");
        fill(context, string.class, "string");
        fill(context, color.class, "color");
    }

    private static void fill(Context context, Class<?> holder, String type) {
        for (Field field : holder.getDeclaredFields()) {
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
