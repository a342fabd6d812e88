/*
 * Column names for the system message table, extending BaseColumns.
 */
package com.dorrevik.db;

import android.provider.BaseColumns;

class SystemMsgColumns implements BaseColumns {
    
    /**
     * This maps to "id", distinct from the inherited _ID ("_id").
     */
    public static final String ID = "id";
    
    public static final String TITLE = "title";
    
    public static final String CONTENT = "content";
    
    public static final String URL = "url";

    public static final String READ = "read";

    public static final String PUBLISH_TIME = "publish_time";
    
    public static final String MEDIA_FILE_SIZE = "media_file_size";
    
    public static final String MEDIA_DURATION = "media_duration";
    
    public static final String SENDER_NICKNAME = "sender_nickname";
    
    public static final String BUSINESS_CATEGORY = "business_category";

    /**
     * This value is camelCase, while the other values here use underscores. Queries must match it
     * exactly.
     */
    public static final String CONTENT_TEXT = "contentText";

    public static final String MEDIA_TYPE = "media_type";
    
    public static final String MEDIA_URL = "media_url";

}
