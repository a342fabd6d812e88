/*
 * Builds the signed certificate-update request. A static block maps each @SignKeys-annotated URL
 * field to its key list. getUpdateCertApi fills the parameters, and appendSignParam looks up that
 * URL's keys, collects their values in annotation order and stores a CodecUtil digest under
 * "sign". The result is an ApiEntity pairing the full address with the signed parameter map.
 */
package com.dorrevik.device.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.dorrevik.antiaddiction.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ApiHelper {

    /**
     * The annotation values name the parameters signed for this path, in the order their values
     * enter the signature.
     */
    @SignKeys({"expireDate", "oaidVersion", "packageName", "timestamp"})
    private static String UPDATE_CERT_URL = "api/misc/checkOaidCert";

    private static final String[] BASE_HOST = {"https://api.example/"};
    private static String BASE_URL = BASE_HOST[0];

    private static Map<String, String[]> sSignKeys;


    public static interface CustomSignHandler {
        String transform(String key, String value);
    }


    static {
        // 加密api的key缓存初始化
        Field[] fields = ApiHelper.class.getDeclaredFields();
        sSignKeys = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.isAnnotationPresent(SignKeys.class)) {
                SignKeys annotation = field.getAnnotation(SignKeys.class);
                String key = null;
                try {
                    field.setAccessible(true);
                    // Only IllegalAccessException is caught, so a null field value would throw
                    // here. Annotated fields must therefore be declared above this block and
                    // already hold a value, because static initializers run in textual order.
                    key = field.get(null).toString();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(key)) {
                    // The map is keyed by the field's value, which is the relative path. Lookups
                    // must use that path, not BASE_URL plus the path.
                    sSignKeys.put(key, annotation.value());
                }
            }
        }
    }


    private static Map<String, String> getCommonSignParams() {
        Map<String, String> map = new LinkedHashMap<>();
        return map;
    }


    private static Map<String, String> getCommonParams() {
        Map<String, String> commonMap = getCommonSignParams();
        return commonMap;
    }


    /**
     * Returns the common parameter values in the map's insertion order; they head the signing
     * list, before any per-URL values.
     */
    private static List<String> getCommonSignValues() {
        List<String> list = new ArrayList<>();
        Map<String, String> commonMap = getCommonSignParams();
        Set<String> keySet = commonMap.keySet();
        for (String key : keySet) {
            list.add(commonMap.get(key));
        }
        return list;
    }


    /**
     * Returns null when the map is missing, the URL is empty or the URL has no annotation, which
     * leaves only the common values to sign.
     */
    private static String[] getSignKeys(String url) {
        if (sSignKeys == null || sSignKeys.isEmpty() || TextUtils.isEmpty(url))
            return null;

        return sSignKeys.get(url);
    }


    /**
     * 签名，对参数自定义拼接
     */
    private static Map<String, String> appendSignParam(Context context, String url, Map<String, String> paramsMap, CustomSignHandler handler) {
        Map<String, String> params;
        if (paramsMap == null) {
            params = new HashMap<>();
        } else {
            params = paramsMap;
        }

        List<String> signList = getCommonSignValues();
        String[] keys = getSignKeys(url);
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                // A key absent from params gives null here, and the handler still receives it. The
                // certificate handler therefore turns a missing expireDate into "expireDate=null".
                String value = params.get(key);
                // 处理key和value
                if (handler != null) {
                    value = handler.transform(key, value);
                }

                if (value == null) {
                    value = "";
                } else if (value.length() > 100) {
                    value = value.substring(0, 100);
                }
                signList.add(value);
            }
        }
        // For the certificate call the array is like ["expireDate=E", "oaidVersion=V",
        // "packageName=P", "timestamp=T"]. If the list is empty, signParam returns "".
        String[] signArr = signList.toArray(new String[signList.size()]);
        LogUtil.d("sign:", Arrays.toString(signArr));

        // The sign entry is written into the caller's own map when one was passed, so it is added
        // last in a LinkedHashMap.
        params.put("sign", CodecUtil.signParam(signArr));
        return params;
    }


    private static Map<String, String> appendSignParam(Context context, String url, Map<String, String> paramsMap) {
        return appendSignParam(context, url, paramsMap, null);
    }


    /**
     * Returns a fresh map on each call, so callers can add entries without affecting other
     * requests.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>();
        header.put("PF", "1");
        return header;
    }

    /**
     * 更新证书
     * @return ApiEntity
     */
    public static ApiEntity getUpdateCertApi(Context context) {
        // Starts from the LinkedHashMap of common parameters, so the form fields keep insertion
        // order.
        Map<String, String> cparams = getCommonParams();
        OaidCertTO cert = SampleOaidCertProvider.loadCertInfo(context);
        if (cert != null) {
            cparams.put("expireDate", safeNull(cert.expireDate));
            cparams.put("oaidVersion", safeNull(cert.oaidVersion));
        }
        cparams.put("packageName", context.getPackageName());
        cparams.put("timestamp", String.valueOf(System.currentTimeMillis()));

        // Each signed value becomes a key=value pair; for example, packageName becomes
        // "packageName=" followed by the package name.
        Map<String, String> params = appendSignParam(context, UPDATE_CERT_URL, cparams, new CustomSignHandler() {
            @Override
            public String transform(String key, String value) {
                return key + "=" + value;
            }
        });
        ApiEntity apiEntity = new ApiEntity(BASE_URL + UPDATE_CERT_URL, params);
        return apiEntity;
    }

    /**
     * Turns a null certificate field into an empty string, so the form sends an empty value.
     */
    private static String safeNull(String content) {
        if (content == null) return "";

        return content;
    }
}
