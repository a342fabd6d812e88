/*
 * Static helpers for an Android SDK plugin. They cover screen scaling, the stored user and
 * settings, network checks, toasts and dialogs, URL and text parsing, device and display queries,
 * and time formatting. Most stored values go through one private preferences file reached through
 * the plugin context. Announcements and float-menu data use their own files. Shared state lives in
 * unsynchronized static caches: the scale factors, the current user, the channel id, the default
 * bitmaps and two timestamps. Each cache is filled on first use and kept for the life of the
 * process.
 */
package com.dorrevik.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.ImageLoader;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.MaiLiangAppSettingInfo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.LoadingProgressDialog;
import com.dorrevik.dialog.UCenterTokenErrorDialog;
import com.dorrevik.fragment.AdvFragment;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.plugin.PluginConfig;
import com.dorrevik.plugin.PluginConfigHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * 工具类
 *
 */
public class Util {

    /**
     * A value of -1 means not yet computed; the getters treat any value not above zero as unset
     * and call init. Once set, a value is only refreshed by an explicit call to init.
     */
    private static float SCALE_X = -1f;
    private static float SCALE_Y = -1f;
    private static float DENSITY = -1f;

    /**
     * The time of the last click that isFastDoubleClick accepted. Rejected clicks do not move it.
     */
    private static long lastClickTime;
    
	public static float getSCALE_X(Context context) {
		if (SCALE_X > 0) return SCALE_X;
		init(context); return SCALE_X;
	}

	public static float getSCALE_Y(Context context) {
		if (SCALE_Y > 0) return SCALE_Y;
		init(context); return SCALE_Y;
	}
	
	/**
	 * Uses the shorter side against a 480 baseline and the longer side against an 800 baseline, so
	 * the result does not depend on orientation. Example: 1080x1920 gives SCALE_X 1080/480 = 2.25
	 * and SCALE_Y 1920/800 = 2.4.
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		DENSITY = dm.density;
		SCALE_X = Math.min(width, height) / 480f;
		SCALE_Y = Math.max(width, height) / 800f;
	}

    /**
     * Scales a design value by the horizontal factor and truncates it. Example: with SCALE_X 2.25,
     * a value of 100 becomes 225 and a value of 3 becomes 6 (6.75 truncated).
     */
    public static int getInt(Context context, int value) {
        return getIntForScalX(context, value);
    }
    
    private static int getIntForScalX(Context context, int value) {
        float x = getSCALE_X(context) * value;
        return (int) x;
    }
    
    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
	public static int getScreenWidth(Context context) {
		// Measures the host application's display when ContextHelper resolves a host context, and
		// falls back to the given context otherwise. getScreenHeight and getScreenOrientation make
		// the same choice.
		Context hostContext = ContextHelper.getHostContext(context);
		return (hostContext == null ? context
				: hostContext).getResources()
				.getDisplayMetrics().widthPixels;
	}
	/**
     * 获取屏幕高度
     * @param context
     * @return
     */
	public static int getScreenHeight(Context context) {
		Context hostContext = ContextHelper.getHostContext(context);
		return (hostContext == null ? context
				: hostContext).getResources()
				.getDisplayMetrics().heightPixels;
	}
	
	/**
	 * 获取显示方向
	 * @return 
	 * 1为竖屏Portrait（竖屏）
	 * 2为横屏Landscape（横屏）
	 */
    public static int getScreenOrientation(Context context){
    	// Returns the raw Configuration.orientation value of whichever context is chosen, so any
    	// value the platform defines can come back, not only the two the doc lists.
    	Context hostContext = ContextHelper.getHostContext(context);
		if (hostContext != null) {
			return hostContext.getResources().getConfiguration().orientation;
		} else {
			return context.getResources().getConfiguration().orientation;
		}
    }

    /**
     * 保存游戏用户对象
     * @param context
     * @param user
     */
	public static void saveUser(Context context, UserTO user) {
		// 清除浮标选中游戏状态
		setFloatingSettingRadioId(context, -1);
		// 保存本次登陆用户游戏id
		sharedPreferencesSave("dj_netGameId", user.getNetgame_id(), context);
		// 保存用户
		sUser = user;
		// sUser is set before the record is written, so a later getUserTO returns this object
		// without reading or decrypting preferences. The record is stored as Gson JSON encrypted
		// with AesCipher under "dj_uumid". The selected float game is reset to -1 on every save.
		Gson gson = new Gson();
		String json = gson.toJson(user);
		Util.sharedPreferencesSave("dj_uumid", AesCipher.getInstance().encrypt(json), context);
	}
	
    /**
     * In-memory copy of the current user. It is shared by saveUser, getUserTO, cleanUserTO and
     * isLogined, and lives for the life of the process.
     */
    private static UserTO sUser;
    /**
     * 返回游戏用户对象
     * @param context
     * @return UserTO
     */
	public static UserTO getUserTO(Context context) {
	    // On a cache miss, the key is read through the overload that returns "" when absent, so
	    // the isEmpty check covers both a missing key and an empty one. Otherwise the stored text
	    // is decrypted and parsed with Gson, and the result is cached.
	    if (sUser == null) {
            String json = getFromSharedPreferences("dj_uumid", context);
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                Gson gson = new Gson();
                json = AesCipher.getInstance().decrypt(json);
                sUser = gson.fromJson(json, new TypeToken<UserTO>() {
                }.getType());
            }
        }
        return sUser;
    }
	
    /**
     * 清理用户数据
     * @param context
     */
	public static void cleanUserTO(Context context) {
		// Writing a null string through SharedPreferences.Editor removes the key, so the next
		// getUserTO finds nothing and returns null.
		LoginFragment2.sIsLogined = false;
		sUser = null;
		Util.sharedPreferencesSave("dj_uumid", null, context);
    }
	
	/**
	 * 保存json
	 * @param context
	 * @param key
	 * @param object
	 */
	public static void saveObject(Context context,String key,Object object) {
		Gson gson = new Gson();
		String json = gson.toJson(object);
		// Encrypted with the same AesCipher as the user record. getObject has to decrypt with it
		// too.
		json = AesCipher.getInstance().encrypt(json);
		Util.sharedPreferencesSave(key, json, context);
	}
	/**
	 * 获取json
	 * 
	 * @param context
	 * @param key
	 * @return 不存在则返回null
	 */
	public static <T> T getObject(Context context, String key, Type type) {
		// An absent key reads as "" and yields null. Otherwise the stored text must be AesCipher
		// output, as written by saveObject, and the caller's Type decides what Gson builds.
		String json = getFromSharedPreferences(key, context);
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			Gson gson = new Gson();
			json = AesCipher.getInstance().decrypt(json);
			return gson.fromJson(json, type);
		}
	}
	
	/**
	 * 判断是否登录
	 * @param context
	 * @return
	 */
	public static boolean isLogined(Context context) {
		// All three conditions must hold: the static login flag set by LoginFragment2, a stored
		// user, and a non-empty access token on that user.
		boolean isLogined = LoginFragment2.sIsLogined;
		isLogined = isLogined && getUserTO(context) != null && !TextUtils.isEmpty(getUserTO(context).getAccessToken());
		return isLogined;
	}
	
	public static void saveAnnouncement(Context context, AnnouncementListTO to) {
		if(context == null) {
			return;
		}
		// Announcements go to their own preferences file as plain Gson JSON, without the AesCipher
		// step used for the user record.
		SharedPreferences pref = context.getSharedPreferences(".ANNOUNCEMENT",
				0);
		SharedPreferences.Editor editor = pref.edit();
		if (to != null && to.hasAnnouncements()) {
			Gson gson = new Gson();
			String json = gson.toJson(to);
			editor.putString(KEY_ANNOUNCEMENT, json);
		} else {
			// With nothing to show, the whole ".ANNOUNCEMENT" file is cleared, so getAnnouncement
			// then returns null.
			editor.clear();
		}
		editor.commit();
	}

	private static final String KEY_ANNOUNCEMENT = "announcement";

	public static AnnouncementListTO getAnnouncement(Context context) {
		AnnouncementListTO ann = null;
		// Any failure returns null instead of throwing, including bad JSON and a null context.
		try {
			SharedPreferences pref = context.getSharedPreferences(
					".ANNOUNCEMENT", 0);
			String json = pref.getString(KEY_ANNOUNCEMENT, null);
			if (!TextUtils.isEmpty(json)) {

				Gson gson = new Gson();
				ann = gson.fromJson(json, AnnouncementListTO.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ann;
	}
	
    /**
     * The last time checkNet showed its no-network toast.
     */
    private static long lastShowTime;
	/**
	 * 判断网络状态是否可用
	 * 
	 * @return true 可用
	 */
	public static boolean checkNet(Context context) {
	    if (hasConnectedNetwork(context)) {
	        return true;
	    } else {
	        // Limits the toast to one per 3000 ms. Example: failed checks at t=0, 1000 and 3500 ms
	        // show the toast at 0 and 3500 only, while every call still returns false.
	        if (System.currentTimeMillis() - lastShowTime > 3000) {
                showToast(context, "无网络连接...");
                lastShowTime = System.currentTimeMillis();
            }
	        return false;
	    }
	}
	
	/**
	 * 判断网络状态是否可用
	 * 
	 * @return true 可用
	 */
	public static boolean hasConnectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Counts the network as available whenever an active NetworkInfo object exists; its
		// connected state is not examined here.
		return info != null;
	}
	
	/**
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		// Toast.makeText needs a Looper on the calling thread; use alert to show a toast from a
		// background thread.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示包含token异常的toast,activity 防止出现WindowManager$BadTokenException异常
	 *
	 * @param activity
	 * @param msg
	 */
	public static void showToastContainsTokenError(Activity activity, String msg) {
		// Shows the token-error dialog when msg is the token-error text, and a plain toast for any
		// other message.
		boolean isTokenError = Util.showTokenError(activity, msg);
		if (!isTokenError) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 显示token异常
	 *
	 * @param context
	 * @param msg
	 * @return true 显示， false 不显示
	 */
	public static boolean showTokenError(Context context, String msg) {
		Context pluginContext = ContextHelper.getPluginContext(context);
	    // The message is matched against the plugin's own string resource, so callers must pass
	    // exactly that resource text.
	    String token_error = pluginContext.getString(R.string.dcn_token_error);
	   	  
	    Dialog tokenErrorDialog = UCenterTokenErrorDialog.getTokenErrorDialog();
		// Reports the error as shown, without opening a second dialog, while one dialog is already
		// on screen.
		if (tokenErrorDialog != null && tokenErrorDialog.isShowing()) {
			return true;
		}
		
		if (token_error.equals(msg)) {
	        UCenterTokenErrorDialog dialog = new UCenterTokenErrorDialog(pluginContext, R.style.dcn_dialog_login);
	        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			// The dialog width is an integer resource scaled by getInt, so it follows the device's
			// SCALE_X.
			p.width = Util.getInt(pluginContext, pluginContext.getResources().getInteger(R.integer.dcn_dialog_width_scale_large));
			dialog.getWindow().setAttributes(p);
			dialog.show();
			
			return true;
		}
		return false;
	}
	
    /**
     * @param context
     * @param msg
     */
    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

	private static Bitmap DEFAULT_USER_ICON;

	private static Bitmap DEFAULT_GAME_ICON;

	public static Bitmap getUserDefaultIcon(Context context) {
		// The decoded bitmap is cached and decoded again only when missing or recycled.
		// getGameDefaultIcon keeps its own cache the same way.
		if (DEFAULT_USER_ICON == null || DEFAULT_USER_ICON.isRecycled()) {
			DEFAULT_USER_ICON = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dcn_icon_user);
		}
		return DEFAULT_USER_ICON;
	}

	public static Bitmap getGameDefaultIcon(Context context) {
		if (DEFAULT_GAME_ICON == null || DEFAULT_GAME_ICON.isRecycled()) {
			DEFAULT_GAME_ICON = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dcn_icon_default);
		}
		return DEFAULT_GAME_ICON;
	}
	
	/**
	 * 卖量配置：宿主 assets/ngml_config.json 中 name 为 "mailiang" 的 params（silentLogin、secretPop、
	 * visitorPay、fastRegisteType、packageName、wxAppId），没有配置时返回null
	 */
	public static MaiLiangAppSettingInfo getMaiLiangAppSettingInfo(Activity activity) {
		PluginConfig config = PluginConfigHelper.getConfig(activity, "mailiang");
		if (config == null || config.getParams() == null) {
			return null;
		}
		Gson gson = new Gson();
		// The params object is turned into a Gson tree and read back as MaiLiangAppSettingInfo,
		// which maps params entries onto that type's fields by name.
		return gson.fromJson(gson.toJsonTree(config.getParams()), MaiLiangAppSettingInfo.class);
	}

	/**
	 * Caches the channel id for the process; any outcome, including the default "0", is stored and
	 * never recomputed.
	 */
	private static String sCid;
    public static String getPackageChannel(Context context) {
    	if(sCid != null){
    		return sCid;
    	}
    	String pkgChannel = "0";
    	try {
    		// The host application's APK path is opened as a zip, and its entries are scanned in
    		// order until one starts with "META-INF/ngsdk_". If the host context is missing, the
    		// resulting exception is caught below and the channel stays "0".
    		Context hostContext = ContextHelper.getHostContext(context);
    		ApplicationInfo applicationInfo = hostContext.getApplicationInfo();
    		String srcDir = applicationInfo.sourceDir;
    		LogUtil.d("sdkplugin", "getpkgChannel srcDir="+srcDir);
    		String channelEntry = "";
    		ZipFile file = null;
    		try {
    			file = new ZipFile(srcDir);

    			@SuppressWarnings("unchecked")
				Enumeration<ZipEntry> mEnum = (Enumeration<ZipEntry>) file.entries();
    			while (mEnum.hasMoreElements()) {
    				ZipEntry elmt = mEnum.nextElement();
    				String name = elmt.getName();
    				if (name.startsWith("META-INF/ngsdk_")) {
    					channelEntry = name;
    					break;
    				}

    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			if (file != null) {
    				try {
    					file.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}

    		// For an entry such as "META-INF/ngsdk_123_x", the split gives ["META-INF/ngsdk",
    		// "123", "x"], so the channel is "123". With no matching entry, channelEntry stays "" and the
    		// default "0" is kept.
    		String[] entryParts = channelEntry.split("_");
    		if(entryParts.length >= 2) {
    			pkgChannel = entryParts[1];
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	sCid = pkgChannel;
    	return pkgChannel;
    }
    
    /**
     * md5加密
     * 
     * @param str
     * @return
     */
	public static String md5(String str) {
		// A null input returns "" instead of a digest.
		if (str == null)
			return "";
		return MD5.toMD5(str);
	}

    /**
     * 验证手机号
     * @param strMobile
     * @return
     */
    public static boolean isPhone(String strMobile) {
        if (!TextUtils.isEmpty(strMobile)) {
            // With matches(), the pattern accepts strings made only of digits that start with 1
            // and are at least 11 characters long. Example: "13800138000" passes, while the
            // 10-digit "1380013800" and "+8613800138000" fail.
            Pattern p = Pattern.compile("1+[0-9]+[0-9]{9}");// 正则表达式
            Matcher m = p.matcher(strMobile);
            return m.matches();
        } else {
            return false;
        }
    }

    /**
     * 验证邮箱
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            String regex = "^[-_A-Za-z0-9.]+@([_A-Za-z0-9]+\\.)+[A-Za-z0-9]{2,3}$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(email);
            return m.matches();
        } else {
            return false;
        }
    }
    
    /**
     * 解析URL的参数
     * @param url
     * @return
     */
	public static Bundle decodeUrl(String url) {
		Bundle params = new Bundle();
		if (url != null) {
			// Pieces that do not split into exactly two parts on "=" are skipped. Example:
			// "a=1&b&c=x=y" yields only a -> "1". A null url gives an empty Bundle; keys and
			// values are URL-decoded.
			String array[] = url.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				if (v.length == 2)
					params.putString(URLDecoder.decode(v[0]),
							URLDecoder.decode(v[1]));
			}
		}
		return params;
	}

	/**
     * 解析该URL
     * @param url
     * @return
     */
	public static Bundle parseUrl(String url) {
		// Every "djconnect" in the text is replaced by "http" so java.net.URL accepts the custom
		// scheme. Fragment parameters are merged after query parameters and win on equal keys. A
		// malformed URL gives an empty Bundle, while a null url throws.
		url = url.replace("djconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (final MalformedURLException e) {
			return new Bundle();
		}
	}

    /**
     * 提示
     * @param context
     * @param str
     */
	public static void alert(final Context context, final String str) {
		// A one-shot Handler on the main looper shows the toast, so this can be called from any
		// thread; the message what value has no meaning beyond triggering the post.
		Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}
		};
		handler.sendEmptyMessage(1);
	}

    /**
     * 显示载入条
     * @param text
     */
    public static Dialog showProgress(Activity  activity, String text, DialogInterface.OnCancelListener listener, boolean cancelAble){
    	// Returns null for a null activity. Otherwise the dialog is already showing when returned,
    	// and the caller is responsible for dismissing it.
    	if (activity == null) {
			return null;
		}
        LoadingProgressDialog loadingProgressDialog;
        loadingProgressDialog = new LoadingProgressDialog(activity);
        loadingProgressDialog.setText(text);
        loadingProgressDialog.setOnCancelListener(listener);
        loadingProgressDialog.setCancelable(cancelAble);
        loadingProgressDialog.show();
        return loadingProgressDialog;
    }
    
    private static SharedPreferences getSharedPref(Context context){
    	// Every sharedPreferencesSave, sharedPreferencesRemove and getFromSharedPreferences
    	// overload uses this one private file, resolved through the plugin context rather than the
    	// context passed in.
    	Context pluginContext = ContextHelper.getPluginContext(context);
    	return pluginContext.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
    }
    
    public static void sharedPreferencesRemove(Context context,String... keyArray) {
		SharedPreferences settings = getSharedPref(context);
		SharedPreferences.Editor edit = settings.edit();
		// All removals are applied in a single commit; no keys at all still commits an empty edit.
		for (String key : keyArray) {
			edit.remove(key);
		}
		edit.commit();
	}
    /**
     * 保存bundle数据
     * 
     * @param bundle
     */
    public static void sharedPreferencesSave(Bundle bundle, Context context) {
        SharedPreferences settings = getSharedPref(context);
        SharedPreferences.Editor edit = settings.edit();
        // Each value is read with getString, so a value that is not a String arrives as null, and
        // putString with null removes that key.
        for (String key : bundle.keySet()) {
            edit.putString(key, bundle.getString(key));
        }
        edit.commit();
    }

    /**
     * 保存数据
     * 
     * @param key
     *            key
     * @param value
     *            value
     * @param context
     */
    public static void sharedPreferencesSave(String key, String value, Context context) {
        SharedPreferences settings = getSharedPref(context);
        SharedPreferences.Editor edit = settings.edit();
        // Like every save here, this uses a synchronous commit, so it blocks the calling thread
        // until the write finishes.
        edit.putString(key, value);
        edit.commit();
    }
    
    public static void sharedPreferencesSave(String key, long value, Context context) {
        SharedPreferences settings = getSharedPref(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static void sharedPreferencesSave(String key, float value, Context context) {
        SharedPreferences settings = getSharedPref(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public static void sharedPreferencesSave(Context context, String key, boolean value) {
        SharedPreferences settings = getSharedPref(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
    
    /**
     * 保存数据
     * 
     * @param key
     *            key
     * @param value
     *            value
     * @param context
     */
    public static void sharedPreferencesSave(String key, int value, Context context) {
        SharedPreferences settings = getSharedPref(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * 提取数据
     * 
     * @param key
     *            key
     * @param context
     */
    public static int getFromSharedPreferences(String key, Context context, int defualt) {
        // If the key holds a value of another type, SharedPreferences.getInt throws
        // ClassCastException; the other typed getters behave the same way.
        SharedPreferences settings = getSharedPref(context);
        if (null == settings) {
        	return defualt;
        }
        return settings.getInt(key, defualt);
    }
    
    public static float getFromSharedPreferences(String key, Context context, float defualt) {
        SharedPreferences settings = getSharedPref(context);
        if (null == settings) {
        	return defualt;
        }
        return settings.getFloat(key, defualt);
    }
    
    public static long getFromSharedPreferences(String key, Context context, long defualt) {
        SharedPreferences settings = getSharedPref(context);
        if (null == settings) {
        	return defualt;
        }
        return settings.getLong(key, defualt);
    }
    
    
    public static String getFromSharedPreferences(String key, Context context, String defualt) {
        SharedPreferences settings = getSharedPref(context);
        if (null == settings) {
        	return defualt;
        }
        return settings.getString(key, defualt);
    }
    
    public static boolean getFromSharedPreferences(Context context, String key, boolean defualt) {
        SharedPreferences settings = getSharedPref(context);
        if (null == settings) {
        	return defualt;
        }
        return settings.getBoolean(key, defualt);
    }
    
    /**
     * 提取数据
     * 
     * @param key
     *            key
     * @param context
     */
    public static String getFromSharedPreferences(String key, Context context) {
        SharedPreferences settings = getSharedPref(context);
        if (null == settings) {
            return null;
        }
        // Returns "" rather than null for a missing key, which is the form getUserTO and getObject
        // test with isEmpty.
        return settings.getString(key, "");
    }
    
    /**
     * 根据资源名获取layout id
     * @param context
     * @param name
     * @return
     */
    public static int getLayoutId(Context context,String name){
        // getIdentifier returns 0 when no resource of that name and type exists in the package the
        // resources are built into (the program's own package).
        return context.getResources().getIdentifier
                (name, "layout", context.getPackageName());
    }
    
    /**
     * 根据资源名获取string id
     * @param context
     * @param name
     * @return
     */
    public static int getStringId(Context context,String name){
        return context.getResources().getIdentifier
                (name, "string", context.getPackageName());
    }
    
    
    /**
     * 根据资源名获取drawable id
     * @param context
     * @param name
     * @return
     */
    public static int getDrawableId(Context context,String name){
        return context.getResources().getIdentifier
                (name, "drawable", context.getPackageName());
    }
    
    /**
     * 根据资源名获取style id
     * @param context
     * @param name
     * @return
     */
    public static int getStyleId(Context context,String name){
        return context.getResources().getIdentifier
                (name, "style", context.getPackageName());
    }
    
    /**
     * 获取id
     * @param context
     * @param name
     * @return
     */
    public static int getId(Context context,String name){
        return context.getResources().getIdentifier
                (name, "id", context.getPackageName());
    }
    
    /**
     * 获取id
     * @param context
     * @param name
     * @return
     */
    public static int getColorId(Context context,String name){
        return context.getResources().getIdentifier
                (name, "color", context.getPackageName());
    }
    
    public static int getRawId(Context context,String name){
        return context.getResources().getIdentifier
                (name, "raw", context.getPackageName());
    }
    
    /**
     * Returns true when the previous accepted click was less than 500 ms ago; rejected clicks do
     * not reset the window. Example: calls at 1000, 1300 and 1600 ms return false, true, false. A
     * zero or negative gap counts as a fresh click.
     */
    public static boolean isFastDoubleClick() {     
        long time = System.currentTimeMillis();     
        long timeD = time - lastClickTime;     
        if ( 0 < timeD && timeD < 500) {     
            return true;     
        }     
        lastClickTime = time;     
        return false;     
    } 
    
    /**
     * 
     * @param context
     * @param url
     */
	public static void openBrowser(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新开一个核心栈activity
			}
			// Checking for a handler first avoids ActivityNotFoundException; without one, a toast
			// is shown instead.
			if (isIntentAvailable(context, intent)) {
				context.startActivity(intent);
			} else {
				// 代表没安装浏览器
				Toast.makeText(context, "请先下载浏览器", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static void openWebView(Context context, String url, String title) {
		FloatFragment.openFloatWebView(context, url, title);
	}
	
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// Only activities that accept the default category count, matching what startActivity
		// would launch.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0) {
			return true;
		}
		return false;
	}
    
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest integer for positive input. Example:
		// 100 px at density 3 gives 33.83, so the result is 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 将px值转换为sp值，保证文字大小不变
	 * 
	 * @param pxValue
	 * @param fontScale
	 *            （DisplayMetrics类中属性scaledDensity）
	 * @return
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Uses scaledDensity, which includes the user's font size setting. Example: 42 px at
		// scaledDensity 3 gives 14.5, which truncates to 14.
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spValue
	 * @param fontScale
	 *            （DisplayMetrics类中属性scaledDensity）
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Example: 14 sp at scaledDensity 3 gives 42.5, which truncates to 42 px.
		return (int) (spValue * fontScale + 0.5f);
	}
	
	
	/**
	 * 获取浮标图标上部广告栏要显示的的广告url
	 * @param context
	 * @return
	 */
	public static List<String> getDroguesUrl(Context context){
		// Copies the list read from the "dj_drogue" entry of the float-menu file. The two methods
		// that follow do the same for "dj_pic" and "dj_pic_press".
		List<String> drogueUrl = new ArrayList<String>();
		ArrayList<String> drogue = getSharedPreference(context,"dj_drogue");
		if (drogue != null) {
			for(int i=0;i<drogue.size();i++)
				drogueUrl.add(drogue.get(i));
		}
		return drogueUrl;
	}

	/**
	 * 获取浮标菜单情况下浮标图标要显示的图片url
	 * @param context
	 * @return
	 */
	public static List<String> getFloatMenusPicUrl(Context context){
		List<String> manyPicUrl = new ArrayList<String>();
		ArrayList<String> picUrl = getSharedPreference(context,"dj_pic");
		if (picUrl != null) {
			for(int i=0;i<picUrl.size();i++)
				manyPicUrl.add(picUrl.get(i));
		}
		return manyPicUrl;
	}
	
	/**
	 * 获取浮标菜单情况下浮标图标按下时要显示的图片url
	 * @param context
	 * @return
	 */
	public static List<String> getFloatMenusPicPressUrl(Context context){
		List<String> manyPicPressUrl = new ArrayList<String>();
		ArrayList<String> picPressUrl = getSharedPreference(context,"dj_pic_press");
		if (picPressUrl != null) {
			for(int i=0;i<picPressUrl.size();i++)
				manyPicPressUrl.add(picPressUrl.get(i));
		}
		return manyPicPressUrl;
	}
	
	/**
	 * 获取浮标的数据
	 * @param context
	 * @param key
	 * @return
	 */
	private static ArrayList<String> getSharedPreference(Context context,String key){
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences("float_menu_content", Context.MODE_PRIVATE);
		String string = sp.getString(key, "");
		// String.split drops trailing empty strings, so a stored "a#b#" gives [a, b]. A missing
		// key reads as "", which splits into one empty element, so an absent entry yields a list
		// of size one.
		String[] items = string.split("#");
		for(int i=0;i<items.length;i++)
			list.add(items[i]);
		return list;
	}
	
	private static void setSharedPreference(Context context,String key,String[] values){
		StringBuilder sb = new StringBuilder();
		SharedPreferences sp = context.getSharedPreferences("float_menu_content", Context.MODE_PRIVATE);
		// Each value is followed by "#". A null or empty array writes nothing, leaving any earlier
		// stored value in place.
		if (values != null && values.length > 0) {
			for(String value:values){
				sb.append(value);
				sb.append("#");
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, sb.toString());
			editor.commit();
		}
	}
	
	/**
	 * 保存浮标设置界面选中按钮的状态
	 * @param context
	 * @param radioId
	 * @param checkBox1
	 * @param checkBox2
	 */
	public static void saveFloatingSettingStatus(Context context,int radioId,boolean checkBox1,boolean checkBox2) {
		// Stores the radio id together with both checkbox states. The two-argument overload below
		// stores only the checkboxes.
		Util.sharedPreferencesSave("dj_currentRadioId", radioId, context);
        Util.sharedPreferencesSave(context, "dj_isSysMsgChecked", checkBox1);
        Util.sharedPreferencesSave(context, "dj_isActMsgChecked", checkBox2);
	}
	
	/**
     * 保存浮标设置界面复选框的选择情况
     * @param context
     * @param checkBox1
     * @param checkBox2
     */
    public static void saveFloatingSettingStatus(Context context, boolean checkBox1,boolean checkBox2) {
         Util.sharedPreferencesSave(context, "dj_isSysMsgChecked", checkBox1);
         Util.sharedPreferencesSave(context, "dj_isActMsgChecked", checkBox2);
    }
	
	/**
	 * 获取上次浮标选中的游戏id
	 * @param context
	 * @return
	 */
	public static int getFloatingSettingRadioId(Context context){
		// A stored or default value of -1 means no game is selected; saveUser writes -1 on every
		// login.
		return Util.getFromSharedPreferences("dj_currentRadioId"
                 , context, -1);
	}
	
	/**
	 * 保存本次选择的游戏id
	 * @param context
	 * @param radioId
	 */
	public static void setFloatingSettingRadioId(Context context,int radioId) {
		Util.sharedPreferencesSave("dj_currentRadioId", radioId, context);
	}
	
    /**
     * 系统消息保存的复选框的选择状态，默认为checked
     * @param context
     * @return
     */
	public static boolean getFloatingSettingSysMsgChecked(Context context) {
		// Defaults to true when nothing has been stored; getFloatingSettingActMsgChecked uses the
		// same default.
		boolean checked = Util.getFromSharedPreferences(context, "dj_isSysMsgChecked",true);
		return checked;
	}
	/**
     * 游戏活动消息保存的复选框的选择状态，默认为checked
     * @param context
     * @return
     */
	public static boolean getFloatingSettingActMsgChecked(Context context) {
		boolean checked = Util.getFromSharedPreferences(context, "dj_isActMsgChecked",true);
		return checked;
	}
	
	/**
     * 保存小红点的状态
     * @param context
     * @param isRegister
     */
    public static void saveFloatIconRegisterStatus(Context context, boolean isRegister) {
        Util.sharedPreferencesSave(context, "dj_isRegister", isRegister);
    }
    
    /**
     * @param context
     * @return
     */
    public static boolean getFloatIconRegisterStatus(Context context) {
        // Defaults to false until saveFloatIconRegisterStatus stores a value.
        return Util.getFromSharedPreferences(context, "dj_isRegister", false);
    }
	
    /**
     * 广告展示
     */
    public static void showAdv(final Activity activity,final int point,final CallbackListener<String> callbackListener) {
    	// A null or finishing activity returns without touching the listener or invoking the
    	// callback.
    	if(activity == null || activity.isFinishing()){
    		return;
    	}
		// 查找对应广告
    	ConstantsListener.advCallbackListener = callbackListener;
    	// The database read and the preference reads run on a new thread. The result is handed
    	// back to the UI thread, which either opens AdvFragment or reports 2000 to the callback.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<AdvTO> showAdvList = new ArrayList<AdvTO>();
				final List<AdvTO> advListFromPoint = DatabaseUtil.getInstance(activity).getAdvListFromPoint(point);
				long nextTriggerTime = 0;
				boolean isShow = false;
				long nowTime = System.currentTimeMillis();
				for (AdvTO advTO : advListFromPoint) {
					if(advTO == null){
						continue;
					}
					// point is treated as a bit mask: an ad counts only when its trigger point
					// shares at least one bit with it.
					if((advTO.getTriggerPoint() & point) == 0){//点不匹配
						continue;
					}
					// Each trigger point has its own per-ad key prefix, and any point other than 1
					// or 2 uses the exit prefix. A missing key defaults to now, so an ad with no
					// stored time is due at once.
					if (point == 1) {
						nextTriggerTime = getFromSharedPreferences("dj_key_init_next_trigger_time_" + advTO.getId(), activity, nowTime);
					} else if (point == 2) {
						nextTriggerTime = getFromSharedPreferences("dj_key_login_next_trigger_time_" + advTO.getId(), activity, nowTime);
					} else {
						nextTriggerTime = getFromSharedPreferences("dj_key_exit_next_trigger_time_" + advTO.getId(), activity, nowTime);
					}
					// A stored time of zero or less never triggers. Example: stored 0 is skipped,
					// while a stored time one minute in the past triggers.
					if (nextTriggerTime > 0 && nowTime >= nextTriggerTime) {
						isShow = true;
						break;
					}
				}
				if (isShow) {
					// Once any matching ad is due, the full list read from the database is passed
					// on, not just the due ad.
					showAdvList.addAll(advListFromPoint);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (showAdvList.size() > 0) {
							AdvFragment.openAdvFragment(activity, point, showAdvList);
						}else{
							if (callbackListener != null) {
								callbackListener.callback(2000, "");
							}
						}
					}
				});
			}
		}).start();
    }
    
    
    public static boolean joinQQGroup(Context context, String groupKey) {
    	Intent intent = new Intent();
		// The group key is appended unencoded to a fixed deep-link URI. If no installed app can
		// start it, startActivity throws, which returns false.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
    }
    
    /**
     * 是否android 2.2+
     * 
     * @return Returns <code>true</code> if at least Android 2.2.
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * 是否android 2.3+.
     * 
     * @return Returns <code>true</code> if at least Android 2.3.
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 是否android 3.0+
     * 
     * @return Returns <code>true</code> if at least Android 3.0.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 是否android 3.1+.
     * 
     * @return Returns <code>true</code> if at least Android 3.1.
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * 是否android 3.2+.
     * 
     * @return Returns <code>true</code> if at least Android 3.2.
     */
    public static boolean hasHoneycombMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /**
     * 是否android 4.1+
     * 
     * @return Returns <code>true</code> if at least Android 4.1.
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    
    /**
     * 是否android 4.0+
     * 
     * @return Returns <code>true</code> if at least Android 4.0.
     */
    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    /**
     * 是否android 4.2+
     * 
     * @return Returns <code>true</code> if at least Android 4.2.
     */
    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
    
    /**
     * 是否android 4.3+
     * 
     * @return Returns <code>true</code> if at least Android 4.3.
     */
    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
    
    /**
     * 是否android 4.4+
     * 
     * @return Returns <code>true</code> if at least Android 4.4.
     */
    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    /**
     * 
     * @return Returns <code>true</code> if at least Android 5.0.
     */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    
    /**
     * 判断某个app是否安装
     * @param context
     * @param packageId
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageId) {
        // An empty or null package id returns false without querying the package manager.
        if(TextUtils.isEmpty(packageId)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is caught below as false.
            packageInfo = packageManager.getPackageInfo(packageId, 0);
            if (packageInfo != null)
                return true;
        } catch (Exception e) {
        }
        return false;
    }
    
	/**
	 * 获取屏幕真实的宽和高
	 * @param context 上下文
	 * @return 宽和高的Point
	 */
	public static Point getRealScreenSize(Context context) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = windowManager.getDefaultDisplay();
		Point point = new Point();
		// API 17 and up can read the full physical size directly, including areas taken by system
		// bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			defaultDisplay.getRealSize(point);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			try {
				// On API 14 to 16 the raw size is read by reflection. If that fails, the point
				// stays at 0,0.
				point.x  = (Integer) Display.class.getMethod("getRawWidth").invoke(defaultDisplay);
				point.y = (Integer) Display.class.getMethod("getRawHeight").invoke(defaultDisplay);
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (NoSuchMethodException e) {
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			// getSize on API 13 reports the app's usable area, not the full panel.
			defaultDisplay.getSize(point);
		} else {
			point.x = defaultDisplay.getWidth();
			point.y = defaultDisplay.getHeight();
		}
		return point;
	}
    
	 /**
     * 获取手机mac地址
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        // Below API 23 the address comes from WifiManager; from API 23 it is read from the network
        // interfaces instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getMacAddressM(context);
        } else {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        }
    }
    
	 /**
     * 判断是否刘海屏
     * @param context
     * @return
     */
    public static Boolean isBumpScreen(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // android9.0以上，谷歌提供了刘海屏api：android.view.DisplayCutout
                if (!(context instanceof Activity)) {
                    return false;
                }
                // Root insets are null until the decor view is attached, and that case reports no
                // cutout. Reflection keeps the call compiling against older SDKs.
                WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
                Object o = insets == null ? null : WindowInsets.class.getMethod("getDisplayCutout").invoke(insets);
                if (o == null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // Below API 28, three manufacturer strings get vendor-specific checks; every other
                // manufacturer falls through to false. Only the four reflection exceptions are
                // caught, so any other failure propagates.
                String manufacturer = Build.MANUFACTURER;
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                    // 华为刘海屏接口
                    Class<?> c = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
                    Object o = c.getMethod("hasNotchInScreen").invoke(c);
                    return (Boolean) o;
                } else if (manufacturer.equalsIgnoreCase("OPPO")) {
                    boolean hasScreen = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                    return hasScreen;
                } else if (manufacturer.equalsIgnoreCase("vivo")) {
                    ClassLoader loader = context.getClassLoader();
                    Class<?> c = loader.loadClass("android.util.FtFeature");
                    Object o = c.getMethod("isFeatureSupport").invoke(c, 0x00000020);
                    return (Boolean) o;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 获取刘海屏高度
     * @param context
     * @return 刘海屏高度
     */
    public static Integer getBumpHeight(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // android9.0以上，谷歌提供了刘海屏api：android.view.DisplayCutout
                if (!(context instanceof Activity)) {
                    return 0;
                }
                WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
                Object cutout = insets == null ? null : WindowInsets.class.getMethod("getDisplayCutout").invoke(insets);
                // A null cutout or insets gives 0. Otherwise the top safe inset in pixels is
                // returned.
                Object o = cutout == null ? 0 : cutout.getClass().getMethod("getSafeInsetTop").invoke(cutout);
                return (Integer) o;
            } else {
                String manufacturer = Build.MANUFACTURER;
                // For the older-API manufacturer cases, the second element of the vendor array is
                // used, and the two other branches return fixed values. Unknown manufacturers and
                // caught reflection failures return 0.
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                    // 华为刘海屏接口，返回[宽, 高]
                    Class<?> c = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
                    Object o = c.getMethod("getNotchSize").invoke(c);
                    int[] xy = (int[]) o;
                    return xy[1];
                } else if (manufacturer.equalsIgnoreCase("OPPO")) {
                    return 80;
                } else if (manufacturer.equalsIgnoreCase("vivo")) {
                    // vivo使用固定高度
                    return DensityUtils.dp2px(27);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * android 6.0后获取mac地址
     * @param context
     * @return
     */
    private static String getMacAddressM(Context context) {
        // This default is returned when no "wlan0" interface exists, when it has no hardware
        // address, or when enumeration throws.
        String macAddress = "02:00:00:00:00:00";
        try {
            List all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (Object aList : all) {
                NetworkInterface nif = (NetworkInterface) aList;
                // Only the interface named "wlan0", in any letter case, is read; the first such
                // interface decides the result.
                if(!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                StringBuilder macText = new StringBuilder();
                if (macBytes == null) {
                    return macAddress;
                } else {
                    int length = macBytes.length;
                    for (int i = 0; i < length; ++i) {
                        byte b = macBytes[i];
                        // OR-ing 0x100 forces three hex digits, and the substring keeps the last
                        // two, so every byte becomes a two-digit pair. Example: byte 0x0a gives
                        // "10a", which becomes "0a".
                        macText.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3)+":");
                    }
                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    macAddress = macText.toString();
                    return macAddress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macAddress;
    }
    
    /**
     * 复制内容到剪贴板
     * @param text
     */
    public static void copyToClipboard(Context context, String text) {
        try {
            // Uses the older text-only ClipboardManager.setText. Any exception is logged and
            // swallowed, so the caller cannot tell whether the copy worked.
            ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 加载网络图片
     * @param context
     * @param netImageView
     * @param url
     */
    public static void loadNetImage(Context context, final NetworkImageView netImageView, String url,
                                    final int imgWidth) {
        // Requests are capped at the screen size. Errors are ignored, which leaves the view as it
        // was.
        ImageLoader imageLoader = BitmapBinder.getImageLoader(context);
        final ViewGroup.LayoutParams lp = netImageView.getLayoutParams();
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                if (container == null) {
                    return;
                }
                if (container.getBitmap() != null) {
                    int width = container.getBitmap().getWidth();
                    int height = container.getBitmap().getHeight();
                    // The height keeps the bitmap's aspect ratio at the requested width,
                    // multiplying before dividing in int arithmetic. Example: a 400x200 bitmap at
                    // imgWidth 300 gives 200*300/400 = 150.
                    int radio = height * imgWidth / width;
                    lp.width = imgWidth;
                    lp.height = radio;
                    netImageView.setLayoutParams(lp);// 控制图片大小
                    netImageView.setImageBitmap(container.getBitmap());
                }
            }

        }, Util.getScreenWidth(context), Util.getScreenHeight(context));
    }
    
    /**
     * 秒转换成时间如:2d 2'2"
     * @param second
     * @return
     */
    public static String getDurationString(long second) {
        // Example: 93784 s gives 1 day, 2 hours, 3 minutes and 4 seconds, which prints as 1d
        // 2'3'4". Zero days, hours or minutes are left out, while seconds always print for
        // non-negative input; a negative input prints as "".
        long day = second / (24 * 3600);
        long hour = (second - day * (24 * 3600)) / 3600;
        long minute = (second - day * (24 * 3600) - hour * 3600) / 60;
        long secondP = (second - day * (24 * 3600) - hour * 3600 - minute * 60) / 1;

        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day + "d ");
        }
        if (hour > 0) {
            sb.append(hour + "'");
        }
        if (minute > 0) {
            sb.append(minute + "'");
        }
        if (secondP >= 0) {
            sb.append(secondP + "\"");
        }
        return sb.toString();
    }
    
    /**
     * 一天的毫秒数
     */
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * 获取今日零点时间戳（东八区）
     * @return
     */
    public static long getTodayZeroPointTimestamps() {
        long current = System.currentTimeMillis();
        // Shifts the time into UTC+8, takes the remainder of the day and subtracts it. Example:
        // current 100,000,000 ms gives (100,000,000 + 28,800,000) % 86,400,000 = 42,400,000, so
        // the result is 57,600,000, which is 16:00 UTC, or midnight at UTC+8.
        long zeroTimeStamps = current - (current + 8 * 60 * 60 * 1000) % DAY_IN_MILLIS;
        return zeroTimeStamps;
    }
    
    /**
     *
     * @param millisecond 毫秒
     * @return 格式化后的时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String millisecondFormatConversion(long millisecond) {
        // Example: 90,000 ms is 1 whole minute, so it formats as "01:30". 3,720,000 ms is 62
        // minutes, so it formats as "01:02:00".
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(millisecond);

        SimpleDateFormat sDateFormat = null;

        // Durations above 60 minutes include an hour field. Formatting uses UTC so no zone
        // offset is added.
        if((millisecond / 1000 / 60) > 60){
            sDateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            sDateFormat = new SimpleDateFormat("mm:ss");
        }

        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sDateFormat.format(mCalendar.getTime());
    }
    
    /**
     * 检测是否安装支付宝
     * @param context 上下文
     * @return 是否安装
     */
    public static boolean isAliPayInstalled(Context context) {
        // Checks whether any installed activity resolves the app's custom URI scheme, without
        // launching it.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

	/**
	 * 计算指定时间与今天相差的天数
	 * 
	 * @param when
	 * @return
	 */
	public static long daysDiff(long when) {
		// Both times are truncated to local midnight with android.text.format.Time and then
		// divided into whole days. A later date gives a positive result; for example, a time
		// during tomorrow gives 1.
		Time time = new Time();
		time.setToNow();
		long todayDate = truncateToDate(time.toMillis(false));
		long whenDate = truncateToDate(when);
		return (whenDate / DAY_IN_MILLIS) - (todayDate / DAY_IN_MILLIS);
	}

	private static long truncateToDate(long when) {
		// Time holds no milliseconds, so the result lands exactly on local midnight of that date.
		Time t = new Time();
		t.set(when);
		t.hour = 0;
		t.minute = 0;
		t.second = 0;
		return t.toMillis(false);
	}
	
	//去除所有的html标签的正则表达式
	private static final String HTML_REGEX = "((<script[^>]*?>[\\s\\S]*?</script>)|(<style[^>]*?>[\\s\\S]*?</style>)|(<[^>]+>)|(\\[/align])|(&.[\\w#]*;))";
	/**
	 * Removes script and style blocks together with their content, any other tag, "[/align]" and
	 * entities such as "&nbsp;". Entities are dropped, not decoded.
	 */
	private static final Pattern HTML_PATTERN = Pattern.compile(HTML_REGEX);
	
	/**
	 * 过滤html标签
	 * @param html
	 * @return
	 */
	public static String filterHtml(String html)
    {
        // Null or empty input is returned unchanged; anything else has every HTML_PATTERN match
        // removed.
        if(TextUtils.isEmpty(html))
        {
            return html;
        }
        Matcher m = HTML_PATTERN.matcher(html);
        String pureText = m.replaceAll("");
        return pureText;
    }
	
	public static String convertMapToJson(Map<String, Object> props) {
        JSONObject json = null;
        if(props == null || props.isEmpty()){
            return "";
        }

        try {
            json = new JSONObject();
            for(Map.Entry<String, Object> entry : props.entrySet()){
                final String key = entry.getKey();
                Object value = entry.getValue();
                // Nested maps are turned into JSON text first, so they appear as string values
                // rather than nested objects. Example: {a={b=1}} becomes {"a":"{\"b\":1}"}, and an
                // empty nested map becomes "".
                if(value instanceof Map){
                    value = convertMapToJson((Map<String, Object>) value);
                }
                json.put(key, value);
            }
            // Returns "" for a null or empty map and for any exception while building, such as a
            // value that JSONObject rejects.
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
	
	public static boolean hasMethod(Class<?> clazz,String methodName,Class<?>[] parameterTypes){
    	boolean result = false;
    	try {
			// First looks at methods declared on the class itself, with any visibility, and then
			// at public methods including inherited ones. A missing method only leads to the next
			// lookup, and a null parameterTypes array means no parameters.
			Method m = clazz.getDeclaredMethod(methodName,parameterTypes);
			if(m != null)
				return true;
		} catch (NoSuchMethodException e) {
		}
 
		try {
			Method m =  clazz.getMethod(methodName,parameterTypes);
			if(m != null)
				return true;
		} catch (NoSuchMethodException e) {
		}
       
        return result;
    }
}
