/*
 * Describes one HTTP call for HttpTransport: URL, method code, form params, headers, content type,
 * proxy, timeouts and other connection options. Only url, params and contentType have setters;
 * headers is changed through the map getHeaders returns, and the remaining options keep their
 * defaults.
 */
package com.tortatix.push.net;

import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** One request for HttpTransport. method: 0 GET, 1 POST, 2 PUT, 3 DELETE. */
public class HttpRequest {
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;

    private String url;
    /**
     * Overwritten by the constructor; the value codes are the constants above.
     */
    private int method = GET;
    private Map<String, String> params;
    private final HashMap<String, String> headers = new HashMap<>();
    private String contentType;
    private Proxy proxy;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private boolean trustAll;
    private String referer;

    public HttpRequest(String url, int method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /** The params as application/x-www-form-urlencoded text. */
    public String getEncodedParams() {
        // Joins key=value pairs with & in the map's iteration order, UTF-8 URL-encoding both
        // sides; a null value becomes empty, e.g. a="x y", b=null gives a=x+y&b= (order not fixed
        // for a HashMap).
        StringBuilder sb = new StringBuilder();
        // No params yields an empty string.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                try {
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    // UTF-8 is a charset every Java platform supports, so this only satisfies the
                    // checked exception.
                    throw new IllegalStateException(ex);
                }
            }
        }
        return sb.toString();
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isTrustAll() {
        return trustAll;
    }

    public String getReferer() {
        return referer;
    }
}
