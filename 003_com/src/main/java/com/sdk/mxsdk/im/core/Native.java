package com.sdk.mxsdk.im.core;

/**
 *native method wrapped class
 *
 */

public class Native {
    private static final String TAG = "PWIM";

    /**
     * Only this class sets the flag, and only after loadLibrary returns. If loading throws
     * UnsatisfiedLinkError, the flag stays false and the error reaches the caller.
     */
    private static boolean inited = false;

    static {
        // Runs on first use of the class, so the library is loaded before any native method below
        // can be called.
        LoadLibs();
    }

    public static boolean LoadLibs() {
        if (!inited) {
            // The name is given without the "lib" prefix or file extension; System.loadLibrary
            // maps it to the platform file name.
            System.loadLibrary("mxcore_javasupport");
            inited = true;
        }
        return inited;
    }

    /**
     * 发送消息
     *
     * @param sessionId
     * @param sessionType
     * @param msg
     * @param msgtype
     * @param attachment
     * @return
     */
    public native static MXMessageResult pwim_send_message(String sessionId, int sessionType, String msg, int msgtype, String attachment, String extras);

    /**
     * The native methods here are bound through JNI by package, class, method name and parameter
     * types. Renaming, moving or retyping one breaks the link at call time, while renaming
     * parameters is harmless.
     */
    public native static MXMessageResult pwim_send_local_message(String sessionId, int sesionType, String msg, int msgtype, String from);

    public native static int pwim_set_all_hasread(MXResponseEvent listener, Object userdata);

    public native static int pwim_request_userState(String userIds, MXResponseEvent listener, Object userdata);

    /**
     * Like the send methods, this returns an MXMessageResult object instead of the int status most
     * methods here return.
     */
    public native static MXMessageResult pwim_resend_message(String msgId);


    public native static int pwim_set_group_message_listener(MXGroupMessageEvent listener, Object userdata);

    public native static int pwim_clear_group_message_listener();


    public native static int pwim_request_local_message(String sessionId, int sessionType, String msgIds, int count, MXResponseEvent listener, Object userdata);

    public native static int pwim_delete_local_message(String msgIds, MXResponseEvent listener, Object userdata);

    /**
     * 设置会话已读
     */
    public native static int pwim_set_hasread(String sessionId, int sessionType, MXResponseEvent listener, Object userdata);

    /**
     * 请求会话信息
     */
    public native static int pwim_request_sessionInfo(String sessionId, int sessionType, boolean forceReload, MXResponseEvent listener, Object userdata);

    /**
     * 创建会话
     *
     * @param sessionId
     * @param sessionType
     * @param notify
     * @param muted
     * @param nickname
     * @return
     */
    public native static int pwim_request_createSession(String sessionId, int sessionType, boolean notify, boolean muted, String nickname, String sessionExt, MXResponseEvent listener, Object userdata);

    /**
     * 删除会话
     *
     * @param sessionId
     * @param sessionType
     * @param onlyInBox
     * @return
     */
    public native static int pwim_request_deleteSession(String sessionId, int sessionType, boolean onlyInBox, MXResponseEvent listener, Object userdata);

    /**
     * 请求会话列表
     *
     * @param lastVersion 请求会话列表的版本号
     * @param reverse     是否反向获取
     * @param count       请求会话的数量
     * @return
     */
    public native static int pwim_request_sessionList(long lastVersion, boolean reverse, boolean forceRefresh, int count, MXResponseEvent listener, Object userdata);


    public native static int pwim_request_history_message(String sessionId, int sessionType, int count, MXResponseEvent listener, Object userdata);

    public native static int pwim_set_message_listener(MXMessageEvent listener, Object userdata);

    public native static int pwim_clear_message_listener();

    /**
     * 设置网络信息
     *
     * @param state
     * @param userdata
     */
    public native static void pwim_client_set_network_info(int state, boolean userdata);


    /**
     * Ten positional arguments whose order and types must match the native side. The two version
     * strings and logDirectory are plain Strings, so the compiler will not catch swapped
     * arguments.
     */
    public native static int pwim_init(int appId, String appName, int platformType, String sdkExtVersionString, String userData, String deviceId, int targetArea, String sdkHistoryVersionString,
                                       String logDirectory, MXImEvent listener);

    /**
     * 登录
     *
     * @param account
     * @param token
     * @return
     */
    public native static int pwim_login(String account, String token);

    /**
     * 登出
     */
    public native static int pwim_logout();

    /**
     * 反初始化
     *
     * @return
     */
    public native static int pwim_uninit();

    public native static int pwim_set_session_listener(MXSessionEvent listener, Object userdata);

    public native static int pwim_clear_session_listener();


    /**
     * 保存草稿
     */
    public native static int pwim_request_save_draft(String sessionId, int sessionType, String draft, MXResponseEvent listener, Object userdata);

    /**
     * 设置消息扩展信息
     */
    public native static int pwim_request_set_message_info(String clientId, String info, MXResponseEvent listener, Object userdata);

    /**
     * 请求未读数
     */
    public native static int pwim_request_unread_count(MXResponseEvent listener, Object userdata);

    /**
     * 撤回消息
     */
    public native static int pwim_request_unsend_message(long timestamp, MXResponseEvent listener, Object userdata);

    /**
     * 注册设备信息
     */
    public native static int pwim_request_register_deviceinfo(int vendor, int osType, String deviceId, String pushCode, MXResponseEvent listener, Object userdata);

    /**
     * Takes no listener or userdata, unlike the other request methods; only the int return value
     * reports the outcome.
     */
    public native static int pwim_cancel_download(String sessionId, int sessionType, int msgType, String clientMsgId, String url);

    /**
     * 请求群组列表
     *
     * @param version
     * @param count
     * @return
     */
    public native static int pwim_request_groupList(int version, int count, MXResponseEvent listener, Object userdata);


    /**
     * 云文件上传 下载
     */
    public native static int pwim_request_cloudfile(String clientMsgId, int msgType, int action, String localpath, String url, MXResponseEvent listener, MXHttpProgress progress, Object userdata);

    /**
     * title comes last, after extras. Callers passing positional arguments must keep the String
     * order atList, msg, extras, title.
     */
    public native static MXMessageResult pwim_send_group_message(String groupId, boolean atAll, String atList, int style, String msg, int msgType, String extras,String title);

    /**
     * The local variant takes no atAll, atList or title.
     */
    public native static MXMessageResult pwim_send_group_local_message(String groupId, int style, String msg, int msgType, String extras);

    /**
     * 设置群事件事件
     *
     * @param listener
     * @param userdata
     * @return
     */
    public native static int pwim_set_group_event_listener(MXSessionEvent listener, Object userdata);

    /**
     * 清除群事件监听
     */
    public native static int pwim_clear_group_event_listener();


    /**
     * 请求群组信息
     */
    public native static int pwim_request_groupinfos(String groupId, MXResponseEvent listener, Object userdata);

    /**
     * 请求群成员列表
     *
     * @param groupId
     * @param version
     * @param TYPE       0 全部成员，1只请求在线成员 当使用在线成员 时候 version 是退出登录时间 *
     * @param count
     * @param listener
     * @return
     */
    public native static int pwim_request_groupmembers(String groupId, long version, int TYPE, int count, MXResponseEvent listener, Object userdata);

    /**
     *  请求群在线成员
     *
     */
    public native static int pwim_request_groupOnlineMembers(String groupId, long version, int count, MXResponseEvent listener, Object userdata);

    /**
     * 设置免打扰
     *
     * @param sessionId
     * @param sessionType
     * @param num
     * @param listener
     * @param userdata
     * @return
     */
    public native static int pwim_request_setSessionDND(String sessionId, int sessionType, boolean num, MXResponseEvent listener, Object userdata);

    /**
     * 设置 会话置顶
     *
     * @param sessionId
     * @param sessionType
     * @param num
     * @param listener
     * @param userdata
     * @return
     */
    public native static int pwim_request_setSessionTop(String sessionId, int sessionType, boolean num, MXResponseEvent listener, Object userdata);


    /**
     * 请求设置扩展字段
     *
     * @param sessionId
     * @param sessionType
     * @param appExt
     * @param listener
     * @param userdata
     * @return
     */
    public native static int pwim_request_setSessionExt(String sessionId, int sessionType, String appExt, MXResponseEvent listener, Object userdata);

    /**
     * 设置 会话的
     *
     * @param sessionId   会话id
     * @param sessionType 会话类型
     * @param appExt      扩展字段
     * @param listener
     * @param userdata
     * @return
     */
    public native static int pwim_request_setSessionAppExt(String sessionId, int sessionType, String appExt, MXResponseEvent listener, Object userdata);

}
