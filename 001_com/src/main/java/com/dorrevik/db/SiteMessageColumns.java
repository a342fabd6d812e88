/*
 * Column names for the site message table, with the same two listing helpers as the message center
 * columns.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

/**
 * 站内消息表字段类
 */
class SiteMessageColumns implements BaseColumns {

	/** 消息内容 */
	public static final String CONTENT = "content";

	/** 消息创建时间 */
	public static final String CREATE_TIME = "createTime";

	/** 消息资源 */
	public static final String SOURCE_ID = "sourceId";

	/** 消息ID */
	public static final String OBJ_ID = "objId";

	/** 阅读状态 */
	public static final String READ_STATUS = "readStatus";

	/** 是否有通知 */
	public static final String IS_NOTICE = "isNotice";

	/** 接收消息人标识 */
	public static final String RECEIVE_MID = "receiveMid";

	/** 发来消息人标识 */
	public static final String SEND_MID = "sendMid";

	/** 标签 */
	public static final String SEND_TAG = "sendTag";

	/** 消息对话ID */
	public static final String SESSION_ID = "sessionId";
	
	
	   
    /**
     * Skipping the comma at the last index means the result never ends with a separator. For
     * example, three names give "a,b,c".
     */
    public static String getAllDivision() {  
        String[] all = getAll();  
        String s = "";  
        for (int i = 0; i <all.length; i++) {  
            s += all[i];  
            if (i != all.length-1)  
                s += ",";  
        }  
        return s;  
    }  
    
   

    /**
     * Returns eleven names: _ID first, then the ten declared columns in declaration order.
     */
    public static String[] getAll() {  
        String[] all = {  
        		_ID, CONTENT, CREATE_TIME, SOURCE_ID, OBJ_ID, READ_STATUS, IS_NOTICE, RECEIVE_MID, SEND_MID, SEND_TAG, SESSION_ID
        };  
        return all;  
    }
}
