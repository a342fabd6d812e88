/*
 * Fans promotion events out to every registered logger. Each public method builds a fresh string
 * map keyed by EventConstants and calls the matching method on each logger in list order. The
 * logger list is filled once, in the constructor of the lazily created singleton. onActive is
 * gated by a shared-preferences flag, so it reports only while that flag is unset.
 */
package com.dorrevik.promotion;

import android.content.Context;
import android.util.Log;

import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionEventManager {

    private List<IPromotionEventLogger> impls = new ArrayList<>();
    public static PromotionEventManager getInstance() {

        return Holder.INSTANCE;
    }

    /**
     * The JVM builds INSTANCE on the first getInstance call, and class initialization makes that
     * thread-safe.
     */
    private static final class Holder {
        static final PromotionEventManager INSTANCE = new PromotionEventManager();
    }

    private PromotionEventManager() {
        IPromotionEventLogger baiduClient = new BaiduEventLogger.Factory().create();
        // create may return null; the list then stays empty and every event is dropped.
        if (baiduClient != null) {
            impls.add(baiduClient);
        }
    }

    public void onActive(Context context) {
        int launched = Util.getFromSharedPreferences("promotion_app_launched", context, 0);

        if (launched != 0) {
            return;
        }
        Log.d("promotionEvent", "first launch");
        // The flag is saved before dispatch, so a logger that throws cannot trigger a second
        // active report; clearing app data clears the flag and onActive reports again.
        Util.sharedPreferencesSave("promotion_app_launched", 1, context);
        Map<String,String> data = new HashMap<>();
        for (IPromotionEventLogger impl : impls) {
            impl.onActive(context, data);
        }

    }

    /**
     * 注册事件
     * @param method 注册方式
     */
    public void onRegister(Context context, String method) {

        Map<String,String> data = new HashMap<>();
        data.put(EventConstants.PARAM_REGISTER_METHOD, method);
        for (IPromotionEventLogger impl : impls) {
            impl.onRegister(context, data);
        }
    }


    public void onLogin(Context context, String method, String uid) {

        Map<String,String> data = new HashMap<>();
        data.put(EventConstants.PARAM_REGISTER_METHOD, method);

        for (IPromotionEventLogger impl : impls) {
            impl.onLogin(context, data);
        }
    }

    public void onPay(Context context, String cid, String orderId, float money) {
        Map<String,String> data = new HashMap<>();

        data.put(EventConstants.PARAM_CONTENT_ID, cid);
        data.put(EventConstants.PARAM_ORDER_ID, orderId);
        // The float goes through String.valueOf, so 6f becomes "6.0" and 0.99f becomes "0.99".
        data.put(EventConstants.PARAM_CURRENCY_AMOUNT, String.valueOf(money));
        data.put(EventConstants.PARAM_IS_SUCCESS, EventConstants.VALUE_YES);

        for (IPromotionEventLogger impl : impls) {
            impl.onPay(context, data);
        }

    }
}
