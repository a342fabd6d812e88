package com.dorrevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.fragment.DialogCallback;
import com.dorrevik.sdk.Callback;
import com.dorrevik.util.udid.FileUtil;
import com.dorrevik.util.download.FileDownloader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 启动当乐
 * 
 */
public class GameCenterUtil {
    /**
     * Set just before a download starts. Cleared when the download ends, successful or not, or
     * when a verified cached apk is found.
     */
    public static boolean   isDownloading;

    /**
     * Null or non-dlapp URLs give false with no side effects. True means the link was opened in a
     * current install, an old install is present, or a verified cached apk was handed to the
     * installer.
     */
    public static boolean handleDlappUrl(final Context context, String dlappUrl) {
		if (dlappUrl == null) {
			return false;
		}

        if (dlappUrl.startsWith("dlapp://")) {
        	// With install and prompt set, a missing or old app may trigger a toast, a download or
        	// the install prompt here.
        	boolean launched = launchGameCenter(context, dlappUrl, true, true);
        	if (launched) {
        		if (SdkUtils.isPackageInstalled(context, "com.diguayouxi")) {
        			Intent intentDlapp = new Intent(Intent.ACTION_VIEW, Uri.parse(dlappUrl));
        			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
        			// non-Activity context.
        			if (!(context instanceof Activity)) {
        			    intentDlapp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        			}
        			context.startActivity(intentDlapp);
        			return true;
        		} else {
        			return false;
        		}
        		
            // 需要升级或者安装，不用执行dlappUrl
        	} else if (isDownloading) {
        		return false;
        	} else if (SdkUtils.isPackageInstalled(context, "com.diguayouxi") || installCachedApk(context)){
        		// 已安装或有缓存apk，返回true
        		return true;
        	} else {
        		return false;
        	}
        }   
        return false;
    }
    
    /**
     * Installs the cached apk only when its MD5 equals the stored one, ignoring case; a missing
     * file or empty hash gives false.
     */
    public static boolean installCachedApk(final Context context) {
    	final String saveFile = FileDownloader.getDownloadDir(context) + "dl.apk";
    	File file = new File(saveFile);
    	if (file.exists()) {
    		String md5 = Md5Util.md5File(file);
    		String requiredMd5 = SdkUtils.loadString("dj_KEY_GAME_CENTER_MD5", context);
    		if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(requiredMd5)) {
    			FileUtil.installApk(context, saveFile);
    			return true;
    		}
    	}
    	
		return false;
    }

    /**
     * Returns true only for an installed versionCode of 820 or more; otherwise, when a download
     * URL is stored, it calls downloadGameCenter with force set and returns false.
     */
    public static synchronized boolean launchGameCenter(final Context context, String dlappUrl, final boolean install, boolean prompt) {

        // True on Wi-Fi; the toasts below appear only when prompt is set and the device is on
        // Wi-Fi.
        boolean needVibrate = NetworkUtil.isWifiNetwork(context);

		boolean installed = false;
        boolean valid = false;
        // 检查是否已经安装当乐客户端
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.diguayouxi", 0);
        } catch (PackageManager.NameNotFoundException e) {
        	// If the package isn't installed, an exception is thrown
            e.printStackTrace();
        }
        if (packageInfo != null) {// 已经安装
            installed = true;
            if (packageInfo.versionCode >= 820) {// 版本可用
            	valid = true;
            }
        }

        // 如果安装了可用版本，直接返回true
        if (installed) {
            if (valid) {
                return true;
            } else {
                String urlString = SdkUtils.loadString("dj_key_game_center_url", context);
                if (!TextUtils.isEmpty(urlString)) {
                	if (prompt && needVibrate) {
                        Toast.makeText(context, R.string.dcn_game_center_old_version, Toast.LENGTH_LONG).show();
                	}
                    // force set means downloadGameCenter asks the user first when not on Wi-Fi.
                    downloadGameCenter(context, dlappUrl, install, true, prompt);
                }
            }
        } else {
            String urlString = SdkUtils.loadString("dj_key_game_center_url", context);
            if (!TextUtils.isEmpty(urlString)) {
            	if (prompt && needVibrate) {
	                Toast.makeText(context, R.string.dcn_game_center_install_first, Toast.LENGTH_LONG).show();
            	}
                downloadGameCenter(context, dlappUrl, install, true, prompt);
            }
        }
        return false;
    }

    /**
     * True when the package is missing or below versionCode 820; a NameNotFoundException leaves
     * packageInfo null, which counts as missing.
     */
    public static boolean needsGameCenterUpdate(Context context) {
        boolean installed = false;
        boolean valid = false;
        // 检查是否已经安装当乐客户端
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.diguayouxi", 0);
        } catch (PackageManager.NameNotFoundException e) {
        	// If the package isn't installed, an exception is thrown
            e.printStackTrace();
        }
        if (packageInfo != null) {// 已经安装
            installed = true;
            if (packageInfo.versionCode >= 820) {// 版本可用
            	valid = true;
            }
        }
        if (!installed || !valid) {
        	return true;
        }
        return false;
    }
    
    /**
     * 静默检查当乐客户端。如果当乐未安装或者版本不对，则后台下载当乐apk，不安装。
     */
    public static void launchGameCenterQuiet(Context context) {
    	launchGameCenter(context, "", false, false);
    }
    
	/**
	 * 下载当乐客户端apk；已有校验通过的apk时直接使用。
	 * 
	 * @param dlappUrl
	 *            可能为null
	 * @param install
	 *            是否需要安装
	 * @param prompt
	 *            是否需要提示弹窗
	 */
    private static synchronized void downloadGameCenter(final Context context, final String dlappUrl, final boolean install, boolean force, boolean prompt) {
        String downloadUrl = SdkUtils.loadString("dj_key_game_center_url", context);
        final String md5 = SdkUtils.loadString("dj_KEY_GAME_CENTER_MD5", context);
        final String saveFile = FileDownloader.getDownloadDir(context) + "dl.apk";
        // Does nothing once a current version is installed.
        if (needsGameCenterUpdate(context)) {
        	File file = new File(saveFile);
        	boolean alreadyDownloaded = false;
        	if (file.exists()) {
        		String fileMd5 = Md5Util.md5File(file);
        		if (fileMd5.equalsIgnoreCase(md5)) {
        			alreadyDownloaded = true;
        		}
        	}
        	// A verified cached apk counts as finished, so the flag is cleared and nothing is
        	// downloaded.
        	if (alreadyDownloaded) {
                isDownloading = false;
                if (install) {
                    FileUtil.installApk(context, saveFile);
                }
        	} else {
	            // With force set and no Wi-Fi nothing is downloaded here; the prompt's confirm
	            // path calls back with force false, which skips this branch and downloads on any
	            // network.
	            if (!NetworkUtil.isWifiNetwork(context) && force) {
	            	if (prompt) {
	            		promptInstallGameCenter(context, dlappUrl, install);
	            	}
	            } else if (!isDownloading) {
	            	// Reached only while isDownloading is clear, so one download runs at a time.
	            	FileDownloader downloader = new FileDownloader(context, "dl.apk", downloadUrl,
	            			new FileDownloader.DownloadCallback() {

	            				@Override
	            				public void onResult(int result) {
	            					// The downloaded file must exist and match the stored MD5
	            					// before it is installed.
	            					if (result == 1) {
	            						// 下载成功
	            						isDownloading = false;
	            						File file = new File(saveFile);
	            						if (file.exists() && Md5Util.md5File(file).equalsIgnoreCase(md5)) {
	            							if (install) {
	            								FileUtil.installApk(context, saveFile);
	            							}
	            						} else {
	            							// Posted to the main looper so the toast shows on the
	            							// main thread whichever thread delivers the result.
	            							new Handler(context.getMainLooper()).post(new Runnable() {

	            								@Override
	            								public void run() {
	            									Toast.makeText(context.getApplicationContext(), "下载文件校验失败", Toast.LENGTH_SHORT).show();

	            								}
	            							});

	            						}
	            					} else {
	            						// 失败
	            						isDownloading = false;
	            						new Handler(context.getMainLooper()).post(new Runnable() {

	            							@Override
	            							public void run() {
	            								Toast.makeText(context.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();

	            							}
	            						});
	            					}

	            				}
	            			});
	            	// Set before start() so a callback that clears it is not overwritten
	            	// afterwards, and so later callers see the download as running.
	            	isDownloading = true;

	            	downloader.start();

	            }
        	}
        }
    }

    /**
     * Starts InnerSdkActivity with position, content and button-label extras, then registers
     * SdkState.keys for the reply; only what == 1 starts a download.
     */
    public static void promptInstallGameCenter(final Context context, String dlappUrl, final boolean install) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_POSITION", 18);
        String text;
        if (!TextUtils.isEmpty(dlappUrl) && dlappUrl.contains("giftdetail")) {
            text = "该礼包仅限在当乐APP中领取，是否安装？";
        } else {
            text = "当前操作需在当乐APP中完成，是否安装？";
        }
        intent.putExtra("KEY_CONTENT", text);
        intent.putExtra("KEY_TEXT_BUTTON1", "取消");
        // 提供下载大小；
        String sizeString = SdkUtils.loadString("dj_KEY_GAME_CENTER_FILESIZE", context);
        // Integer division by 1024 twice truncates bytes to whole MB: 15728640 gives 15, and
        // anything under 1048576 gives 0 and a label without a size.
        int sizeInt = Integer.parseInt(sizeString) / 1024 / 1024;
        if (sizeInt != 0) {
        	intent.putExtra("KEY_TEXT_BUTTON2", "安装(" + sizeInt + "MB)");	
        } else {
        	intent.putExtra("KEY_TEXT_BUTTON2", "安装");
        }
        intent.setClass(context, InnerSdkActivity.class);
        context.startActivity(intent);
        final String url = dlappUrl;
        // Replaces any earlier SdkState.keys callback; the message is cast to String.
        SdkState.keys = new Callback() {

            @Override
            public void callback(int what, Object message) {
                handle(what, (String) message);
            }

            public void handle(int what, String message) {
                if (what == 1) {
                    // 下载apk
                	Toast.makeText(context, "正在下载，稍后将启动安装", Toast.LENGTH_LONG).show();
                    // force false downloads even off Wi-Fi, and prompt false keeps the prompt from
                    // showing again.
                    downloadGameCenter(context, url, install, false, false);
                }
            }
        };
    }


	/**
	 * 打开APPURL，如果没安装则打开H5
	 *
	 * @param context
	 * @param url
	 * @param title
	 * @param dlappurl
	 */
	public static void openUrlOrFallback(Context context, String url, String title, String dlappurl) {
	    // handleDlappUrl gives false for a null dlappurl, so the page opens then.
	    boolean launched = handleDlappUrl(context, dlappurl);
	    if (!launched) {
	    	openFragmentUrl(context, url, title);
	    }
	}

	public static void openUrl(Context context, String url, String dlappurl) {
	    openUrlOrFallback(context, url, "", dlappurl);
	}

	public static void openFragmentUrl(Context context, String url, String title) {
		DialogCallback.show(context, url, title);
	}

    /**
     * Goes through handleDlappUrl, so a missing or old app may trigger a download or prompt
     * instead of opening.
     */
    public static boolean openDiguaHome(Context context) {
        // dlapp://com.diguayouxi/
        return handleDlappUrl(context, "dlapp://com.diguayouxi/");
    }

    public static boolean openWebPageInGameCenter(Context context, String url) {
        try {
            // Encodes the target as one query value: "a?b=1" becomes "a%3Fb%3D1"; on an encoding
            // exception the url is used as is.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String dlApp = "dlapp://com.diguayouxi/webpage?url=" + url;
        return GameCenterUtil.handleDlappUrl(context, dlApp);
    }
}
