/*
 * Holds the shared string constants of promotion reporting: event names, the parameter keys of the
 * data maps handed to each IPromotionEventLogger, and the flag values stored in those maps.
 */
package com.dorrevik.promotion;

public final class EventConstants {
    private EventConstants() {
    }

    public static final String EVENT_ACTIVE = "ng_active";
    public static final String EVENT_REGISTER = "ng_register";
    public static final String EVENT_LOGIN = "ng_login";
    public static final String EVENT_PURCHASE_COMPLETE = "ng_purchase_complete";


    /**
     * Keys of the data map; PromotionEventManager fills the content id, order id, currency amount,
     * success flag and register method.
     */
    public static final String PARAM_CONTENT = "ng_content";
    public static final String PARAM_CONTENT_ID = "ng_content_id";
    public static final String PARAM_CONTENT_NAME = "ng_content_name";
    public static final String PARAM_CONTENT_NUM = "ng_content_num";
    public static final String PARAM_CONTENT_TYPE = "ng_content_type";
    public static final String PARAM_CURRENCY = "ng_currency";
    public static final String PARAM_ORDER_ID = "ng_order_id";
    public static final String PARAM_CURRENCY_AMOUNT = "ng_currency_amount";
    public static final String PARAM_IS_SUCCESS = "ng_is_success";
    public static final String PARAM_PAYMENT_CHANNEL = "ng_payment_channel";
    public static final String PARAM_REGISTER_METHOD = "ng_register_method";

    /**
     * Flags are strings rather than booleans because every map value is a String; onPay stores
     * VALUE_YES under PARAM_IS_SUCCESS.
     */
    public static final String VALUE_YES = "1";
    public static final String VALUE_NO = "0";



}
