// Stand-in for the legacy Tencent image upload SDK's manager (com.tencent.upload.UploadManager), written
// from 003's callers: it runs the tasks over HTTP on a worker thread against the image service
// <base>/<photos|files>/v2/<appId>/<bucket>/0/<fileId> (upload: multipart POST op=upload; delete: POST
// .../del), with the game's signature in the Authorization header. The base is http://web.image.myqcloud.com;
// the app's manifest meta-data "tx_upload_base_url" replaces it (runs and tests point it at a local stand-in server).
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.PhotoUploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final Context context;
    private final String appId;
    private final Const.FileType fileType;

    /**
     * The persistenceId argument is ignored here, so unfinished uploads are not kept for resuming;
     * the Tencent upload SDK persists its task records under that id.
     */
    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
        this.context = context;
        this.appId = appId;
        this.fileType = fileType;
    }

    private String base() {
        String override = null;
        try {
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            override = meta == null ? null : meta.getString("tx_upload_base_url");
        } catch (Exception ignored) {
        }
        return override != null && !override.isEmpty() ? override : "http://web.image.myqcloud.com";
    }

    private String url(ITask task, Const.FileType type) throws Exception {
        return base() + "/" + type.getPath() + "/v2/" + appId + "/" + task.getBucket() + "/0/" + URLEncoder.encode(task.getFileId(), "UTF-8");
    }

    public boolean upload(final PhotoUploadTask task) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    state(task, ITask.TaskState.SENDING);
                    File src = new File(task.getFilePath());
                    String boundary = "----up" + UUID.randomUUID().toString().replace("-", "");
                    HttpURLConnection c = (HttpURLConnection) new URL(url(task, fileType)).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Authorization", task.getAuth());
                    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = c.getOutputStream();
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"op\"\r\n\r\nupload\r\n--" + boundary
                            + "\r\nContent-Disposition: form-data; name=\"filecontent\"; filename=\"" + src.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(src);
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        sent += n;
                        task.getListener().onUploadProgress(src.length(), sent);
                    }
                    in.close();
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    JSONObject json = answer(c);
                    if (json.optInt("code", -1) == 0) {
                        JSONObject data = json.optJSONObject("data");
                        FileInfo info = new FileInfo();
                        info.url = data == null ? null : data.optString("url", data.optString("download_url", null));
                        info.fileId = data == null ? task.getFileId() : data.optString("fileid", task.getFileId());
                        state(task, ITask.TaskState.SUCCEED);
                        task.getListener().onUploadSucceed(info);
                    } else {
                        state(task, ITask.TaskState.FAILED);
                        task.getListener().onUploadFailed(json.optInt("code", -1), json.optString("message"));
                    }
                } catch (Exception e) {
                    state(task, ITask.TaskState.FAILED);
                    task.getListener().onUploadFailed(-1, String.valueOf(e));
                }
            }
        });
        return true;
    }

    public boolean sendCommand(final FileDeleteTask task) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url(task, task.getFileType()) + "/del").openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Authorization", task.getAuth());
                    c.getOutputStream().close();
                    JSONObject json = answer(c);
                    if (json.optInt("code", -1) == 0) task.getListener().onSuccess(null);
                    else task.getListener().onFailure(json.optInt("code", -1), json.optString("message"));
                } catch (Exception e) {
                    task.getListener().onFailure(-1, String.valueOf(e));
                }
            }
        });
        return true;
    }

    private static void state(PhotoUploadTask task, ITask.TaskState s) {
        task.getListener().onUploadStateChange(s);
    }

    private static JSONObject answer(HttpURLConnection c) throws Exception {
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
        return text.isEmpty() ? new JSONObject().put("code", -status).put("message", "HTTP " + status) : new JSONObject(text);
    }
}
