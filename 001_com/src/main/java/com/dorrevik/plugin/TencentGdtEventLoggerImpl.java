/*
 * Forwards game analytics events to the GDT action SDK, with one override for each event kind of
 * AbstractEventLogger. Each override first calls logEmptyParamEvent: when params is null or empty,
 * only the event name is logged and the method returns. Otherwise it reads named keys with
 * getParam and passes them to the matching ActionUtils report. Numbers are parsed with fixed
 * fallbacks for when parsing fails. Register and login also set the user unique id from the
 * logged-in user's umid, when there is one.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.content.Context;

import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.Util;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentGdtEventLoggerImpl extends AbstractEventLogger {

    private static final String TAG = "GdtEventLoggerImpl";

    @Override
    public void init(Context context) {

    }

    /**
     * 如果 params为空，仍然只打点事件名
     * @return params为空时返回true
     */
    private boolean logEmptyParamEvent(String customEvent, Map<String, String> params) {
        if(params == null || params.isEmpty()) {
            GDTAction.logAction(customEvent);
            return true;
        }
        return false;
    }

    /**
     * Copies each param into a JSONObject. An entry whose put throws JSONException is printed and
     * skipped, and the rest are still sent.
     */
    @Override
    protected void logCustomEvent(Activity activity, String customEvent, Map<String, String> params) {
        if(logEmptyParamEvent(customEvent, params)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for(Map.Entry<String, String> entry : params.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GDTAction.logAction(customEvent, jsonObject);
    }





    @Override
    protected void logRegisterEvent(Activity activity, String customEvent, Map<String, String> params) {
        if(logEmptyParamEvent(customEvent, params)) {
            return;
        }
        // The unique id is set only when a user is logged in; otherwise the register event is
        // reported without it.
        UserTO user = Util.getUserTO(activity);
        if (user != null) {
            GDTAction.setUserUniqueId(user.getUmid());
        }
        String method = getParam(params, customEvent, "ng_register_method");
        ActionUtils.onRegister(method, true);

    }

    @Override
    protected void logLoginEvent(Activity activity, String customEvent, Map<String, String> params) {
        if(logEmptyParamEvent(customEvent, params)) {
            return;
        }
        UserTO user = Util.getUserTO(activity);
        if (user != null) {
            GDTAction.setUserUniqueId(user.getUmid());
        }
        // Reads the method from the same ng_register_method key as the register event.
        String method = getParam(params, customEvent, "ng_register_method");
        ActionUtils.onLogin(method, true);
    }




    @Override
    protected void logTutorialCompleteEvent(Activity activity, String customEvent, Map<String, String> params) {
        if(logEmptyParamEvent(customEvent, params)) {
            return;
        }
        String description = getParam(params, customEvent, "ng_content");
        String questIdStr = getParam(params, customEvent, "ng_content_id");
        // questId stays 0 when ng_content_id is not an integer (e.g. "q7" gives 0), while the raw
        // string is still passed as the first argument.
        int questId = 0;
        try {
            questId = Integer.parseInt(questIdStr);

        } catch (Exception e) {

        }
        ActionUtils.onQuestFinish(questIdStr, description, description, questId, description, true);
    }




    @Override
    protected void logCreateRoleEvent(Activity activity, String customEvent, Map<String, String> params) {
        if(logEmptyParamEvent(customEvent, params)) {
            return;
        }
        String cha = getParam(params, customEvent, "ng_content");
        ActionUtils.onCreateRole(cha);
    }

    @Override
    protected void logLevelAchievedEvent(Activity activity, String customEvent, Map<String, String> params) {
        if(logEmptyParamEvent(customEvent, params)) {
            return;
        }
        String levelIdStr = getParam(params, customEvent, "ng_content");
        // Falls back to level 1 when parsing fails; e.g. "12" gives 12 and "abc" gives 1.
        int levelId = 1;
        try {
            levelId = Integer.parseInt(levelIdStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActionUtils.onUpdateLevel(levelId);
    }


    @Override
    protected void logPurchaseStartEvent(Activity activity, String customEvent, Map<String, String> params) {
        if(logEmptyParamEvent(customEvent, params)) {
            return;
        }

        String contentType = getParam(params, customEvent, "ng_content_type");
        String outTradeNo = getParam(params, customEvent, "ng_order_id");
        String orderNoStr = getParam(params, customEvent, "ng_content_id");
        String countStr = getParam(params, customEvent, "ng_content_num");//购买的游戏道具的数量
        // -1 is a sentinel: a failed parse, or a literal "-1", becomes a count of 1, while "3"
        // stays 3.
        int count = -1;
        try {
            count = Integer.parseInt(countStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count == -1) {
            count = 1;
        }
        String currencyType = getParam(params, customEvent, "ng_currency");
        String amountStr = getParam(params, customEvent, "ng_currency_amount");
        int amount = 0;
        try {
            amount = (int) (Float.parseFloat(amountStr) * 100);
        } catch (Exception e) {
            // do nothing. log it only.
            e.printStackTrace();
        }
        ActionUtils.onCheckout(contentType, orderNoStr, outTradeNo, count, true, orderNoStr, currencyType, true);
    }

    /**
     * 记录支付完成事件，金额按分上报。
     */
    @Override
    protected void logPurchaseCompleteEvent(Activity activity, String customEvent, Map<String, String> params) {
        if(logEmptyParamEvent(customEvent, params)) {
            return;
        }

        String contentType = getParam(params, customEvent, "ng_content_type");
        String outTradeNo = getParam(params, customEvent, "ng_order_id");
        String orderNoStr = getParam(params, customEvent, "ng_content_id");
        String countStr = getParam(params, customEvent, "ng_content_num");//购买的游戏道具的数量
        int count = -1;
        try {
            count = Integer.parseInt(countStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count == -1) {
            count = 1;
        }
        String currencyType = getParam(params, customEvent, "ng_currency");
        String amountStr = getParam(params, customEvent, "ng_currency_amount");
        int amount = 0;
        try {
            // Converts the amount to cents with BigDecimal after trimming; e.g. " 12.34 " gives
            // 1234. The int cast drops any fraction of a cent, so "0.019" gives 1. A null or
            // unparseable amount leaves 0.
            amount = (int) new BigDecimal(amountStr.trim()).movePointRight(2).doubleValue();
        } catch (Exception e) {
            // do nothing. log it only.
            e.printStackTrace();
        }

        // A negative amount is clamped to 0; e.g. "-3" gives -300, which is sent as 0.
        ActionUtils.onPurchase(contentType, orderNoStr, outTradeNo, count, "nil", currencyType, amount < 0 ? 0 : amount, true);

    }

}
