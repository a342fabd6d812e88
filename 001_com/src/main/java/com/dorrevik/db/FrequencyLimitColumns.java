/*
 * Column names for the announcement frequency-limit table. BaseColumns adds the _id key column to
 * these.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

/**
 * 公告频率限制表
 */
class FrequencyLimitColumns implements BaseColumns {

    public static final String INTERVAL = "interval";// 多少时间会再次弹出
    public static final String ROLL = "roll";// 滚动可显示次数
    public static final String TIMES = "times";// 总的显示次数
    public static final String RES = "res";// 预留
}
