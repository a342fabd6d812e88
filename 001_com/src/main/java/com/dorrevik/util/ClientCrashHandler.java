/*
 * Makes itself the process-wide default handler for uncaught exceptions the first time getInstance
 * runs, and keeps the previous handler. On a crash it queues a job on a single background thread.
 * That job uploads a shortened stack trace through the shared request queue and writes the full
 * trace to a file on external storage. The crashing thread waits one second, passes the exception
 * to the previous handler and then ends the process. Every upload uses the context given to the
 * first getInstance call.
 */
package com.dorrevik.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.android.volley.Response;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.BaseTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UncaughtException处理类,<br/>
 * 自动上传错误信息到服务器，并写入日志文件到根目录downjoy/CrashLogs
 */
public class ClientCrashHandler implements Thread.UncaughtExceptionHandler {
    private SimpleDateFormat dateFormat;
    private ExecutorService executor;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private static ClientCrashHandler instance;

    /**
     * 获得单例
     */
    public synchronized static ClientCrashHandler getInstance(Context context) {
        // Only the first call builds the instance and replaces the default handler; later calls
        // return that instance and ignore their context.
        if (instance == null)
            instance = new ClientCrashHandler(context);
        return instance;
    }

    private ClientCrashHandler(Context context) {
        dateFormat = new SimpleDateFormat("");
        executor = Executors.newSingleThreadExecutor();
        // Read before the replacement, so this holds the handler that was in place before;
        // uncaughtException passes to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 这里设置主线程的异常由CrashHandler来处理
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtil.logInfo("thread = " + thread.getName() + ", msg = " + throwable.getLocalizedMessage());
        saveCrashLog(throwable);
        // The log job runs on the executor thread, and this one-second sleep is the only wait for
        // it before the process ends.
        try {
            // 等待一秒让后台线程将log写完
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The previous handler gets the exception first, and then the process is ended in any
            // case.
            defaultHandler.uncaughtException(thread, throwable);
            exitApp();
        }

    }

    private void saveCrashLog(final Throwable throwable) {
        if (throwable == null)
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The trace is rendered on the worker thread; the upload is queued before the file
                // is written.
                String crash = Log.getStackTraceString(throwable);
                uploadCrashLog(context, crash);
                try {
                    String logName = "CrashLog-" + dateFormat.format(new Date())
                            + ".log";
                    String logPath = null;
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED))
                        logPath = Environment.getExternalStorageDirectory()
                                + "/dorrevik/CrashLogs/";

                    // Without mounted external storage the file step is skipped; the upload has
                    // already been queued.
                    if (logPath == null)
                        return;
                    File logDir = new File(logPath);
                    if (!logDir.exists())
                        logDir.mkdirs();
                    // The stream is closed in finally even if the write fails; an IOException from
                    // opening or writing is only printed.
                    FileOutputStream fos = new FileOutputStream(logDir + "/"
                            + logName);
                    try {
                        fos.write(crash.getBytes());
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 上传错误日志
     */
    private void uploadCrashLog(Context context, String crash) {
        if (!TextUtils.isEmpty(crash)) {
            Pattern p = Pattern.compile("");
            Matcher m = p.matcher(crash);
            crash = m.replaceAll("");
        }
        // The upload is cut to its first 255 characters.
        if (!TextUtils.isEmpty(crash) && crash.length() > 255) {
            crash = crash.substring(0, 255);
        }
        // The text goes into the report URL built by UriHelper and also into the code_desc form
        // field.
        Uri uri = UriHelper.buildDataReportUrl(UriHelper.CC_CRASH, crash);
        LogUtil.logInfo(uri.toString());
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("code_desc", crash);
        JsonRequest<BaseTO> request = new JsonRequest<BaseTO>(JsonRequest.Method.POST,
                uri.toString(), new Response.Listener<BaseTO>() {
                    @Override
                    public void onResponse(BaseTO to) {
                        LogUtil.logInfo(to == null ? "" : to.getMsgDesc());
                    }
                }, null, postParams, BaseTO.class);
        // Queued with no error listener; the server's reply message is only logged.
        RequestQueueHolder.addRequest(context, request);
    }

    /**
     * 退出当前应用
     */
    private void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        // Runs only if killProcess returns, and ends the VM with status 1.
        System.exit(1);
    }

}
