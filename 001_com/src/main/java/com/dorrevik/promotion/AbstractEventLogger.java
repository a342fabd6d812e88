/*
 * Gives every IPromotionEventLogger callback an empty body, so a logger subclass overrides only
 * the events it reports. It also declares the factory type used to build one logger.
 */
package com.dorrevik.promotion;

import android.content.Context;

import java.util.Map;

public abstract class AbstractEventLogger implements IPromotionEventLogger{

    public interface EventLoggerFactory {
        IPromotionEventLogger create();
    }

    @Override
    public void onActive(Context context, Map<String, String> data) {

    }

    @Override
    public void onRegister(Context context, Map<String, String> data) {

    }

    @Override
    public void onLogin(Context context, Map<String, String> data) {

    }

    @Override
    public void onPay(Context context, Map<String, String> data) {

    }

    @Override
    public void onAction(Context context, String action, Map<String, String> data) {

    }
}
