/*
 * Downloads one DownloadFile over HTTP on its own thread, resuming from bytes already at savePath
 * when it can. run checks the partial file, sends a GET with a Range header when resuming, works
 * out the total size, checks storage, then streams to disk while reporting progress and a final
 * success or error code to the IDownloadListener. A 301/302 is handed to FileDownloader through
 * handleRedirect. cancelDownload is meant for another thread: it sets isCancel, which the read
 * loop polls, and disconnects the shared connection.
 */
package com.dorrevik.download;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 */
public class DownloadTask extends Thread {
	private DownloadFile mDownloadFile;
	private IDownloadListener mListener;
	/**
	 * Held in a field so cancelDownload on another thread can disconnect it.
	 */
	private HttpURLConnection conn;
	private FileOutputStream fos;
	/**
	 * Bytes already on disk plus bytes written so far; starts as the resume offset.
	 */
	private long mCurrentLength = 0;
	public boolean isCancel = false;
	private RedirectUrlChangeListener redirectUrlChangeListener;

	public DownloadTask(DownloadFile downloadFile, IDownloadListener listener) {
		super("downloadTask");
		this.mDownloadFile = downloadFile;
		this.mListener = listener;
		this.mCurrentLength = 0;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(mDownloadFile.downloadUrl);

			File cacheFile = new File(mDownloadFile.savePath);
			FileUtils.createFolderIfNotExists(cacheFile.getParentFile());

			if (cacheFile.exists()) {
				long fileLength = cacheFile.length();
				// Resume only from a non-empty file no larger than the expected size; with
				// fileSize 5000, a 6000-byte file is deleted and fetched again from zero.
				if (fileLength != 0 && (mDownloadFile.fileSize < 0 || fileLength <= mDownloadFile.fileSize)) {
					mDownloadFile.restartDownload = true;
					mCurrentLength = fileLength;
				} else {
					mCurrentLength = 0;
					mDownloadFile.restartDownload = false;
					cacheFile.delete();
				}
			}
			
			// A 5000-byte file already complete on disk is reported as success without opening a
			// connection; conn stays null for finally.
			if (mDownloadFile.fileSize > 0 && mCurrentLength == mDownloadFile.fileSize) {
				if (mListener != null) {
					mListener.onDownloadSuccess(mDownloadFile.savePath);
				}
				return;
			}

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			if (mDownloadFile.restartDownload && mCurrentLength != 0) {
				conn.setRequestProperty("Range", "bytes=" + mCurrentLength + "-");
			}
			conn.connect();
			int responseCode = conn.getResponseCode();
			long contentLength = conn.getContentLength();
			// Kept before fileSize is overwritten below so a redirect can pass the caller's
			// original size on.
			long knownFileSize = mDownloadFile.fileSize;
			// A 200 answer to a range request carries the whole file, so it replaces the partial bytes.
			if (responseCode == 200 && mDownloadFile.restartDownload) {
				mDownloadFile.restartDownload = false;
				mCurrentLength = 0;
			}
			
			// When resuming, the response length covers only the remainder: 1000 on disk plus 4000
			// returned gives a total of 5000. An unknown length leaves the total unknown (-1).
			if (contentLength < 0) {
				mDownloadFile.fileSize = -1;
			} else if (mDownloadFile.restartDownload) {
				mDownloadFile.fileSize = (mCurrentLength + contentLength);
			} else {
				mDownloadFile.fileSize = contentLength;
			}
			
			// contentLength is the remaining byte count, so only the bytes still to fetch are
			// checked against external storage.
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			boolean hasStorage = FileUtils.hasAvailableStorage(rootPath, contentLength);
			if (!hasStorage) {
				if (mListener != null) {
					mListener.onDownloadError(DownloadFile.ERROR_LACK_SPACE);
				}
				return;
			}

			// 206 is accepted only for a resumed request. A resumed file is opened in append mode so
			// new bytes follow the existing ones.
			if (responseCode == 200 || (responseCode == 206 && mDownloadFile.restartDownload)) {
				fos = new FileOutputStream(mDownloadFile.savePath, mDownloadFile.restartDownload);
				byte[] buf = new byte[4096];
				int len = 0;
				InputStream ism = conn.getInputStream();
				// Leaving through isCancel skips both the success and error callbacks, so a
				// cancelled task reports nothing.
				while (!isCancel) {
					len = ism.read(buf);
					if (len == -1) {
						if (mListener != null) {
							// End of stream counts as success only when the byte count equals the
							// total computed above, or when that total is unknown.
							if (mDownloadFile.fileSize < 0 || mCurrentLength == mDownloadFile.fileSize) {
								mListener.onDownloadSuccess(mDownloadFile.savePath);
							} else {
								mListener.onDownloadError(DownloadFile.ERROR_DOWNLOAD_FAIL);
							}
						}
						break;
					}
					fos.write(buf, 0, len);
					mCurrentLength = mCurrentLength + len;

					if (mListener != null) {
						// Called for every chunk of up to 4096 bytes; total is -1 when the server
						// gave no length.
						mListener.onProgressUpdate(mCurrentLength, mDownloadFile.fileSize);
					}
				}
			} else if (responseCode == 301 || responseCode == 302) { // 重定向
				String location = this.conn.getHeaderField("Location");
				if (TextUtils.isEmpty(location)) {
					if (mListener != null) {
						mListener.onDownloadError(DownloadFile.ERROR_DOWNLOAD_FAIL);
					}
				} else {
					mDownloadFile.fileSize = knownFileSize;
					handleRedirect(location);
				}
			} else {
				if (mListener != null) {
					mListener.onDownloadError(DownloadFile.ERROR_REQUEST_FAIL);
				}
			}
		} catch (IOException e) {
			// Every IOException, including a malformed downloadUrl, is reported as
			// ERROR_REQUEST_TIMEOUT whatever its cause.
			e.printStackTrace();
			
			if (mListener != null) {
				mListener.onDownloadError(DownloadFile.ERROR_REQUEST_TIMEOUT);
			}
		} finally {
			// Runs on every exit path, including the early returns, closing the file before the
			// connection.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos = null;
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 重定向
	 */
	private void handleRedirect(String redirectUrl) {
		// Notifies the redirect listener, cancels the current download by its old URL through
		// FileDownloader, then starts a fresh one at the new URL writing to the same savePath with
		// the same listener.
		FileDownloader downloader = FileDownloader.getInstance();
		DownloadFile df = new DownloadFile();

		if (this.redirectUrlChangeListener != null) {
			this.redirectUrlChangeListener.urlChanged(redirectUrl);
		}

		downloader.cancelDownload(mDownloadFile.downloadUrl);

		df.downloadUrl = redirectUrl;
		df.savePath = mDownloadFile.savePath;
		df.fileSize = mDownloadFile.fileSize;
		downloader.startDownload(df, mListener);
	}
	
	/**
	 * 取消下载
	 */
	public synchronized void cancelDownload() {
		this.isCancel = true;

		// Disconnecting on a new thread keeps this synchronized call from waiting on the
		// connection teardown.
		if (this.conn != null) {
			new Thread(new Runnable() {
				public void run() {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}).start();
		}
	}
	
	public void setDownloadListener(IDownloadListener listener) {
		mListener = listener;
	}
	
	/**
	 * 重定向下载链接
	 */
	public static interface RedirectUrlChangeListener {

		void urlChanged(String newUrl);
	}

	public void setRedirectUrlChangeListener(RedirectUrlChangeListener redirectUrlChangeListener) {

		this.redirectUrlChangeListener = redirectUrlChangeListener;
	}
}
