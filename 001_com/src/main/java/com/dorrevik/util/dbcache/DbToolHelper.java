/*
 * Keeps a downloaded page package per dbId under <root>/digua/dbtool/<dbId>, described by a JSON
 * config.ini with version, remoteUrl, localUrl and baseUrl. openDBUrl rewrites a cache-host URL to
 * a local file URL when the package has the file, shows the item in the fragment, and then calls
 * checkUpdate. checkUpdate asks the server for a newer version. applyUpdate chooses an incremental
 * or a full archive. downloadAndExtract saves the archive inside the package folder, and
 * unzipAsync extracts it there. The static downloading flag and pendingUnzips are shared by every
 * instance.
 */
package com.dorrevik.util.dbcache;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.download.DownloadFile;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.download.IDownloadListener;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.util.Util;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据包管理器<br>
 * 检查数据包更新、下载新版本、将网页地址转换为本地文件地址
 */
public class DbToolHelper {
	private Context context;
	/**
	 * Overwritten by openDBUrl with the item's URL.
	 */
	private String url;
	private long dbId;
	/**
	 * Zip paths whose extraction is running, so the same archive is not extracted twice at once.
	 */
	private static final List<String> pendingUnzips = new ArrayList<String>();
	/**
	 * Static, so only one package download runs at a time across all instances; cleared on
	 * download success or error.
	 */
	private static boolean downloading = false;
	private final String baseDir;

	public DbToolHelper(Context mContext, long dbId, String url) {
		context = mContext;
		this.url = url;
		this.dbId = dbId;
		// baseDir must be set before loadConfig, which reads config.ini from it.
		this.baseDir = getBaseDir(mContext, dbId);
		loadConfig();
	}

	public void openDBUrl(final FloatFragment fragment, final DrogueMenuTo item) {
		url = item.getUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (!isLocalUrl(url, false)) {
			return;
		}
		// Reloads config.ini from disk, so a package extracted after construction is used.
		boolean hasConfig = loadConfigIfPresent();
		String origUrl = url;
		if (hasConfig) {
			url = convertToLocalUrl(url);
		}
		if (fragment != null) {
			item.setUrl(url);
			fragment.addFragment(0, item);
		}
		// Runs whether or not a package is present, so a first visit triggers the initial
		// download.
		this.checkUpdate();
	}

	/**
	 * 检查本地文件是否存在
	 */
	private boolean isLocalFileExists(String url) {
		String path = "";
		if (TextUtils.isEmpty(url) || !url.startsWith("file://")) {
			return false;
		}
		// Uri.getPath drops the query, so only the file itself is checked.
		path = Uri.parse(url).getPath();
		return new File(path).exists();
	}

	/**
	 * 判断是否为数据包内的页面
	 */
	public boolean isLocalUrl(String url, boolean forceRefresh) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// 目前仅支持该域名下的地址转本地cache
		if (url.startsWith("http://cache.example/") && !forceRefresh) {
			return true;
		}
		if (!this.isConfigReady()) {
			return false;
		}
		if (url.startsWith("file://"))
			return url.contains(baseDir);
		else
			return url.startsWith(config.getBaseUrl());
	}

	private boolean isConfigReady() {
		return config != null && !TextUtils.isEmpty(config.getRemoteUrl())
				&& !TextUtils.isEmpty(config.getBaseUrl());
	}

	private int getConfigVersion() {
		// With no config the version is 0, so any positive server version is newer and applyUpdate
		// takes the full archive.
		if (config == null) {
			return 0;
		}
		return config.getVersion();
	}

	/**
	 * 如果硬盘有数据包，加载配置文件
	 */
	private boolean loadConfigIfPresent() {
		if (!new File(baseDir, "config.ini").exists()) {
			return false;
		}
		loadConfig();
		return config != null;
	}

	private void loadConfig() {
		File file = new File(baseDir, "config.ini");
		if (!file.exists()) {
			config = null;
			return;
		}
		try {
			String txt = readStream(new FileInputStream(file), "UTF-8");
			// Empty text leaves the previous config in place; only a missing file or a parse
			// failure clears it.
			if (!TextUtils.isEmpty(txt)) {
				Gson gson = new Gson();
				config = gson.fromJson(txt, DbToolConfig.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			config = null;
		}
	}

	public static String getBaseDir(Context context, long dbId) {
		// getDbToolDir creates the folder and its .nomedia file as a side effect.
		return getDbToolDir(context) + File.separator + dbId;
	}

	private DbToolConfig config;

	/**
	 * 检测是否有数据更新
	 */
	public void checkUpdate() { 
		String url = UriHelper.getUpdatePackageUrl(dbId);

		JsonRequest<DbToolUpdateResultTO> request = new JsonRequest<DbToolUpdateResultTO>(
				1,
				url,
				new Response.Listener<DbToolUpdateResultTO>() {
					@Override
					public void onResponse(DbToolUpdateResultTO result) {
						// Only a code of 200 is acted on; other codes are ignored.
						if (result.getCode() == 200) {
							applyUpdate(getConfigVersion(), result.getData());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}, null, DbToolUpdateResultTO.class);
		 
		RequestQueueHolder.addRequest(context, request);
	}

	private void applyUpdate(int version, DbToolUpdateTO to) {
		int newVersion = to.getVersion();
		if (newVersion <= version) {
			return;
		}
		String downloadUrl = to.getFullFileUrl();
		long size = to.getFullFileSize();
		// Incremental only when a package exists and is exactly one version behind, e.g. local 3
		// and server 4 with an upgrade URL; local 3 and server 5 downloads the full archive.
		if (version > 0 && newVersion - version == 1
				&& !TextUtils.isEmpty(to.getUpgradeFileUrl())) { // 执行增量升级
			downloadUrl = to.getUpgradeFileUrl();
			size = to.getUpgradeFileSize();
		}
		downloadAndExtract(downloadUrl, size, newVersion);
	}

	/**
	 * Matches a page path such as "/12.html" or "12.html", capturing the digits.
	 */
	private static final Pattern PAGE_PATTERN = Pattern
			.compile("^/?(\\d+)\\.html$");

	/**
	 * 将网络地址替换为文件地址
	 */
	public String convertToLocalUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (url.startsWith("http://cache.example/")) {
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			String query = uri.getQuery();
			// Marks the URL as local: an empty query becomes "isLocal=true", and "a=1" becomes
			// "a=1&isLocal=true".
			if (TextUtils.isEmpty(query)) {
				query = "isLocal=true";
			} else if (!query.contains("isLocal=true")) {
				query = query + "&isLocal=true";
			}
			if (path != null) {
				Matcher m = PAGE_PATTERN.matcher(path);
				if (m.find()) {
					try {
						String newId = m.group(1);
						// A page of another package keeps its network URL.
						if (!String.valueOf(dbId).equals(newId))
							return url;
						if (config != null
								&& !TextUtils.isEmpty(config.getLocalUrl()))
							return "file://" + baseDir + "/"
									+ config.getLocalUrl();
						else
							return url;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// other static resource
			String localUrl;
			if (url.startsWith("file://")) {
				localUrl = "file://" + path + "?" + query;
			} else {
				localUrl = "file://" + baseDir + path + "?" + query;
			}
			// Falls back to the network URL when the file is not in the package.
			return isLocalFileExists(localUrl) ? localUrl : url;
		}
		return url;
	}

	/**
	 * 下载并解压升级文件
	 */
	private void downloadAndExtract(String downloadUrl, long size,
			final int newVersion) {
		if(!Util.hasConnectedNetwork(context)){
			//没网络不下载
			return;
		}
		// A second call while a download is running is dropped, even for another dbId.
		if (downloading)
			return;
		downloading = true;
		final String dir = baseDir + File.separator;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// The archive is saved inside the package folder under the dbId as its name, and it is
		// extracted into that same folder.
		final String tmpPath = baseDir + File.separator + dbId;
		DownloadFile task = new DownloadFile();
		task.downloadUrl = downloadUrl;
		task.fileSize = size;
		// Starts the download over instead of resuming a partial file.
		task.restartDownload = true;
		task.savePath = tmpPath;
		FileDownloader.getInstance().startDownload(task, new IDownloadListener() {

			@Override
			public void onDownloadSuccess(String savePath) {
				downloading = false;
				unzipAsync(context, tmpPath, dir, newVersion,
						new UnzipTask.OnFinishListener() {

							@Override
							public void onFinished(boolean success) {
								// The archive is deleted whether or not extraction succeeded.
								File f = new File(tmpPath);
								f.delete();
							}
						});
			}

			@Override
			public void onProgressUpdate(long done, long total) {
			}

			@Override
			public void onDownloadError(int code) {
				downloading = false;
			}
		});
	}

	/**
	 * 读取输入流中的全部文本
	 */
	public static String readStream(InputStream is, String charsetName) {
		BufferedReader bf = null;
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			bf = new BufferedReader(new InputStreamReader(is, charsetName));
			while ((line = bf.readLine()) != null) {
				// Lines are joined with no separator, which is harmless for JSON; on a read error
				// the text read so far is returned.
				sb.append(line);
			}

		} catch (Exception ex) {

		} finally {
			try {
				if (bf != null) {
					bf.close();
				}
			} catch (IOException ex) {
			}
		}

		return sb.toString();
	}

	/**
	 * 获取数据包存储目录
	 */
	public static String getDbToolDir(Context context) {
		File file = new File(getExternalRoot(context), "/digua/dbtool/");
		if (!file.exists()) {
			file.mkdirs();
		}
		// add nomedia
		File nomedia = new File(file, ".nomedia");
		// An empty .nomedia file keeps the media scanner out of the package folders.
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return file.getAbsolutePath();
	}

	public static File getExternalRoot(Context ctx) {
		File r = Environment.getExternalStorageDirectory();
		if (r.canWrite()) {
			return r;
		}
		// Falls back to internal storage when external storage is not writable.
		return ctx.getFilesDir();
	}

	private static boolean isUnzipping(String zipPath) {
		return pendingUnzips.contains(zipPath);
	}

	public static void unzipAsync(Context ctx, final String zipPath,
			final String targetDir, final int version,
			final UnzipTask.OnFinishListener listener) {
		// A duplicate request is ignored, and its listener is never called.
		if (isUnzipping(zipPath)) {
			return;
		}
		pendingUnzips.add(zipPath);
		UnzipTask task = new UnzipTask(ctx, zipPath, targetDir,
				new UnzipTask.OnFinishListener() {

					@Override
					public void onFinished(boolean success) {
						// The path is released before the caller's listener runs, so the listener
						// may start a new extraction of it.
						pendingUnzips.remove(zipPath);
						if (listener != null) {
							listener.onFinished(success);
						}
					}
				});
		task.execute();

	}

	/**
	 * Gson fills these fields from config.ini by the serialized names.
	 */
	private static class DbToolConfig {
		@SerializedName("version")
		private int version;
		@SerializedName("remoteUrl")
		private String remoteUrl;
		@SerializedName("localUrl")
		private String localUrl;
		@SerializedName("baseUrl")
		private String baseUrl;

		public int getVersion() {
			return version;
		}

		public String getRemoteUrl() {
			return remoteUrl;
		}

		public String getLocalUrl() {
			return localUrl;
		}

		public String getBaseUrl() {
			return baseUrl;
		}

	}

	public static class UnzipTask extends
			AsyncTask<Void, Integer, Boolean> {

		public interface OnFinishListener {
			void onFinished(boolean success);
		}

		private final String zipPath;
		private final String targetDir;
		private OnFinishListener listener;
		private Context context;

		public UnzipTask(Context ctx, String zipPath, String targetDir,
				OnFinishListener listener) {
			this.context = ctx;
			this.zipPath = zipPath;
			this.targetDir = targetDir;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			ZipExtractor extractor = new ZipExtractor(context);

			int result = extractor.extract(zipPath, targetDir,
					new UnzipCallBack() {

						@Override
						public void run(int progress, int total) {
							// Logs only when extraction reports completion.
							if (progress == total) {
								Log.e("db", "zip" + progress + "," + total);
							}
						}
					});

			// Success only when the extractor returns RESULT_OK.
			return result == ZipExtractor.RESULT_OK;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onFinished(result);
			}
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the
			// listener still hears once, as a failure.
			super.onCancelled();
			if (listener != null) {
				listener.onFinished(false);
			}
		}

	}
}
