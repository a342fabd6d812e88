/*
 * Holds the SDK's integer codes as public static final constants: result codes, push platform and
 * brand ids, startup event codes, and nested holder classes for message, push, session-event,
 * group-event and group-role values. No logic runs here, and callers compare plain ints against
 * these values. Because they are compile-time constants, javac copies the numbers into any code
 * that uses them, so changing a value needs every caller recompiled.
 */
package com.sdk.mxsdk;

public class MXPlatform {

    /**
     * Zero is success and the other four result codes are negative, -1 through -4, so a result
     * below zero marks any of the failures listed here.
     */
    public static final int MX_SUCCESS = 0;
    public static final int MX_FAILED = -1;
    public static final int MX_NOT_INIT = -2;
    public static final int INVALID_PARAMS = -3;
    public static final int MX_MULTIPROCESS_INIT_FAILED = -4;

    /**
     * The single push platform id is 1, the same value as the first brand code and the first
     * startup event code, so a bare int does not show which group it belongs to.
     */
    public static final int PUSH_PLATFORM_UMENG = 1;

    /**
     * Brand codes run 1 to 7 without gaps, with 7 covering any brand not listed.
     */
    public static final int PUSH_BRAND_APPLE = 1;
    public static final int PUSH_BRAND_XIAOMI = 2;
    public static final int PUSH_BRAND_VIVO = 3;
    public static final int PUSH_BRAND_OPPO = 4;
    public static final int PUSH_BRAND_HUAWEI = 5;
    public static final int PUSH_BRAND_MEIZU = 6;
    public static final int PUSH_BRAND_OTHER = 7;


    /**
     * Startup event codes 1 to 10 are consecutive, and 999 sits well outside them as the
     * catch-all, so a new specific code can take 11 without colliding.
     */
    public static final int PWIMEVENT_INVALID_LOG_DIR = 1;
    public static final int PWIMEVENT_LOG_DIR_PERMISSION_ERROR = 2;
    public static final int PWIMEVENT_LOG_INIT_FAILED = 3;
    public static final int PWIMEVENT_INVALID_DB_DIR = 4;
    public static final int PWIMEVENT_DB_DIR_PERMISSION_ERROR = 5;
    public static final int PWIMEVENT_INVALID_CACHHE_DIR = 6;
    public static final int PWIMEVENT_CACHE_DIR_PERMISSION_ERROR = 7;
    public static final int PWIMEVENT_NULL_DEVICE_ID = 8;
    public static final int PWIMEVENT_NULL_CALLBACK = 9;
    public static final int PWIMEVENT_HTTP_INIT_FAILED = 10;
    public static final int PWIMEVENT_OTHER_ERROR = 999;

    public static class Type{
        public static final int SINGLE_MESSAGE = 1;
        public static final int GROUP_MESSAGE = 2;
    }

    /**
     * Built-in message kinds use 1 to 9, and the custom kind is set apart at 100, leaving 10 to 99
     * unused.
     */
    public static class MessageType {
        public static final int MESSAGE_TEXT = 1;
        public static final int MESSAGE_FACE = 2;
        public static final int MESSAGE_IMAGE = 3;
        public static final int MESSAGE_LOCATION = 4;
        public static final int MESSAGE_SOUND = 5;
        public static final int MESSAGE_VIDEO = 6;
        public static final int MESSAGE_FILE = 7;
        public static final int MESSAGE_EVENT = 8;
        public static final int MESSAGE_PASS = 9;
        public static final int MESSAGE_CUSTOM = 100;     //自定义消息
    }

    public static class PushType {
        public static final int PUSH_SUPPORT_NOT_DISTURB = 0;
        public static final int PUSH_NOT_SUPPORT_NOT_DISTURB = 1;
        public static final int N0_PUSH = 2;
    }

    /**
     * Session event values 100 to 105 do not overlap GroupEventType's 1 to 13, so the two sets
     * stay distinguishable as plain ints.
     */
    public static class SessionEventType {
        public static final int SESION_CREATE = 100;         //创建会话
        public static final int SESSION_TOP_CHANGE = 101;    //置顶属性变化，id为userid或groupid, data为最新置顶值
        public static final int SESSION_NOT_DISTURB_CHANGE = 102;  //免打扰属性变化，id为userid或groupid, data为最新免打扰属性
        public static final int SESSION_EXT_CHANGE = 103;    //会话草稿变化，id为userid或groupid，data为最新草稿数值
        public static final int SESSION_APP_EXT_CHANGE = 104;    //会话应用扩展字段变化
        public static final int SESSION_DELETE = 105;        //会话删除
    }

    public static class GroupEventType {

        public static final int GROUP_CREATE = 1;
        public static final int GROUP_POSITIVE_JOIN = 2;
        public static final int GROUP_NEGATIVE_JOIN = 3;
        public static final int GROUP_POSITIVE_OUT = 4;
        public static final int GROUP_KICK_OUT = 5;
        public static final int GROUP_DISMISS = 6;
        public static final int GROUP_CHANGE_INFO = 7;
        public static final int GROUP_CHANGE_NAME = 8;
        public static final int GROUP_CHANGE_EXT_INFO = 9;
        public static final int GROUP_CHANGE_APP_EXT = 10;
        public static final int GROUP_CHANGE_MEMBERS = 11;
        public static final int GROUP_CHANGE_MEMBERS_ROLE = 12;
        public static final int GROUP_CHANGE_MEMBERS_OWNER = 13;
    }

    /**
     * GROUP_ROLE_ALL is -1, outside the 0 to 2 range of the single roles, so it cannot be mistaken
     * for any one of them.
     */
    public static class GroupRole {
        public static final int GROUP_ROLE_ALL = -1;
        public static final int  GROUP_ROLE_MEMBER = 0;
        public static final int  GROUP_ROLE_ADMINISTRATOR = 1;
        public static final int  GROUP_ROLE_OWNER = 2;
    }

}
