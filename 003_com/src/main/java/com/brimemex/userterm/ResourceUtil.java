package com.brimemex.userterm;

import android.content.Context;

/** Resources looked up by name in the package the app's resources are built into. */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getResourceString(Context context, String name) {
        int id = getResourceId(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
