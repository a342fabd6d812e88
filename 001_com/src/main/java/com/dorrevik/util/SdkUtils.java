/*
 * Static helpers shared across the SDK: screen scaling and size queries, a shared-preferences
 * store under the host context, and encrypted persistence of the logged-in user and of arbitrary
 * objects. They also cover toasts and the token-error dialog, channel lookup from the package
 * file, opening URLs, and timed advertisement display. Several static fields are process-wide
 * caches filled on first use (screen scale, current user, channel), so later calls skip the work.
 * Saving a user or an object goes through Gson and then AesCipher before it reaches preferences,
 * and loading runs the same path in reverse.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.ImageLoader;
import com.dorrevik.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.TokenErrorDialog;
import com.dorrevik.fragment.AdvFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.sdk.Callback;
import com.dorrevik.impl.ContextHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 工具类
 */
public class SdkUtils {

    /**
     * These millisecond timestamps throttle isDoubleClick and checkNetworkToast. Both start at 0,
     * so the first call is never throttled.
     */
    private static long lastClickTime;
    private static long lastToastTime;

    /**
     * 以 480*800 为基准分辨率计算的屏幕缩放比例。
     */

    private static float minScale = -1;
    /**
     * -1 marks a value as not yet computed; getMinScale recomputes only while minScale is not
     * positive.
     */
    private static float maxScale = -1;
    private static float density = -1;

    /**
     * 获取屏幕的最小比例
     *
     * @return 最小比例
     */
    public static float getMinScale(Context context) {
        if (minScale > 0) {
            return minScale;
        }
        initScreenScale(context);
        return minScale;
    }

    public static void initScreenScale(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        density = metrics.density;
        // Worked example: a 1080x1920 screen gives minScale 1080 / 480 = 2.25 and maxScale 1920 /
        // 800 = 2.4. Taking the min and max of the sides makes the result the same in portrait and
        // landscape.
        minScale = (float) Math.min(width, height) / 480f;
        maxScale = (float) Math.max(width, height) / 800f;
    }

    public static int scaleValue(Context context, int value) {
        return scaleToScreen(context, value);
    }

    private static int scaleToScreen(Context context, int value) {
        // The cast truncates toward zero, so 100 at scale 2.25 gives 225 and 3 at scale 0.9 gives
        // 2.
        return (int) (value * getMinScale(context));
    }

    public static int getScreenWidth(Context context) {
        // Here and in the next two methods, metrics come from the plugin context when there is
        // one, and from the given context when getPluginContext returns null.
        Context pContext = ContextHelper.getPluginContext(context);
        if (pContext == null) {
            pContext = context;
        }
        DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        Context pContext = ContextHelper.getPluginContext(context);
        if (pContext == null) {
            pContext = context;
        }
        DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getOrientation(Context context) {
        Context pContext = ContextHelper.getPluginContext(context);
        if (pContext != null) {
            return pContext.getResources().getConfiguration().orientation;
        }
        return context.getResources().getConfiguration().orientation;
    }

    private static UserTO currentUser;

    public static void saveUser(Context context, UserTO user) {
        saveInt("dj_currentRadioId", -1, context);
        saveLong("dj_netGameId", user.getNetgame_id(), context);
        // Updating the cache here means getUser returns this same object afterwards without
        // reading preferences again.
        currentUser = user;
        Gson gson = new Gson();
        String json = gson.toJson(user);
        // If encryption fails, AesCipher returns an empty string, which getUser treats as no saved
        // user.
        saveString("dj_uumid", AesCipher.getInstance().encrypt(json), context);
    }

    public static UserTO getUser(Context context) {
        UserTO user = null;
        // Preferences are read only while no user is cached, such as after a restart or clearUser.
        // If decryption fails it returns null, and Gson returns null for null input, so the result
        // is null.
        if (currentUser == null) {
            String json = loadString("dj_uumid", context);
            if (!TextUtils.isEmpty(json)) {
                json = AesCipher.getInstance().decrypt(json);
                Gson gson = new Gson();
                TypeToken<UserTO> token = new TypeToken<UserTO>() {};
                user = gson.fromJson(json, token.getType());
                currentUser = user;
            }
        } else {
            user = currentUser;
        }
        return user;
    }

    public static void clearUser(Context context) {
        LoginFragment2.sIsLogined = false;
        currentUser = null;
        // Putting a null string removes the key, so the next getUser gets the empty default and
        // returns null.
        saveString("dj_uumid", null, context);
    }

    public static void saveObject(Context context, String key, Object object) {
        Gson gson = new Gson();
        String val = gson.toJson(object);
        saveString(key, AesCipher.getInstance().encrypt(val), context);
    }

    public static <T> T loadObject(Context context, String key, Type type) {
        Object object = null;
        String json = loadString(key, context);
        if (!TextUtils.isEmpty(json)) {
            json = AesCipher.getInstance().decrypt(json);
            Gson gson = new Gson();
            object = gson.fromJson(json, type);
        }
        // The cast is unchecked. A caller that asks for a different type than the stored one gets
        // a ClassCastException at its own assignment, not here.
        return object == null ? null : (T) object;
    }

    public static boolean isLoggedIn(Context context) {
        // The in-memory flag gates the check, so a stored user with a token still counts as logged
        // out until LoginFragment2.sIsLogined is set.
        if (LoginFragment2.sIsLogined) {
            UserTO user = getUser(context);
            return user != null && !TextUtils.isEmpty(user.getAccessToken());
        }
        return false;
    }

    private static SharedPreferences getPrefs(Context context) {
        Context hostContext = ContextHelper.getHostContext(context);
        // All keys in this class except announcements live in one private file named PREFS_NAME.
        // That file is opened on the context returned by ContextHelper.getHostContext.
        return hostContext.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value, Context context) {
        Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        // commit writes to disk synchronously and blocks the calling thread until the write ends;
        // every save method here does the same.
        editor.commit();
    }

    public static void saveLong(String key, long value, Context context) {
        Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveFloat(String key, float value, Context context) {
        Editor editor = getPrefs(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveInt(String key, int value, Context context) {
        Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int loadInt(String key, Context context, int defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getInt(key, defaultValue);
    }

    public static float loadFloat(String key, Context context, float defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getFloat(key, defaultValue);
    }

    public static long loadLong(String key, Context context, long defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getLong(key, defaultValue);
    }

    public static String loadString(String key, Context context, String defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getString(key, defaultValue);
    }

    public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    public static String loadString(String key, Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return null;
        }
        // Unlike the three-argument form, a missing key yields an empty string here rather than a
        // caller-chosen default.
        return prefs.getString(key, "");
    }

    public static void saveAnnouncement(Context context, AnnouncementListTO announcement) {
        if (context == null) {
            return;
        }
        // Announcements use their own file, .ANNOUNCEMENT, opened on the context passed in rather
        // than the host context.
        SharedPreferences prefs = context.getSharedPreferences(".ANNOUNCEMENT", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        if (announcement != null && announcement.hasAnnouncements()) {
            String json = new Gson().toJson(announcement);
            editor.putString("announcement", json);
        } else {
            // When there are no announcements the whole file is cleared, so loadAnnouncement finds
            // no JSON and returns null.
            editor.clear();
        }
        editor.commit();
    }

    public static AnnouncementListTO loadAnnouncement(Context context) {
        AnnouncementListTO result = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(".ANNOUNCEMENT", Context.MODE_PRIVATE);
            String json = prefs.getString("announcement", null);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                result = gson.fromJson(json, AnnouncementListTO.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean checkNetworkToast(Context context) {
        if (SdkUtils.isNetworkAvailable(context)) {
            return true;
        }
        // 网络异常提示最多每3秒显示一次
        if (System.currentTimeMillis() - lastToastTime > 3000) {
            SdkUtils.showToast(context, "无网络连接...");
            lastToastTime = System.currentTimeMillis();
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network info counts as available; its connected state is not
        // checked.
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String msg) {
        if (!handleTokenError(activity, msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean handleTokenError(Context context, String msg) {
        // The message text, the dialog style and the width resource are all resolved on the host
        // context.
        context = ContextHelper.getHostContext(context);
        String dcnTokenError = context.getString(R.string.dcn_token_error);
        Dialog dialog = TokenErrorDialog.getCurrent();
        // While a token-error dialog is already showing, every message counts as handled, so
        // showMessage shows no toast behind it.
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        if (dcnTokenError.equals(msg)) {
            TokenErrorDialog error = new TokenErrorDialog(context, R.style.dcn_dialog_login);
            WindowManager.LayoutParams lp = error.getWindow().getAttributes();
            // The width is an integer resource scaled by getMinScale; for example, 600 on a screen
            // with minScale 2.25 becomes 1350 pixels.
            lp.width = scaleValue(context, context.getResources().getInteger(R.integer.dcn_dialog_width_scale_large));
            error.getWindow().setAttributes(lp);
            error.show();
            return true;
        }
        return false;
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    private static String channel;

    public static String getChannel(Context context) {
        // After the first lookup the result is cached for the life of the process, including the
        // fallback "0".
        if (channel != null) {
            return channel;
        }
        try {
            // This local shadows the static field, which is assigned below as SdkUtils.channel.
            String channel = "0"; // 0为默认渠道
            String srcDir = ContextHelper.getPluginContext(context).getApplicationInfo().sourceDir;
            LogUtil.logInfo("sdkplugin", "getpkgChannel srcDir=" + srcDir);
            String entryName = "";
            ZipFile file = null;
            try {
                file = new ZipFile(srcDir);
                Enumeration<?> entries = file.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String name = entry.getName();
                    // Entries are scanned in order, and the search stops at the first name under
                    // META-INF that begins with ngsdk_.
                    if (name.startsWith("META-INF/ngsdk_")) {
                        entryName = name;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (file != null) {
                        file.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Worked example: META-INF/ngsdk_1234 splits into [META-INF/ngsdk, 1234], giving
                // channel 1234, and META-INF/ngsdk_a_b gives a. If no entry was found, entryName
                // stays empty, the split yields one piece, and the channel stays "0".
                String[] pieces = entryName.split("_");
                if (pieces.length >= 2) {
                    channel = pieces[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SdkUtils.channel = channel;
            return channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when something outside the inner try blocks throws, such as a null plugin
        // context at the sourceDir lookup.
        SdkUtils.channel = "0";
        return "0";
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK or it throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Checking first for a matching activity avoids ActivityNotFoundException when no browser
        // is installed; the user sees a toast instead.
        if (SdkUtils.canHandleIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "请先下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showNotice(Context context, String url, String btnText) {
        GameCenterUtil.openFragmentUrl(context, url, btnText);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A tap less than 500 ms after the last accepted tap is a double click and does not move
        // lastClickTime, so the window counts from the first tap of a burst. A clock that steps
        // back (timeD <= 0) counts as a new click.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest integer, so 75 px at
        // density 2.0 gives 37.5 + 0.5, which is 38.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int getCurrentRadioId(Context context) {
        return loadInt("dj_currentRadioId", context, -1);
    }

    public static void setCurrentRadioId(Context context, int id) {
        saveInt("dj_currentRadioId", id, context);
    }

    /**
     * 获取广告数据并进行相关业务逻辑的处理
     *
     * @param activity
     * @param type        广告类型
     * @param callback
     *         回调函数，没有可显示的广告时以 2000 回调。
     */
    public static void showAdvertisements(final Activity activity, final int type, final Callback<String> callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SdkState.callback = callback;

        // The database and preference reads run on a new background thread. Opening the fragment
        // and invoking the callback are posted back with runOnUiThread, so they happen on the main
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<AdvTO> realAdv = new ArrayList<>(); //实际展示的广告数据
                List<AdvTO> advs = DatabaseUtil.getInstance(activity).getAdvListFromPoint(type);
                long now = System.currentTimeMillis();
                // type is used as a bit mask against each advert's trigger point, so an advert
                // flagged for several points matches each of them. Null entries are skipped.
                outer:
                for (AdvTO adv : advs) {
                    // 只要其中任意一个广告到达了下次显示时间，则显示这组广告
                    if (adv == null || (adv.getTriggerPoint() & type) == 0) {
                        continue;
                    }
                    long nextTrigger;
                    // Type 1 picks the init key prefix, type 2 the login prefix, and any other
                    // value the exit prefix. A missing key defaults to now, so an advert that was
                    // never scheduled is due at once, while a stored value of 0 or less never
                    // triggers.
                    if (type == 1) {
                        nextTrigger = SdkUtils.loadLong("dj_key_init_next_trigger_time_" + adv.getId(), activity, now);
                    } else if (type == 2) {
                        nextTrigger = SdkUtils.loadLong("dj_key_login_next_trigger_time_"
                                + adv.getId(), activity, now);
                    } else {
                        nextTrigger = SdkUtils.loadLong("dj_key_exit_next_trigger_time_" + adv.getId(), activity, now);
                    }
                    if (nextTrigger > 0 && now >= nextTrigger) {// 时间到了 可以显示
                        // Once one advert is due, the whole fetched list is shown, including
                        // entries that the checks above skipped.
                        realAdv.addAll(advs);
                        break outer;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (realAdv.size() > 0) {// 有可显示的广告，显示下一个Dialog
                            // The fragment receives a fresh copy of the list, not the worker
                            // thread's own list.
                            AdvFragment.openAdvFragment(activity, type, new ArrayList<AdvTO>(realAdv));
                        } else if (callback != null) {
                            callback.callback(2000, "");
                        }
                    }
                });
            }
        }).start();
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD; // 2.3
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; // 3.0
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; // 4.4
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; // 5.0
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        // Each branch uses the API its level offers: getRealSize from 4.2, the hidden getRawWidth
        // and getRawHeight through reflection on 4.0 to 4.1, getSize from 3.2, and getWidth and
        // getHeight before that. A reflection failure leaves the point at 0,0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method getRawW = Display.class.getMethod("getRawWidth");
                Method getRawH = Display.class.getMethod("getRawHeight");
                point.x = (Integer) getRawW.invoke(display);
                point.y = (Integer) getRawH.invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(point);
        } else {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    public static void copyToClipboard(Context context, String content) {
        try {
            ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context
                    .CLIPBOARD_SERVICE);
            // This is android.content.ClipboardManager, whose setText stores plain text. Any
            // failure, including a missing service, is only printed.
            cmb.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadNetworkImage(Context context, final NetworkImageView imageView, final String url, final int scaleWidth) {
        ImageLoader imageLoader = BitmapBinder.getImageLoader(context);
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int width = SdkUtils.getScreenWidth(context);
        int height = SdkUtils.getScreenHeight(context);
        // The screen width and height are passed to the loader as the maximum size for this
        // request.
        imageLoader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response == null || response.getBitmap() == null) {
                    return;
                }
                int rWidth = response.getBitmap().getWidth();
                int rHeight = response.getBitmap().getHeight();
                // The view keeps the bitmap's aspect ratio at the requested width. For example, a
                // 400x300 bitmap with scaleWidth 800 gives a height of 300 * 800 / 400 = 600, with
                // integer division truncating. A null bitmap is ignored.
                int scaleHeight = (rHeight * scaleWidth) / rWidth;
                params.width = scaleWidth;
                params.height = scaleHeight;
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(response.getBitmap());
            }
        }, width, height);
    }

    /**
     * 将秒数格式化为 天、时、分、秒 的字符串
     */
    public static String formatDuration(long ms) {
        // The divisors 86400, 3600 and 60 count the input in seconds: 90061 gives 1 day, 1 hour, 1
        // minute and 1 second, formatted as 1d 1'1'1". Zero days, hours or minutes are left out,
        // so 65 gives 1'5".
        long d1 = ms / (1 * 60 * 60 * 24);
        ms = ms - (d1 * 60 * 60 * 24);

        long day = d1;
        long hour = ms / (1 * 60 * 60);
        ms = ms - (hour * 60 * 60);
        long minute = ms / (1 * 60);
        ms = ms - (minute * 60);
        long second = (ms / 1);

        StringBuilder duration = new StringBuilder();
        if (day > 0) {
            duration.append(day + "d ");
        }
        if (hour > 0) {
            duration.append(hour + "'");
        }
        if (minute > 0) {
            duration.append(minute + "'");
        }
        if (second >= 0) {
            duration.append(second + "\"");
        }
        return duration.toString();
    }

    /*
     * 伪手机号
     */
    public static boolean isPhoneNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // The whole string must be a run of 1s, then at least one digit, then nine digits. So
            // 12345678901 passes, and any input shorter than 11 characters or containing a
            // non-digit fails.
            if (phone.matches("1+[0-9]+[0-9]{9}")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            if (email.matches("^[-_A-Za-z0-9.]+@([_A-Za-z0-9]+\\.)+[A-Za-z0-9]{2,3}$")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回字符串的MD5值，null时返回空串
     */
    public static String encodeString(String str) {
        if (str == null) {
            return "";
        }
        return Md5Util.md5(str);
    }
}
