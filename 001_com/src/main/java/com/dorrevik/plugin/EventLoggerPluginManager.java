/*
 * Fans each analytics event out to a set of logger plugins through one shared instance. init asks
 * PluginConfigHelper.initPlugin for the AppsFlyer, Toutiao Rangers and Tencent GDT loggers, keeps
 * the ones that are not null and initializes them. logEvent then hands every event with a
 * non-empty name to each kept plugin. The purchase, register and login helpers build ng_-prefixed
 * property maps and send them through logEvent with Dorrevik's current activity. impls stays null
 * until init runs, so init must come before any logging.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.impl.Dorrevik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventLoggerPluginManager implements IEventLogger {
    private static final String TAG = "EventLoggerPluginMgr";
    /**
     * Delivery follows insertion order: AppsFlyer, then Toutiao Rangers, then Tencent GDT, for
     * whichever of them were created.
     */
    private List<IEventLogger> impls;

    /**
     * The JVM initializes Holder, and with it the single instance, on the first getInstance call.
     */
    private static class Holder {
        private static final EventLoggerPluginManager INSTANCE = new EventLoggerPluginManager();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static EventLoggerPluginManager getInstance() {
        return EventLoggerPluginManager.Holder.INSTANCE;
    }

    @Override
    public void logEvent(Activity activity, String name, Map<String, String> param) {
        // A null or empty name is logged as an error and never reaches any plugin.
        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "empty event name is not supported");
            return;
        }
        for (IEventLogger impl : impls) {
            // Each plugin is guarded separately, so an exception in one is printed and the rest
            // still receive the event.
            try {
                impl.logEvent(activity, name, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void init(Context context) {
        // A new list is built on each call, so calling init again drops the earlier list and
        // initializes whatever initPlugin now returns.
        impls = new ArrayList<>();
        IEventLogger appsFlyerEventLoggerImpl = PluginConfigHelper.initPlugin(context, "AppsFlyerEventLoggerImpl", IEventLogger.class);
        if (appsFlyerEventLoggerImpl != null) {
            impls.add(appsFlyerEventLoggerImpl);
        }
        IEventLogger toutiaoRangersEventLoggerImpl = PluginConfigHelper.initPlugin(context, "ToutiaoRangersEventLoggerImpl", IEventLogger.class);
        if (toutiaoRangersEventLoggerImpl != null) {
            impls.add(toutiaoRangersEventLoggerImpl);
        }
        IEventLogger tencentGdtEventLoggerImpl = PluginConfigHelper.initPlugin(context, "TencentGdtEventLoggerImpl", IEventLogger.class);
        if (tencentGdtEventLoggerImpl != null) {
            impls.add(tencentGdtEventLoggerImpl);
        }
        // Plugins are initialized only after all three lookups, in the same order that events are
        // delivered.
        for (IEventLogger impl : impls) {
            impl.init(context);
        }
    }

    /**
     * Quantity is fixed at "1" and currency at "CNY"; the amount string is passed through without
     * parsing.
     */
    public void logPurchaseStartEvent(String orderId, String goodsId, String amount) {
        Map<String, String> properties = new HashMap<>();
        properties.put("ng_content_type", "product");
        properties.put("ng_content_id", goodsId);
        properties.put("ng_order_id", orderId);
        properties.put("ng_content_num", "1");
        properties.put("ng_currency", "CNY");
        properties.put("ng_currency_amount", amount);
        EventLoggerPluginManager.getInstance().logEvent(Dorrevik.getInstance().mActivity, "ng_purchase_start", properties);
    }

    /**
     * A failed purchase is logged as ng_purchase_intent without ng_content_num; a successful one
     * is logged as ng_purchase_complete with quantity "1".
     */
    public void logPurchaseCompleteEvent(boolean isSuccess, String orderId, String goodsId, String amount) {
        if (!isSuccess) {
            Map<String, String> properties = new HashMap<>();
            properties.put("ng_content_type", "product");
            properties.put("ng_content_id", goodsId);
            properties.put("ng_order_id", orderId);
            properties.put("ng_currency_amount", amount);
            properties.put("ng_currency", "CNY");
            EventLoggerPluginManager.getInstance().logEvent(Dorrevik.getInstance().mActivity, "ng_purchase_intent", properties);
        } else {
            Map<String, String> properties = new HashMap<>();
            properties.put("ng_content_type", "product");
            properties.put("ng_content_id", goodsId);
            properties.put("ng_order_id", orderId);
            properties.put("ng_content_num", "1");
            properties.put("ng_currency", "CNY");
            properties.put("ng_currency_amount", amount);
            EventLoggerPluginManager.getInstance().logEvent(Dorrevik.getInstance().mActivity, "ng_purchase_complete", properties);
        }
    }

    public void logRegisterEvent(String type) {
        Map<String, String> properties = new HashMap<>();
        properties.put("ng_register_method", type);
        EventLoggerPluginManager.getInstance().logEvent(Dorrevik.getInstance().mActivity, "ng_register", properties);
    }

    /**
     * Login reuses the ng_register_method key, which AppsFlyerEventLoggerImpl.logLoginEvent reads
     * back.
     */
    public void logLoginEvent(String type) {
        Map<String, String> properties = new HashMap<>();
        properties.put("ng_register_method", type);
        EventLoggerPluginManager.getInstance().logEvent(Dorrevik.getInstance().mActivity, "ng_login", properties);
    }
}
