/*
 * Runs form-encoded POST requests off the main thread and reports the results on it.
 * performRequest hands a task to a thread pool. The task calls httpPost, which encodes the
 * parameters, sends them with the given headers, reads a 200 response into one string and passes
 * it through DgamesCodecUtil.decrypt. The outcome is then posted to the main Looper: an empty or
 * null result becomes onFailure(500), and anything else goes to onSuccess.
 */
package com.dorrevik.device.oaid;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.dgames.oversea.security.DgamesCodecUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class DefaultHttpExecutor implements IHttpExecutor {
    private static final String LOG_TAG = "defHttp";

    private static final String NAME_VALUE_SEPARATOR = "=";
    private static final String PARAMETER_SEPARATOR = "&";

    /**
     * Bound to the main Looper, so every callback runs on the UI thread whichever pool thread did
     * the request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * In milliseconds; applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Zero core threads with a SynchronousQueue means each task goes to an idle thread or a new
     * one, with no upper bound. Idle threads exit after 60 seconds.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "oaid");
                    thread.setDaemon(false);
                    return thread;
                }
            });

    public DefaultHttpExecutor() {
    }

    @Override
    public void performRequest(final int method, final String url, final Map<String, String> headers, final Map<String, String> params, final IHttpCallback callback) {
        // 无论method为何值，均以POST方式请求
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // httpPost returns null on errors, so the callback below judges success only by
                // whether this string is empty.
                String response = httpPost(url, headers, params);
                final String finalResponse = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the result is dropped.
                        if (callback != null) {
                            if (TextUtils.isEmpty(finalResponse)) {
                                callback.onFailure(500, "error response");
                            } else {
                                callback.onSuccess(finalResponse);
                            }
                        }
                    }
                });
            }
        };

        executorService.execute(runnable);
    }


    /**
     * Returns the decrypted body for a 200 response, and null for any other status or any
     * exception; failures are only logged.
     */
    private static String httpPost(String urlStr, Map<String, String> headers, Map<String, String> param) {
        OaidFacade.log("httpPost urlStr:" + urlStr);
        String result = null;
        HttpURLConnection con = null;
        DataOutputStream wr = null;
        InputStreamReader inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // A null param map sends an empty body.
            String paramStr = "";
            if (param != null) {
                paramStr = urlParamsFormat(param, "UTF-8");
            }
            OaidFacade.log("httpPost params:" + param);
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Charset", "utf-8");
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> headObj : headers.entrySet()) {
                    con.setRequestProperty(headObj.getKey(), headObj.getValue());
                }
            }
            wr = new DataOutputStream(con.getOutputStream());
            // writeBytes keeps only the low byte of each char. URLEncoder output is all ASCII, so
            // no character is altered.
            wr.writeBytes(paramStr);
            wr.flush();
            wr.close();
            wr = null;

            // Any status other than 200, including other 2xx codes, counts as a failure and leaves
            // result null.
            if (con.getResponseCode() == 200) {
                inputStream = new InputStreamReader(con.getInputStream());
            } else {
                OaidFacade.log("post connection failed, code:" + con.getResponseCode() + ";url:" + urlStr);
                inputStream = null;
            }
            if (inputStream != null) {
                bufferedReader = new BufferedReader(inputStream);
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops line terminators, so a multi-line body is joined into one line.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
                // The joined body is passed through DgamesCodecUtil.decrypt before it is logged
                // and returned.
                result = DgamesCodecUtil.decrypt(1, result);
                bufferedReader.close();
                OaidFacade.log("httpPost result:" + result);
            }
        } catch (final Exception e) {
            OaidFacade.log("httpPost Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // The connection is disconnected in every case, including after a failed write or
            // read.
            if (con != null) {
                con.disconnect();
                con = null;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Builds name=value pairs joined by "&" in the map's iteration order, URL-encoding both sides.
     * For example, {"a": "x y", "": "z", "b": null} gives "a=x+y&b=": the empty name is skipped,
     * and an empty or null value becomes empty.
     */
    private static String urlParamsFormat(Map<String, String> params, String enc) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            String value = params.get(name);
            if (!TextUtils.isEmpty(name)) { //去除key为空的entry
                String encodeName = URLEncoder.encode(name, enc);
                String encodeValue = "";
                if (!TextUtils.isEmpty(value)) { //不去除value为空的entry
                    encodeValue = URLEncoder.encode(value, enc);
                }
                // The separator goes only before pairs after the first, so skipped entries leave
                // no stray "&".
                if (result.length() > 0) {
                    result.append(PARAMETER_SEPARATOR);
                }
                result.append(encodeName);
                result.append(NAME_VALUE_SEPARATOR);
                result.append(encodeValue);
            }
        }
        return result.toString();
    }
}
