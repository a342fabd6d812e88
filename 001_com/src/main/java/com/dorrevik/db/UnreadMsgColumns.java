/*
 * Column names for the table holding each user's unread message count.
 */
package com.dorrevik.db;

/**
 * 未读消息数表字段
 */
class UnreadMsgColumns {

    /**
     * This value is lowercase, while MID and UNREAD are uppercase.
     */
    public static final String ID = "id";

    /** 所属用户ID */
    public static final String MID = "MID";

    /** 新消息总数 */
    public static final String UNREAD = "UNREAD";
    
}
