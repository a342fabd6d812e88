/*
 * Column names for the third-party login option table.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

/**
 * 第三方登录方式
 */
class ThirdLoginColumns implements BaseColumns {

    /**
     * 登录方式的标题
     */
    public static final String TITLE = "title";

    public static final String PIC = "pic";

    public static final String PIC_PRESS = "pic_press";

    public static final String SUPPORT = "support";

    public static final String URL = "url";

    /**
     * The other names match ThirdRegistColumns. This column is the one difference.
     */
    public static final String LOGIN_TYPE = "login_type";

}
