package com.dorrevik.download;

import com.dorrevik.util.StorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs DownloadTasks, one per URL, into the SDK's download folder. Starting a URL that is
 * already downloading only hands the running task the new listener.
 */
public class FileDownloader {

    private static FileDownloader sInstance;

    private final Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

    private FileDownloader() {
    }

    public static synchronized FileDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloader();
        }
        return sInstance;
    }

    /** The SDK's download folder on shared storage (created when missing). */
    public static String getDownloadDir() {
        File dir = new File(StorageManager.getExternalStorageDirectory(), "dorrevik/downloads");
        FileUtils.createFolderIfNotExists(dir);
        return dir.getAbsolutePath();
    }

    /** Path of a file named name in the download folder. */
    public String getDownloadFilePathWithName(String name) {
        return getDownloadDir() + File.separator + name;
    }

    /**
     * Starts downloading file.downloadUrl to file.savePath; listener gets the progress and the
     * result on the download thread.
     */
    public synchronized void startDownload(DownloadFile file, final IDownloadListener listener) {
        final String url = file.downloadUrl;
        IDownloadListener finishing = new IDownloadListener() {
            @Override
            public void onDownloadSuccess(String savePath) {
                removeTask(url);
                if (listener != null) {
                    listener.onDownloadSuccess(savePath);
                }
            }

            @Override
            public void onDownloadError(int errorCode) {
                removeTask(url);
                if (listener != null) {
                    listener.onDownloadError(errorCode);
                }
            }

            @Override
            public void onProgressUpdate(long progress, long total) {
                if (listener != null) {
                    listener.onProgressUpdate(progress, total);
                }
            }
        };
        DownloadTask running = mTasks.get(url);
        if (running != null && running.isAlive() && !running.isCancel) {
            running.setDownloadListener(finishing);
            return;
        }
        DownloadTask task = new DownloadTask(file, finishing);
        mTasks.put(url, task);
        task.start();
    }

    /** Stops the download of url, if one runs; its listener gets no result. */
    public synchronized void cancelDownload(String url) {
        DownloadTask task = mTasks.remove(url);
        if (task != null) {
            task.cancelDownload();
        }
    }

    private synchronized void removeTask(String url) {
        mTasks.remove(url);
    }
}
