/*
 * Sends game analytics events to the AppsFlyer SDK. init turns on verbose logging and device-ID
 * collection and sets a customer user ID. If the host app provides an AppsFlyerHelper class, init
 * only stores the app key in AppsFlyerProperties; otherwise it initializes and starts tracking
 * itself. Each log...Event override reads the game's ng_-prefixed parameters and sends them under
 * AppsFlyer's af_-prefixed keys and event names, while an event with no parameters is sent under
 * its incoming name with no values. All calls go through the AppsFlyerLib singleton, so settings
 * made in init apply to every later call.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dorrevik.data.UriHelper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerEventLoggerImpl extends AbstractEventLogger {
    private static final String TAG = "AppsFlyerImpl";

    /**
     * trackEvent takes Object values, so the String map is copied entry by entry; a null or empty
     * param map is passed on as null rather than as an empty map.
     */
    @Override
    protected void logCustomEvent(Activity activity, String eventValue, Map<String, String> param) {
        Map<String, Object> eventValues = null;
        if (param != null && !param.isEmpty()) {
            eventValues = new HashMap<>();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                eventValues.put(entry.getKey(), entry.getValue());
            }
        }
        AppsFlyerLib.getInstance().trackEvent(activity, eventValue, eventValues);
    }

    /**
     * Probes by reflection whether the host app defines AppsFlyerHelper; a missing class prints
     * its stack trace and yields false.
     */
    private boolean isHostAppsFlyerHelperExists() {
        try {
            Class.forName("com.dorrevik.AppsFlyerHelper");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void init(Context context) {
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);

        // The user ID is set before either branch, so it is in place before this logger calls
        // startTracking.
        String afKey = PluginConfigHelper.getAppsFlyerAppKey(context);
        setCustomId(context);
        // When the host class is present, this logger only records the key and does not call init
        // or startTracking.
        if (isHostAppsFlyerHelperExists()) {
            AppsFlyerProperties.getInstance().set("AppsFlyerKey", afKey);
        } else {
            // Every conversion and attribution callback is empty, so their results are dropped.
            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {

                }

                @Override
                public void onConversionDataFail(String s) {

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {

                }

                @Override
                public void onAttributionFailure(String s) {

                }
            };
            AppsFlyerLib.getInstance().init(afKey, conversionDataListener, context.getApplicationContext());
            // The cast requires the application context to be an Application instance; otherwise
            // it throws ClassCastException.
            AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext());
        }
    }

    /**
     * Keeps an AppUserId already stored in AppsFlyerProperties; otherwise it falls back to the
     * UDID with hyphens stripped, so "ab-12-cd" becomes "ab12cd". If both are empty, that empty or
     * null value is still passed to setCustomerUserId.
     */
    private void setCustomId(Context context) {
        String customUserId = AppsFlyerProperties.getInstance().getString("AppUserId");
        if (TextUtils.isEmpty(customUserId)) {
            customUserId = UriHelper.getUdid();
            if (!TextUtils.isEmpty(customUserId)) {
                customUserId = customUserId.replaceAll("-", "");
            }
        }
        AppsFlyerLib.getInstance().setCustomerUserId(customUserId);
    }

    /**
     * 达到游戏主线任务后调用
     */
    @Override
    protected void logLevelAchievedEvent(Activity activity, String name, Map<String, String> param) {
        // A null or empty param map ends here, after logEmptyParamEvent has sent the bare event
        // name.
        if (logEmptyParamEvent(name, param)) return;

        String vLevel = getParam(param, name, "ng_content");


        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put("af_level", vLevel);

        AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved", eventValue);
    }

    @Override
    protected void logRegisterEvent(Activity activity, String name, Map<String, String> param) {
        if (logEmptyParamEvent(name, param)) return;

        String vName = getParam(param, name, "ng_register_method");


        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put("af_registration_method", vName);

        AppsFlyerLib.getInstance().trackEvent(activity, "af_complete_registration", eventValue);
    }

    /**
     * 游戏完成新手教程后调用
     */
    @Override
    protected void logTutorialCompleteEvent(Activity activity, String name, Map<String, String> param) {
        if (logEmptyParamEvent(name, param)) return;

        String vContent = getParam(param, name, "ng_content");
        String vContent_id = getParam(param, name, "ng_content_id");


        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content", vContent);
        eventValue.put("af_content_id", vContent_id);
        // Success is always reported as "1"; no parameter controls it.
        eventValue.put("af_success", "1");


        AppsFlyerLib.getInstance().trackEvent(activity, "af_tutorial_completion", eventValue);
    }

    /**
     * 付款成功后的调用
     */
    @Override
    protected void logPurchaseCompleteEvent(Activity activity, String name, Map<String, String> param) {
        if (logEmptyParamEvent(name, param)) return;

        String vContentType = getParam(param, name, "ng_content_type");
        String vOrderId = getParam(param, name, "ng_order_id");
        String vContentId = getParam(param, name, "ng_content_id");
        String vContent_num = getParam(param, name, "ng_content_num");
        try {
            Integer.parseInt(vContent_num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String vCurrency = getParam(param, name, "ng_currency");
        String vCurrency_amount_String = getParam(param, name, "ng_currency_amount");
        // Starts at -1, so an unparsable or missing amount (Double.parseDouble also throws on
        // null) stays -1 and is then clamped to 0.0. For example, "6.00" gives 6.0, while "-3" and
        // "abc" both give 0.0.
        double vCurrency_amount = -1;
        try {
            vCurrency_amount = Double.parseDouble(vCurrency_amount_String);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vCurrency_amount = vCurrency_amount < 0 ? 0.00 : vCurrency_amount;


        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put("af_content_type", vContentType);
        eventValue.put("af_content_id", vContentId);
        // The same clamped amount is sent as both revenue and price, and the order ID fills both
        // af_content and af_order_id. af_quantity carries the raw ng_content_num string.
        eventValue.put("af_revenue", vCurrency_amount);
        eventValue.put("af_currency", vCurrency);
        eventValue.put("af_content", vOrderId);
        eventValue.put("af_price", vCurrency_amount);
        eventValue.put("af_quantity", vContent_num);
        eventValue.put("af_order_id", vOrderId);

        AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
    }

    @Override
    protected void logShareEvent(Activity activity, String name, Map<String, String> param) {
        if (logEmptyParamEvent(name, param)) return;

        String vDescription = getParam(param, name, "ng_content");


        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put("af_description", vDescription);

        AppsFlyerLib.getInstance().trackEvent(activity, "af_share", eventValue);
    }

    @Override
    protected void logInviteEvent(Activity activity, String name, Map<String, String> param) {
        if (logEmptyParamEvent(name, param)) return;

        String vDescription = getParam(param, name, "ng_content");


        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put("af_description", vDescription);

        AppsFlyerLib.getInstance().trackEvent(activity, "af_invite", eventValue);
    }

    @Override
    protected void logLoginEvent(Activity activity, String name, Map<String, String> param) {
        // Runs before the empty-parameter check, so every login call reports a session, even one
        // sent with no parameters.
        AppsFlyerLib.getInstance().reportTrackSession(activity);

        if (logEmptyParamEvent(name, param)) return;

        String vMethod = getParam(param, name, "ng_register_method");


        Map<String, Object> eventValue = new HashMap<>();

        // The login method, read from ng_register_method, is sent under af_description.
        eventValue.put("af_description", vMethod);

        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue);
    }

    @Override
    protected void logBonusReceivedEvent(Activity activity, String name, Map<String, String> param) {
        if (logEmptyParamEvent(name, param)) return;

        String vBonusType = getParam(param, name, "ng_content");


        Map<String, Object> eventValue = new HashMap<>();

        // Unlike the other events, this one uses names without the af_ prefix for both the key and
        // the event.
        eventValue.put("bonus_type", vBonusType);

        AppsFlyerLib.getInstance().trackEvent(activity, "bonus_claimed", eventValue);
    }

    /**
     * When there are no parameters, tracks the incoming name unchanged with null values against
     * the application from PluginManager and returns true so the caller stops. Returns false when
     * there are parameters to map.
     */
    private boolean logEmptyParamEvent(String name, Map<String, String> param) {
        if (param == null || param.isEmpty()) {
            AppsFlyerLib.getInstance().trackEvent(PluginManager.getInstance().getApplication(), name, null);
            return true;
        }
        return false;
    }

}
