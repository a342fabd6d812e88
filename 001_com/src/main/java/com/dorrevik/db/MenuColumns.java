/*
 * Column names for the floating menu item table, extending BaseColumns.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

class MenuColumns implements BaseColumns {
    
    /**
     * This maps to "id", a different name from the inherited _ID, which is "_id".
     */
    public static final String MENU_ID = "id";
    
    public static final String TITLE = "title";
    
    public static final String LONG_TITLE = "long_title";
    
    public static final String PIC = "pic";
    
    public static final String PIC_PRESS = "pic_press";
    
    public static final String TRIGGER_POINT = "trigger_point";
    
    public static final String SUPPORT = "support";
    
    public static final String ACTION = "action";
    
    public static final String URL = "url";
}
