/*
 * Describes one download for DownloadTask, which rewrites fileSize (negative means unknown) and
 * restartDownload as it runs; the constants are error codes sent to IDownloadListener.
 */
package com.dorrevik.download;

public class DownloadFile {
	
	/**
	 * 下载错误：没有足够空间
	 */
	public static final int ERROR_LACK_SPACE = 1;
	
	/**
	 * 下载错误：下载失败
	 */
	public static final int ERROR_DOWNLOAD_FAIL = 2;
	
	/**
	 * 下载错误：请求失败
	 */
	public static final int ERROR_REQUEST_FAIL = 3;
	
	/**
	 * 下载错误：连接超时
	 */
	public static final int ERROR_REQUEST_TIMEOUT = 4;
	
	/**
	 * 下载地址
	 */
	public String downloadUrl;
	
	/**
	 * 保存路径
	 */
	public String savePath;
	
	/**
	 * 文件大小
	 */
	public long fileSize;
	
	/**
	 * 是否断点续传
	 */
	public boolean restartDownload;
}
