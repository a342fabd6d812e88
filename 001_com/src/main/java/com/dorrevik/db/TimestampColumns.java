/*
 * Column names for the table holding the timestamp of the last announcement request.
 */
package com.dorrevik.db;

/**
 * 上一次请求公告数据的时间戳
 */
class TimestampColumns {

    public static final String ID = "ID";
    
    public static final String MID = "MID";
    
    public static final String TIMESTAMP = "TIMESTAMP";

}
