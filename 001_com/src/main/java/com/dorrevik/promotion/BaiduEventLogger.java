/*
 * Forwards promotion events to an optional SDK class that is found by name through reflection.
 * Factory.create looks up its logAction(String, JSONObject) method once and returns null when the
 * class or the method is absent, so callers must cope with having no logger. Each event callback
 * maps to an EventConstants action name, or to the caller's own name in onAction, and passes the
 * data map as a JSONObject through log.
 */
package com.dorrevik.promotion;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Reports promotion events to Baidu's conversion SDK (com.baidu.mobads.action.BaiduAction), which the
 * host app may bundle. The factory gives no logger when that SDK is not in the app.
 */
public class BaiduEventLogger extends AbstractEventLogger {
    private static final String SDK_CLASS = "com.baidu.mobads.action.BaiduAction";
    /**
     * Resolved once by the factory and invoked with a null receiver, so it is used as a static
     * method.
     */
    private final Method logAction;

    private BaiduEventLogger(Method logAction) {
        this.logAction = logAction;
    }

    public static class Factory implements EventLoggerFactory {
        @Override
        public IPromotionEventLogger create() {
            try {
                Class<?> sdk = Class.forName(SDK_CLASS);
                // Any lookup failure, such as ClassNotFoundException or NoSuchMethodException,
                // lands in the catch below and yields no logger.
                return new BaiduEventLogger(sdk.getMethod("logAction", String.class, JSONObject.class));
            } catch (Exception e) {
                Log.d("promotionEvent", "no Baidu SDK: " + e);
                return null;
            }
        }
    }

    private void log(String action, Map<String, String> data) {
        try {
            // Exceptions from reflection or from inside the SDK call are logged here, not
            // rethrown, so a failed report does not reach the event callers.
            logAction.invoke(null, action, new JSONObject(data));
        } catch (Exception e) {
            Log.e("promotionEvent", "baidu " + action + " failed", e);
        }
    }

    @Override
    public void onActive(Context context, Map<String, String> data) {
        log(EventConstants.EVENT_ACTIVE, data);
    }

    @Override
    public void onRegister(Context context, Map<String, String> data) {
        log(EventConstants.EVENT_REGISTER, data);
    }

    @Override
    public void onLogin(Context context, Map<String, String> data) {
        log(EventConstants.EVENT_LOGIN, data);
    }

    @Override
    public void onPay(Context context, Map<String, String> data) {
        log(EventConstants.EVENT_PURCHASE_COMPLETE, data);
    }

    @Override
    public void onAction(Context context, String action, Map<String, String> data) {
        log(action, data);
    }
}
