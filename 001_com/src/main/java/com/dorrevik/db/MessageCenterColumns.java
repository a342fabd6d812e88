/*
 * Column names for the message center table, plus helpers that list them as an array or as one
 * comma-separated string.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

/**
 * 保存消息中心表字段类
 */
class MessageCenterColumns implements BaseColumns {

    /** 发来消息人标识 */
    public static final String SENDER_MID = "sender_mid";

    /** 消息对话ID */
    public static final String SESSION_ID = "session_id";

    /** 对方头像链接 */
    public static final String ICON = "icon";

    /** 对方昵称 */
    public static final String NAME = "name";

    /** 最新消息内容 */
    public static final String LATEEST_MSG_CONTENT = "latest_msg_content";

    /** 最新消息时间 */
    public static final String LATEEST_MSG_TIME = "latest_msg_time";

    /** 新消息个数 */
    public static final String NEW_MSG_NUM = "new_msg_num";

    /** 媒体类型 */
    public static final String MEDIA_TYPE = "media_type";

    /** 媒体链接 */
    public static final String MEDIA_URL = "media_url";

    /** 媒体文件大小 */
    public static final String MEDIA_FILE_SIZE = "media_file_size";

    /** 媒体文件时长 */
    public static final String MEDIA_DURATION = "media_duration";

    /** 媒体文件ID */
    public static final String MEDIA_OBJ_ID = "media_obj_id";

    /**
     * Joins the names from getAll with a comma after every entry except the last, with no spaces.
     * For ["_id", "name", "icon"] the result is "_id,name,icon". An empty array would give "".
     */
    public static String getAllDivision() {
        String[] all = getAll();
        String s = "";
        for (int i = 0; i < all.length; i++) {
            s += all[i];
            if (i != all.length - 1)
                s += ",";
        }
        return s;
    }

    /**
     * Returns _ID followed by all twelve declared columns, in a different order from their
     * declarations. This order sets the order of the string from getAllDivision.
     */
    public static String[] getAll() {
        String[] all = {
                _ID, NAME, ICON, LATEEST_MSG_TIME, LATEEST_MSG_CONTENT, NEW_MSG_NUM, SENDER_MID, SESSION_ID,
                MEDIA_TYPE, MEDIA_URL, MEDIA_FILE_SIZE, MEDIA_DURATION, MEDIA_OBJ_ID
        };
        return all;
    }
}
