package com.dorrevik.db;

import android.provider.BaseColumns;

/**
 * 新公告
 */
public class AnnNewColumns implements BaseColumns {
    /** 公告id */
    public static final String ID = "id";
    /** 记录id */
    public static final String OBJID = "objid";
    /** 公告阅读时间 */
    public static final String READTIME = "readtime";
    /** 公告下一次显示时间 */
    public static final String NEXTSHOWTIME = "nextshowtime";
    /** 公告显示频次类型 */
    public static final String FREQUENCYTYPE = "frequencytype";
    /** 是否需要强制阅读 */
    public static final String ISFORCESHOW = "isforceshow";
    /** 频次显示间隔 */
    public static final String FREQUENCYHOURS = "frequencyhours";
}
