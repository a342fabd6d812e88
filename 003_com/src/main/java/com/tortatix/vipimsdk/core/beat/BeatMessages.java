/*
 * Builds and sends the command pass messages, and classifies the ones that arrive. Two builders
 * read the KeFuCore singleton at call time: a short form (game id, OS, type) for heartbeats and a
 * full form that adds the role fields and nickname for player info, role updates and the ExtBean
 * internal field. Each send puts a command string into the pass message as UTF-8 bytes and gives
 * the JSON payload to MessageSender as content. The results of a send are only logged. The checks
 * decode the received data as UTF-8 and compare it with a command string, either exactly or by its
 * prefix.
 */
package com.tortatix.vipimsdk.core.beat;

import android.text.TextUtils;

import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXMessage;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.bean.body.MXPassMsg;
import com.tortatix.vipimsdk.WMKefuSDK;
import com.tortatix.vipimsdk.core.KeFuCore;
import com.tortatix.vipimsdk.core.MessageSender;
import com.tortatix.vipimsdk.core.bean.ExtBean;
import com.tortatix.vipimsdk.core.util.Base64Util;
import com.tortatix.vipimsdk.core.util.GsonUtil;
import com.tortatix.vipimsdk.core.util.LogUtil2;
import com.tortatix.vipimsdk.net.HttpUtils;

/**
 * <p>
 * desc //心跳协议对象
 */
public final class BeatMessages {
    private BeatMessages() {
    }

    /**
     * The caller's string is kept as the external field. The current role snapshot is turned into
     * JSON and then Base64 for the internal field. Both helpers catch their own errors, so a
     * failure gives empty text here, not an exception.
     */
    public static ExtBean createExtBean(String ext) {
        ExtBean extBean = new ExtBean();
        extBean.setExternal(ext);
        extBean.setInternal(Base64Util.encodeBase64(GsonUtil.toJson(buildGameInfo())));
        return extBean;
    }

    /**
     * Short heartbeat payload. The cool setting is turned into a string by concatenation. Values
     * are read on each call, so every beat reflects the current config.
     */
    private static BeatCommonInfo buildCommonInfo() {
        BeatCommonInfo commonInfo = new BeatCommonInfo();
        KeFuCore core = KeFuCore.INSTANCE;
        commonInfo.setGid(core.getConfig().getPlatGameId());
        commonInfo.setOs(core.getOs());
        commonInfo.setType(core.getConfig().getCool() + "");
        return commonInfo;
    }

    /**
     * Full payload: the same game id, OS and type as the short form, plus every role field from
     * KeFuCore's role info, with the configured nickname as markName.
     */
    private static BeatGameInfo buildGameInfo() {
        BeatGameInfo gameInfo = new BeatGameInfo();
        KeFuCore core = KeFuCore.INSTANCE;
        gameInfo.setGid(core.getConfig().getPlatGameId());
        gameInfo.setOs(core.getOs());
        gameInfo.setRoleId(core.getRoleInfo().getRoleId());
        gameInfo.setRoleName(core.getRoleInfo().getRoleName());
        gameInfo.setServerId(core.getRoleInfo().getServerId());
        gameInfo.setServerName(core.getRoleInfo().getServerName());
        gameInfo.setAvatar(core.getRoleInfo().getAvatar());
        gameInfo.setVip(core.getRoleInfo().getVip());
        gameInfo.setLevel(core.getRoleInfo().getLevel());
        gameInfo.setType(core.getConfig().getCool() + "");
        gameInfo.setMarkName(core.getConfig().getRoleNickname());// 昵称设置
        return gameInfo;
    }

    /**
     * Liveness does not come from this callback. HeartBeat waits for a KEFU_STATUS_ONLINE reply
     * instead, because onSuccess and onError only log.
     */
    public static void sendHeartBeat() {
        String contentStr = GsonUtil.toJson(buildCommonInfo());
        // The command is encoded as UTF-8 bytes, and hasPassMsgEqual decodes with the same
        // charset. Both sides must agree, or exact matches fail.
        MXMessage msg = WMKefuSDK.getInstance().getMXSdkApi().createPassMessage(BeatMessageType.HEARTBEAT.getBytes(HttpUtils.UTF8));
        MessageSender.getInstance().send(msg, 0, null, contentStr, new MXValueCallBack<MXMessageCallbackResult>() {
            @Override
            public void onSuccess(MXMessageCallbackResult mxMessageCallbackResult) {
                LogUtil2.debug("sendBeatMsg success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil2.warn("sendBeatMsg failed, code = %d, msg = %s", errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends the BACK_PLAYER_INFO command with the full game info JSON. ADD_FRIEND is only matched
     * on incoming messages.
     */
    public static void sendAddFriendBeatMsg() {
        String contentStr = GsonUtil.toJson(buildGameInfo());
        MXMessage msg = WMKefuSDK.getInstance().getMXSdkApi().createPassMessage(BeatMessageType.BACK_PLAYER_INFO.getBytes(HttpUtils.UTF8));
        MessageSender.getInstance().send(msg, 0, null, contentStr, new MXValueCallBack<MXMessageCallbackResult>() {
            @Override
            public void onSuccess(MXMessageCallbackResult mxMessageCallbackResult) {
                LogUtil2.debug("sendAddFriendBeatMsg success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil2.warn("sendAddFriendBeatMsg failed, code = %d, msg = %s", errorCode, errorMsg);
            }
        });
    }

    /**
     * Login variant of the heartbeat with the same short payload. Its reply is
     * KEFU_STATUS_ONLINE_LOGIN, which isKefuStatusOnlineLogin detects. HeartBeat's timer sends
     * only the plain HEARTBEAT.
     */
    public static void sendLoginHeartBeat() {
        String contentStr = GsonUtil.toJson(buildCommonInfo());
        MXMessage msg = WMKefuSDK.getInstance().getMXSdkApi().createPassMessage(BeatMessageType.HEARTBEAT_LOGIN.getBytes(HttpUtils.UTF8));
        MessageSender.getInstance().send(msg,  0, null, contentStr, new MXValueCallBack<MXMessageCallbackResult>() {
            @Override
            public void onSuccess(MXMessageCallbackResult mxMessageCallbackResult) {
                LogUtil2.debug("sendLoginBeatMsg success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil2.warn("sendLoginBeatMsg failed, code = %d, msg = %s", errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends whenever it is called. onGameRoleInfoUpdated is the entry point that checks whether a
     * chat has started first.
     */
    public static void sendUpdateRoleInfo() {
        String contentStr = GsonUtil.toJson(buildGameInfo());
        MXMessage msg = WMKefuSDK.getInstance().getMXSdkApi().createPassMessage(BeatMessageType.UPDATE_GAME_ROLE_INFO.getBytes(HttpUtils.UTF8));
        MessageSender.getInstance().send(msg, 0, null, contentStr, new MXValueCallBack<MXMessageCallbackResult>() {
            @Override
            public void onSuccess(MXMessageCallbackResult mxMessageCallbackResult) {
                LogUtil2.debug("sendUpdateRoleInfoMsg success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil2.warn("sendUpdateRoleInfoMsg failed, code = %d, msg = %s", errorCode, errorMsg);
            }
        });
    }

    /**
     * Null-safe gate for the checks below. It returns false for a null message or for a message
     * with no pass payload.
     */
    public static boolean hasPassMsg(MXMessage message) {
        return message != null && message.getPassMsg() != null;
    }

    /**
     * Exact, case-sensitive match on the whole decoded text. For example, data equal to PREFIX +
     * "add_friend" matches ADD_FRIEND, but PREFIX + "add_friend2" does not.
     */
    public static boolean hasPassMsgEqual(MXMessage message, String txt) {
        if (hasPassMsg(message)) {
            MXPassMsg mxPassMsg = message.getPassMsg();
            String passMsg = new String(mxPassMsg.getData(), 0, mxPassMsg.getData().length, HttpUtils.UTF8);
            return TextUtils.equals(passMsg, txt);
        }
        return false;
    }

    public static boolean isAddFriendMessage(MXMessage message) {
        return hasPassMsgEqual(message, BeatMessageType.ADD_FRIEND);
    }

    public static boolean isKefuStatusOnline(MXMessage message) {
        return hasPassMsgEqual(message, BeatMessageType.KEFU_STATUS_ONLINE);
    }

    public static boolean isKefuStatusOnlineLogin(MXMessage message) {
        return hasPassMsgEqual(message, BeatMessageType.KEFU_STATUS_ONLINE_LOGIN);
    }

    /**
     * A prefix match only. It returns true for any data that starts with PREFIX, including names
     * not defined in BeatMessageType. Empty data returns false.
     */
    public static boolean isKefuMessage(MXMessage message) {
        boolean toKefu;
        if (hasPassMsg(message)) {
            MXPassMsg mxPassMsg = message.getPassMsg();
            String passMsg = new String(mxPassMsg.getData(), 0, mxPassMsg.getData().length, HttpUtils.UTF8);
            toKefu = !TextUtils.isEmpty(passMsg)
                    && passMsg.startsWith(BeatMessageType.PREFIX);
        } else {
            toKefu = false;
        }
        return toKefu;
    }

    /** The game role changed: the service gets the new role info once a chat is running. */
    public static void onGameRoleInfoUpdated() {
        // Role changes made before a chat starts are not sent here. Because buildGameInfo reads
        // the current role on each send, later sends still carry the latest values.
        if (MessageSender.getInstance().isChatStarted()) {
            sendUpdateRoleInfo();
        }
    }
}
