/*
 * Signs outgoing HTTP requests whose URL carries the COSuniqueID query parameter, and passes every
 * other request on unchanged. For a tagged request, the interceptor strips that parameter, adds a
 * lower-case host header, and asks CosServiceFactory for a credential object built from the config
 * cached under the id. It then builds a string to sign from the method, path, query parameter
 * names and headers. The signature and its header and parameter lists go into an Authorization
 * header, next to an x-cos-security-token taken from TmpSecretCache under the same id. If signing
 * throws the library exception, the original request is sent instead.
 */
package com.wellevia.cos.interceptor;

import com.one.networksdk.utils.Logger;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.config.TmpSecretCache;
import com.wellevia.cos.manager.CosServiceFactory;
import com.wellevia.okhttp3.HttpUrl;
import com.wellevia.okhttp3.Interceptor;
import com.wellevia.okhttp3.Request;
import com.wellevia.okhttp3.Response;
import com.wellevia.qcloud.a.a.b;
import com.wellevia.qcloud.a.a.c;
import com.wellevia.qcloud.a.a.f;
import com.wellevia.qcloud.a.a.g;
import com.wellevia.qcloud.a.a.h;
import com.wellevia.qcloud.a.a.p;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 动态指定配置
 */
public class CosDynamicInterceptor implements Interceptor{
    private static final String TAG = "CosDynamicInterceptor";
    /**
     * Query parameter that selects both the ConfigCache entry used for the credentials and the
     * TmpSecretCache entry that supplies the session token; it is removed from the URL before the
     * signed request is sent.
     */
    public static final String UNIQUE_KEY = "COSuniqueID";

    /**
     * Looks up the CosConfig for the id in ConfigCache and hands it to
     * CosServiceFactory.createCredentialProvider; the getInstance call runs first and its result
     * is discarded.
     */
    private f getCredentialByUniqueId(String uniqueID) {
        CosConfig config = ConfigCache.getInstance().getConfig(uniqueID);
        CosServiceFactory.getInstance();
        f credential = CosServiceFactory.createCredentialProvider(config);
        return credential;

    }

    /**
     * 去掉url中的唯一字段
     */
    private HttpUrl getUrlRemoveUniQueKey(Request request) {
        HttpUrl oldUrl = request.url();
        return oldUrl.newBuilder().removeAllQueryParameters(UNIQUE_KEY).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A null result means the parameter is absent, so the request skips signing and goes
        // straight to the final proceed call.
        String uniqueID = request.url().queryParameter(UNIQUE_KEY);
        Logger.d(TAG, "uniqueID=" + uniqueID);
        if(uniqueID != null) {
            HttpUrl httpUrl = getUrlRemoveUniQueKey(request);
            f credential = getCredentialByUniqueId(uniqueID);
            new b();
            c signatureContext = new c();
            // The session token comes from a different cache than the credentials, so both must
            // hold an entry for the same id.
            CosConfig config = TmpSecretCache.getInstance().tmpSecrets.get(uniqueID);
            String host = httpUrl.host();
            // The host header is added under a lower-case name so that it shows up in the header
            // names collected below and becomes part of the signed headers.
            Request signatureRequest = request.newBuilder().url(httpUrl).addHeader("Host".toLowerCase(), host).build();
            try{
                g credentials = credential.b();
                if (credentials == null) {
                    throw new com.wellevia.qcloud.a.b.b(new com.wellevia.qcloud.a.b.a("Credentials is null."));
                }
                h secretCredentials = (h)credentials;
                // The same value is written to q-sign-time and q-key-time, so both fields in the
                // Authorization header carry one time range.
                String beginTime = signatureContext.f = secretCredentials.c();
                String stringToSign;

                if (signatureRequest == null) {
                    stringToSign = null;
                } else {
                    // The header names are copied into a mutable list so that User-Agent can be
                    // removed and left out of the signature while the request still sends it.
                    List<String> headerList = new LinkedList<>(signatureRequest.headers().names());
                    headerList.remove("User-Agent");

                    //headers为空，则对全部请求头取值
                    if(signatureContext.c_3.size() <= 0) {
                        for (String key : headerList) {
                            signatureContext.c_3.add(key);
                        }
                    }
                    /**
                     * 移掉 “服务原名称”
                     */
                    if (signatureContext.c_3.contains("api_service_name")) {
                        signatureContext.c_3.remove("api_service_name");
                    }

                    // Parameter names are read from the stripped URL, so COSuniqueID never appears
                    // among the signed parameters.
                    if(signatureContext.a.size() <= 0) {
                        Map<String, List<String>> map = com.wellevia.qcloud.a.f.c.b(signatureRequest.url().url());
                        Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, List<String>> entry = it.next();
                            signatureContext.a.add(entry.getKey());
                        }
                    }

                    //生成资源路径
                    String urlParamString = signatureContext.a(signatureRequest.url().url(),
                            signatureContext.a, signatureContext.b);
                    // The header part is built as lower-case method, newline, path, newline,
                    // parameter string, newline; the header string and a final newline are
                    // appended below.
                    StringBuilder headBuilder = new StringBuilder(signatureRequest.method().toLowerCase()).append("\n")
                            .append(com.wellevia.qcloud.a.f.c.b(signatureRequest.url().url().getPath())).append("\n")
                            .append(urlParamString).append("\n");
                    // Header values already set on the context are kept; otherwise the full header
                    // multimap of the request to be signed is used.
                    signatureContext.e = (signatureContext.e != null)?signatureContext.e : signatureRequest.headers().toMultimap();
                    //生成header
                    String header;
                    if(signatureContext.e != null) {
                        header = signatureContext.a(signatureContext.e, signatureContext.c_3, signatureContext.d_3);
                    } else {
                        header = "";
                    }
                    Logger.d("headerString=" + header);
                    headBuilder.append(header).append("\n");
                    // The result has four newline-terminated lines: sha1, the time value, the
                    // result of p.b over p.a of the header part, and an empty tail.
                    stringToSign = "sha1\n" + signatureContext.f + "\n" + p.b(p.a(headBuilder.toString())) + "\n";
                }
                StringBuilder auth = new StringBuilder();
                String signKey = "";
                byte[] signKeys = null;
                // If p.a returns null, signKey stays empty and q-signature is sent with no value.
                signKeys = p.a(stringToSign, secretCredentials.b());
                if (signKeys != null) {
                    signKey = new String(p.a(signKeys));  // 加密后的签名
                }
                // The header list and parameter list are joined by c.a and lower-cased, so the
                // names the server checks match the names used while signing.
                auth.append("q-sign-algorithm=sha1")
                        .append("&q-ak=").append(credentials.a())
                        .append("&q-sign-time=").append(beginTime)
                        .append("&q-key-time=").append(secretCredentials.c())
                        .append("&q-header-list=")
                        .append(c.a(signatureContext.d_3).toLowerCase())
                        .append("&q-url-param-list=")
                        .append(c.a(signatureContext.b).toLowerCase())
                        .append("&q-signature=").append(signKey);
                String auth2 = auth.toString();
                Logger.d(TAG, "secondHttUrl=" + httpUrl.url());
                // The headers are added to signatureRequest, not to the original request, so the
                // sent request has the stripped URL and the added host header.
                Request signedRequest = signatureRequest.newBuilder().addHeader("x-cos-security-token", config.sessionToken)
                        .addHeader("Authorization", auth2).build();
                Logger.d(TAG, "request.header=" + signedRequest.headers().names());
                return chain.proceed(signedRequest);
            } catch (com.wellevia.qcloud.a.b.b e) {
                e.printStackTrace();
            }
        }
        return chain.proceed(request);
    }
}
