package com.dorrevik.db;

/**
 * 公告表字段
 */
class MsgColumns {

    /** id 数据库 */
    public static final String ID = "ID";

    /** mid 用户的 */
    public static final String MID = "MID";

    /** 消息id */
    public static final String MSG_ID = "MSG_ID";

    /** 创建时间 */
    public static final String CREATED_DATE = "CREATED_DATE";

    /** 消息内容 */
    public static final String CONTENT = "CONTENT";

    /** 时间戳 */
    public static final String DATE_TIMES_TAMP = "DATE_TIMES_TAMP";

    /** 是否已读 */
    public static final String IS_READ = "IS_READ";

    /** 公告发送方头像 */
    public static final String CREATED_AVATAR = "CREATED_AVATAR";

    /** 公告发送方信息 */
    public static final String CREATED_BY_INFO = "CREATED_BY_INFO";

}
