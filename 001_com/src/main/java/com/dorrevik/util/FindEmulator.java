/*
 * Detects an emulator with three checks run in order: build properties, a fixed list of
 * device-file paths, and the network operator name. The first check that matches stops the rest.
 * The result is computed on the first call and kept in sResult, so later calls return it without
 * checking again, whatever context they pass.
 */
package com.dorrevik.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Tells whether the SDK runs on an emulator, from the build properties and the emulator's own
 * device files. Used to offer QR-code login and to report "emu" to the servers.
 */
public class FindEmulator {

    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"
    };

    private static Boolean sResult;

    public static boolean isEmulator(Context context) {
        if (sResult == null) {
            sResult = checkBuild() || checkFiles() || checkOperator(context);
        }
        return sResult;
    }

    private static boolean checkBuild() {
        // String.valueOf turns a null field into "null", so none of the string tests below can
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        // Any single match is enough; BRAND and DEVICE count only when both start with "generic".
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic")
                        && String.valueOf(Build.DEVICE).startsWith("generic"))
                || "google_sdk".equals(product) || product.startsWith("sdk_")
                || "sdk".equals(product) || String.valueOf(Build.HARDWARE).contains("goldfish")
                || String.valueOf(Build.HARDWARE).contains("ranchu");
    }

    private static boolean checkFiles() {
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Only an operator name equal to "android", ignoring case, counts; a missing service
            // or any exception counts as no emulator.
            return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return false;
        }
    }
}
