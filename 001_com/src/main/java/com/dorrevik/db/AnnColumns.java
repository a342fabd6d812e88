/*
 * Column names that DBHelper uses to build the ann_read_flag table, which is keyed by
 * BaseColumns._ID.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

/** 公告列表字段 */
public class AnnColumns implements BaseColumns {
    public static final String ID = "id";

    public static final String ISREADED = "isReaded";

    public static final String NEEDSHOW = "needshow";
}
