/*
 * Column names for the adv table. DBHelper's createAdvTable builds its CREATE TABLE statement from
 * these, with the inherited BaseColumns._ID as the autoincrement key.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

class AdvColumns implements BaseColumns {
    public static final String ADV_ID = "id";

    public static final String ADV_TITLE = "title";

    public static final String ADV_PIC = "pic";

    public static final String ADV_URL = "url";

    public static final String ADV_SCHEME_URL = "scheme_url";

    public static final String ADV_TRIGGER_POINT = "trigger_point";
    
    public static final String ADV_LOTTERY_ID = "lottery_id";
}
