/*
 * Produces and caches device identifiers: a 32-character hex udid hashed from the OAID or a
 * fallback key, hashed "di" strings built from that udid, an encrypted build-info string and the
 * IMEI. The udid path runs getUdid, then checkOldSdCardhasUdid (which may copy an older id into
 * the app's own file), then the in-memory or file cache, and only then getOaid through OaidFacade;
 * the chosen key is hashed, saved and passed to the caller and to any sticky callbacks. All
 * results live in static volatile fields, so getDi and getOldDi return null until getUdid or
 * replaceUdid has set sUdid. OAID requests answered with code 198 are parked in
 * pendingOaidCallback and replayed when MyCertProvider receives a refreshed result.
 */
package com.dorrevik.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.device.oaid.OaidCallback;
import com.dorrevik.device.oaid.OaidCertProvider;
import com.dorrevik.device.oaid.OaidFacade;
import com.dorrevik.device.oaid.SampleOaidCertProvider;
import com.dorrevik.permission.PermissionUtil;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.StorageManager;
import com.dorrevik.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * Builds the di once from sUdid and the Android ID; sim, operator and imsi are passed as null
     * and become empty strings. With no udid yet it logs and returns null without caching
     * anything, so a later call made after getUdid can still succeed.
     */
    public static String getDi(Context context) {
        if (sDI != null) {
            return sDI;
        }
        if (sUdid == null) {
            log("DeviceInfo", "getDi() must be called after getUdid");
            return sDI;
        }
        String androidId = getAndroidId(context);
        String encryptDi = getEncryptDeviceInfo(null, null, null, sUdid, androidId);
        sDI = encryptDi;
        return sDI;
    }

    //只用于未生成UDID的情况获取di
    public static String getDi(Context context, String fakeUdid) {
        // Nothing is cached here and sDI is untouched, so each call hashes the given udid with the
        // current Android ID again.
        return getEncryptDeviceInfo(null, null, null, fakeUdid, getAndroidId(context));
    }

    static void log(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Same hashing as getDi but with no Android ID, so the result depends only on the udid; cached
     * in sOldDi after the first success.
     */
    public static String getOldDi(Context context) {
        if (sOldDi != null) {
            return sOldDi;
        }
        if (sUdid == null) {
            log("DeviceInfo", "getOldDi() must be called after getUdid");
            return sOldDi;
        }
        sOldDi = getEncryptDeviceInfo(null, null, null, sUdid, null);
        return sOldDi;
    }

    /**
     * Joins eight fields with '&'; only model, build display and OS release are filled, and
     * TextUtils.join writes the null slots as "null", e.g.
     * "null&null&null&Pixel&ABC1&13&null&null". The joined text is encrypted by
     * DatabaseUtil.sdkEncrypt and cached for the life of the process.
     */
    public static String getInfo(Context context) {
        if (sInfo != null) {
            return sInfo;
        }
        String systemAdditionalInfo = null;
        String osver = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String build = Build.DISPLAY;
        String mobilePhoneNumber = null;
        String sn = null;
        String[] info = {systemAdditionalInfo, sn, mobilePhoneNumber, model, build, osver, null, null};
        String info_ = TextUtils.join("&", info);
        sInfo = DatabaseUtil.sdkEncrypt(info_);
        return sInfo;
    }

    public static void replaceUdid(Context context, String udid) {
        try {
            // Empty values and the udid already in use are ignored; otherwise the new udid
            // replaces memory and file, and sDI is cleared and rebuilt so the di follows the new
            // udid.
            if (TextUtils.isEmpty(udid)) {
                return;
            }
            if (udid.equals(sUdid)) {
                return;
            }
            LogUtil.e("replaceUdid old=" + sUdid + ", new=" + udid);
            sUdid = udid;
            saveUdid(context, udid);

            sDI = null;
            getDi(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static interface UdidCallback {
        /**
         * <pre>
         * @Description 回调的UDID必定不为null
         * @param udid
         * </pre>
         */
        void onGotUdid(String udid);
    }

    /**
     * Marker type: such callbacks are also kept in stickyUdidCallbacks and called again whenever a
     * udid is freshly generated, not only on this request.
     */
    public static interface StickyUdidCallback extends UdidCallback {
    }

    /**
     * 从本地缓存获取udid,没有返回null
     *
     * @param context
     * @return
     */
    private static String internalGetCachedValidUdid(final Context context) {
        // Memory is checked first and the file second; readFile gives null for a missing or empty
        // file, and the validity check below then decides.
        String udid = sUdid;
        if (TextUtils.isEmpty(udid)) {
            udid = getCachedUdid(context);
        }
        if (isValidUdid(context, udid)) {
            return udid;
        }
        return null;
    }

    private static boolean isValidUdid(final Context context, final String udid) {
        // Only the single value INVALID_UDID is rejected; null and empty pass here, so callers
        // test emptiness themselves.
        if (!INVALID_UDID.equals(udid)) {
            return true;
        }
        return false;

    }

    private static boolean isValidOaid(final Context context, final String oaid) {
        // Only the all-zero OAID in INVALID_OAID is rejected; empty strings pass and are handled
        // by the caller.
        if (!INVALID_OAID.equals(oaid)) {
            return true;
        }
        return false;
    }

    /**
     * 返回的udid不一定是最新的，建议使用 public static void getUdid(Context
     * context, UdidCallback callback)
     *
     * @param context
     */
    public static String getUdid(Context context) {
        try {
            // A cached udid is returned at once; otherwise generation is started with a do-nothing
            // callback so the udid gets built and saved, and this call returns an empty string.
            String udid = internalGetCachedValidUdid(context);
            if (!TextUtils.isEmpty(udid)) {
                return udid;
            }
            getUdid(context, new UdidCallback() {
                @Override
                public void onGotUdid(String udid) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * <pre>
     * @Description 回调的UDID必定不为null
     * 注意：指定application context防止内存泄漏， 建议指定代理的application（此代理必须为单例，且长期存活）
     * </pre>
     */
    public static void getUdid(final Context context, final UdidCallback callback) {
        try {
            Log.d("DeviceInfo", "getUdid start");
            // The migration runs before the cache lookup so that an older id it copies into the
            // app file is found by internalGetCachedValidUdid.
            checkOldSdCardhasUdid(context);
            String udid = internalGetCachedValidUdid(context);
            // Sticky callbacks are registered before the cached return, so they are also called on
            // later regenerations.
            if (callback instanceof StickyUdidCallback) {
                addStickyUdidCallback((StickyUdidCallback) callback);
            }
            if (!TextUtils.isEmpty(udid)) {
                Log.d("DeviceInfo", "getUdid has cached udid");
                sUdid = udid;
                // On the cached path nothing is saved and sticky callbacks are not notified; only
                // this caller receives the udid.
                callback.onGotUdid(udid);
                return;
            }

            getOaid(context, new OaidCallback() {
                @Override
                public void onOaidResult(final int errCode, @Nullable final String errMsg, @Nullable final String oaid, @Nullable final String vaid, @Nullable final String aaid) {
                    log("DeviceInfo", "getUdid oaid=" + oaid + ", vaid=" + vaid + ", aaid=" + aaid);
                    // Key choice: a valid OAID, else the fallback key. For example an all-zero
                    // OAID becomes "", so the Android ID is hashed instead.
                    String keyUDID = oaid;
                    if (!isValidOaid(context, keyUDID)) {
                        keyUDID = "";
                    }
                    if (TextUtils.isEmpty(keyUDID)) {
                        keyUDID = getUdidKeyFallback(context);
                    }
                    sUdid = generateUdidWithKey(keyUDID);
                    Log.d("DeviceInfo", "getUdid build udid");
                    saveUdid(context, sUdid);
                    callback.onGotUdid(sUdid);
                    notifyStickyUdidCallbacks(sUdid);
                }

            });

        } catch (Exception e) {
            // On any exception the fallback key is hashed directly, and the caller and sticky
            // callbacks are served only when context and callback are non-null.
            e.printStackTrace();
            Log.d("DeviceInfo", "getUdid Exception");
            if (context != null && callback != null) {
                sUdid = generateUdidWithKey(getUdidKeyFallback(context));
                Log.d("DeviceInfo", "getUdid build udid");
                saveUdid(context, sUdid);
                callback.onGotUdid(sUdid);
                notifyStickyUdidCallbacks(sUdid);
            }
        }
    }

    /**
     * Keeps the inherited certificate loading and, on each refresh result other than 198, delivers
     * that result to every parked callback.
     */
    private static class MyCertProvider extends SampleOaidCertProvider {

        public MyCertProvider(@NonNull final Context context) {
            super(context);
        }

        @Nullable
        @Override
        protected String loadCertFromLocal() {
            return super.loadCertFromLocal();
        }

        @Override
        protected void onRefreshOaidResult(final int errCode, @Nullable final String errMsg, @Nullable final String oaid, @Nullable final String vaid, @Nullable final String aaid) {
            Log.d("DeviceInfo", "onRefreshOaidResult pendingOaidCallback, code=" + errCode);
            if (errCode == 198) {
                // 正在请求证书
                return;
            }
            // Each callback is removed as soon as it has run, so a parked callback receives one
            // refreshed result and then leaves the set.
            Iterator<OaidCallback> iterator = pendingOaidCallback.iterator();
            while (iterator.hasNext()) {
                final OaidCallback next = iterator.next();
                next.onOaidResult(errCode, errMsg, oaid, vaid, aaid);
                iterator.remove();
            }
        }
    }

    /**
     * Created on the first getOaid call that gets past the sOaid check, and registered with
     * OaidFacade at that moment.
     */
    private static OaidCertProvider sCertProvider = null;

    /**
     * A HashSet, so a callback parked more than once is held only once.
     */
    private static final Set<OaidCallback> pendingOaidCallback = new HashSet<>();

    public static void getOaid(final Context context, final OaidCallback callback) {
        try {
            Log.d("DeviceInfo", "getOaid start");
            // sOaid also holds empty results, so after a failed lookup later calls receive code
            // 200 with an empty OAID.
            if (sOaid != null) {
                Log.d("DeviceInfo", "return prefetched oaid");
                callback.onOaidResult(200, "", sOaid, null, null);
                return;
            }
            if (sCertProvider == null) {
                sCertProvider = new MyCertProvider(context);
                OaidFacade.setOaidCertProvider(sCertProvider);
            }
            OaidFacade.getOaid(context, new OaidCallback() {
                @Override
                public void onOaidResult(final int errCode, @Nullable final String errMsg, @Nullable final String oaid, @Nullable final String vaid, @Nullable final String aaid) {
                    Log.d("DeviceInfo", "onOaidResult " + errCode + ", " + errMsg + ", " + oaid);
                    if (errCode == 198) {
                        // 正在请求证书，等证书刷新后再回调
                        pendingOaidCallback.add(callback);
                        callback.onOaidResult(errCode, errMsg, oaid, vaid, aaid);
                        return;
                    }
                    String keyOAID = oaid;
                    // A null OAID is turned into "" before it is stored, so callers never receive
                    // null from this path.
                    if (keyOAID == null) {
                        keyOAID = "";
                    }
                    sOaid = keyOAID;
                    callback.onOaidResult(errCode, errMsg, keyOAID, vaid, aaid);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DeviceInfo", "getOaid Exception");
            sOaid = "";
            // Code 199 marks a local exception; sOaid is set to "" so later calls skip the lookup.
            callback.onOaidResult(199, "getOaid Exception", "", "", "");
        }
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString returns null when no value is stored; getUdidKeyFallback
        // treats that like an empty id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String getUdidKeyFallback(Context context) {
        try {
            String androidId = DeviceInfo.getAndroidId(context);
            // An empty Android ID, or the single fixed value listed here, is replaced by the app's
            // first install time; if that lookup gives 0, the current time in milliseconds is
            // used, so that key differs on every call.
            if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                long appInstalledTime = getAppInstallTime(context);
                if (appInstalledTime > 0) {
                    androidId = String.valueOf(appInstalledTime);
                } else {
                    androidId = String.valueOf(System.currentTimeMillis());
                }
            }
            return androidId;
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * Hashes the key bytes (platform charset) with MD5 into 32 lowercase hex characters; the
     * fallback name-based UUID from the same bytes, without dashes, also has 32 hex characters.
     */
    private static String generateUdidWithKey(@NonNull String key) {
        String udid = null;
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(key.getBytes());
            udid = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            udid = UUID.nameUUIDFromBytes(key.getBytes()).toString().replace("-", "");
        }
        return udid;
    }

    /**
     * firstInstallTime is in milliseconds since the epoch; 0 on failure tells the caller to use
     * the clock instead.
     */
    private static long getAppInstallTime(final Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The write result is ignored; if the write fails nothing is cached, and the next getUdid
     * without a memory value generates a udid again.
     */
    private static void saveUdid(final Context context, final String udid) {
        File file = getUdidFile(context);
        writeFile(file, udid);
    }

    private static String getCachedUdid(final Context context) {
        File file = getUdidFile(context);
        String udid = readFile(file);
        return udid;
    }

    private static File getUdidFile(final Context context) {
        String DORREVIK_DIR_UDID = "dorrevik/.udid";
        // The file lives under the app's own external files directory, so it is removed along with
        // the app's data.
        File file = new File(context.getExternalFilesDir(""), DORREVIK_DIR_UDID);
        return file;
    }

    /**
     * 将文件file中输入一个字符串
     *
     * @param file
     * @param string
     * @return
     */
    private static boolean writeFile(File file, String string) {
        // Missing parent directories are created first; the file is overwritten, and true is
        // returned only when writing and flushing both succeed.
        boolean result = false;

        File pFile = file.getParentFile();
        if (pFile != null && !pFile.exists()) {
            pFile.mkdirs();
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(string);
            writer.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取文件内容
     *
     * @param file
     * @return
     */
    private static String readFile(File file) {
        // Reads in 1024-character chunks; a missing or unreadable file and an empty file all
        // produce null.
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            char[] temp = new char[1024];
            int n = 0;
            while ((n = reader.read(temp)) > 0) {
                sb.append(temp, 0, n);
            }
        } catch (Exception e) {
        }
        if (sb.length() == 0) {
            return null;
        } else {
            return sb.toString();
        }
    }

    final private static char[] hexArray = "0123456789abcdef".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        // Each byte becomes two lowercase hex digits, high nibble first; for example 0xAF gives
        // "af", so 16 MD5 bytes give 32 characters.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Process-wide caches shared by every method; volatile so a value set on a callback thread is
     * seen by readers on other threads.
     */
    private static volatile String sUdid = null;
    private static volatile String sOldDi = null;
    private static volatile String sDI = null;
    private static volatile String sInfo = null;
    private static volatile String sOaid = null;

    /**
     * Nulls become empty strings, which are joined in the order sim, operator, imsi, udid,
     * androidId and wrapped by the first four characters of the secret in front and the remainder
     * behind; the MD5 of that text is lowercased. Any exception yields "".
     */
    private static String getEncryptDeviceInfo(String simno, String operator, String imsi, String udid, String androidId) {
        String encryptString = "";
        try {
            if (simno == null) {
                simno = "";
            }
            if (operator == null) {
                operator = "";
            }
            if (imsi == null) {
                imsi = "";
            }
            if (udid == null) {
                udid = "";
            }
            if (androidId == null) {
                androidId = "";
            }
            int[] hideString = new int[]{53156, 53001, 52891, 48320, 52655, 61818, 41677, 59223, 54634, 51264};
            // The array length comes from the low byte of the second table entry, and the last
            // character is dropped when the secret string is built.
            char[] thevalues = new char[(hideString[1] & 0xFF)];
            deobfuscatestring(hideString, thevalues.length, thevalues);
            String secret = new String(thevalues, 0, thevalues.length - 1);
            StringBuilder data = new StringBuilder();
            data.append(secret.subSequence(0, 4));
            data.append(simno).append(operator).append(imsi).append(udid).append(androidId);
            data.append(secret.subSequence(4, secret.length()));

            encryptString = Util.md5(data.toString()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptString;
    }

    private static void deobfuscatestring(int[] thevalues, int thevalueslen, char[] obfuscated_name) {
        // Entry 0 fills slot 0 and each entry i from 2 onward fills slot i-1; entry 1 only
        // supplies the length. Each value is first reduced by its position before the two bytes
        // are combined.
        for (int i = 0; i < thevalues.length; ++i) {
            if (i == 1) {
                continue;
            }
            int new_value = thevalues[i] - (i == 0 ? 0 : (i - 1)) - 1;
            obfuscated_name[i == 0 ? 0 : i - 1] = (char) ((int) (new_value & 0xFF) - (int) (0xFF - ((new_value >> 8) & 0xFF)));
        }
    }


    private static final int DECRYPT_FLAG = Base64.URL_SAFE;

    /**
     * @param base64Str base64字符串
     * @return
     * 解密base64字符串
     */
    public static String sdkDecrypt(String base64Str) {
        // Swaps the first character with the one at length/2 (for "abcde", index 2, giving
        // "cbade"), then decodes URL-safe Base64. Each byte is reduced by its index, XORed with
        // the repeating 8-character key and bit-inverted.
        StringBuilder sb = new StringBuilder(base64Str);
        char tmp = sb.charAt(0);
        sb.setCharAt(0, sb.charAt(sb.length() / 2));
        sb.setCharAt(sb.length() / 2, tmp);
        byte[] encryData = Base64.decode(sb.toString(), DECRYPT_FLAG);
        byte[] data = new byte[encryData.length];

        char[] keys = new char[]{'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E'};
        for (int i = 0, j = 0; i < encryData.length; i++) {
            int index = encryData[i] - i;
            data[i] = (byte) ~(keys[j++] ^ index);
            if (j == 8) {
                j = 0;
            }
        }
        return new String(data);
    }

    private static String sImei = null;

    /**
     * The first result, including an empty string when permission is missing or the lookup fails,
     * is cached, so the IMEI is not queried again during the process.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        if (sImei != null) {
            return sImei;
        }

        if (hasPermission(context)) {
            try {
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                sImei =  manager.getDeviceId();
            } catch (Exception e) {
                Log.d("com.dorrevik", "getImei "+e.getMessage());
            }
        }
        if (sImei == null) {
            sImei = "";
        }
        return sImei;
    }

    private static boolean hasPermission(Context context) {
        return context.getPackageManager().checkPermission(
                android.Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Weak references keep registered callbacks from holding their owners in memory; cleared
     * references are skipped but never removed from the list.
     */
    private final static List<WeakReference<StickyUdidCallback>> stickyUdidCallbacks = new ArrayList<WeakReference<DeviceInfo.StickyUdidCallback>>();

    private static void addStickyUdidCallback(StickyUdidCallback callback) {
        // Callbacks are compared by identity, so the same object is registered only once.
        for (WeakReference<StickyUdidCallback> w : stickyUdidCallbacks) {
            if (w != null) {
                StickyUdidCallback c = w.get();
                if (c == callback) {//已经存在
                    return;
                }
            }
        }
        stickyUdidCallbacks.add(new WeakReference<DeviceInfo.StickyUdidCallback>(callback));
    }

    private static void notifyStickyUdidCallbacks(String udid) {
        // An exception thrown by one callback is caught and printed, so the remaining callbacks
        // are still called.
        for (WeakReference<StickyUdidCallback> w : stickyUdidCallbacks) {
            if (w == null) {
                continue;
            }
            StickyUdidCallback c = w.get();
            if (c == null) {
                continue;
            }
            try {
                c.onGotUdid(udid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when the app's udid file is missing and external-storage read permission is
     * granted. If any of the five fixed directories exists, DatabaseUtil.getUdid reads an older id
     * from the storage root, and a non-empty result is written to the app file for the following
     * cache lookup.
     */
    private static void checkOldSdCardhasUdid(Context context) {
        Log.d("DeviceInfo", "checkOldSdCardhasUdid start");
        File newUdidFile = getUdidFile(context);
        if (newUdidFile != null && newUdidFile.exists()) {
            Log.d("DeviceInfo", "checkOldSdCardhasUdid newUdidFile exists");
            return;
        }
        if (PermissionUtil.isPermissionGranted(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.d("DeviceInfo", "checkOldSdCardhasUdid isPermissionGranted true");
            File dir_File1 = new File(StorageManager.getExternalStorageDirectory(), "digua/95582862");
            File dir_File2 = new File(StorageManager.getExternalStorageDirectory(), "Android/data/3076010");
            File dir_File3 = new File(StorageManager.getExternalStorageDirectory(), ".Android/-631841183");
            File dir_File4 = new File(StorageManager.getExternalStorageDirectory(), "tencent/MobileQQ/-607953310");
            File dir_File5 = new File(StorageManager.getExternalStorageDirectory(), "tencent/MicroMsg/-1600999875");
            if (dir_File1.exists()) {
                Log.d("DeviceInfo", "checkOldSdCardhasUdid file1 exists");
            }
            if (dir_File2.exists()) {
                Log.d("DeviceInfo", "checkOldSdCardhasUdid file2 exists");
            }
            if (dir_File3.exists()) {
                Log.d("DeviceInfo", "checkOldSdCardhasUdid file3 exists");
            }
            if (dir_File4.exists()) {
                Log.d("DeviceInfo", "checkOldSdCardhasUdid file4 exists");
            }
            if (dir_File5.exists()) {
                Log.d("DeviceInfo", "checkOldSdCardhasUdid file5 exists");
            }
            if (dir_File1.exists() || dir_File2.exists() || dir_File3.exists() || dir_File4.exists() || dir_File5.exists()) {
                String oldUdid = DatabaseUtil.getUdid(context, StorageManager.getExternalStorageDirectory().getAbsolutePath());
                if (!TextUtils.isEmpty(oldUdid)) {
                    Log.d("DeviceInfo", "checkOldSdCardhasUdid oldUdid = " + oldUdid);
                    saveUdid(context, oldUdid);
                }
            }
        } else {
            Log.d("DeviceInfo", "checkOldSdCardhasUdid isPermissionGranted false");
        }
    }

    private static final String UDID_FILE = "dorrevik/.udid";
    /**
     * A cached udid equal to this value is treated as absent, so a new one is generated.
     */
    private static final String INVALID_UDID = "9f89c84a559f573636a47ff8daed0d33";
    /**
     * An OAID equal to this value is treated as missing and replaced by the fallback key.
     */
    private static final String INVALID_OAID = "00000000-0000-0000-0000-000000000000";//不能用的oaid
}
