/*
 * Reports free and total disk space to the platform layer, choosing internal or external storage
 * from a JSON flag.
 */
package com.tortatix.wulin.module;

import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.utils.DeviceUtils;

import org.json.JSONObject;

public class CommonModule extends ModuleBase {
    private String TAG = "WULIN_" + CommonModule.class.getSimpleName();

    public CommonModule() {
        super();
    }

    public long GetAvailableDiskMemorySize(final JSONObject args) {
        // 获取可用存储空间大小
        boolean isInternal = args.optBoolean("internal", false);
        // An absent "internal" key defaults to false, so callers get external storage unless they
        // pass internal:true.
        if (isInternal)
            return DeviceUtils.getAvailableInternalMemorySize();
        else
            return DeviceUtils.getAvailableExternalMemorySize();
    }

    public long GetTotalDiskMemorySize(final JSONObject args) {
        // 获取总存储空间大小
        boolean isInternal = args.optBoolean("internal", false);
        if (isInternal)
            return DeviceUtils.getTotalInternalMemorySize();
        else
            return DeviceUtils.getTotalExternalMemorySize();
    }
}
