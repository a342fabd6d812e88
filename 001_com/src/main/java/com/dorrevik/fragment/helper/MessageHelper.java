package com.dorrevik.fragment.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.StringRequest;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.CenterMessageListTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.CheckReadMessageTO;
import com.dorrevik.data.to.MsgTypeTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.FloatHintDialog;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.UserDisplay;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatView;
import com.dorrevik.widget.NewMessageHintView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 根据用户个性设置判断是否弹窗, 并按既定顺序弹窗显示消息.
 *
 * @see com.dorrevik.widget.FloatView
 */
public class MessageHelper {
    /**
     * Unread total from the last setNewMsgNumForFloating call. It is set on the main thread and read
     * through getNewMsgNum. It starts at 0 before any message list is handled.
     */
    private static int unreadCount = 0;


    /**
     * 通过{@link com.dorrevik.data.UriHelper#getSetReadByBusinessUri(
     *android.content.Context, java.lang.String, long, long) }
     * 设置{@link CenterMessageTO#getId()}信息为已读
     */
    public static void setMessageRead(final Context context, long messageId, boolean refresh){
        // Without a logged-in user there is no token to send, so nothing is marked.
        final UserTO user = Util.getUserTO(context);
        if (user == null) {
            return;
        }
        // Message id 113 is never marked read here, and processMessageList also leaves it out of
        // the unread list.
        if (messageId==113) {
            return;
        }

        Uri openUri = UriHelper.getSetReadByBusinessUri(context, user.getAccessToken(),messageId, user.getMid());
        StringRequest request = new StringRequest(StringRequest.Method.POST, openUri.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is fetched again only on success and only when the caller asks,
                        // so the local counts follow the server state. Failures are ignored and
                        // nothing is retried.
                        if (refresh) {
                            fetchMessageList(context);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        RequestManager.startRequest(context, request);
    }


    /**
     * 通过{@link com.dorrevik.data.UriHelper#getSetReadUri(
     * android.content.Context, java.lang.String, long, java.lang.String, long, long) } 设置消息为已读
     */
    public static void setChatMessageRead(final Context context,CenterMessageTO messageTO, boolean refresh) {
        final UserTO user = Util.getUserTO(context);
        if (user == null) {
            return;
        }
        // The user's mid is passed twice, both as the owner and as the last argument, next to the
        // session and sender of the message.
        Uri openUri = UriHelper.getSetReadUri(context, user.getAccessToken(), user.getMid(), messageTO.getSession_id(),
                messageTO.getSender_mid(), user.getMid());
        GsonRequest<CheckReadMessageTO> messageJsonRequest = new GsonRequest<CheckReadMessageTO>(GsonRequest.Method.POST,
                openUri.toString(), new Response.Listener<CheckReadMessageTO>() {
            @Override
            public void onResponse(CheckReadMessageTO response) {
                // Only a successful response triggers the refetch. An error is logged and the
                // local unread count is left unchanged.
                if (refresh) {
                    fetchMessageList(context);
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.logError("com.dorrevik",
                        "getCommonInitUri onFailure");

            }
        }, null, CheckReadMessageTO.class);
        RequestManager.startRequest(context, messageJsonRequest);
    }


    /**
     * 拉取用户的各类消息列表. 返回的数据{@link CenterMessageListTO#getMsg_types()}写入DB
     */
    public static void fetchMessageList(final Context context) {

        final UserTO user = Util.getUserTO(context);
        // Type ids come from the list saved under "dj_KEY_MSG_TYPES". A missing entry is treated
        // as an empty list, and the request then goes out with no types.
        List<MsgTypeTo> msgTypeToList = (List<MsgTypeTo>) Util.getObject(context, "dj_KEY_MSG_TYPES",
                new TypeToken<List<MsgTypeTo>>() {
                }.getType());
        if (msgTypeToList == null) {
            msgTypeToList = new ArrayList<MsgTypeTo>();
        }


        // Builds a comma-separated id list. For example, saved ids 3 and 5 give "3,5," and the
        // trailing comma is cut below, which leaves "3,5".
        String messageTypes = "";
        if (msgTypeToList.size() != 0) {
            StringBuilder typeids = new StringBuilder();
            for (int i = 0; i < msgTypeToList.size(); i++) {
                typeids.append(msgTypeToList.get(i).getId());
                typeids.append(",");
            }
            messageTypes = typeids.toString();
        }
        if ((messageTypes != null) && (messageTypes.length() > 0)) {
            messageTypes = messageTypes.substring(0, messageTypes.length() - 1);
        }
        // user is dereferenced here without a null check, unlike the mark-read methods.
        String requestUrl = UriHelper.getMsgTypeListUrl(context, user.getAccessToken(), 1, 1, messageTypes);

        GsonRequest<CenterMessageListTO> centerMessageListTOJsonRequest = new GsonRequest<CenterMessageListTO>(
                GsonRequest.Method.POST, requestUrl,
                new Response.Listener<CenterMessageListTO>() {
                    @Override
                    public void onResponse(CenterMessageListTO response) {
                        // Only msgCode 2000 is processed, and always with popMessage false, so a
                        // refresh updates the counts but never opens a popup.
                        if (response.getMsgCode() == 2000L) {
                            List<CenterMessageTO> centerMessageTOList = response.getMsg_types();
                            processMessageList(context, centerMessageTOList, false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, null, CenterMessageListTO.class);
        RequestManager.startRequest(context, centerMessageListTOJsonRequest);


    }



    /**
     * 过滤用户个性设置后,可显示的消息
     */
    public static List<CenterMessageTO> filterVisibleMessages(final Context context,
                                                              List<CenterMessageTO> messages) {
        List<CenterMessageTO> result = new ArrayList<CenterMessageTO>();
        for (int i = 0; i < messages.size(); i++) {
            // The per-message setting key defaults to true, so a message is hidden only when its
            // setting was explicitly saved as false. The input list is left unchanged.
            boolean show = Util.getFromSharedPreferences(context,
                    "dj_KEY_SETTING_PREFIX_" + messages.get(i).getId(), true);
            if (show) {
                result.add(messages.get(i));
            }
        }
        return result;
    }

    /**
     * 从消息列表中去除所有的过滤消息
     */
    public static List<CenterMessageTO> removeExpiredMessages(final Context context,
                                                              List<CenterMessageTO> messages) {
        // This mutates and returns the list it was given. Only messages with id 8888 can expire,
        // and only when their latest time is at or before the time saved for their session.
        List<CenterMessageTO> toRemove = new ArrayList<CenterMessageTO>();
        for (int i = 0; i < messages.size(); i++) {
            CenterMessageTO messageTO = messages.get(i);
            if (messages.get(i).getId() == 8888) {
                long read_sp = Util.getFromSharedPreferences("dj_MESSAGE_SP_KEY" + messageTO.getSession_id(),
                        context, 0L);
                if (messageTO.getLatest_msg_time() <= read_sp) {
                    toRemove.add(messageTO);
                }
            }
            // Locally read counts are cleared on every message, including those removed above.
            clearLocallyRead(context, messageTO);

        }
        messages.removeAll(toRemove);
        return messages;
    }

    /**
     * 清除掉本地已经认为刚刚读过的消息。
     */
    public static void clearLocallyRead(final Context context, CenterMessageTO msg) {
        // Only messages that still report unread items are checked. A matching locally read objId
        // sets the count to "0" in place. This changes the object the caller holds, not the
        // database copy.
        if (!TextUtils.isEmpty(msg.getNew_msg_num()) && !msg.getNew_msg_num().equalsIgnoreCase("0")) {
            if (isMessageTypeRead(context, msg.getId(), msg.getMediaObjId())) {
                UserTO user = Util.getUserTO(context);
                Log.d("sdkplugin", "local already read "
                        + msg.getMediaObjId()
                        + " for current user " + (user == null ? (Object) 0 : user.getMid()));
                msg.setNew_msg_num("" + 0);
            }
        }
    }

    /**
     * 把消息类型的阅读状态保存本地。
     */

    public static void setMessageTypeReadStatus(final Context context, long messageTypeId, String objId) {
        UserTO user = Util.getUserTO(context);
        if (user != null) {
            // The key is the prefix, then the type id, then the user's display name, so each user
            // has a separate read marker per type. Only the latest objId per type is kept.
            Util.sharedPreferencesSave("dcn_message_type_status_pre" + messageTypeId + UserDisplay.getDisplayName(user),
                    objId, context);
        }
    }

    /**
     * 某一个类型的消息是否已经读过了。 本方法要和 setMessageTypeReadStatus 在的OBJID 一致性
     */
    public static boolean isMessageTypeRead(final Context context, long messageTypeId, String objId) {
        UserTO user = Util.getUserTO(context);
        if (user != null) {
            // This key must be built exactly as in setMessageTypeReadStatus. The objId comparison
            // ignores case. No user, or nothing saved, means not read.
            String id = Util.getFromSharedPreferences(
                    "dcn_message_type_status_pre" + messageTypeId +
                            UserDisplay.getDisplayName(user),
                    context);
            if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase(objId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 保存消息并统计未读消息数, {@link CenterMessageTO#getNew_msg_num()}为"0"的直接过滤掉.
     * 调用{@link DatabaseUtil#replaceMessageCenterList(java.util.List)}保存数据.
     * <p/>
     * 调用{@link #removeExpiredMessages(android.content.Context, java.util.List)}.
     * <p/>
     * 调用{@link #filterVisibleMessages(android.content.Context, java.util.List)}
     */
    public static void processMessageList(final Context context,
                                          List<CenterMessageTO> centerMessageTOList,
                                          boolean popMessage) {
        DatabaseUtil instance = DatabaseUtil.getInstance(context);
        // The list is saved before clearLocallyRead runs, so the database keeps the counts as the
        // server sent them.
        instance.replaceMessageCenterList(centerMessageTOList);

        List<CenterMessageTO> visibleUnreadMessages = new ArrayList<CenterMessageTO>();

        int totalNewMsgNum = 0;
        for (int i = 0; i < centerMessageTOList.size(); i++) {
            CenterMessageTO messageTO = centerMessageTOList.get(i);
            // This runs before the count is parsed, so a locally read message counts as 0 and is
            // skipped.
            clearLocallyRead(context, messageTO);
            int unreadNum = 0;
            if (!TextUtils.isEmpty(messageTO.getNew_msg_num())) {
                // An empty count string counts as 0. Any other value must parse as a decimal
                // integer.
                unreadNum = Integer.parseInt(messageTO.getNew_msg_num());
            }

            if (unreadNum > 0 && messageTO.getId() !=
                    113) {
                visibleUnreadMessages.add(messageTO);
                // The total is summed before the expired and hidden messages are removed below, so
                // it also includes messages those steps drop.
                totalNewMsgNum += unreadNum;
            }
        }

        // 去掉过期的.
        visibleUnreadMessages = removeExpiredMessages(context, visibleUnreadMessages);
        //visibleUnreadMessages 去除不显示的
        visibleUnreadMessages = filterVisibleMessages(context, visibleUnreadMessages);

        setNewMsgNum(context, totalNewMsgNum, visibleUnreadMessages,
                popMessage);
    }


    /**
     * 更新消息数量,并根据用户设置覆盖显示悬浮球
     */
    public static void setNewMsgNum(final Context context,
                                       final int count,
                                       final List<CenterMessageTO> messages,
                                       final boolean pop) {

        // A popup needs both the caller's pop flag and the global "dj_KEY_SETTING_ALL_MSG"
        // setting, which defaults to on.
        final boolean popEnables = Util.getFromSharedPreferences(context, "dj_KEY_SETTING_ALL_MSG", true);
        Log.d("sdkplugin", "setNewMsgNum " + count + ", msgs="
                + (messages == null ? 0 : messages.size()) + " pop=" + (pop && popEnables));
        // The work is posted to the main looper after 100 ms, so this method may be called from a
        // network callback thread.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setNewMsgNumForFloating(context, count, messages, (pop && popEnables));
            }
        }, 100);


    }

    /**
     * 分发广播的方法
     */
    public static void setNewMsgNumForFloating(final Context context,
                                      final int count,
                                      final List<CenterMessageTO> messages,
                                      final boolean pop) {
        unreadCount = count;
        // The broadcast goes out before the floating ball check, so MessageBroadcastReceiverUtil listeners are
        // notified even when no ball exists yet.
        MessageBroadcastReceiverUtil.sendUpdateBroadcast(context);
        if (FloatView.getCurrent() != null) {
            FloatView.getCurrent().setMessageTipVisible(count > 0);
            if (count > 0) {
                if (messages != null && messages.size() > 0) {
                    // Sorts by latest time, oldest first. signum folds the long difference into
                    // -1, 0 or 1, so it does not overflow when cast to int.
                    Collections.sort(messages, new Comparator() {
                        @Override
                        public int compare(Object o, Object o2) {
                            return compareByTime((CenterMessageTO) o,
                                    (CenterMessageTO) o2);
                        }

                        public int compareByTime(
                                CenterMessageTO first, CenterMessageTO second) {
                            return (int) Math.signum(
                                    first.getLatest_msg_time() - second.getLatest_msg_time());
                        }
                    });
                    // The new-message popup itself comes from msgv2.MessageV2Helper (polled unread
                    // list); here the float only animates the latest message types.
                    FloatView.getCurrent().setMessageAnim(messages);
                }
            } else {
                // 干掉
                NewMessageHintView.closeNewMsgHintView();
                FloatView.getCurrent().setMessageAnim(null);
            }
        } else {
            // When the ball is missing, this retries every 500 ms on a new thread and posts back
            // to the main thread. It stops once the ball exists, once no float is due (logged
            // out, or hidden by the player), or Dorrevik has no instance.
            if (!Util.isLogined(context) || !FloatHintDialog.isCanShowFloat(context)) {
                return;
            }
            // 还没加载出来，等一下再来
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d("sdkplugin", "retry MessageHelper.setNewMsgNumForFloating");
                    if (Dorrevik.getInstance() != null) {
                        Dorrevik.getInstance().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setNewMsgNumForFloating(context, count,messages,
                                        pop);

                            }
                        });
                    }
                }
            }).start();
        }
    }



    public static int getNewMsgNum() {
        return unreadCount;
    }

    public static class MessageBroadcastReceiverUtil {
        private BroadcastReceiver receiver = null;

        public void registerReceiver(final Context context, final onMessageChangeListener callback) {
            // Registering twice on the same instance is ignored. The receiver stays tied to the
            // first context and callback.
            if (receiver != null) {
                return;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (callback != null) {
                        callback.onMessageChange();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dorrevik.sdk.BROADCAST_MESSAGE");
            // The receiver must later be removed through unRegisterReceiver on the same instance, with the
            // same context.
            context.registerReceiver(receiver, filter);
        }

        public void unRegisterReceiver(final Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dorrevik.sdk.BROADCAST_MESSAGE");
            if (receiver != null) {
                // This does nothing if the receiver was never registered. The field is cleared so
                // that registerReceiver can be used again.
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }

        public static void sendUpdateBroadcast(Context context) {
            Intent broadcast = new Intent();
            // The broadcast carries only the action. Receivers read the count through
            // getNewMsgNum.
            broadcast.setAction("com.dorrevik.sdk.BROADCAST_MESSAGE");
            context.sendBroadcast(broadcast);
        }

    }

    public interface onMessageChangeListener {
        public void onMessageChange();
    }


}
