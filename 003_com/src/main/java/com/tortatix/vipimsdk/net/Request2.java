package com.tortatix.vipimsdk.net;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * @description 请求参数
 */
public class Request2 {
    // 请求地址
    final String url;
    // 请求类型
    final String method;
    // 请求头信息
    final Headers2 headers;
    // 请求的BODY
    final RequestBody body;
    // 请求参数
    final Map<String, String> queryParams;

    /**
     * Headers are built into a new object here, but queryParams is the same map the builder holds.
     */
    Request2(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers.build();
        this.body = builder.body;
        this.queryParams = builder.queryParams;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private String url;
        private String method;
        private Headers2.Builder headers;
        private RequestBody body;
        private Map<String, String> queryParams;

        /**
         * Defaults to GET with no headers; url has no default, so build() fails until url() is
         * called.
         */
        public Builder() {
            this.method = "GET";
            this.headers = new Headers2.Builder();
        }

        /**
         * Constructs a new instance with the specified request attributes.
         *
         * @param request
         */
        Builder(Request2 request) {
            // Query parameters are not copied. A GET built by build() already carries them in its
            // url.
            this.url = request.url;
            this.method = request.method;
            this.body = request.body;
            this.headers = request.headers.newBuilder();
        }

        /**
         * Sets the request headers to {@code headers1}. This clears any existing headers.
         *
         * @param headers1
         * @return
         */
        public Builder setHeaders(Headers2 headers1) {
            // Replaces the whole header set, dropping anything added before.
            headers = headers1.newBuilder();
            return this;
        }

        /**
         * Sets this request to use HTTP DELETE with {@code body} to the URL specified by {@code url}.
         *
         * @param body
         * @return
         */
        public Builder delete(RequestBody body) {
            return method("DELETE", body);
        }

        /**
         * Sets the header named {@code Cache-Control}. If {@code cacheControl} is empty or null, this will remove any
         * previously set {@code Cache-Control} headers.
         *
         * @param cacheControl
         * @return
         */
        public Builder cacheControl(String cacheControl) {
            // A null or empty value removes every Cache-Control header instead of setting one.
            return cacheControl == null || cacheControl.isEmpty()
                    ? removeHeader("Cache-Control")
                    : setHeader("Cache-Control", cacheControl);
        }

        /**
         * Sets this request's {@code method} and request {@code body}.
         *
         * @param method
         * @param body
         * @return
         */
        public Builder method(String method, RequestBody body) {
            // Rules: the method is non-null and non-empty, a body is allowed only where
            // HttpMethod.permitsBody, and it is required where HttpMethod.requiresBody.
            Objects.requireNonNull(method, "method == null");
            if (method.length() == 0)
                throw new IllegalArgumentException("method.length() == 0");
            if (body != null && !HttpMethod.permitsBody(method)) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            if (body == null && HttpMethod.requiresBody(method)) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * Adds a header with {@code name} and {@code value}.
         *
         * @param name
         * @param value
         * @return
         */
        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        /**
         * 设置请求参数（仅GET请求会拼接到URL）
         *
         * @param queryParams
         * @return
         */
        public Builder queryParams(Map<String, String> queryParams) {
            // Kept by reference, so changes to this map before build() still show in the url.
            this.queryParams = queryParams;
            return this;
        }

        /**
         * Returns a new request that incorporates the request attributes set on this builder.
         *
         * @return
         */
        public Request2 build() {
            if (url == null)
                throw new IllegalStateException("url == null");
            // 请求参数拼接到URL
            String baseUrl = url;
            if ("GET".equalsIgnoreCase(method) && queryParams != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(url.indexOf('?') >= 0 ? "&" : "?");
                int index = 0;
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    sb.append(HttpUtils.urlEncode(entry.getKey())).append("=").append(HttpUtils.urlEncode(entry.getValue()));
                    // index++ compares the old value, so "&" follows every entry except the last.
                    if (index++ != queryParams.size() - 1)
                        sb.append("&");
                }
                url += sb.toString();
            }
            Request2 request = new Request2(this);
            url = baseUrl;
            return request;
        }

        /**
         * Sets this request to use HTTP GET to the URL specified by {@code url}.
         *
         * @return
         */
        public Builder get() {
            return method("GET", null);
        }

        /**
         * Sets this request to use HTTP PATCH with {@code body} to the URL specified by {@code url}.
         *
         * @param body
         * @return
         */
        public Builder patch(RequestBody body) {
            return method("PATCH", body);
        }

        /**
         * Removes the header named {@code name} on this builder.
         *
         * @param name
         * @return
         */
        public Builder removeHeader(String name) {
            headers.remove(name);
            return this;
        }

        /**
         * 添加单个请求参数（仅GET请求会拼接到URL，同名参数会被覆盖）
         *
         * @param name
         * @param value
         * @return
         */
        public Builder addQueryParam(String name, String value) {
            // The map is created on first use. After queryParams(map), entries are written into
            // that caller's map.
            if (queryParams == null)
                queryParams = new HashMap<>();
            queryParams.put(name, value);
            return this;
        }

        /**
         * Sets this request to use HTTP HEAD to the URL specified by {@code url}.
         *
         * @return
         */
        public Builder head() {
            return method("HEAD", null);
        }

        /**
         * Sets this request to use HTTP POST with {@code body} to the URL specified by {@code url}.
         *
         * @param body
         * @return
         */
        public Builder post(RequestBody body) {
            return method("POST", body);
        }

        /**
         * Sets the URL target of this request.
         *
         * @param url
         */
        public Builder url(String url) {
            Objects.requireNonNull(url, "url == null");

            // Silently replace web socket URLs with HTTP URLs.
            if (url.regionMatches(true, 0, "ws:", 0, 3)) {
                url = "http:" + url.substring(3);
            } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
                url = "https:" + url.substring(4);
            }
            this.url = url;
            return this;
        }

        /**
         * Sets this request to use HTTP PUT with {@code body} to the URL specified by {@code url}.
         *
         * @param body
         * @return
         */
        public Builder put(RequestBody body) {
            return method("PUT", body);
        }

        /**
         * Sets the header named {@code name} to {@code value}.
         *
         * @param name
         * @param value
         * @return
         */
        public Builder setHeader(String name, String value) {
            headers.set(name, value);
            return this;
        }
    }
}
