/*
 * Command strings carried as pass-message data; all are PREFIX plus a name, so
 * BeatMessages.isKefuMessage can tell any of these commands apart from other pass messages by the
 * prefix alone.
 */
package com.tortatix.vipimsdk.core.beat;

/**
 * <p>
 * desc //总控制命令类型
 */
public final class BeatMessageType {

    /**
     * Each constant below is built by joining this prefix with a name, so changing the prefix
     * changes every command string.
     */
    public static final String PREFIX = "wmkefusdk://"; //前缀

    public static final String HEARTBEAT = PREFIX + "heartBeat";//心跳消息

    public static final String KEFU_STATUS_ONLINE = PREFIX + "kefu_status_online";//心跳回传的应答消息

    public static final String HEARTBEAT_LOGIN = PREFIX + "heartBeat_login";//登录心跳消息

    public static final String KEFU_STATUS_ONLINE_LOGIN = PREFIX + "kefu_status_online_login";//登录心跳回传的应答消息

    public static final String ADD_FRIEND = PREFIX + "add_friend";//绑定客服消息

    public static final String BACK_PLAYER_INFO = PREFIX + "back_player_info";//回传玩家信息

    public static final String UPDATE_GAME_ROLE_INFO = PREFIX + "update_gameRoleInfo";//更新游戏玩家信息
}
