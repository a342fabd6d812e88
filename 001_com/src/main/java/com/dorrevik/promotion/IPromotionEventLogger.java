/*
 * Receives promotion events from PromotionEventManager, each with a context and a string map keyed
 * by EventConstants; onAction also carries a free-form action name.
 */
package com.dorrevik.promotion;

import android.content.Context;

import java.util.Map;

public interface IPromotionEventLogger {
    void onActive(Context context, Map<String,String> data);
    void onRegister(Context context, Map<String,String> data);
    void onLogin(Context context, Map<String,String> data);
    void onPay(Context context, Map<String,String> data);
    void onAction(Context context, String action, Map<String,String> data);
}
