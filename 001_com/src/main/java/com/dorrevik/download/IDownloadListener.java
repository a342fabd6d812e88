/*
 * Receives a DownloadTask's progress and outcome, called on the task's thread.
 */
package com.dorrevik.download;

public interface IDownloadListener {
	/**
	 * 下载成功
	 */
	void onDownloadSuccess(String savePath);
	
	/**
	 * 下载出错
	 */
	void onDownloadError(int errorCode); 
	
	void onProgressUpdate(long progress, long total);
}
