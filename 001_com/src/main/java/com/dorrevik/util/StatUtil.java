/*
 * Records click events and signed-in play minutes, and uploads them together. Each logged click is
 * queued to one background RecordUploader thread, which appends it as a JSON line to a log file
 * and uploads once that file reaches 1024 bytes. A daemon timer ticks once a minute and adds a
 * minute to a per-user counter stored through SdkUtils as DesCipher output, but only while this
 * app's package is at the top. After ten ticks or ten stored minutes it starts an upload
 * regardless of log size. An upload first fetches the server time, then posts the click and online
 * data to a URL built from that time. Only a success reply resets the minutes and deletes the
 * uploaded file.
 */
package com.dorrevik.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.text.TextUtils;

import com.dorrevik.android.volley.Response;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.ServerTimeTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.crypto.ApkInstaller;
import com.dorrevik.util.crypto.DesCipher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.ReentrantLock;

/**
 * App使用情况统计：记录点击事件，并按分钟统计、上传在线时长。
 */
public class StatUtil {
  /**
   * The user's mid is appended, so each account keeps its own minute count.
   */
  private static final String KEY_PLAY_SUM_PREFIX = "KEY_PLAY_SUM_";
  private static Timer timer;
  private static OnlineTimeTask onlineTask;
  private static RecordUploader uploader;

  /**
   * The anchor id is the channel followed by the suffix, e.g. channel "a" and suffix "_1" give
   * "a_1".
   */
  public static synchronized void logDynStatEvent(Context applicationContext,
      String channel, String anchor_id_suffix) {
    logStatEvent(applicationContext, channel + anchor_id_suffix);
  }

  public static synchronized void logStatEvent(Context applicationContext,
      String anchor_id) {
    // Both this method and uploadRecords lock the class, so two first calls cannot start two
    // uploader threads; the application context keeps the thread from holding an activity.
    if (uploader == null) {
      uploader = new RecordUploader(applicationContext.getApplicationContext());
      uploader.start();
    }
    uploader.enqueue(anchor_id);
  }

  private static synchronized void uploadRecords(Context context) {
    if (uploader == null) {
      uploader = new RecordUploader(context.getApplicationContext());
      uploader.start();
    }
    // false uploads whatever the log size, unlike the per-click call, which waits for 1024 bytes.
    uploader.uploadLogs(false);
  }

  /**
   * Joins the file's lines with commas, so a log of one JSON object per line becomes the body of a
   * JSON array. A missing file gives "", and a read error gives whatever was read before it.
   */
  private static String readRecordFile(File file) {
    if (!file.exists()) {
      return "";
    }
    BufferedReader reader = null;
    StringBuilder builder = new StringBuilder();
    try {
      FileInputStream fis = new FileInputStream(file);
      BufferedInputStream bis = new BufferedInputStream(fis);
      reader = new BufferedReader(new InputStreamReader(bis));
      String line = null;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
        builder.append(",");
      }
    } catch (Exception ignore) {
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ignore) {
        }
      }
    }
    // Drops the comma after the last line.
    if (builder.length() > 0) {
      builder.deleteCharAt(builder.length() - 1);
    }
    return builder.toString();
  }

  /**
   * Returns "" when no minutes are counted, which leaves online_data_list an empty array; mid is 0
   * when no user is stored.
   */
  private static String buildOnlineJson(Context context) {
    int onlineTime = getOnlineMinutes(context);
    if (onlineTime <= 0) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    UserTO user = Util.getUserTO(context);
    long mid = 0L;
    if (user != null) {
      mid = user.getMid();
    }
    builder.append("{\"app_id\":\"").append(Dorrevik.getAppId()).append("\",")
        .append("\"platform\":").append(1).append(",")
        .append("\"mid\":").append(mid).append(",")
        .append("\"online_min\":").append(onlineTime).append(",")
        .append("\"timestamp\":").append(System.currentTimeMillis())
        .append("}");
    return builder.toString();
  }

  public static void startOnlineLog(Context context) {
    try {
      // Any earlier task and timer are cancelled first, so calling this twice does not count
      // minutes twice.
      cancelTimers();
      // the timer instance run on the background thread.
      timer = new Timer(true);
      onlineTask = new OnlineTimeTask(context.getApplicationContext());
      // The first tick comes one minute after start and then one every minute; the timer runs its
      // ticks one after another on its own thread.
      timer.schedule(onlineTask, 60 * 1000, 60 * 1000);
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  public static void stopOnlineLog() {
    cancelTimers();
  }

  /**
   * A cancelled Timer cannot be scheduled again, which is why startOnlineLog always builds a new
   * one.
   */
  private static void cancelTimers() {
    if (onlineTask != null) {
      onlineTask.cancel();
    }
    if (timer != null) {
      timer.cancel();
    }
  }

  private static int getOnlineMinutes(Context applicationContext) {
    // A logged-out user counts 0, and nothing is read.
    if (!Util.isLogined(applicationContext)) {
      return 0;
    }
    String mid = Util.getUserTO(applicationContext).getMid() + "";
    // The key joins app id, app key and mid with "|", e.g. "app|key|42", so the stored value
    // belongs to this app and this user.
    String encKey = Dorrevik.getAppId() + "|" + Dorrevik.getAppKey() + "|"
        + mid;
    String play_time = SdkUtils.loadString(KEY_PLAY_SUM_PREFIX + mid,
        applicationContext);
    if (TextUtils.isEmpty(play_time)) {
      return 0;
    }
    // An empty result, or one that is not a whole number, gives 0.
    String minutes = DesCipher.decrypt(encKey, play_time);
    if (TextUtils.isEmpty(minutes)) {
      return 0;
    }
    int intMinutes = 0;
    try {
      intMinutes = Integer.parseInt(minutes);
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
    return intMinutes;
  }

  /**
   * Does nothing when logged out, and keeps the old value when encryption returns empty.
   */
  private static void saveOnlineMinutes(Context applicationContext, int minutes) {
    if (!Util.isLogined(applicationContext)) {
      return;
    }
    String mid = Util.getUserTO(applicationContext).getMid() + "";
    String encKey = Dorrevik.getAppId() + "|" + Dorrevik.getAppKey() + "|"
        + mid;
    String minutes_string = "" + minutes;
    String encrypt = DesCipher.encrypt(encKey, minutes_string);
    if (!TextUtils.isEmpty(encrypt)) {
      SdkUtils.saveString(KEY_PLAY_SUM_PREFIX + mid, encrypt,
          applicationContext);
    }
  }

  private static String getTopPackageName(Context context) {
    ActivityManager am = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningTaskInfo> runningTasks = null;
    // Only the topmost task is asked for; the package of its top activity decides whether the
    // minute counts, and an empty list gives null.
    runningTasks = am.getRunningTasks(1);
    if (runningTasks != null && !runningTasks.isEmpty()) {
      RunningTaskInfo runningTaskInfo = runningTasks.get(0);
      return runningTaskInfo.topActivity.getPackageName();
    }
    return null;
  }

  /**
   * count is the number of counted ticks since the last upload this task started; it resets only
   * after such an upload, not when the stored minutes are reset.
   */
  private static class OnlineTimeTask extends TimerTask {
    private Context context;
    private int count = 0;

    public OnlineTimeTask(Context context) {
      this.context = context;
    }

    @Override
    public void run() {
      String pkg = getTopPackageName(context);
      // if current top activity's package is not current package,
      // give up record time_usage.
      String currentPkg = context.getPackageName();
      boolean equals = TextUtils.equals(pkg, currentPkg);
      if (!equals) {
        return;
      }
      // Read, add one, write back: e.g. 9 stored becomes 10 and starts an upload on this tick.
      int minutes = StatUtil.getOnlineMinutes(context);
      saveOnlineMinutes(context, ++minutes);
      ++count;
      // minutes already includes this tick. A failed upload leaves the stored minutes at 10 or
      // more, so every later counted tick uploads again until one succeeds.
      if (count >= 10 || minutes >= 10) { // upload online data
        uploadRecords(context);
        count = 0;
      }
    }
  }

  /**
   * One click, written by toString as a single-line JSON object with anchor_id, mid, app_id and
   * timestamp.
   */
  private static class ClickRecord {
    private final String anchorId;
    private final long mid;
    private final String appId;
    private final long timestamp;

    public ClickRecord(String anchorId, long mid, String appId, long timestamp) {
      this.anchorId = anchorId;
      this.mid = mid;
      this.appId = appId;
      this.timestamp = timestamp;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("{\"anchor_id\":").append("\"").append(anchorId)
          .append("\",").append("\"mid\":").append(mid).append(",")
          .append("\"app_id\":\"").append(appId).append("\",")
          .append("\"timestamp\":").append(timestamp).append("}");
      return builder.toString();
    }
  }

  /**
   * A single consumer thread that drains clicks into the log file. writeLock is static, so the
   * rename in uploadLogs, which can also run on the timer thread, does not overlap an append.
   */
  private static class RecordUploader extends Thread {
    private final BlockingQueue<ClickRecord> queue;
    private Context context;
    private File logFile;
    private static final ReentrantLock writeLock = new ReentrantLock();
    private volatile boolean stopped;

    public RecordUploader(Context context) {
      this.context = context;
      this.stopped = false;
      this.queue = new LinkedBlockingDeque<ClickRecord>();
    }

    /**
     * Runs on the caller's thread, so the mid and time are those at the click, not when the thread
     * writes the record.
     */
    public void enqueue(String anchor_id) {
      UserTO user = Util.getUserTO(context);
      long mid = 0l;
      if (user != null) {
        mid = user.getMid();
      }
      ClickRecord record = new ClickRecord(anchor_id, mid,
          Dorrevik.getAppId(), System.currentTimeMillis());
      queue.add(record);
    }

    @Override
    public void run() {
      while (true) {
        ClickRecord record = null;
        try {
          record = queue.take();
        } catch (InterruptedException e) {
          e.printStackTrace();
          if (stopped) {
            break;
          }
        }
        String click_json = record.toString();
        // The path is resolved on the first record, e.g. <storage>/dorrevik/logs/<hash of package
        // name>.log.
        if (logFile == null) {
          logFile = new File(ApkInstaller.getStorageDir(context),
              "/dorrevik/logs/" + context.getPackageName().hashCode() + ".log");
        }
        writeLog(click_json);
        // true: sends only once the log has reached 1024 bytes.
        uploadLogs(true);
      }
    }

    private void writeLog(String click_json) {
      if (TextUtils.isEmpty(click_json)) {
        return;
      }
      // One record per line, which readRecordFile relies on to join them with commas.
      click_json += "\n";
      writeLock.lock();
      OutputStream os = null;
      try {
        if (!logFile.getParentFile().exists()) {
          logFile.getParentFile().mkdirs();
        }
        os = new FileOutputStream(logFile, true);
        os.write(click_json.getBytes("utf-8"));
        os.flush();
      } catch (Throwable e) {
      } finally {
        try {
          if (os != null) {
            os.close();
          }
        } catch (Exception e) {
        }
      }
      writeLock.unlock();
    }

    /**
     * With conditional true, nothing is sent while the log is under 1024 bytes. With false, it
     * always sends, even with no log file, so the online minutes still go out.
     */
    private void uploadLogs(boolean conditional) {
      String clickJsons = "";
      File uploadFile = null;
      if (logFile != null && logFile.exists()) {
        if (conditional) {
          long length = logFile.length();
          if (length < 1024) {
            return;
          }
        }
        // Unless an earlier "<log>.up" is still waiting, rename the live log to it before reading,
        // so clicks written after this point go to a fresh log. The .up file is deleted only after
        // the upload succeeds.
        File renameTo = new File(logFile.getAbsolutePath());
        uploadFile = new File(renameTo.getAbsolutePath() + ".up");
        writeLock.lock();
        try {
          if (!uploadFile.exists()) {
            renameTo.renameTo(uploadFile);
          }
        } finally {
          writeLock.unlock();
        }
        // Reads the .up file whether it was just renamed or left by an earlier failed upload; in
        // the latter case the live log stays where it is for a later round.
        if (uploadFile.exists()) {
          clickJsons = readRecordFile(uploadFile);
        }
      }
      StringBuilder builder = new StringBuilder();
      builder.append("{\"click_data_list\":[").append(clickJsons)
          .append("],\"online_data_list\":[")
          .append(buildOnlineJson(context)).append("]}");
      final String json = builder.toString();
      // Two requests run in a row: the server time comes first because the upload URL is built
      // from the JSON and that time.
      final String serverTimeUrl = UriHelper.getServerTimeUrl(context);
      final File finalFile = uploadFile;
      JsonRequest<ServerTimeTO> timeRequest = new JsonRequest<ServerTimeTO>(
          1, serverTimeUrl,
          new Response.Listener<ServerTimeTO>() {

            @Override
            public void onResponse(ServerTimeTO timeTo) {
              // Stops unless the time reply carries message code 2000; nothing is retried here,
              // and the next upload call starts over.
              if (timeTo == null || timeTo.getMsgCode() != 2000L) {
                return;
              }
              String timestamp = timeTo.getTimestamp();
              final String signurl = UriHelper.getUploadUrl(json, timestamp);
              Map<String, String> params = new HashMap<String, String>();
              // The same JSON is sent as the data parameter and is also used to build the signed
              // URL.
              params.put("data", json);
              JsonRequest<BaseTO> request = new JsonRequest<BaseTO>(
                  1, signurl,
                  new Response.Listener<BaseTO>() {

                    @Override
                    public void onResponse(BaseTO responseTO) {
                      if (responseTO != null && responseTO.getMsgCode() == 2000L) {
                        // Only after a success reply are the minutes reset and the .up file
                        // deleted, so the next upload takes the live log; finalFile is null when
                        // no log existed.
                        saveOnlineMinutes(context, 0); // reset play sum
                        ApkInstaller.deleteFile(finalFile);
                      }
                    }
                  }, null, params, BaseTO.class);
              RequestQueueHolder.addRequest(context, request);
            }
          }, null, null, ServerTimeTO.class);
      // Neither request has an error listener, so a failed request leaves the .up file and the
      // stored minutes as they are.
      RequestQueueHolder.addRequest(context, timeRequest);
    }
  }
}
