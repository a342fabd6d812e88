package com.dorrevik.plugin;

/**
 * 统计数据关键--事件，参数，侧重于统计方面规划
 * 类定义apps flyer的事件
 *
 */
public interface NgAppEventConstants {
    /**
     * ng开头定义的事件和参数都是对ngas定制的事件参数
     */

    /*event*/

    //注册事件
    String EVENT_REGISTER = "ng_register";
    String EVENT_LOGIN = "ng_login";
    //第二次登陆
    String EVENT_RETENTION_SECOND_LOGIN = "ng_2nd_time_login";
    //次日登陆
    String EVENT_RETENTION_ONE_DAY = "ng_1day_retention";
    /**
     * Values are the reported event names; changing one splits its statistics from data already
     * sent under the old name.
     */
    String EVENT_CREATE_ROLE = "ng_create_role";
    String EVENT_TUTORIAL_COMPLETE = "ng_tutorial_complete";
    String EVENT_AD_CLICK = "ng_ad_click";
    //Initiation of a purchase of one or more items
    String EVENT_PURCHASE_START = "ng_purchase_start";
    //Successful purchase of one or more items
    String EVENT_PURCHASE_COMPLETE = "ng_purchase_complete";
    String EVENT_AD_SHOW = "ng_ad_show";
    //Achievement of level or new threshold in the game
    String EVENT_LEVEL_ACHIEVED = "ng_level_achieved";
    String EVENT_BONUS_RECEIVED = "ng_bonus_received";
    String EVENT_SHARE = "ng_share";
    String EVENT_INVITE = "ng_invite";

    /* param tokens*/
    String PARAM_REGISTER_METHOD = "ng_register_method";

    /**
     * If two different content types may share the same item_id,
     * be sure to add a content_type parameter. For example,
     * if a specific product and a content article both share the id of ABC123, upon payout these events would be aggregated.
     * EVENT_AD_CLICK, EVENT_AD_SHOW, EVENT_PURCHASE_START,EVENT_PURCHASE_COMPLETE
     */
    String PARAM_CONTENT = "ng_content";
    String PARAM_CONTENT_ID = "ng_content_id";
    String PARAM_CONTENT_NAME = "ng_content_name";
    String PARAM_CONTENT_TYPE = "ng_content_type";
    String PARAM_CONTENT_NUM = "ng_content_num";
    /**
     * EVENT_PURCHASE_COMPLETE,EVENT_PURCHASE_START,EVENT_BONUS_RECEIVED rewarded_currency,
     */
    String PARAM_CURRENCY = "ng_currency";
    /**
     * Every parameter key here starts with ng_, as the note at the top requires for the ngas
     * events and parameters.
     */
    String PARAM_CURRENCY_AMOUNT = "ng_currency_amount";
    /**
     * These values carry no ng_ prefix, unlike the event and parameter keys above.
     */
    String VALUE_TYPE_PRODUCT = "product";
    String VALUE_TYPE_REWARD_VIDEO = "rewarded_video";
    /**
     * use AFInAppEventParameterName.PAYMENT_CHANNEL
     */
    String PARAM_PAYMENT_CHANNEL = "ng_payment_channel";
    /**
     * EVENT_PURCHASE_COMPLETE
     */
    String PARAM_ORDER_ID = "ng_order_id";
    /**
     * fail or success
     * AFInAppEventParameterName.IS_SUCCESS
     */
    String PARAM_IS_SUCCESS = "ng_is_success";
    /**
     * Flags are strings, not booleans: "1" for yes and "0" for no.
     */
    String VALUE_YES = "1";
    String VALUE_NO = "0";

}
