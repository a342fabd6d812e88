/*
 * Turns endpoint paths plus arguments into request urls for two bases: the API host and the pay/H5
 * host, each switchable to a stored reserve host. init must run first: it fixes the application
 * context and the hosts, and later init* calls fill the device fields that every url carries.
 * build is the single path for endpoint urls; it appends the seven common values, then the device
 * fields, a signature over the path and the common values, and finally the endpoint's own pairs.
 * State lives in static fields shared by all callers, so changes to isUseHttps, the reserve flag
 * or the udid affect the next url built.
 */
package com.dorrevik.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrevik.AdParams;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.device.DeviceInfo;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.FindEmulator;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.MD5;
import com.dorrevik.util.Util;
import com.dorrevik.util.XposedDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the SDK API urls. Each url carries the common parameters (app, device, sdk version, time)
 * and "sig", the library signature over the path and those parameters; GsonRequest moves the query
 * into the (for the listed hosts, encrypted) POST body.
 * <p>
 * The hosts are settings: the application meta-data DCN_API_HOST (SDK API), DCN_PAY_HOST (cashier
 * and pay pages) and DCN_QR_HOST (the login QR images), read at init; their defaults are the hosts
 * the SDK names (ngsdk.example, paysrv.example, https://oauth.sdk.example). A value may be
 * "host[:port]" (scheme from isUseHttps) or a full origin such as "http://127.0.0.1:8080" (scheme
 * kept). In reserve mode the hosts the init reply gave
 * (RESERVED_HOST / RESERVED_PAY_HOST) are used instead.
 */
public class UriHelper {
    /**
     * Manifest meta-data keys that init reads; readSetting ignores missing or empty values.
     */
    public static final String META_API_HOST = "DCN_API_HOST";
    public static final String META_PAY_HOST = "DCN_PAY_HOST";
    public static final String META_QR_HOST = "DCN_QR_HOST";
    /**
     * Host-only defaults get their scheme from isUseHttps in origin, while DEFAULT_QR_HOST already
     * holds a scheme and is kept as given.
     */
    private static final String DEFAULT_API_HOST = "ngsdk.example";
    private static final String DEFAULT_PAY_HOST = "paysrv.example";
    private static final String DEFAULT_QR_HOST = "https://oauth.sdk.example";
    /** The account site (its phone-binding page); default the address the SDK names. */
    public static final String META_ACCOUNT_HOST = "DCN_ACCOUNT_HOST";
    private static final String DEFAULT_ACCOUNT_HOST = "https://account.example";
    /** Codes of the reports buildDataReportUrl sends: a crash, a failed http / https request. */
    public static final String CC_CRASH = "crash";
    public static final String CC_HTTP = "http_error";
    public static final String CC_HTTPS = "https_error";
    /** Keys of the common parameters the signature covers, in signing order. */
    private static final String[] SIGN_KEYS = {"app_id", "merchant_id", "server_seq_num", "sdk_ver", "channel", "udid", "ts"};

    /** Set back to true by InitManager after each failed init request. */
    public static boolean isUseHttps = true;

    /**
     * Application context set by init; until then it is null, and getters that need it return ""
     * or false.
     */
    private static Context sContext;
    /**
     * Main hosts, replaced by init with the manifest values; the reserve hosts are not stored here
     * but read from preferences on each url.
     */
    private static String sApiHost = DEFAULT_API_HOST;
    private static String sPayHost = DEFAULT_PAY_HOST;
    private static String sQrHost = DEFAULT_QR_HOST;
    private static String sAccountHost = DEFAULT_ACCOUNT_HOST;
    /**
     * Switches apiBase and payBase to the stored reserve hosts; replaceHost also rewrites only
     * while it is true.
     */
    private static boolean sReserve;
    /**
     * While true, getServerResumedAnnUri returns null; entering reserve mode resets it to false.
     */
    private static boolean sMainServerRegular;
    /**
     * Sent as "edk" on every url, "0" until setEdk is called.
     */
    private static String sEdk = "0";
    /**
     * Empty until the initUdid callback delivers a value, so earlier urls send udid="" and getDi
     * returns "".
     */
    private static String sUdid = "";
    private static String sOaid = "";
    /**
     * Flags are kept as the strings "1" or "0" because they go straight into the "xp" and "emu"
     * query parameters.
     */
    private static String sHasXposed = "0";
    private static String sIsEmulator = "0";
    /**
     * Comma-separated package names, blank until updateXposedPkgs; initHasXposed only consults it
     * when the detector finds nothing.
     */
    private static String sXposedPkgs = "";
    private static String sFakeImei = "";

    public static void init(Context context) {
        // Holding the application context rather than the caller's keeps an Activity from living
        // on in this static field.
        sContext = context.getApplicationContext();
        // The four hosts are read once here; a later manifest change needs another init call to
        // take effect.
        sApiHost = readSetting(sContext, META_API_HOST, DEFAULT_API_HOST);
        sPayHost = readSetting(sContext, META_PAY_HOST, DEFAULT_PAY_HOST);
        sQrHost = readSetting(sContext, META_QR_HOST, DEFAULT_QR_HOST);
        sAccountHost = readSetting(sContext, META_ACCOUNT_HOST, DEFAULT_ACCOUNT_HOST);
        // Loads the fake IMEI list from preferences so hasValidImei works right after init.
        updateFakeImei(sContext);
        LogUtil.d("UriHelper", "api host " + sApiHost + ", pay host " + sPayHost);
    }

    /**
     * A missing key, an empty value, a non-string value (Bundle.getString then gives null) or any
     * lookup exception all yield def; exceptions are only printed.
     */
    static String readSetting(Context context, String name, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && !TextUtils.isEmpty(meta.getString(name))) {
                return meta.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    // ---------------------------------------------------------------- env

    /**
     * Reads (and on first use makes) the udid; later urls carry it. The SDK calls it at the first
     * login, after the privacy terms were accepted, so init requests go without one.
     */
    public static void initUdid(Context context) {
        // sUdid changes only when the callback runs, so urls built before that moment still carry
        // the previous value.
        DeviceInfo.getUdid(context.getApplicationContext(), new DeviceInfo.UdidCallback() {
            @Override
            public void onGotUdid(String udid) {
                sUdid = udid;
            }
        });
    }

    public static String getUdid() {
        return sUdid;
    }

    public static String getDi() {
        // di is withheld until a udid exists, matching the udid-less init requests.
        return sContext == null || TextUtils.isEmpty(sUdid) ? "" : nonNull(DeviceInfo.getDi(sContext));
    }

    public static String getSinfo() {
        return sContext == null ? "" : nonNull(DeviceInfo.getInfo(sContext));
    }

    public static String getIsEmulator() {
        return sIsEmulator;
    }

    /**
     * Checks the detector first, then falls back to the package list, so updateXposedPkgs should
     * run before this for the list to count. A package counts as present when getPackageInfo does
     * not throw.
     */
    public static void initHasXposed() {
        boolean has = sContext != null && XposedDetector.hasXposed(sContext);
        if (!has && sContext != null && !TextUtils.isEmpty(sXposedPkgs)) {
            PackageManager pm = sContext.getPackageManager();
            // Names are trimmed and blanks skipped; for "a, ,b" it looks up "a", skips the blank
            // entry, then "b", and stops at the first installed one.
            for (String pkg : sXposedPkgs.split(",")) {
                try {
                    if (!TextUtils.isEmpty(pkg.trim())) {
                        pm.getPackageInfo(pkg.trim(), 0);
                        has = true;
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        }
        // Recomputed on each call, so a later call can also turn the flag back to "0".
        sHasXposed = has ? "1" : "0";
    }

    public static void initOaid() {
        if (sContext == null) {
            return;
        }
        // errCode and the other ids are ignored; a null oaid is stored as "", so the "oaid"
        // parameter is never the text "null".
        DeviceInfo.getOaid(sContext, new com.dorrevik.device.oaid.OaidCallback() {
            @Override
            public void onOaidResult(int errCode, String errMsg, String oaid, String vaid, String aaid) {
                sOaid = nonNull(oaid);
            }
        });
    }

    public static void initIsEmulator() {
        // Without init this stays "0", as the detector is not consulted.
        sIsEmulator = sContext != null && FindEmulator.isEmulator(sContext) ? "1" : "0";
    }

    /** The init reply's comma list of hook-tool package names that initHasXposed looks for. */
    public static void updateXposedPkgs(Context context, String xposedPkgs) {
        // nonNull keeps the split in initHasXposed from failing on a null list.
        sXposedPkgs = nonNull(xposedPkgs);
    }

    /** Reads the init reply's list of fake IMEIs (saved as dj_key_fake_imei). */
    public static void updateFakeImei(Context context) {
        // Reads preferences each call, so it reflects whatever the init reply last saved under
        // that key.
        sFakeImei = nonNull(Util.getFromSharedPreferences("dj_key_fake_imei", context, ""));
    }

    /** True when the device has an IMEI that is not on the server's list of fake ones. */
    public static boolean hasValidImei() {
        // Without init, or without a readable IMEI, the device counts as having no valid one.
        if (sContext == null) {
            return false;
        }
        String imei = DeviceInfo.getImei(sContext);
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        // Entries are compared trimmed: with the list "111, 222" an IMEI "222" matches and gives
        // false. An empty list splits to [""], which never equals a non-empty IMEI, so the result
        // is true.
        for (String fake : sFakeImei.split(",")) {
            if (imei.equals(fake.trim())) {
                return false;
            }
        }
        return true;
    }

    public static boolean isReserve() {
        return sReserve;
    }

    /**
     * Leaving reserve mode does not touch sMainServerRegular; only entering it clears the flag so
     * that polling for the main server starts again.
     */
    public static void setResererve(boolean reserve) {
        sReserve = reserve;
        if (reserve) {
            sMainServerRegular = false;
        }
    }

    /** Set when the polling found the main server back; the reserve line stays until restart. */
    public static void setMainServerRegular(boolean regular) {
        sMainServerRegular = regular;
    }

    public static void setEdk(String edk) {
        sEdk = nonNull(edk);
    }

    public static String getEdk() {
        return sEdk;
    }

    /**
     * True when uri goes to the SDK API or pay host of the settings (main or reserve, same host and
     * port), whose requests use the library's body encryption like the hosts the code lists.
     */
    public static boolean isSdkHost(Uri uri) {
        // Compares against four bases: the hosts in use now (possibly reserve) and the main hosts
        // from the settings, so both lines count.
        if (uri == null || uri.getHost() == null) {
            return false;
        }
        // Each base is rebuilt per call, so the scheme, and thus the default port, follows the
        // current isUseHttps.
        String[] bases = {apiBase(), payBase(), origin(sApiHost), origin(sPayHost)};
        for (String base : bases) {
            Uri b = Uri.parse(base);
            if (uri.getHost().equalsIgnoreCase(b.getHost()) && port(uri) == port(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unspecified ports take the scheme default: 443 for https, 80 for anything else, including a
     * missing scheme.
     */
    private static int port(Uri uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    /** Points a url the server sent (menus) at the host in use (reserve or main). */
    public static String replaceHost(String url) {
        // Outside reserve mode urls are returned unchanged; null and empty strings also pass
        // through.
        if (TextUtils.isEmpty(url) || !sReserve) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Relative urls have no host to replace and are returned as given.
        if (uri.getHost() == null) {
            return url;
        }
        Uri base = Uri.parse(apiBase());
        return uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    // ---------------------------------------------------------------- building

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String origin(String host) {
        if (host.contains("://")) {
            return host.endsWith("/") ? host : host + "/";
        }
        return (isUseHttps ? "https://" : "http://") + host + "/";
    }

    /** The account site's page where the player binds a phone. */
    public static String getBindPhoneUrl() {
        // Ignores reserve mode; the account host always comes from the settings.
        return origin(sAccountHost) + "security/phone/goBind.html";
    }

    private static String reserved(String key, String main) {
        // The main host is used outside reserve mode, before init, or when the preference under
        // key is empty.
        if (!sReserve || sContext == null) {
            return main;
        }
        String host = Util.getFromSharedPreferences(key, sContext, "");
        return TextUtils.isEmpty(host) ? main : host;
    }

    private static String apiBase() {
        return origin(reserved("RESERVED_HOST", sApiHost));
    }

    private static String payBase() {
        return origin(reserved("RESERVED_PAY_HOST", sPayHost));
    }

    private static Context ctx(Context context) {
        // Null context falls back to the init context, which is itself null before init.
        return context != null ? context : sContext;
    }

    /** base + path with the common parameters and the signature, then the given key/value pairs. */
    private static Uri build(Context context, String base, String path, Object... kv) {
        // Appends in a fixed order: common values, device fields, sig, then the endpoint pairs.
        Uri.Builder b = Uri.parse(base + path).buildUpon();
        Context c = ctx(context);
        // Must stay index-aligned with SIGN_KEYS: common[i] is sent under SIGN_KEYS[i] and is also
        // the i+1-th signed value.
        String[] common = {
                Dorrevik.getAppId(), Dorrevik.getMerchantId(), Dorrevik.getServerSeqNum(), Dorrevik.VERSION_CODE,
                c == null ? "" : nonNull(Util.getPackageChannel(c)), sUdid,
                String.valueOf(System.currentTimeMillis() / 1000)};
        // Eight signed values: "/" + path first, e.g. "/api/user/logout", then the seven common
        // values; di through edk and the endpoint pairs are not signed.
        String[] signed = new String[common.length + 1];
        signed[0] = "/" + path;
        for (int i = 0; i < common.length; i++) {
            b.appendQueryParameter(SIGN_KEYS[i], common[i]);
            signed[i + 1] = common[i];
        }
        b.appendQueryParameter("di", getDi());
        b.appendQueryParameter("sinfo", getSinfo());
        b.appendQueryParameter("emu", sIsEmulator);
        b.appendQueryParameter("xp", sHasXposed);
        b.appendQueryParameter("oaid", sOaid);
        b.appendQueryParameter("edk", sEdk);
        b.appendQueryParameter("sig", DatabaseUtil.signParam(signed));
        // kv is read as key, value pairs; a trailing key without a value is dropped. Null values
        // become "". Others go through String.valueOf, so mid 42 gives "42" and money 6f gives
        // "6.0".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            b.appendQueryParameter(String.valueOf(kv[i]), v == null ? "" : String.valueOf(v));
        }
        return b.build();
    }

    private static Uri api(Context context, String path, Object... kv) {
        return build(context, apiBase(), path, kv);
    }

    private static Uri pay(Context context, String path, Object... kv) {
        return build(context, payBase(), path, kv);
    }

    /**
     * which 0 gives the challenge, 1 the validate and any other value the seccode; a null object
     * or field gives "".
     */
    private static String gt(GtSecondVerifyTO gt, int which) {
        if (gt == null) {
            return "";
        }
        return nonNull(which == 0 ? gt.getGeetest_challenge() : which == 1 ? gt.getGeetest_validate() : gt.getGeetest_seccode());
    }

    // ---------------------------------------------------------------- init

    public static String getCommonInitInfoV45Url(Context context, String sign, String pkg, String versionCode, String apkSize) {
        // "sov" is the value DatabaseUtil.getVersion returns, added after the common values like
        // any endpoint pair.
        return api(context, "sdkv4/common/initInfoV45", "sign", sign, "pkg", pkg, "versionCode", versionCode,
                "apkSize", apkSize, "sov", DatabaseUtil.getVersion()).toString();
    }

    public static String getCheckPrivacyUpdateUrl() {
        // A null context makes build take the channel from the init context.
        return api(null, "sdkv4/common/checkPrivacyUpdate").toString();
    }

    public static String getVipPrivilegeInfoUrl(Context context) {
        return api(context, "sdkv4/vip/privilegeInfo").toString();
    }

    /** Puts the report into params (sent as the POST body) and gives the report url on host. */
    public static String getNetCheckReportUrl(Context context, String host, String info, Map<String, String> params) {
        // params is changed in place and is what carries the report, so the caller must pass a
        // mutable, non-null map and send it as the body.
        params.put("info", info);
        params.put("udid", sUdid);
        return build(context, origin(host.replaceAll("/+$", "")), "sdkv4/saveNetCheckInfo").toString();
    }

    public static Uri getServerResumedAnnUri(Context context) {
        // Returns null once the main server is marked regular; otherwise it targets the main API
        // host from the settings, never the reserve one.
        if (sMainServerRegular) {
            return null;
        }
        return build(context, origin(sApiHost), "sdkv4/ann/serverResumed");
    }

    // ---------------------------------------------------------------- login, register, account

    public static Uri getNewLoginUri(Context context, String userName, String password, String autoParam,
            String newAutoParam, String ocr, GtSecondVerifyTO gt, String validActionId, String vParams) {
        return api(context, "api/user/login", "username", userName, "password", password, "rg", autoParam,
                "new_rg", newAutoParam, "ocr", ocr, "geetest_challenge", gt(gt, 0), "geetest_validate", gt(gt, 1),
                "geetest_seccode", gt(gt, 2), "action_id", validActionId, "v_params", vParams);
    }

    /** Remarks (notes) for the accounts on this device, by mid. */
    public static Uri getNewGetRemarkUri(Context context, List<UserTO> users) {
        // Mids are joined with commas in list order, e.g. "12,34"; a null or empty list sends
        // mids="".
        StringBuilder mids = new StringBuilder();
        if (users != null) {
            for (UserTO u : users) {
                if (mids.length() > 0) {
                    mids.append(',');
                }
                mids.append(u.getMid());
            }
        }
        return api(context, "api/user/getRemark", "mids", mids.toString());
    }

    public static Uri getLoginByPhoneAndCodeUri(Context context, String phone, String smsCode, String vcode, GtSecondVerifyTO gt) {
        return api(context, "api/user/loginByPhone", "phone", phone, "sms_code", smsCode, "vcode", vcode,
                "geetest_challenge", gt(gt, 0), "geetest_validate", gt(gt, 1), "geetest_seccode", gt(gt, 2));
    }

    /** type 1: login or register by phone, 2: device protection check. */
    public static Uri getNewRegisterByPhoneGetVerificationCodeUri(Context context, String phone, int type) {
        return api(context, "api/user/sendSmsCode", "phone", phone, "type", type);
    }

    public static Uri getNewRegisterByNameUri(Context context, String vcode, String type, String password, GtSecondVerifyTO gt) {
        return api(context, "api/user/registerByName", "vcode", vcode, "type", type, "password", password,
                "geetest_challenge", gt(gt, 0), "geetest_validate", gt(gt, 1), "geetest_seccode", gt(gt, 2));
    }

    public static Uri getNewCheckRegAccountValidUri(Context context, String username, String loginType) {
        return api(context, "api/user/checkAccount", "username", username, "login_type", loginType);
    }

    public static Uri getNewVerifyRegisterAccountUri(Context context, String phone, String email, String vcode,
            String password, String realName, String idCard) {
        return api(context, "api/user/registerByEmail", "phone", phone, "email", email, "vcode", vcode,
                "password", password, "real_name", realName, "id_card", idCard);
    }

    public static Uri getNewSendEmailUri(Context context, String email, String password) {
        return api(context, "api/user/sendEmailCode", "email", email, "password", password);
    }

    /** type: "qq" or "sina"; the third party's data goes in the body (getSinaAndQQLoginPostParam). */
    public static Uri getSinaAndQQLoginUri(Context context, String code, String type) {
        return api(context, "api/user/thirdLogin", "code", code, "type", type);
    }

    public static HashMap<String, String> getSinaAndQQLoginPostParam(String code, String openId, String accessToken,
            String nickname, String avatar, String gender, String phone, String extra1, String extra2) {
        // Each value passes through nonNull, so absent third-party fields go as "" rather than
        // null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", nonNull(code));
        params.put("openid", nonNull(openId));
        params.put("access_token", nonNull(accessToken));
        params.put("nickname", nonNull(nickname));
        params.put("avatar", nonNull(avatar));
        params.put("gender", nonNull(gender));
        params.put("phone", nonNull(phone));
        params.put("ext1", nonNull(extra1));
        params.put("ext2", nonNull(extra2));
        return params;
    }

    /** The Weibo authorisation page the init reply names, with this app and device added. */
    public static String getWeiboLoginUrl(String url) {
        // Only two parameters are added, without the common values or a signature; null or empty
        // urls are returned as given.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("app_id", Dorrevik.getAppId())
                .appendQueryParameter("udid", sUdid).build().toString();
    }

    public static String loginByApp(Context context, String token, String method, String ocr, GtSecondVerifyTO gt,
            String validActionId, String vParams) {
        return api(context, "api/user/loginByApp", "token", token, "method", method, "ocr", ocr,
                "geetest_challenge", gt(gt, 0), "geetest_validate", gt(gt, 1), "geetest_seccode", gt(gt, 2),
                "action_id", validActionId, "v_params", vParams).toString();
    }

    public static String getQRCodeID(Context context) {
        return api(context, "api/user/qrcode/create").toString();
    }

    /** The QR image host (meta-data DCN_QR_HOST, default the code's host), with a trailing "/". */
    public static String getQRCodeImageHost() {
        // Uses origin, so a host-only setting takes its scheme from isUseHttps at call time.
        return origin(sQrHost);
    }

    public static String sweepCodeLogin(Context context, String code) {
        return api(context, "api/user/qrcode/check", "code", code).toString();
    }

    public static String getSubAccountTokenUrl(Context context, String umid, String token) {
        return api(context, "api/user/subAccount/token", "umid", umid, "token", token).toString();
    }

    public static String getCreateSubAccountUrl(Context context, String token, String name) {
        return api(context, "api/user/subAccount/create", "token", token, "name", name).toString();
    }

    public static String getDeleteSubAccountUrl(Context context, String token, String umid) {
        return api(context, "api/user/subAccount/delete", "token", token, "umid", umid).toString();
    }

    public static String getSaveRealNameUrl(Context context, String token, String name, String idCard, long mid) {
        return api(context, "api/user/saveRealName", "token", token, "real_name", name, "id_card", idCard, "mid", mid).toString();
    }

    public static String getActivateCodeUri(Context context, long mid, String code) {
        return api(context, "api/user/activate", "mid", mid, "code", code).toString();
    }

    /** type 0: auto login with the stored token, 1: guest login. */
    public static String loginByMaiLiang(Context context, String autoLoginParam, int type) {
        return api(context, "api/ml/login", "rg", autoLoginParam, "type", type).toString();
    }

    public static String switchWechatLoginByMaiLiang(Context context, String code) {
        return api(context, "api/ml/loginByWechat", "code", code).toString();
    }

    public static String switchPhoneLoginByMaiLiang(Context context, String phone, String verCode) {
        return api(context, "api/ml/loginByPhone", "phone", phone, "vcode", verCode).toString();
    }

    public static String getVerCodeByMaiLiang(Context context, String phone, String type) {
        return api(context, "api/ml/sendSmsCode", "phone", phone, "type", type).toString();
    }

    public static String realNameByMaiLiang(Context context, String token, String name, String idNumber) {
        return api(context, "api/ml/realName", "token", token, "real_name", name, "id_card", idNumber).toString();
    }

    public static String getMaiLiangQQLoginUrl(Context context, String openId, String accessToken, String expiresIn,
            String nickname, String figureUrl) {
        return api(context, "api/ml/loginByQQ", "openid", openId, "access_token", accessToken, "expires_in", expiresIn,
                "nickname", nickname, "figure_url", figureUrl).toString();
    }

    public static String bindWechatByMaiLiang(Context context, String token, String code) {
        return api(context, "api/ml/bindWechat", "token", token, "code", code).toString();
    }

    public static String bindPhoneByMaiLiang(Context context, String token, String phone, String verCode) {
        return api(context, "api/ml/bindPhone", "token", token, "phone", phone, "vcode", verCode).toString();
    }

    public static String getMaiLiangQQBindUrl(Context context, String token, String openId, String accessToken,
            String expiresIn, String nickname, String figureUrl) {
        return api(context, "api/ml/bindQQ", "token", token, "openid", openId, "access_token", accessToken,
                "expires_in", expiresIn, "nickname", nickname, "figure_url", figureUrl).toString();
    }

    public static String getCheckTokenUrl(Context context, String token, long mid) {
        return api(context, "api/user/checkToken", "token", token, "mid", mid).toString();
    }

    public static Uri getNewLogoutUri(Context context, String token) {
        return api(context, "api/user/logout", "token", token);
    }

    public static Uri getNewUserInfoUri(Context context, String token) {
        return api(context, "api/user/info", "token", token);
    }

    /** null when no user is logged in. */
    public static String getSubmitGameRoleData(Context context, String zoneId, String zoneName, String roleId,
            String roleName, String roleCTime, String roleLevelMTime, String roleLevel, String vipLevel,
            String partyName, Map<String, Object> customData) {
        // The token and mid come from the stored user, not from the caller.
        UserTO user = Util.getUserTO(ctx(context));
        if (user == null || TextUtils.isEmpty(user.getAccessToken())) {
            return null;
        }
        // customData is sent as one JSON string in custom_data; null sends "".
        String custom = customData == null ? "" : new com.google.gson.Gson().toJson(customData);
        return api(context, "api/role/submit", "token", user.getAccessToken(), "mid", user.getMid(), "zone_id", zoneId,
                "zone_name", zoneName, "role_id", roleId, "role_name", roleName, "role_ctime", roleCTime,
                "role_level_mtime", roleLevelMTime, "role_level", roleLevel, "vip_level", vipLevel,
                "party_name", partyName, "custom_data", custom).toString();
    }

    /** The member centre (H5) start page. */
    public static String getNewUCenterIndexUri(Context context, long mid, String token) {
        return pay(context, "ucenter/index.html", "mid", mid, "token", token).toString();
    }

    /** The float panel's account home page (H5). */
    public static String getUserInfo(long mid, String token) {
        // Takes no context, so the channel comes from the init context.
        return pay(null, "ucenter/user.html", "mid", mid, "token", token).toString();
    }

    // ---------------------------------------------------------------- pay

    public static String getNewPayV3Uri(Context context, long mid, String token, float money, String body,
            String productName, String transNo, String username, String ext, String zoneId, String zoneName,
            String roleId, String roleName, String cpSign, int isPromoted, String productId) {
        // money goes through String.valueOf on a float, so 6 is sent as "6.0" and 0.1 as "0.1".
        return pay(context, "pay/v3/index.do", "mid", mid, "token", token, "money", money, "body", body,
                "product_name", productName, "trans_no", transNo, "username", username, "ext", ext,
                "zone_id", zoneId, "zone_name", zoneName, "role_id", roleId, "role_name", roleName,
                "cp_sign", cpSign, "promoted", isPromoted, "product_id", productId).toString();
    }

    public static String getServerPayUri(Context context, long mid, String token, String username, String orderNo) {
        return pay(context, "pay/v3/serverOrder.do", "mid", mid, "token", token, "username", username,
                "order_no", orderNo).toString();
    }

    public static String getServerPayCheckUrl(Context context, long mid, String token, String orderNo) {
        return pay(context, "pay/v3/serverOrderCheck.do", "mid", mid, "token", token, "order_no", orderNo).toString();
    }

    /** The cashier's result page for a native channel's outcome (code 1 paid, 0 failed or cancelled). */
    public static String getPayResultUrl(Context context, String seqId, int code, String msg) {
        return pay(context, "order/getResult.do", "seq_id", seqId, "code", code, "msg", msg).toString();
    }

    /** Headers the H5 pages get (as JSON in the "HEAD" header). */
    public static HashMap<String, String> getHeaders(Context context, String url) {
        // This map has its own signature, separate from build's: it covers url, app id, udid and
        // ts only, not the path or the other common values.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("app_id", Dorrevik.getAppId());
        headers.put("sdk_ver", Dorrevik.VERSION_CODE);
        headers.put("udid", sUdid);
        headers.put("di", getDi());
        headers.put("channel", nonNull(Util.getPackageChannel(ctx(context))));
        // One ts value is used both in the header and in the signature, so the two always agree.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        headers.put("ts", ts);
        headers.put("sig", DatabaseUtil.signParam(nonNull(url), Dorrevik.getAppId(), sUdid, ts));
        return headers;
    }

    /** Adds the app, device and user to a page url the server sent (menus, VIP page, news). */
    public static Uri.Builder appendPayParams(Context context, Uri.Builder builder) {
        // Only a few values are added, unsigned; mid and token are added only while a user is
        // stored.
        builder.appendQueryParameter("app_id", Dorrevik.getAppId());
        builder.appendQueryParameter("udid", sUdid);
        builder.appendQueryParameter("sdk_ver", Dorrevik.VERSION_CODE);
        UserTO user = Util.getUserTO(ctx(context));
        if (user != null) {
            builder.appendQueryParameter("mid", String.valueOf(user.getMid()));
            builder.appendQueryParameter("token", nonNull(user.getAccessToken()));
        }
        return builder;
    }

    /** The VIP coin top-up page. */
    public static String getChargeUrl(Context context, long mid, String token, int coinNum, String nickname) {
        return pay(context, "pay/v3/coin.do", "mid", mid, "token", token, "coin", coinNum, "nickname", nickname).toString();
    }

    /** "1" when the device has NFC (the cashier then offers the NFC channel), else "0". */
    public static String getNfc(Context context) {
        // Needs either a context or a prior init; with both missing, ctx returns null.
        PackageManager pm = ctx(context).getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_NFC) ? "1" : "0";
    }

    // ---------------------------------------------------------------- float panel, messages, activities

    public static String getUserSignUri(Context context, String token) {
        return api(context, "sdkv4/sign/sign", "token", token).toString();
    }

    public static String getNewSignDetailUri() {
        // Before init, or with no stored user, the token is sent as "".
        UserTO user = sContext == null ? null : Util.getUserTO(sContext);
        return pay(null, "sign/detail.html", "token", user == null ? "" : user.getAccessToken()).toString();
    }

    public static String getUsersignAggMessageUri(Context context, String token, int rewardId) {
        return api(context, "sdkv4/sign/aggReward", "token", token, "reward_id", rewardId).toString();
    }

    public static String getVipBaseInfoUrl(Context context, String mid, String token) {
        return api(context, "sdkv4/vip/baseInfo", "mid", mid, "token", token).toString();
    }

    public static String getWalletInfo(Context context, long mid, String token) {
        return pay(context, "wallet/index.html", "mid", mid, "token", token).toString();
    }

    public static Uri getWelFareInfo(Context context, String token, int type, int page) {
        return api(context, "sdkv4/welfare/list", "token", token, "type", type, "page", page);
    }

    public static Uri getWelFareBaseInfo(Context context, String token, int type, int page) {
        return api(context, "sdkv4/welfare/base", "token", token, "type", type, "page", page);
    }

    public static Uri getTaskStatusUrl(Context context, long mid, String token, long missionId) {
        return api(context, "sdkv4/welfare/taskStatus", "mid", mid, "token", token, "mission_id", missionId);
    }

    public static Uri getMissionSign(Context context, String token, long activityId) {
        return api(context, "sdkv4/welfare/missionSign", "token", token, "activity_id", activityId);
    }

    public static Uri getCoupon(Context context, String token, long id) {
        return api(context, "sdkv4/welfare/coupon", "token", token, "id", id);
    }

    /** operType: what to do with the gift package (grab, look up ...). */
    public static Uri getOperPackage(Context context, long packageId, String token, int operType) {
        return api(context, "sdkv4/welfare/package", "id", packageId, "token", token, "oper_type", operType);
    }

    public static String getLotteryUrl(Context context, long lotteryId, long mid, int lotteryStyle, int from,
            long adId, String token) {
        return pay(context, "lottery/index.html", "lottery_id", lotteryId, "mid", mid, "style", lotteryStyle,
                "from", from, "ad_id", adId, "token", token).toString();
    }

    public static Uri getLotteryInfo(Context context, long mid, long lotteryId) {
        return api(context, "sdkv4/lottery/info", "mid", mid, "lottery_id", lotteryId);
    }

    public static Uri getLotteryProduct(Context context, String token, long mid, long lotteryId, long merchandiseId,
            long winnerResultId) {
        return api(context, "sdkv4/lottery/product", "token", token, "mid", mid, "lottery_id", lotteryId,
                "merchandise_id", merchandiseId, "winner_result_id", winnerResultId);
    }

    public static String getLotteryRealtUrl(Context context, long lotteryId, long mid, int lotteryStyle, int from,
            long thingId, long drawId, String category, long winnerResultId, String token) {
        return pay(context, "lottery/real.html", "lottery_id", lotteryId, "mid", mid, "style", lotteryStyle,
                "from", from, "thing_id", thingId, "draw_id", drawId, "category", category,
                "winner_result_id", winnerResultId, "token", token).toString();
    }

    public static String getLotteryGetWexinUrl(Context context, long lotteryId, long mid, int lotteryStyle, int from,
            long thingId, long drawId, String category, long winnerResultId, String token) {
        return pay(context, "lottery/wechat.html", "lottery_id", lotteryId, "mid", mid, "style", lotteryStyle,
                "from", from, "thing_id", thingId, "draw_id", drawId, "category", category,
                "winner_result_id", winnerResultId, "token", token).toString();
    }

    public static Uri getLotteryRewardHistory(Context context, long mid, long lotteryId) {
        return api(context, "sdkv4/lottery/history", "mid", mid, "lottery_id", lotteryId);
    }

    public static Uri getLotteryAd(Context context, long mid, long mapId, long actId) {
        return api(context, "sdkv4/lottery/ad", "mid", mid, "map_id", mapId, "act_id", actId);
    }

    public static Uri getDoLottery(Context context, long mid, long lotteryId, String token) {
        return api(context, "sdkv4/lottery/draw", "mid", mid, "lottery_id", lotteryId, "token", token);
    }

    public static String getInformationListUrl(Context context, String token, String label, int pageNum, int pageSize) {
        return api(context, "sdkv4/info/list", "token", token, "label", label, "page", pageNum, "size", pageSize).toString();
    }

    public static String getInformationDetailUrl(Context context, String token, String id) {
        return api(context, "sdkv4/info/detail", "token", token, "id", id).toString();
    }

    public static String getInformationClassification(Context context, String token) {
        return api(context, "sdkv4/info/classification", "token", token).toString();
    }

    public static String getVideoListUrl(Context context, String token, String mid, int pageNum, int pageSize) {
        return api(context, "sdkv4/video/list", "token", token, "mid", mid, "page", pageNum, "size", pageSize).toString();
    }

    public static String getLikeVideoUrl(Context context, String token, String mid, String id, String resourceId,
            int resourceType) {
        return api(context, "sdkv4/video/like", "token", token, "mid", mid, "id", id, "resource_id", resourceId,
                "resource_type", resourceType).toString();
    }

    public static Uri getListAnnUri(Context context, int pageSize, int pageIndex) {
        return api(context, "sdkv4/ann/list", "size", pageSize, "page", pageIndex);
    }

    public static Uri getNewListMsgUri(Context context, long mid, String token, int pageSize, int pageIndex, int type,
            List<Integer> businesses) {
        // Businesses are joined with commas, e.g. [1, 3] gives "1,3"; null gives "".
        return api(context, "sdkv4/msg/list", "mid", mid, "token", token, "size", pageSize, "page", pageIndex,
                "type", type, "businesses", businesses == null ? "" : TextUtils.join(",", businesses));
    }

    public static String getMsgListV2(Context context, String token, int pageSize, int pageNumber, String msgTypeIds) {
        return api(context, "sdkv4/msgv2/list", "token", token, "size", pageSize, "page", pageNumber,
                "msg_type_ids", msgTypeIds).toString();
    }

    public static String getUnreadMsgListV2(Context context, String token) {
        return api(context, "sdkv4/msgv2/unread", "token", token).toString();
    }

    public static Uri querySiteMessageUri(Context context, int pageNo, int pageSize, long beginId, long endId,
            String sessionId, String token, long mid) {
        return api(context, "sdkv4/siteMsg/query", "page", pageNo, "size", pageSize, "begin_id", beginId,
                "end_id", endId, "session_id", sessionId, "token", token, "mid", mid);
    }

    public static Uri sendSiteMessageUri(Context context, long senderMid, String senderName, Long receiverMid,
            String receiverName, String content, String token, long mid) {
        return api(context, "sdkv4/siteMsg/send", "sender_mid", senderMid, "sender_name", senderName,
                "receiver_mid", receiverMid, "receiver_name", receiverName, "content", content, "token", token,
                "mid", mid);
    }

    /** Marks the message centre entry messageId read. */
    public static Uri getSetReadByBusinessUri(Context context, String token, long messageId, long mid) {
        return api(context, "sdkv4/msg/setReadByBusiness", "token", token, "id", messageId, "mid", mid);
    }

    /** Marks the chat session's messages from senderMid read. */
    public static Uri getSetReadUri(Context context, String token, long mid, String sessionId, Long senderMid,
            long receiverMid) {
        return api(context, "sdkv4/siteMsg/setRead", "token", token, "mid", mid, "session_id", sessionId,
                "sender_mid", senderMid, "receiver_mid", receiverMid);
    }

    public static String getMsgTypeListUrl(Context context, String token, int pageNo, int pageSize, String messageTypes) {
        return api(context, "sdkv4/msg/typeList", "token", token, "page", pageNo, "size", pageSize,
                "msg_types", messageTypes).toString();
    }

    /** The update package of a local data cache (util.dbcache). */
    public static String getUpdatePackageUrl(long dbId) {
        return api(null, "sdkv4/dbcache/update", "db_id", dbId).toString();
    }

    // ---------------------------------------------------------------- ads

    public static String getAdUnitConfigUrl(Context context, String token, String adUnitId) {
        return api(context, "sdkv4/ad/unitConfig", "token", token, "ad_unit_id", adUnitId).toString();
    }

    public static String getCreateAdOrderUrl(Context context, String token, String googleAdvId, String adUnitConfigId,
            AdParams params) {
        return api(context, "sdkv4/ad/createOrder", "token", token, "gaid", googleAdvId, "ad_unit_config_id",
                adUnitConfigId, "ad_unit_id", params == null ? "" : params.getAdUnitId(),
                "cp_order_id", params == null ? "" : params.getCpOrderId(),
                "fx_order_id", params == null ? "" : params.getFxOrderId()).toString();
    }

    // ---------------------------------------------------------------- reports (statistics, logs)

    public static String getServerTimeUrl(Context context) {
        return api(context, "sdkv4/common/serverTime").toString();
    }

    /** The statistics upload url, signed over the payload and the server time. */
    public static String getUploadUrl(String json, String timestamp) {
        // timestamp is the caller's value, separate from the common ts; data_sig signs the MD5 of
        // the JSON together with it, and a null JSON counts as "".
        return api(null, "sdkv4/coll/upload", "timestamp", timestamp,
                "data_sig", DatabaseUtil.signParam(MD5.toMD5(nonNull(json)), nonNull(timestamp))).toString();
    }

    public static Uri buildDataReportUrl(String code, String desc) {
        // Builds without a context, so it depends on init having run for the channel.
        return api(null, "sdkv4/coll/report", "code", code, "desc", desc);
    }

    public static String buildApkTestLogUrl(Context context, String apkSizeMd5, String json) {
        return api(context, "sdkv4/apkTestLog", "apk_size", apkSizeMd5, "data", json).toString();
    }
}
