/*
 * Runs one app download for a bound client and reports to a single listener. onBind reads url,
 * fileSize and fileName from the binding intent. The client then gets the service through
 * DownloadBinder, sets a listener and calls startDownload, which hands a DownloadFile aimed at
 * temp.apk to the shared FileDownloader. Downloader callbacks are re-posted to the main looper,
 * where mState moves between idle, downloading and failed and the listener gets progress,
 * completion or an error text. pauseDownload cancels by URL, and onDestroy calls it.
 */
package com.dorrevik.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorrevik.download.DownloadFile;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.download.IDownloadListener;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Downloads the app offered by DownloadAppFragment (intent extras url, fileSize, fileName) while the
 * fragment is bound. The file is written as temp.apk in the download folder and renamed to fileName
 * when complete. Pausing stops the transfer; starting again continues the partial file. The
 * listener is called on the main thread.
 */
public class DownloadAppService extends Service {
    /** 下载状态: 0 空闲, 1 下载中, 2 失败 */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_FAILED = 2;

    public interface DownloadResultListener {
        void downloadComplete();

        void error(String error);

        /** progress in percent; size is the downloaded amount in MB ("0.0"). */
        void progressUpdate(int progress, String size);
    }

    public class DownloadBinder extends Binder {
        public DownloadAppService getService() {
            return DownloadAppService.this;
        }
    }

    private final DownloadBinder mBinder = new DownloadBinder();
    /**
     * Every downloader callback posts its work here, so changes to mState and listener calls run
     * on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DownloadResultListener mListener;
    private int mState = STATE_IDLE;
    private String mUrl;
    private long mFileSize;
    private String mFileName;

    @Override
    public IBinder onBind(Intent intent) {
        mUrl = intent.getStringExtra("url");
        // A size of 0 means unknown; onProgressUpdate then uses only the total the downloader
        // reports.
        mFileSize = intent.getLongExtra("fileSize", 0);
        mFileName = intent.getStringExtra("fileName");
        if (mFileName == null || mFileName.length() == 0) {
            // Used when the intent gives no name or an empty one.
            mFileName = "dl.apk";
        }
        return mBinder;
    }

    public void setDownloadListener(DownloadResultListener listener) {
        mListener = listener;
    }

    public int getCurrentState() {
        return mState;
    }

    public void startDownload() {
        // A second start while one is running is ignored, and so is a start before onBind supplied
        // a URL; a failed or paused download can be started again.
        if (mState == STATE_DOWNLOADING || mUrl == null) {
            return;
        }
        mState = STATE_DOWNLOADING;
        final File temp = new File(FileDownloader.getDownloadDir(), "temp.apk");
        DownloadFile file = new DownloadFile();
        file.downloadUrl = mUrl;
        file.savePath = temp.getAbsolutePath();
        file.fileSize = mFileSize;
        // Set whenever temp.apk is already on disk, for example left by a paused or failed run, so
        // the existing partial file is passed on as such.
        file.restartDownload = temp.exists();
        FileDownloader.getInstance().startDownload(file, new IDownloadListener() {
            @Override
            public void onDownloadSuccess(String savePath) {
                final File target = new File(FileDownloader.getDownloadDir(), mFileName);
                // Any old file with the target name is deleted first; the rename result is
                // captured now and reported in the posted runnable.
                target.delete();
                final boolean renamed = new File(savePath).renameTo(target);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!renamed) {
                            mState = STATE_FAILED;
                            if (mListener != null) {
                                mListener.error("下载失败");
                            }
                            return;
                        }
                        mState = STATE_IDLE;
                        if (mListener != null) {
                            // The final 100% update uses the renamed file's real length, because
                            // progress updates stop at 99.
                            mListener.progressUpdate(100, mb(target.length()));
                            mListener.downloadComplete();
                        }
                    }
                });
            }

            @Override
            public void onDownloadError(final int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mState = STATE_FAILED;
                        if (mListener != null) {
                            mListener.error(errorCode == DownloadFile.ERROR_LACK_SPACE ? "存储空间不足" : "下载失败");
                        }
                    }
                });
            }

            @Override
            public void onProgressUpdate(final long progress, final long total) {
                // Falls back to the intent's fileSize when the downloader reports no total; with
                // neither known no percentage can be computed, so the update is dropped.
                final long all = total > 0 ? total : mFileSize;
                if (all <= 0) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The state check drops updates that arrive after a pause, an error or
                        // completion. Example: 5,242,880 of 10,485,760 bytes gives 50 and "5.0"; a
                        // full transfer stays capped at 99 until success.
                        if (mState == STATE_DOWNLOADING && mListener != null) {
                            mListener.progressUpdate((int) Math.min(99, progress * 100 / all), mb(progress));
                        }
                    }
                });
            }
        });
    }

    public void pauseDownload() {
        if (mUrl != null) {
            // Cancelling is keyed by URL, and the state becomes idle at once rather than after a
            // downloader callback.
            FileDownloader.getInstance().cancelDownload(mUrl);
        }
        mState = STATE_IDLE;
    }

    private static String mb(long bytes) {
        // Converts bytes to megabytes with one decimal; for example 1,572,864 bytes gives "1.5".
        return new DecimalFormat("0.0").format(bytes / 1024f / 1024f);
    }

    @Override
    public void onDestroy() {
        // Destroying the service cancels any running transfer.
        pauseDownload();
        super.onDestroy();
    }
}
