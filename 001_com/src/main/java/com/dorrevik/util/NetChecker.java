/*
 * Runs network diagnostics and uploads the result. check creates a single instance, which loads
 * the probe list and the report endpoints from stored settings, and then queues a report run on a
 * cached thread pool. Each run probes every configured URL twice in parallel: once by an HTTP POST
 * whose body must contain a keyword, and once by a DNS lookup plus traceroute. It waits on a
 * shared latch for all probes and gathers their results with device and user info into a report.
 * When the run finishes, the report is serialized to JSON and posted to the first report endpoint,
 * moving to the next one after each failure.
 */
package com.dorrevik.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.StringRequest;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.NetCheckEnvInfoTO;
import com.dorrevik.data.to.NetCheckReportTO;
import com.dorrevik.data.to.NetCheckResultTO;
import com.dorrevik.data.to.NetCheckUrlTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.crypto.ApkInstaller;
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
 * 网络检查工具
 */
public class NetChecker {

    /**
     * Created on the first check and reused; it holds the application context, so no activity is
     * retained.
     */
    private static NetChecker instance;
    private Context appContext;
    private int requestCount;
    /**
     * Probe targets, each a URL and the keyword its response must contain; never empty after
     * construction.
     */
    private List<NetCheckUrlTO> urls;
    private ExecutorService executor;
    /**
     * Report endpoints tried in order; the two built-in ones always come first.
     */
    private List<String> reportUrls;
    private Gson gson;

    private NetChecker(Context context) {
        appContext = context.getApplicationContext();
        executor = Executors.newCachedThreadPool();
        GsonBuilder builder = new GsonBuilder();
        // serializeNulls writes null report fields into the JSON as explicit nulls instead of
        // omitting them.
        builder.serializeNulls();
        gson = builder.create();

        String urlsStr = SdkUtils.loadString("dj_key_netcheck_urls", context, "");
        if (!TextUtils.isEmpty(urlsStr)) {
            // The stored setting is a JSON array of probe entries; if it is absent, empty or
            // parses to nothing, a single built-in ping URL with its success keyword is used.
            urls = gson.fromJson(urlsStr, new TypeToken<List<NetCheckUrlTO>>() {
            }.getType());
        }
        if (urls == null || urls.isEmpty()) {
            urls = new ArrayList<NetCheckUrlTO>();
            NetCheckUrlTO urlTO = new NetCheckUrlTO();
            urlTO.setUrl("http://dut1.gamesdk.example/sdkv4/ping");
            urlTO.setKeyword("成功");
            urls.add(urlTO);
        }

        reportUrls = new ArrayList<String>();
        reportUrls.add("http://dut1.gamesdk.example");
        reportUrls.add("http://dut1.gamecn.example");
        String uploadUrlsStr = SdkUtils.loadString("dj_key_report_urls", context, "");
        if (!TextUtils.isEmpty(uploadUrlsStr)) {
            // Extra endpoints are stored as one comma-separated string and appended after the
            // built-in ones; for example, "a,b" adds two entries.
            String[] uploadUrlsArray = uploadUrlsStr.split(",");
            reportUrls.addAll(Arrays.asList(uploadUrlsArray));
        }
    }

    /**
     * 获取单例的NetChecker
     */
    private static synchronized NetChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (NetChecker.class) {
                if (instance == null) {
                    instance = new NetChecker(context);
                }
            }
        }
        return instance;
    }

    /**
     * 检查网络连通性并上报结果
     *
     * @param context    上下文
     * @param reportType 写入报告的标识
     */
    public static void check(Context context, String reportType) {
        // A null context is accepted only once the instance exists, because getInstance then
        // returns that instance without reading the context.
        if (context == null && instance == null) {
            return;
        }
        NetChecker.getInstance(context).scheduleCheck(reportType);
    }

    private void scheduleCheck(String reportType) {
        // The counter starts at 0 and is reset after each pass, so a call that raises it to 1
        // resets it and queues a new run.
        requestCount++;
        if (requestCount < 1) {
            return;
        }
        requestCount = 0;
        executor.execute(new ReportFuture(reportType));
    }

    private class ReportFuture extends FutureTask<NetCheckReportTO> {

        public ReportFuture(String reportType) {
            super(new ReportTask(reportType));
        }

        @Override
        protected void done() {
            // done runs on the pool thread after the task ends; if the task threw, get reports it,
            // report stays null and nothing is uploaded.
            super.done();
            NetCheckReportTO report = null;
            try {
                report = get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (report == null) {
                return;
            }
            uploadReport(gson.toJson(report), 0);

        }

        /**
         * 上报到指定序号的地址，失败时依次尝试下一个地址.
         */
        private void uploadReport(final String report, final int index) {
            if (reportUrls == null || reportUrls.isEmpty()) {
                return;
            }
            // An index past the last endpoint ends the retry chain, so each report is tried
            // against each endpoint at most once, in list order.
            if (index < 0 || index > reportUrls.size() - 1) {
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            String baseUrl = reportUrls.get(index);
            // UriHelper builds the request URL and fills map, which is then handed to the request
            // along with that URL.
            final String url = UriHelper.getNetCheckReportUrl(appContext, baseUrl, report, map);
            JsonRequest<BaseTO> request = new JsonRequest<BaseTO>(JsonRequest.Method.POST, url,
                    new Response.Listener<BaseTO>() {
                        @Override
                        public void onResponse(BaseTO response) {
                            // A reply counts as accepted only with message code 2000; any other
                            // reply, like a network error, moves on to index + 1.
                            if (response == null || response.getMsgCode() != 2000) {
                                LogUtil.logInfo("upload netcheckinfo to " + url + " failed");
                                uploadReport(report, index + 1);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.logInfo("upload netcheckinfo to " + url + " failed");
                            uploadReport(report, index + 1);
                        }
                    }, map, BaseTO.class);
            RequestQueueHolder.addRequest(appContext, request);

        }
    }

    private class ReportTask implements Callable<NetCheckReportTO> {

        private String reportType;

        public ReportTask(String reportType) {
            this.reportType = reportType;
        }

        @Override
        public NetCheckReportTO call() throws InterruptedException, ExecutionException {
            return buildReport();
        }

        public NetCheckReportTO buildReport() throws InterruptedException, ExecutionException {
            int urlCount = urls.size();
            // Two threads per URL let every request probe and trace probe run at once. The latch
            // counts all 2 * urlCount probes; for example, 3 URLs give 6 threads and a count of 6.
            ExecutorService pool = Executors.newFixedThreadPool(urlCount * 2);
            CountDownLatch latch = new CountDownLatch(urlCount * 2);
            List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>(urlCount);
            List<Future<String>> pathFutures = new ArrayList<Future<String>>(urlCount);
            for (NetCheckUrlTO urlTO : urls) {
                Callable<Boolean> requestCallable = new RequestTask(urlTO.getUrl(), urlTO.getKeyword(), latch);
                Callable<String> traceCallable = new TraceTask(urlTO.getUrl(), latch);
                futures.add(pool.submit(requestCallable));
                pathFutures.add(pool.submit(traceCallable));
            }
            // Each probe counts down in a finally block, so this wait ends even when a probe
            // throws.
            latch.await();
            NetCheckReportTO report = new NetCheckReportTO();
            report.setBusinessUrl(reportType);

            NetCheckEnvInfoTO envInfoTO = new NetCheckEnvInfoTO();
            String apkPath = ApkInstaller.getApkFile(appContext).getAbsolutePath();
            String udid = DatabaseUtil.getUdid(appContext, apkPath);
            // The env info holds the udid, the user's mid or "0", and the device stats.
            envInfoTO.setUdid(udid);
            if (SdkUtils.isLoggedIn(appContext)) {
                UserTO user = SdkUtils.getUser(appContext);
                if (user != null) {
                    envInfoTO.setMid("" + user.getMid());
                } else {
                    envInfoTO.setMid("0");
                }
            } else {
                envInfoTO.setMid("0");
            }
            envInfoTO.setSinfo(DatabaseUtil.getDeviceStats(appContext));
            report.setEnvInfo(envInfoTO);

            List<NetCheckResultTO> results = new ArrayList<NetCheckResultTO>();
            for (int index = 0; index < urlCount; index++) {
                String reportUrl = urls.get(index).getUrl();
                // Futures are read by the same index as urls, which pairs each URL with its own
                // request and trace results. A probe that threw makes get throw
                // ExecutionException, which fails the whole run.
                Boolean requestResult = futures.get(index).get();
                String tracePath = pathFutures.get(index).get();
                NetCheckResultTO result = new NetCheckResultTO();
                result.setUrl(reportUrl);
                result.setResult(requestResult == null ? "false" : requestResult.toString());
                result.setTraceInfo(tracePath);
                results.add(result);
            }
            report.setNetcheckResults(results);
            // shutdown lets the finished threads exit; a fixed pool's threads would otherwise stay
            // alive after each run.
            pool.shutdown();
            return report;
        }
    }

    private class RequestTask implements Callable<Boolean> {

        private String url;
        private String keyword;
        private CountDownLatch latch;
        /**
         * Written by the response callbacks and read after the inner latch opens.
         */
        private boolean result;

        public RequestTask(String url, String keyword, CountDownLatch latch) {
            this.url = url;
            this.keyword = keyword;
            this.latch = latch;
        }

        @Override
        public Boolean call() throws InterruptedException {
            try {
                return fetchAndMatch();
            } finally {
                latch.countDown();
            }
        }

        public Boolean fetchAndMatch() throws InterruptedException {
            LogUtil.logInfo("netcheck requestCallable call " + url);
            // The pool thread blocks on this one-shot latch until either callback fires, which
            // turns the asynchronous request into a synchronous yes or no.
            final CountDownLatch done = new CountDownLatch(1);
            StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                result = false;
                            } else {
                                // True only when the body contains the configured keyword; an
                                // empty body counts as a failure.
                                result = response.contains(keyword);
                            }
                            done.countDown();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    result = false;
                    done.countDown();
                }
            });
            RequestQueueHolder.addRequest(appContext, request);
            done.await();
            return result;
        }
    }

    private class TraceTask implements Callable<String> {

        private String host;
        private CountDownLatch latch;

        public TraceTask(String host, CountDownLatch latch) {
            this.host = host;
            this.latch = latch;
        }

        @Override
        public String call() {
            try {
                return traceRoute();
            } finally {
                latch.countDown();
            }
        }

        public String traceRoute() {
            LogUtil.logInfo("netcheck Tracecallable call " + host);
            // Only the host part of the URL is resolved. The output starts with "HOST:" and "IP:"
            // lines; if the lookup fails, it shows "IP:null" and no traceroute runs.
            String ip = resolveHost(host);
            StringBuilder sb = new StringBuilder();
            sb.append("HOST:").append(host).append("\n");
            sb.append("IP:").append(ip).append("\n");
            if (!TextUtils.isEmpty(ip)) {
                sb.append(runTraceroute(appContext, ip));
            }
            return sb.toString();
        }

        private String resolveHost(String url) {
            String domain = Uri.parse(url).getHost();
            String ip = null;
            try {
                InetAddress inetAddress = InetAddress.getByName(domain);
                ip = inetAddress.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return ip;
        }

        /**
         * Stderr is drained and logged first, and then all of stdout is collected as the command's
         * output; the process is destroyed afterwards whatever happened.
         */
        private synchronized String execCommand(final String command) {
            final StringBuilder outBuilder = new StringBuilder();
            Process p = null;
            BufferedReader reader = null;
            InputStream is = null;

            try {
                p = Runtime.getRuntime().exec(command);
                InputStream err = p.getErrorStream();
                reader = new BufferedReader(new InputStreamReader(err));
                String line;
                while ((line = reader.readLine()) != null) {
                    LogUtil.logInfo("traceroute error " + line);
                }

                is = p.getInputStream();
                byte[] buffer = new byte[1024];
                int readBytes;
                while ((readBytes = is.read(buffer)) != -1) {
                    outBuilder.append(new String(buffer, 0, readBytes));
                }
                p.waitFor();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (p != null) {
                    p.destroy();
                }
            }

            return outBuilder.toString();
        }

        private String runTraceroute(final Context c, final String host) {
            final String tracerouteBinName = "traceroute";

            // The command runs the bundled binary from the app's files directory with -m 10 (at
            // most 10 hops) and -n (numeric addresses without reverse lookups).
            final StringBuilder target = new StringBuilder()
                    .append(c.getFilesDir().getAbsolutePath())
                    .append("/")
                    .append(tracerouteBinName)
                    .append(" -m 10 -n ")
                    .append(host);

            installBinary(c, tracerouteBinName, c.getFilesDir().getAbsolutePath());
            return execCommand(target.toString());
        }

        /**
         * 从assets复制可执行文件到指定目录并赋予执行权限.
         */
        private void installBinary(final Context c, final String binName, final String path) {

            final StringBuilder binPath = new StringBuilder().append(path).append("/").append(binName);
            File file = new File(path, binName);

            // Locking on the class means concurrent trace tasks install the binary once: the first
            // copies it and makes it executable, and later ones find the file present.
            synchronized (NetChecker.class) {
                if (!(file.exists() && file.isFile())) {
                    copyAsset(c, binPath.toString(), binName);
                    // chmod 700 gives the owner read, write and execute permission, which is
                    // needed to launch the copied file as a command.
                    execCommand("chmod 700 " + binPath);
                }
            }
        }

        private void copyAsset(final Context c, final String targetPath, final String fileName) {
            InputStream is = null;
            FileOutputStream out = null;
            try {
                is = c.getAssets().open(fileName);
                out = new FileOutputStream(targetPath);
                final byte buf[] = new byte[8192];
                int read = 0;

                while ((read = is.read(buf)) > 0) {
                    out.write(buf, 0, read);
                }
            } catch (final IOException e) {
                e.printStackTrace();
                // A partial copy is deleted so that installBinary's existence check does not treat
                // it as installed next time.
                new File(targetPath).delete();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
