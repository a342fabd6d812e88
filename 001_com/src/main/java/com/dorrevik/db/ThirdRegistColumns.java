/*
 * Column names for the third-party registration option table.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

/**
 * 第三方注册方式
 */
class ThirdRegistColumns implements BaseColumns {

    /**
     * 注册方式的标题
     */
    public static final String TITLE = "title";

    public static final String PIC = "pic";

    public static final String PIC_PRESS = "pic_press";

    public static final String SUPPORT = "support";

    public static final String URL = "url";

    /**
     * This stands in the place where ThirdLoginColumns has LOGIN_TYPE.
     */
    public static final String REGIST_TYPE = "regist_type";

}
