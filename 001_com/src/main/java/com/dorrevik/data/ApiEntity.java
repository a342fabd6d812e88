package com.dorrevik.data;

import com.dorrevik.db.DatabaseUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One call of the second API (SygApiHelper): its url, the call's own parameters (sent as the
 * encrypted form field "data") and the common parameters with par_sig (sent as the encrypted JSON
 * header "HEAD").
 */
public class ApiEntity {
    public final String url;
    private final Map<String, String> params;
    private final Map<String, String> commonParams;

    public ApiEntity(String url, Map<String, String> params, Map<String, String> commonParams) {
        this.url = url;
        this.params = params == null ? new HashMap<String, String>() : params;
        this.commonParams = commonParams == null ? new HashMap<String, String>() : commonParams;
    }

    /** {"data": encrypted "k=v&k=v&"} */
    public Map<String, String> getEncryptParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", DatabaseUtil.encryptBody(sb.toString()));
        return map;
    }

    /** {"HEAD": encrypted JSON of the common parameters} */
    public Map<String, String> getEncryptHeaders() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("HEAD", DatabaseUtil.encryptBody(new Gson().toJson(commonParams)));
        return map;
    }
}
