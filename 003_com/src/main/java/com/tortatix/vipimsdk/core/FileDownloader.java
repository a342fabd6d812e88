/*
 * Downloads a file over HTTP GET on a ThreadPoolManager worker, writes it to disk and reports the
 * outcome through the handler in KeFuCore.handlerHolder. Both public methods only queue
 * downloadInternal and return at once; they differ only in how the target file is chosen. Each
 * outcome reaches the callback by a post to that handler rather than a call from the worker:
 * success with the saved file's absolute path, a non-2xx status with its code and message, or any
 * exception with code 20007. A null callback is skipped.
 */
package com.tortatix.vipimsdk.core;

import com.tortatix.vipimsdk.WMKefuValueCallback;
import com.tortatix.vipimsdk.core.util.FileUtils;
import com.tortatix.vipimsdk.core.util.LogUtil2;
import com.tortatix.vipimsdk.net.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * Used for both the connect and the read timeout; the read limit applies to each blocking
     * read, not to the whole download.
     */
    public static final int TIMEOUT_MS = 10 * 1000;

    private static void postToMain(Runnable runnable) {
        KeFuCore.handlerHolder.getHandler().post(runnable);
    }

    public static void downloadAvatar(final String url, final String folder, final WMKefuValueCallback<String> callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                downloadInternal(url, folder, false, callback);
            }
        };

        //下载任务放到线程池内去做
        ThreadPoolManager.getInstance().getExecutor().execute(runnable);
    }

    public static void downloadAvatarWithAbsolute(final String url, final String absolutePathFilename, final WMKefuValueCallback<String> callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                downloadInternal(url, absolutePathFilename, true, callback);
            }
        };

        //下载任务放到线程池内去做
        ThreadPoolManager.getInstance().getExecutor().execute(runnable);
    }


    /**
     * isAbsolute 为 true 时 arg 是目标文件完整路径，否则 arg 是目录，文件名取自 URL
     */
    private static void downloadInternal(String url, String arg, boolean isAbsolute, final WMKefuValueCallback<String> callback) {
        HttpURLConnection conn = null;
        try {
            URL fileURL = new URL(url);
            conn = (HttpURLConnection) fileURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.connect();
            String file = conn.getURL().getFile();
            String fileName = file.substring(file.lastIndexOf(File.separatorChar) + 1);

            final File targetFile;
            if(!isAbsolute) {
                String targetPath = arg + File.separatorChar + fileName;
                targetFile = new File(targetPath);
            }else{
                targetFile = new File(arg);
            }
            // Runs before the status is checked, so it happens even for a response that then
            // fails.
            FileUtils.ensureDirectory(targetFile);

            final int code = conn.getResponseCode();
            final String msg = conn.getResponseMessage();
            // Any 2xx status counts as success; a 404, for example, skips the write and posts
            // onFail(404, message) with the server's reason text.
            if(code >= 200 && code < 300) {
                BufferedInputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new BufferedInputStream(conn.getInputStream());
                    out = new FileOutputStream(targetFile);
                    int cnt;
                    // Copies in 1 KB chunks until read returns -1; the finally closes both streams
                    // even if a write fails, and that failure then falls to the outer catch.
                    byte buf[] = new byte[1024];
                    while ((cnt = in.read(buf)) != -1) {
                        out.write(buf, 0, cnt);
                    }
                } finally {
                    HttpUtils.closeQuietly(in);
                    HttpUtils.closeQuietly(out);
                }

                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(targetFile.getAbsolutePath());
                        }
                    }
                });
            }else{
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFail(code, msg);
                        }
                    }
                });
            }

        } catch (final Exception e) {
            LogUtil2.warn("downloadAvatar error: %s", e.getMessage());
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onFail(20007, e.getMessage());
                }
            });
        }finally{
            // Runs on every path, so the connection is released after success, failure or an
            // exception.
            if(conn != null) conn.disconnect();
        }


    }
}
