package com.dorrevik.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorrevik.data.to.SystemMessageTO;
import com.dorrevik.nativelib.DcnDynamic;
import com.dorrevik.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The SDK's local database (one DatabaseUtilEx per process) and the request crypto, signing and
 * udid that the native library libdcn_dynamic.so provided. The library cannot be had; its Java
 * replacement com.dorrevik.nativelib.DcnDynamic (stubs/native001) does that work.
 */
public abstract class DatabaseUtil extends DatabaseUtilBase {

    /** Whether the library is loaded: load() loads it, unload() drops it. */
    private static boolean sLoaded;

    protected DatabaseUtil() {
    }

    public static DatabaseUtil getInstance(Context context) {
        return DatabaseUtilEx.getInstance(context);
    }

    /** Closes the database; the next getInstance opens it again. */
    public static void destory() {
        DatabaseUtilEx.destroy();
    }

    /**
     * Loads the crypto library. The path named the .so to load; the Java replacement is built in,
     * so it is logged only and the load always succeeds.
     */
    public static synchronized boolean load(String path) {
        LogUtil.i("com.dorrevik", "DatabaseUtil.load " + path + " -> " + DcnDynamic.class.getName());
        sLoaded = true;
        return true;
    }

    public static synchronized void unload() {
        sLoaded = false;
    }

    /** Version of the loaded library ("" when none is loaded); the init reply's sov is compared to it. */
    public static synchronized String getVersion() {
        return sLoaded ? DcnDynamic.VERSION : "";
    }

    public static String encryptBody(String body) {
        return DcnDynamic.encryptBody(body);
    }

    public static String decryptBody(String body) {
        return DcnDynamic.decryptBody(body);
    }

    public static String sdkEncrypt(String info) {
        return DcnDynamic.sdkEncrypt(info);
    }

    public static String signParam(String... values) {
        return DcnDynamic.signParam(values);
    }

    /**
     * The udid kept under dir (a file ".dcn_udid" when dir is a directory). Without one, it is made
     * from the Android id, the device and the package, and stored there when the directory allows.
     */
    public static String getUdid(Context context, String dir) {
        File file = null;
        if (!TextUtils.isEmpty(dir) && new File(dir).isDirectory()) {
            file = new File(dir, ".dcn_udid");
            if (file.isFile()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[64];
                    int n = in.read(buf);
                    if (n > 0) {
                        return new String(buf, 0, n, StandardCharsets.UTF_8).trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String udid = DcnDynamic.udid(androidId, Build.MANUFACTURER, Build.MODEL, context.getPackageName());
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(udid.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return udid;
    }

    /** The carrier: operator name and code of the network the device is on ("" when unknown). */
    public static String getDeviceStats(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getNetworkOperatorName() + "|" + tm.getNetworkOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Replaces the system messages of one user (id). */
    public abstract void replaceSystemMsgById(List<SystemMessageTO> systemList, String id);

    /**
     * Whether this user already agreed to the privacy terms (1) or not (0), from the user table's
     * SHOW_PRIVACY column; 0 for an unknown user.
     */
    public int getShowPrivacyByMid(String mid) {
        Cursor cursor = null;
        try {
            cursor = getUser(new String[] { UserColumns.SHOW_PRIVACY }, "MID=?", new String[] { mid }, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
