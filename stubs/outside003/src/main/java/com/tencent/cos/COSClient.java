// Stand-in for the legacy Tencent COS v4 SDK's client (com.tencent.cos.COSClient), written from 003's
// callers: it speaks the COS v4 JSON API over HTTP on a worker thread — upload (multipart POST op=upload),
// create folder (POST op=create), delete file or empty folder (POST op=delete) at
// <base>/files/v2/<appid>/<bucket><cosPath>, with the game's signature in the Authorization header —
// and downloads by GET. Answers {code, message, data{...}} become the result's fields.
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.CreateDirRequest;
import com.tencent.cos.model.CreateDirResult;
import com.tencent.cos.model.DeleteObjectRequest;
import com.tencent.cos.model.GetObjectRequest;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.model.RemoveEmptyDirRequest;
import com.tencent.cos.model.RemoveEmptyDirResult;
import com.tencent.cos.task.listener.IDownloadTaskListener;
import com.tencent.cos.task.listener.ITaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class COSClient {
    private final Context context;
    private final String appId;
    private final COSConfig config;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * The persistenceId argument is ignored here, so no unfinished task is kept across app
     * restarts; the COS v4 SDK uses that id to persist its list of unfinished tasks.
     */
    public COSClient(Context context, String appId, COSConfig config, String persistenceId) {
        this.context = context;
        this.appId = appId;
        this.config = config;
    }

    public void putObject(final PutObjectRequest request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                PutObjectResult result = new PutObjectResult();
                try {
                    File src = new File(request.getSrcPath());
                    String boundary = "----cos" + UUID.randomUUID().toString().replace("-", "");
                    HttpURLConnection c = open(request, "multipart/form-data; boundary=" + boundary);
                    long total = src.length();
                    c.setChunkedStreamingMode(8192);
                    OutputStream out = c.getOutputStream();
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"op\"\r\n\r\nupload\r\n"
                            + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"filecontent\"; filename=\""
                            + src.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(src);
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (request.isCancelled()) {
                            in.close();
                            c.disconnect();
                            result.code = -3;
                            result.msg = "cancelled";
                            ((IUploadTaskListener) request.getListener()).onCancel(request, result);
                            return;
                        }
                        out.write(buf, 0, n);
                        sent += n;
                        ((IUploadTaskListener) request.getListener()).onProgress(request, sent, total);
                    }
                    in.close();
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    JSONObject data = answer(c, result);
                    if (data != null) {
                        result.access_url = data.optString("access_url", null);
                        result.resource_path = data.optString("resource_path", null);
                        result.url = data.optString("url", null);
                    }
                } catch (Exception e) {
                    fail(result, e);
                }
                finish(request, result);
            }
        });
    }

    public void getObject(final GetObjectRequest request) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                COSResult result = new COSResult();
                IDownloadTaskListener listener = (IDownloadTaskListener) request.getListener();
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(request.getDownloadUrl()).openConnection();
                    if (request.getSign() != null) c.setRequestProperty("Authorization", request.getSign());
                    int status = c.getResponseCode();
                    if (status >= 400) {
                        result.code = -status;
                        result.msg = "HTTP " + status;
                    } else {
                        long total = c.getContentLengthLong();
                        InputStream in = c.getInputStream();
                        File dst = new File(request.getSavePath());
                        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(dst);
                        byte[] buf = new byte[8192];
                        long got = 0;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            if (request.isCancelled()) {
                                out.close();
                                in.close();
                                result.code = -3;
                                result.msg = "cancelled";
                                listener.onCancel(request, result);
                                return;
                            }
                            out.write(buf, 0, n);
                            got += n;
                            listener.onProgress(request, got, total > 0 ? total : got);
                        }
                        out.close();
                        in.close();
                        result.code = 0;
                        result.msg = "SUCCESS";
                    }
                } catch (Exception e) {
                    fail(result, e);
                }
                finish(request, result);
            }
        });
    }

    public void deleteObject(DeleteObjectRequest request) {
        command(request, "delete", new COSResult());
    }

    public void createDir(CreateDirRequest request) {
        command(request, "create", new CreateDirResult());
    }

    public void removeEmptyDir(RemoveEmptyDirRequest request) {
        command(request, "delete", new RemoveEmptyDirResult());
    }

    private void command(final COSRequest request, final String op, final COSResult result) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = open(request, "application/json");
                    JSONObject body = new JSONObject().put("op", op);
                    if (request instanceof CreateDirRequest) body.put("biz_attr", ((CreateDirRequest) request).getBizAttr());
                    OutputStream out = c.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    JSONObject data = answer(c, result);
                    if (data != null && result instanceof CreateDirResult) {
                        ((CreateDirResult) result).ctime = data.optLong("ctime");
                    }
                } catch (Exception e) {
                    fail(result, e);
                }
                finish(request, result);
            }
        });
    }

    private HttpURLConnection open(COSRequest request, String contentType) throws Exception {
        String path = request.getCosPath().startsWith("/") ? request.getCosPath() : "/" + request.getCosPath();
        URL url = new URL(config.getBaseUrl(context) + "/files/v2/" + appId + "/" + request.getBucket() + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        c.setRequestProperty("Content-Type", contentType);
        if (request.getSign() != null) c.setRequestProperty("Authorization", request.getSign());
        return c;
    }

    /** Fills code and msg from the answer and returns its "data" object. */
    private static JSONObject answer(HttpURLConnection c, COSResult result) throws Exception {
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) buf.write(b, 0, n);
            in.close();
        }
        String text = buf.toString("UTF-8");
        if (text.isEmpty()) {
            result.code = status >= 400 ? -status : 0;
            result.msg = "HTTP " + status;
            return null;
        }
        JSONObject json = new JSONObject(text);
        result.code = json.optInt("code", status >= 400 ? -status : 0);
        result.msg = json.optString("message", json.optString("msg", ""));
        return json.optJSONObject("data");
    }

    private static void fail(COSResult result, Exception e) {
        result.code = -1;
        result.msg = String.valueOf(e);
    }

    private static void finish(COSRequest request, COSResult result) {
        ITaskListener listener = request.getListener();
        if (listener == null) return;
        if (result.code == 0) listener.onSuccess(request, result);
        else listener.onFailed(request, result);
    }
}
