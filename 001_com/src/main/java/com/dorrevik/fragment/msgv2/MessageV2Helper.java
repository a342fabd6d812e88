/*
 * Keeps static shared state for the new messages: a cached message type list, a per-user set of
 * locally read message ids, and the read listeners. Methods that take a Context pass it to
 * remember, which stores it in sContext. The lazy loaders getMsgTypes and getReadIds need that
 * context, so they load nothing until some call has supplied one. setMsgRead persists a read id,
 * lowers the unread count and notifies the listeners. onReceivedUnreadMsgList updates the unread
 * count and, if the user's switches allow, hands the newest eligible unread message to the hint
 * view on the main thread, falling back to older ones when a message is not shown.
 */
package com.dorrevik.fragment.msgv2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.msgv2.MsgContentTO;
import com.dorrevik.data.to.msgv2.MsgTypeTO;
import com.dorrevik.fragment.MessageSettingFragment;
import com.dorrevik.fragment.helper.MessageHelper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.NewMessageHintView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 新版消息的公共逻辑：未读消息弹窗、本地已读状态、消息类型与消息设置。
 * Read ids are kept per user under KEY_READ_IDS + mid; the type list is the one InitManager saves
 * from the init response under "dj_KEY_MSG_TYPES".
 */
public class MessageV2Helper {
    private static final String TAG = "MessageV2Helper";
    private static final String KEY_MSG_TYPES = "dj_KEY_MSG_TYPES";
    private static final String KEY_READ_IDS = "dj_KEY_MSG_V2_READ_";
    /** readStatus value of a read message */
    public static final int READ_STATUS_READ = 1;

    /**
     * Holds the application context when one is available, so the static field does not keep an
     * activity alive.
     */
    private static Context sContext;
    private static List<MsgTypeTO> sMsgTypes;
    /**
     * Read ids of the user whose storage key is sReadIdsKey. The set is reloaded when that key
     * changes.
     */
    private static Set<String> sReadIds;
    private static String sReadIdsKey;
    /**
     * Copy-on-write, so setMsgRead can iterate over the listeners while they add or remove
     * themselves during a callback.
     */
    private static final List<OnMsgReadListener> sReadListeners =
            new CopyOnWriteArrayList<OnMsgReadListener>();

    public interface OnMsgReadListener {
        void onMsgRead(int position, String msgId);
    }

    private static void remember(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void addOnMsgReadListener(OnMsgReadListener listener) {
        // contains uses equals, so adding the same listener twice registers it only once.
        if (listener != null && !sReadListeners.contains(listener)) {
            sReadListeners.add(listener);
        }
    }

    public static void removeOnMsgReadListener(OnMsgReadListener listener) {
        sReadListeners.remove(listener);
    }

    /**
     * Resets the message switches of the settings page to their defaults (all on) and drops the
     * cached types and read ids, so a new init starts from the stored values again.
     */
    public static void clearMessageSettingPref(Context context) {
        remember(context);
        // The stored types are read here only for their ids. Each type's switch and the three
        // global switches are set to true.
        List<MsgTypeTo> types = Util.getObject(context, KEY_MSG_TYPES,
                new TypeToken<List<MsgTypeTo>>() {}.getType());
        if (types != null) {
            for (MsgTypeTo type : types) {
                Util.sharedPreferencesSave(context, MessageSettingFragment.KEY_SETTING_PREFIX + type.getId(), true);
            }
        }
        Util.sharedPreferencesSave(context, MessageSettingFragment.KEY_SETTING_ALL_MSG, true);
        Util.sharedPreferencesSave(context, MessageSettingFragment.KEY_SETTING_LOGIN_ANN_MSG, true);
        Util.sharedPreferencesSave(context, MessageSettingFragment.KEY_SETTING_ANIMATION, true);
        // Clearing the caches makes the next getMsgTypes or getReadIds load from storage again.
        sMsgTypes = null;
        sReadIds = null;
        sReadIdsKey = null;
    }

    private static List<MsgTypeTO> getMsgTypes() {
        // A successful load is cached. If nothing is stored, the field stays null and the load is
        // tried again on the next call.
        if (sMsgTypes == null && sContext != null) {
            Type type = new TypeToken<List<MsgTypeTO>>() {}.getType();
            sMsgTypes = Util.getObject(sContext, KEY_MSG_TYPES, type);
        }
        return sMsgTypes;
    }

    /**
     * 初始化接口返回的消息类型列表，没有则返回null
     */
    public static List<MsgTypeTO> getMsgTypeList(Context context) {
        remember(context);
        return getMsgTypes();
    }

    /**
     * 根据类型id获取消息类型，找不到返回null
     */
    public static MsgTypeTO getMsgType(int msgTypeId) {
        List<MsgTypeTO> types = getMsgTypes();
        if (types == null) {
            return null;
        }
        for (MsgTypeTO type : types) {
            if (type != null && type.getId() == msgTypeId) {
                return type;
            }
        }
        return null;
    }

    /**
     * 消息类型图标地址，没有则返回null
     */
    public static String getMsgTypeIcon(Context context, int msgTypeId) {
        remember(context);
        MsgTypeTO type = getMsgType(msgTypeId);
        return type == null ? null : type.getIcon();
    }

    private static Set<String> getReadIds() {
        if (sContext == null) {
            // Without a context nothing can be loaded. An existing cache is returned, or else a
            // new empty set that is not kept.
            return sReadIds == null ? new HashSet<String>() : sReadIds;
        }
        UserTO user = Util.getUserTO(sContext);
        // One key per user: mid 123 gives KEY_READ_IDS + "123", and no user gives an empty suffix.
        // A key that differs from sReadIdsKey means another user, so that user's stored list is
        // loaded instead.
        String key = KEY_READ_IDS + (user == null ? "" : String.valueOf(user.getMid()));
        if (sReadIds == null || !key.equals(sReadIdsKey)) {
            List<String> ids = Util.getObject(sContext, key, new TypeToken<List<String>>() {}.getType());
            sReadIds = new HashSet<String>();
            if (ids != null) {
                sReadIds.addAll(ids);
            }
            sReadIdsKey = key;
        }
        return sReadIds;
    }

    /**
     * 消息是否已读：服务端状态或本地记录
     */
    public static boolean getMsgReadStatus(MsgContentTO msg) {
        if (msg == null) {
            return false;
        }
        // Either source counts as read: a server readStatus of 1, or the id recorded locally.
        return msg.getReadStatus() == READ_STATUS_READ || getReadIds().contains(msg.getObjId());
    }

    /**
     * 用本地已读记录填充列表中消息的阅读状态
     */
    public static void updateMsgReadStatusList(List<MsgContentTO> list) {
        if (list == null) {
            return;
        }
        Set<String> readIds = getReadIds();
        for (MsgContentTO msg : list) {
            // Only ever marks messages as read. Messages not in the local set keep their server
            // status.
            if (msg != null && readIds.contains(msg.getObjId())) {
                msg.setReadStatus(READ_STATUS_READ);
            }
        }
    }

    /**
     * 标记消息已读，保存到本地并通知监听者
     */
    public static void setMsgRead(Context context, MsgContentTO msg) {
        remember(context);
        if (msg == null || TextUtils.isEmpty(msg.getObjId())) {
            return;
        }
        msg.setReadStatus(READ_STATUS_READ);
        Set<String> readIds = getReadIds();
        // add returns false for an id already recorded, so the save and the unread decrement
        // happen at most once per message. The listeners are still notified on every call.
        if (readIds.add(msg.getObjId())) {
            // sReadIdsKey is null when getReadIds had no context. The id is then kept only in
            // memory.
            if (sReadIdsKey != null) {
                Util.saveObject(context, sReadIdsKey, new ArrayList<String>(readIds));
            }
            // 未读数减一，刷新悬浮球等处的红点
            int unread = MessageHelper.getNewMsgNum();
            // Decrements only above zero, so the count never goes negative.
            if (unread > 0) {
                MessageHelper.setNewMsgNum(context, unread - 1, null, false);
            }
        }
        for (OnMsgReadListener listener : sReadListeners) {
            // -1 is passed as the position because this method knows only the message id.
            listener.onMsgRead(-1, msg.getObjId());
        }
    }

    /**
     * 轮询到未读消息：按用户设置，把最新一条未读且未弹过的消息以悬浮提示弹出
     */
    public static void onReceivedUnreadMsgList(Context context, List<MsgContentTO> list) {
        remember(context);
        if (list == null || list.isEmpty()) {
            return;
        }
        final List<MsgContentTO> unread = new ArrayList<MsgContentTO>();
        int unreadCount = 0;
        for (MsgContentTO msg : list) {
            if (msg != null && !getMsgReadStatus(msg)) {
                unreadCount++;
            }
        }
        // 未读数给悬浮球、退出框等处的红点
        MessageHelper.setNewMsgNum(context, unreadCount, null, false);
        if (!Util.getFromSharedPreferences(context, MessageSettingFragment.KEY_SETTING_ALL_MSG, true)) {
            LogUtil.d(TAG, "new msg hint disabled by setting");
            return;
        }
        for (MsgContentTO msg : list) {
            if (msg == null || getMsgReadStatus(msg)) {
                continue;
            }
            // Per-type switch, on by default, keyed by KEY_SETTING_PREFIX plus the message's type
            // id.
            if (!Util.getFromSharedPreferences(context,
                    MessageSettingFragment.KEY_SETTING_PREFIX + msg.getMsgTypeId(), true)) {
                continue;
            }
            // 只弹比上次弹出的更新的消息
            if (msg.getMsgCreatedDate() < NewMessageHintView.hintLatestTime) {
                continue;
            }
            unread.add(msg);
        }
        if (unread.isEmpty()) {
            return;
        }
        Collections.sort(unread, new Comparator<MsgContentTO>() {
            @Override
            public int compare(MsgContentTO o1, MsgContentTO o2) {
                // Sorts newest first. signum of the long difference gives -1, 0 or 1, so the int
                // cast cannot overflow on a large gap. For example, o1 at 1000 and o2 at 2000
                // gives 1, which puts o1 after o2.
                return (int) Math.signum(o2.getMsgCreatedDate() - o1.getMsgCreatedDate());
            }
        });
        // Posting to the main looper puts the hint views on the main thread, whichever thread
        // delivered the list.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showNext(unread, 0);
            }
        });
    }

    /**
     * Tries the messages newest first; a message the hint view refuses (already shown) moves on to
     * the next one.
     */
    private static void showNext(final List<MsgContentTO> msgs, final int index) {
        if (index >= msgs.size()) {
            return;
        }
        Dorrevik dorrevik = Dorrevik.getInstance();
        // The hint needs the current activity. With none, or one that is finishing, the rest of
        // the list is abandoned.
        final Activity activity = dorrevik == null ? null : dorrevik.mActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final MsgContentTO msg = msgs.get(index);
        // The latest hint time is saved before showing, so the close callback can tell whether
        // this message moved it.
        final long shownBefore = NewMessageHintView.hintLatestTime;
        NewMessageHintView.showNewMsgHintView(activity, msg,
                new NewMessageHintView.OnNewMessageHintViewClosedListener() {
                    @Override
                    public void onNewMessageHintViewClosed(MsgContentTO closed) {
                        // Not shown (refused) when the latest hint time did not move to it.
                        if (closed == msg && NewMessageHintView.hintLatestTime == shownBefore
                                && msg.getMsgCreatedDate() != shownBefore) {
                            showNext(msgs, index + 1);
                        }
                    }
                });
    }
}
