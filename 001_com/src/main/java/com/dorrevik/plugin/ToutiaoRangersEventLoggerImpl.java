/*
 * Connects the program's event-logging hooks to ByteDance's AppLog and GameReportHelper SDK. init
 * builds an InitConfig from the app id and channel that PluginConfigHelper reads and starts
 * AppLog; after that, each overridden log method maps an event's string parameters onto one
 * GameReportHelper call. Every log method first passes its parameter map to logEmptyParamEvent,
 * which reports only the event name for a null or empty map and stops further handling. Numeric
 * parameters arrive as strings and are parsed with fallbacks, so bad input yields defaults rather
 * than exceptions. Register and login also set the AppLog user ID from the stored user's mid.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.Util;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToutiaoRangersEventLoggerImpl extends AbstractEventLogger {

    @Override
    public void init(Context ctx) {
        String appId = PluginConfigHelper.getToutiaoRangersEventAppId(ctx);
        String channel = PluginConfigHelper.getToutiaoRangersEventChannel(ctx);
        final InitConfig config = new InitConfig(appId, channel);
        // Both settings go into config before AppLog.init consumes it, so they must stay above
        // that call.
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.setEnableLog(true);
        AppLog.init(ctx, config);
    }

    @Override
    protected void logRegisterEvent(Activity act, String eventName, Map<String, String> params) {
        if (logEmptyParamEvent(eventName, params)) {
            return;
        }

        // The user's mid becomes the AppLog unique ID before the register event is reported; with
        // no stored UserTO, this method leaves the ID unchanged.
        UserTO user = Util.getUserTO(act);
        if (user != null) {
            AppLog.setUserUniqueID("" + user.getMid());
        }

        String registerMethod = getParam(params, eventName, "ng_register_method");
        GameReportHelper.onEventRegister(registerMethod, true);
    }

    @Override
    protected void logPurchaseStartEvent(Activity act, String eventName, Map<String, String> params) {
        if (logEmptyParamEvent(eventName, params)) {
            return;
        }

        String contentType = getParam(params, eventName, "ng_content_type");
        String orderId = getParam(params, eventName, "ng_order_id");
        String contentId = getParam(params, eventName, "ng_content_id");
        String contentNum = getParam(params, eventName, "ng_content_num");
        // The value -1 marks a failed parse, so a missing or malformed count, or a literal "-1",
        // ends up as a quantity of 1: "abc" gives 1 and "3" gives 3.
        int amount = -1;
        try {
            amount = Integer.parseInt(contentNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (amount == -1) {
            amount = 1;
        }
        String currency = getParam(params, eventName, "ng_currency");
        String currencyAmount = getParam(params, eventName, "ng_currency_amount");
        int priceInCents = 0;
        try {
            // Converts the decimal price string to whole cents: "12.34" gives 1234, and "0.999"
            // gives 99 because intValue truncates. A null or unparseable amount leaves 0, and
            // negatives are clamped to 0 below.
            BigDecimal ca = new BigDecimal(currencyAmount.trim());
            priceInCents = ca.movePointRight(2).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (priceInCents < 0) {
            priceInCents = 0;
        }


        GameReportHelper.onEventCheckOut(contentType,
                contentId,
                orderId,
                amount,
                true,
                "",
                currency,
                true,
                priceInCents);
    }

    @Override
    protected void logPurchaseCompleteEvent(Activity act, String eventName, Map<String, String> params) {
        if (logEmptyParamEvent(eventName, params)) {
            return;
        }

        String contentType = getParam(params, eventName, "ng_content_type");
        String orderId = getParam(params, eventName, "ng_order_id");
        String contentId = getParam(params, eventName, "ng_content_id");
        String contentNum = getParam(params, eventName, "ng_content_num");
        // Uses the same parsing and fallbacks as logPurchaseStartEvent, so quantity defaults to 1
        // and price to 0 cents on bad input.
        int amount = -1;
        try {
            amount = Integer.parseInt(contentNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (amount == -1) {
            amount = 1;
        }
        String currency = getParam(params, eventName, "ng_currency");
        String currencyAmount = getParam(params, eventName, "ng_currency_amount");
        int priceInCents = 0;
        try {
            BigDecimal ca = new BigDecimal(currencyAmount.trim());
            priceInCents = ca.movePointRight(2).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (priceInCents < 0) {
            priceInCents = 0;
        }


        // Unlike checkout, this call reports the payment channel as the fixed string mlsdk.
        GameReportHelper.onEventPurchase(contentType,
                contentId,
                orderId,
                amount,
                "mlsdk",
                currency,
                true,
                priceInCents);

    }

    @Override
    protected void logTutorialCompleteEvent(Activity act, String eventName, Map<String, String> params) {
        if (logEmptyParamEvent(eventName, params)) {
            return;
        }

        String content = getParam(params, eventName, "ng_content");
        String contentId = getParam(params, eventName, "ng_content_id");
        // A non-numeric content id leaves intId at 0 and the exception is swallowed silently; the
        // raw string is still passed as the first two arguments.
        int intId = 0;
        try {
            intId = Integer.parseInt(contentId);
        } catch (Exception e) {
        }

        GameReportHelper.onEventQuest(contentId, contentId, content, intId, true, content);
    }

    @Override
    protected void logCreateRoleEvent(Activity act, String eventName, Map<String, String> params) {
        if (logEmptyParamEvent(eventName, params)) {
            return;
        }
        String content = getParam(params, eventName, "ng_content");
        GameReportHelper.onEventCreateGameRole(content);
    }

    @Override
    protected void logLevelAchievedEvent(Activity act, String eventName, Map<String, String> params) {
        if (logEmptyParamEvent(eventName, params)) {
            return;
        }

        String content = getParam(params, eventName, "ng_content");
        // The level defaults to 1 when ng_content is missing or not an integer: "7" gives 7 and
        // "seven" gives 1.
        int levelInt = 1;
        try {
            levelInt = Integer.parseInt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameReportHelper.onEventUpdateLevel(levelInt);
    }

    @Override
    protected void logLoginEvent(Activity act, String eventName, Map<String, String> params) {
        if (logEmptyParamEvent(eventName, params)) {
            return;
        }


        // Same ID update as logRegisterEvent; the ng_register_method parameter is reused here as
        // the login method.
        UserTO user = Util.getUserTO(act);
        if (user != null) {
            AppLog.setUserUniqueID("" + user.getMid());
        }

        String registerMethod = getParam(params, eventName, "ng_register_method");
        GameReportHelper.onEventLogin(registerMethod, true);
    }

    @Override
    protected void logCustomEvent(Activity act, String eventName, Map<String, String> params) {
        if (logEmptyParamEvent(eventName, params)) {
            return;
        }

        // Every parameter is copied as a string value; an entry that put rejects with
        // JSONException is printed and skipped, so the remaining entries are still reported.
        JSONObject paramsJson = new JSONObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            try {
                paramsJson.put(e.getKey(), e.getValue());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        AppLog.onEventV3(eventName, paramsJson);
    }

    /**
     * 如果事件里参数为空，则不需要传参数，直接上报事件名。
     *
     * @return 参数为空且已上报时返回 true
     */
    private boolean logEmptyParamEvent(String eventName, Map<String, String> params) {
        // Null and empty maps are treated alike, so callers never read params when this returns
        // true.
        if (params == null || params.isEmpty()) {
            AppLog.onEventV3(eventName);
            return true;
        }
        return false;
    }
}
