/*
 * Runs a background network diagnosis when callers report a failed request, and uploads the
 * result. check goes through a lazily built singleton, and enqueue hands a CheckTask to a cached
 * thread pool. Its CheckCallable starts one HTTP probe and one traceroute for each probe URL,
 * waits on a shared latch, and builds a report with device and user info. When the task finishes,
 * done() serializes the report, and uploadResult tries the report hosts in order until one answers
 * with code 2000. Probe URLs and extra report hosts come from SharedPreferences; built-in hosts
 * come from manifest meta-data.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.StringRequest;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.NetCheckEnvInfoTO;
import com.dorrevik.data.to.NetCheckReportTO;
import com.dorrevik.data.to.NetCheckResultTO;
import com.dorrevik.data.to.NetCheckUrlTO;
import com.dorrevik.data.to.UserTO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 网络检测, 并将检测数据上报到后台
 */
public class NetCheckTool {
    /**
     * Counts reported errors since the last check started; it is reset to 0 each time a check is
     * scheduled.
     */
    private int errorCount;
    /**
     * With a threshold of 1, the increment in enqueue always makes errorCount at least 1, so every
     * call schedules a check.
     */
    private static final int THRESHOLD = 1;
    private static NetCheckTool sInstance;
    private ExecutorService executorService;
    private Context mContext;
    private Gson gson;
    /**
     * Order matters here: uploads try index 0 first and move to the next host only after a
     * failure.
     */
    private List<String> reportUrls;
    private List<NetCheckUrlTO> netcheckUrls;

    private NetCheckTool(Context context) {
        // Only the application context is kept, so the process-wide singleton holds no Activity.
        this.mContext = context.getApplicationContext();
        executorService = Executors.newCachedThreadPool();
        GsonBuilder builder = new GsonBuilder();
        // With serializeNulls, null fields in the uploaded report appear as JSON null instead of
        // being left out.
        builder.serializeNulls();
        gson = builder.create();
        String info = Util.getFromSharedPreferences("dj_key_netcheck_urls", context, "");
        if(!TextUtils.isEmpty(info)){
            netcheckUrls = gson.fromJson(info, new TypeToken<List<NetCheckUrlTO>>(){}.getType());
        }
        // When nothing is saved, or the saved list is empty, a single default probe is used. It is
        // the built-in host plus "/sdkv4/ping", and its response must contain the keyword to count
        // as a pass.
        if(netcheckUrls == null || netcheckUrls.isEmpty()){
            netcheckUrls = new ArrayList<NetCheckUrlTO>();
            NetCheckUrlTO netCheckUrlTO = new NetCheckUrlTO();
            netCheckUrlTO.setUrl("http://" + readHost(context, META_NETCHECK_HOST, "netcheck-a.example") + "/sdkv4/ping");
            netCheckUrlTO.setKeyword("成功");
            netcheckUrls.add(netCheckUrlTO);
        }
        reportUrls = new ArrayList<String>();
        // The two built-in hosts always come first, and the saved comma-separated hosts are
        // appended after them without removing duplicates. For example, two saved entries give
        // four upload targets.
        reportUrls.add("http://" + readHost(context, META_NETCHECK_HOST, "netcheck-a.example"));
        reportUrls.add("http://" + readHost(context, META_NETCHECK_HOST2, "netcheck-b.example"));
        String newestReportUrls = Util.getFromSharedPreferences("dj_key_report_urls", context, "");
        if(!TextUtils.isEmpty(newestReportUrls)){
            String[] urls = newestReportUrls.split(",");
            reportUrls.addAll(Arrays.asList(urls));
        }
    }


    /** Manifest meta-data naming the built-in probe / report hosts (defaults: the hosts below). */
    public static final String META_NETCHECK_HOST = "DCN_NETCHECK_HOST";
    public static final String META_NETCHECK_HOST2 = "DCN_NETCHECK_HOST2";

    /**
     * Reads a string from the application's manifest meta-data. A missing bundle, a blank value or
     * any lookup exception falls back to def.
     */
    private static String readHost(Context context, String name, String def) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && !TextUtils.isEmpty(meta.getString(name))) {
                return meta.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * The context is used only on first creation; later calls return the existing instance and
     * ignore the argument.
     */
    private static synchronized NetCheckTool getInstance(Context context) {
        if (null == sInstance) {
            synchronized (NetCheckTool.class) {
                if (null == sInstance) {
                    sInstance = new NetCheckTool(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * A null context is acceptable once the singleton exists, because the context is read only
     * during construction.
     */
    public static void check(Context context, String errorUrl) {
        // context为null 并且初始化未成功, 则直接返回
        if (null == context && null == sInstance) {
            return;
        }
        getInstance(context).enqueue(errorUrl);
    }

    private void enqueue(String errorUrl) {
        errorCount++;
        // 错误次数达到阈值时才进行网络检测
        if (errorCount < THRESHOLD) {
            return;
        }
        errorCount = 0;
        executorService.execute(new CheckTask(errorUrl));
    }

    /**
     * Extends FutureTask so that done() runs on the pool thread as soon as the check completes,
     * whether it succeeded, threw or was cancelled.
     */
    private class CheckTask extends FutureTask<NetCheckReportTO> {
        public CheckTask(String errorUrl) {
            super(new CheckCallable(errorUrl));
        }

        @Override
        protected void done() {
            super.done();
            NetCheckReportTO netCheckReportTO = null;
            try {
                // get() does not block here, since the task is already done. An exception thrown
                // inside the check surfaces as ExecutionException, leaves the report null, and
                // nothing is uploaded.
                netCheckReportTO = get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (null == netCheckReportTO) {
                return;
            }
            final String info = gson.toJson(netCheckReportTO);
            uploadResult(info, 0);
        }

        /**
         * Tries one host per call and moves to the next from the failure callbacks. With three
         * hosts that all fail, indexes 0, 1 and 2 are tried, then index 3 is out of range and the
         * chain stops.
         */
        private void uploadResult(final String info, final int index) {
            if (null == reportUrls || reportUrls.isEmpty()) {
                return;
            }
            if (index < 0 || index > reportUrls.size() - 1) {
                return;
            }
            final Map<String, String> paramMap = new HashMap<String, String>();
            String host = reportUrls.get(index);
            // The same paramMap is passed to getNetCheckReportUrl and then handed to the request
            // as its parameters.
            final String reportUrl = UriHelper.getNetCheckReportUrl(mContext, host, info, paramMap);
            GsonRequest<BaseTO> request = new GsonRequest<BaseTO>(GsonRequest.Method.POST, reportUrl,
                    new Response.Listener<BaseTO>() {
                        @Override
                        public void onResponse(BaseTO response) {
                            // A 2000 response ends the chain silently; later hosts are not
                            // contacted.
                            if (null == response || response.getMsgCode() != 2000L) {
                                LogUtil.d("upload netcheckinfo to " + reportUrl + " failed");
                                uploadResult(info, index + 1);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.d("upload netcheckinfo to " + reportUrl + " failed");
                            uploadResult(info, index + 1);
                        }
                    }, paramMap, BaseTO.class);
            RequestManager.startRequest(mContext, request);
        }
    }

    private class CheckCallable implements Callable<NetCheckReportTO> {
        private String errorUrl;

        public CheckCallable(String errorUrl) {
            this.errorUrl = errorUrl;
        }

        @Override
        public NetCheckReportTO call() throws Exception {
            // Each probe URL gets two tasks, so the pool size and the latch count both equal twice
            // the URL count, and all tasks run at once. For example, three URLs give six threads
            // and a latch of six.
            final int size = netcheckUrls.size();
            final int sum = 2 * size;
            ExecutorService executorService = Executors.newFixedThreadPool(sum);
            CountDownLatch countDownLatch = new CountDownLatch(sum);
            List<Future<Boolean>> stringFutureList = new ArrayList<Future<Boolean>>(size);
            List<Future<String>> traceFutureList = new ArrayList<Future<String>>(size);
            Future<Boolean> futurePing;
            Future<String> futureTrace;
            for (NetCheckUrlTO netCheckUrlTO : netcheckUrls) {
                String url = netCheckUrlTO.getUrl();
                RequestCallable requestCallable = new RequestCallable(url, netCheckUrlTO.getKeyword(),
                        countDownLatch);
                TraceCallable traceCallable = new TraceCallable(url, countDownLatch);
                futurePing = executorService.submit(requestCallable);
                futureTrace = executorService.submit(traceCallable);

                stringFutureList.add(futurePing);
                traceFutureList.add(futureTrace);
            }

            // Blocks until every task has counted down: a probe counts down after its response or
            // error arrives, and a trace counts down in its finally block.
            countDownLatch.await();

            NetCheckReportTO netCheckReportTO = new NetCheckReportTO();
            netCheckReportTO.setBusinessUrl(errorUrl);
            NetCheckEnvInfoTO envInfo = new NetCheckEnvInfoTO();
            envInfo.setUdid(UriHelper.getUdid());
            if (Util.isLogined(mContext)) {
                UserTO userTO = Util.getUserTO(mContext);
                if (null != userTO) {
                    envInfo.setMid(userTO.getMid() + "");
                } else {
                    envInfo.setMid("0");
                }
            } else {
                envInfo.setMid("0");
            }
            envInfo.setSinfo(UriHelper.getSinfo());
            netCheckReportTO.setEnvInfo(envInfo);

            List<NetCheckResultTO> resultInfoList = new ArrayList<NetCheckResultTO>();
            Boolean result;
            String strTRoute;
            NetCheckResultTO netCheckResultTO;
            String strUrl;
            // Both future lists were filled in netcheckUrls order, so index i pairs each URL with
            // its own probe result and trace text.
            for (int i = 0; i < size; i++) {
                strUrl = netcheckUrls.get(i).getUrl();
                result = stringFutureList.get(i).get();
                strTRoute = traceFutureList.get(i).get();
                netCheckResultTO = new NetCheckResultTO();
                netCheckResultTO.setUrl(strUrl);
                // A null probe result is reported as the string "false".
                netCheckResultTO.setResult(null == result ? "false" : result.toString());
                netCheckResultTO.setTraceInfo(strTRoute);
                resultInfoList.add(netCheckResultTO);
            }

            netCheckReportTO.setNetcheckResults(resultInfoList);

            // The pool belongs to this check alone; shutting it down lets its threads end once
            // they are idle.
            executorService.shutdown();
            return netCheckReportTO;
        }
    }

    private class RequestCallable implements Callable<Boolean> {
        /**
         * Written on the Volley callback thread and read after innerCount.await(). The latch makes
         * the write visible to the waiting thread.
         */
        private boolean result;
        private String url;
        private String keyword;
        private CountDownLatch countDownLatch;

        public RequestCallable(String url, String keyword, CountDownLatch countDownLatch) {
            this.url = url;
            this.keyword = keyword;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public Boolean call() throws Exception {
            LogUtil.d("netcheck requestCallable call " + url);
            // This inner latch turns the asynchronous Volley request into a blocking call, so the
            // future's value is ready when call() returns.
            final CountDownLatch innerCount = new CountDownLatch(1);
            StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty body fails. Otherwise the probe passes only if the body contains
                    // the configured keyword as a substring.
                    if(TextUtils.isEmpty(response) ){
                        result = false;
                    }else{
                        // 1.判断返回数据
                        boolean flag = response.contains(keyword );
                        result = flag;
                    }
                    innerCount.countDown();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    result = false;
                    innerCount.countDown();
                }
            });

            RequestManager.startRequest(mContext, request);
            innerCount.await();
            // The shared latch is released only after this probe has a result, which keeps
            // CheckCallable from building the report too early.
            countDownLatch.countDown();
            return result; 
        }
    }

    private class TraceCallable implements Callable<String> {
        private String url;
        private CountDownLatch countDownLatch;

        public TraceCallable(String url, CountDownLatch countDownLatch) {
            this.url = url;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public String call() throws Exception {
            try {
                LogUtil.d("netcheck Tracecallable call " + url);
                String host = dnsParser(url);
                // Holds the resolved address. If resolution fails it is null: the report then
                // reads "IP:null" and no traceroute runs.
                String ip = host;
                StringBuilder traceRsp = new StringBuilder();
                traceRsp.append("HOST:").append(url).append("\n");
                traceRsp.append("IP:").append(ip).append("\n");
                if (!TextUtils.isEmpty(ip)) {
                    String strTrace = runTraceRoute(mContext, ip);
                    traceRsp.append(strTrace);
                }
                return traceRsp.toString();
            } finally {
                // Counting down in finally means a trace that throws still releases the shared
                // latch, so the waiting check is not held up by this task.
                countDownLatch.countDown();
            }
        }

        /**
         * Resolves the URL's host with InetAddress.getByName and returns that address's textual
         * form, or null if the host is unknown.
         */
        private String dnsParser(String url) {
            Uri uri = Uri.parse(url);
            String ipAddresses = null;
            String hostName = uri.getHost();
            InetAddress ipAddress = null;
            try {
                ipAddress = InetAddress.getByName(hostName);
                ipAddresses = ipAddress.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            return ipAddresses;
        }

        /**
         * The lock is this TraceCallable instance, so traceroutes for different URLs still run in
         * parallel. Error-stream lines are read and logged first; only standard output goes into
         * the returned text. The process is destroyed in every case.
         */
        private String runExec(String cmd) {  
            synchronized(this){  
                StringBuilder sb = new StringBuilder();   
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(cmd);
                    InputStream errorIn = process.getErrorStream();
                    BufferedReader errorBr = new BufferedReader(new InputStreamReader(errorIn));
                    String errorLine;
                    while ((errorLine = errorBr.readLine()) != null) { 
                        LogUtil.d("traceroute error " + errorLine);
                    }

                    InputStream inIs = process.getInputStream();
                    byte[] readByte = new byte[1024];
                    int rb;
                    while ((rb = inIs.read(readByte)) != -1) { 
                        // Each chunk of up to 1024 bytes is decoded separately with the platform
                        // charset.
                        sb.append(new String(readByte,0,rb)); 
                    }
                    if(inIs != null){
                        inIs.close();
                        inIs = null;
                    }
                    errorBr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (process != null) {
                        process.destroy();
                    }
                }
                return sb.toString();       
            }   
        } 

        /**
         * Builds the command "<filesDir>/traceroute -m 10 -n <ip>", which limits the trace to 10
         * hops with numeric output. The binary is first made sure to exist.
         */
        private String runTraceRoute(Context context, String ip){
            String filepath = context.getFilesDir().getAbsolutePath();
            String filename = "traceroute";
            verifyFile(context, filename, filepath);
            StringBuilder sb = new StringBuilder(46);
            sb.append(filepath).append("/").append(filename).append(" -m 10 -n ").append(ip);
            return runExec(sb.toString());
        }

        /**
         * Runs under a class-wide lock so that concurrent traces don't copy the binary at the same
         * time. The asset is copied and made executable with chmod 700 only when the file is
         * missing or not a regular file.
         */
        private void verifyFile(Context context, String filename, String filepath){
            String exefile = filepath + "/" + filename;
            File exe = new File(filepath, filename);
            synchronized (NetCheckTool.class) {
                if(!exe.exists() || !exe.isFile()){
                    copyAssetsFile(context, exefile, filename);
                    runExec("chmod 700 " + exefile);
                }
            }
        }

        /**
         * Here filepath is the full destination path and exefile is the asset name. After an
         * IOException the partial file is deleted, so the next verifyFile sees it missing and
         * copies it again.
         */
        private void copyAssetsFile(Context context, String filepath, String exefile) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = context.getAssets().open(exefile);
                fileOutputStream = new FileOutputStream(filepath);
                byte[] buffer = new byte[8 * 1024];
                int len = -1;
                // The loop stops when read returns -1 at the end of the asset.
                while ((len = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                new File(filepath).delete();
            } finally {
                try {
                    if (null != fileOutputStream) {
                        fileOutputStream.close();
                    }
                    if (null != inputStream) {
                        inputStream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
