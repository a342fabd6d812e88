/*
 * Produces a device identifier that stays fixed for the process. It tries sources in a set order
 * and stops at the first non-empty one: a dual-SIM IMEI read by reflection, the telephony device
 * id, the subscriber id, an id saved in a file on external storage, and last a fresh random UUID.
 * That UUID is written to the file so later runs read it back. The result is kept in a static
 * field, so only the first call that finds an id does any of this work.
 */
package com.dorrevik.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * 获取设备Id.
 */
public class DeviceIdUtil {
    /**
     * Shared across calls; once it is non-empty, getDeviceId returns it without touching telephony
     * or storage.
     */
    private static String cachedDeviceId;

    /**
     * 获取设备id，如获取不到，则从默认文件读取
     *
     * @param appContext 上下文
     * @return 标识唯一设备的id
     */
    public static String getDeviceId(Context appContext) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        // Any failure here, such as a missing permission, is logged, and the next source is tried.
        try {
            TelephonyManager tm = ((TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE));
            cachedDeviceId = getImei(appContext);

            if (TextUtils.isEmpty(cachedDeviceId)) {
                cachedDeviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        try {
            TelephonyManager tm = ((TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE));
            cachedDeviceId = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        File keyDir = new File(StorageManager.getExternalStorageDirectory().getAbsolutePath()
                + "/dorrevik/SDK3.1/");
        if (!keyDir.exists()) {
            keyDir.mkdirs();
        }
        // 在/dorrevik/SDK3.1/key.downjoy文件中读取已保存的设备id，如没有则新产生一个UUID，并保存在文件中
        File keyFile = new File(keyDir, "key.dorrevik");
        if (keyFile.exists()) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(keyFile);
                br = new BufferedReader(fr);
                // Only the first line of the file is used as the id; an empty or unreadable file
                // falls through to a new UUID.
                cachedDeviceId = br.readLine();
            } catch (Exception e) {
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        UUID uuid = UUID.randomUUID();
        cachedDeviceId = uuid.toString();

        // Deleting the old file lets createNewFile make a fresh one. Write errors are ignored, and
        // the new id is still returned for this process.
        if (keyFile.exists()) {
            keyFile.delete();
        }
        try {
            keyFile.createNewFile();
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(keyFile));
                bw.write(cachedDeviceId);
            } catch (Exception e) {
            } finally {
                if (bw != null) {
                    bw.close();
                }
            }
        } catch (IOException e1) {
        }
        return cachedDeviceId;
    }

    /**
     * 读取双卡手机imei
     *
     * @return imei号码
     */
    private static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class telephonyClass = telephonyService.getClass();
            // getImei(int) and getSimCount are looked up by reflection; if either is absent, the
            // exception is caught and null is returned.
            Method getImeiMethod = telephonyClass.getDeclaredMethod("getImei", int.class);
            int simCount = (Integer) telephonyClass.getDeclaredMethod("getSimCount").invoke(telephonyService);

            // A sorted set makes the pick independent of slot order, so the lexicographically
            // smallest IMEI is returned. A null slot value or a SIM count of zero throws inside
            // the try, so the method yields null.
            Set<String> imeiSet = new TreeSet<String>();
            for (int i = 0; i < simCount; i++) {
                String slotImei = (String) getImeiMethod.invoke(telephonyService, i);
                imeiSet.add(slotImei);
            }

            imei = ((TreeSet<String>) imeiSet).first();
        } catch (Exception e) {
            imei = null;
        }

        return imei;
    }
}
