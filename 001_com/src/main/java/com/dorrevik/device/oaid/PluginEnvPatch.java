/*
 * Helpers for a plugin running inside a host app. One part loads native libraries through the
 * host's class loader by reflection on Runtime. The other reads a whole asset text file from
 * either the plugin's or the host's context.
 */
package com.dorrevik.device.oaid;

import android.content.Context;

import com.dorrevik.impl.ContextHelper;
import com.qihoo360.replugin.RePlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * 插件化环境，常驻进程的处理，外部包含loadLibrary相关操作的地方，均需要过一下。
 */
class PluginEnvPatch {

    /**
     * Swallows every Throwable, so callers go on whether or not the library loaded.
     */
    static void loadLibrary(String libName) {
        try {
            loadHostLibrary(libName);
        } catch (Throwable e) {
        }
    }

    /**
     * 加载宿主提供的第三方库：通过反射调用Runtime.loadLibrary0，并传入宿主的ClassLoader。
     */
    static void loadHostLibrary(String libName) {
        try {
            Runtime runtime = Runtime.getRuntime();
            // loadLibrary0(ClassLoader, String) is not public, so it is found by reflection and
            // made accessible first. Passing the host ClassLoader makes the library lookup go
            // through the host rather than the plugin.
            Method method = Runtime.class.getDeclaredMethod("loadLibrary0", new Class[]{ClassLoader.class, String.class});
            method.setAccessible(true);
            method.invoke(runtime, RePlugin.getHostClassLoader(), libName);
        } catch (Throwable e) {
            OaidFacade.log("loadHostLibrary failed", e);
        }
    }

    /**
     * Reads the asset line by line with the platform default charset and appends '\n' after every
     * line, the last one included. Returns "" if the asset can't be opened or read.
     */
    static String loadFromAssetFile(Context pluginContext, String assetFileName) {
        InputStream inputStream = null;
        try {
            inputStream = pluginContext.getAssets().open(assetFileName);
            BufferedReader bin = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = bin.readLine()) != null) {
                content.append(line).append('\n');
            }
            return content.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both the success and the failure path. A failure while
            // closing is ignored so that it can't replace the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";
    }

    /**
     * Same as loadFromAssetFile, but reads from the host's assets.
     */
    static String loadHostAssetFile(Context pluginContext, String assetFileName) {
        return loadFromAssetFile(ContextHelper.getHostContext(pluginContext), assetFileName);
    }

}
