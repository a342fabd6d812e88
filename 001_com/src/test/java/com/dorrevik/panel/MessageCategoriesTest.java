/*
 * Opens the message tab (index 2) so the float panel exists. It then reads the panel's static
 * sCacheInstance by reflection and calls addFragment with a CenterMessageTO made by category, as
 * the panel's message centre would. The announcements (id 113), a system-message category (id 1)
 * with its settings page, and a site chat are checked against the server's data and recorded
 * calls. The chat test reads and adds to the server's site_messages array, under a lock on
 * server.data() for the polled size check and the edit.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.MessageSettingFragment;
import com.dorrevik.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message categories' pages in the float panel (the announcements, a system-message category, the
 * message settings, a site chat), opened as the panel's message centre opens them (FloatFragment.addFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCategoriesTest extends Panel.Case {
    /**
     * Only the id and the name are set; the chat test adds the session and the sender itself.
     */
    private static CenterMessageTO category(long id, String name) {
        CenterMessageTO c = new CenterMessageTO();
        c.setId(id);
        c.setName(name);
        return c;
    }

    @Test
    public void announcementsSystemMessagesAndSettings() throws Exception {
        Panel.openTab(demo, 2);
        // Waiting for a list item means the tab has loaded before sCacheInstance is read.
        Panel.await("停服维护通知");
        Field cached = FloatFragment.class.getDeclaredField("sCacheInstance");
        cached.setAccessible(true);
        FloatFragment panel = (FloatFragment) cached.get(null);

        panel.addFragment(FloatFragment.FLOAT_TYPE_MESSAGE_CONTENT, category(113, "公告"));
        Panel.await("春节活动公告");
        // Closes the page so the next category opens from the panel again.
        Panel.click(Panel.view(R.id.dcn_actionbar_close_iv));

        panel.addFragment(FloatFragment.FLOAT_TYPE_MESSAGE_CONTENT, category(1, "系统消息"));
        Panel.await("账号安全提醒");
        // Another player's system message must not be listed.
        assertNull(Panel.text("别人的系统消息"));
        // The category's id 1 went to the server as the businesses parameter.
        assertEquals("1", server.lastCall("sdkv4/msg/list").param("businesses"));

        Panel.click(Panel.view(R.id.dcn_message_setting_img));
        View all = Panel.view(R.id.dcn_message_set_all_notice);
        // Precondition: the all-messages setting reads true (the default passed) before the switch
        // is touched.
        assertTrue(Util.getFromSharedPreferences(demo, MessageSettingFragment.KEY_SETTING_ALL_MSG, true));
        // Raw down and up events 50 ms apart tap the switch as a finger would; afterwards the
        // stored setting is false.
        long t = SystemClock.uptimeMillis();
        all.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        all.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(Util.getFromSharedPreferences(demo, MessageSettingFragment.KEY_SETTING_ALL_MSG, true));
    }

    @Test
    public void siteChat() throws Exception {
        Panel.openTab(demo, 2);
        Panel.await("停服维护通知");
        Field cached = FloatFragment.class.getDeclaredField("sCacheInstance");
        cached.setAccessible(true);
        CenterMessageTO chat = category(1001, "客服小乐");
        // The session id and the sender are what the send call uses; the session id is checked on
        // the stored message below.
        chat.setSession_id("10001-20001");
        chat.setSender_mid(20001L);
        ((FloatFragment) cached.get(null)).addFragment(FloatFragment.FLOAT_TYPE_MESSAGE_CHAT, chat);
        Panel.await("你好，有什么可以帮您？");

        JsonArray sent = server.data().getAsJsonObject("panel").getAsJsonArray("site_messages");
        // The size before sending lets the wait below detect the new entry.
        int before = sent.size();
        ((EditText) Panel.view(R.id.dcn_message_chat_text)).setText("我的礼包没到账");
        Panel.click(Panel.view(R.id.dcn_message_sendMessage));
        Panel.await("我的礼包没到账");
        assertTrue(Panel.runUntil(() -> server.lastCall("sdkv4/siteMsg/send") != null));
        // the call is recorded before its handler stores the message
        Panel.runUntil(() -> { synchronized (server.data()) { return sent.size() > before; } });
        assertEquals("我的礼包没到账", sent.get(sent.size() - 1).getAsJsonObject().get("content").getAsString());
        assertEquals("10001-20001", sent.get(sent.size() - 1).getAsJsonObject().getAsJsonObject("session").get("id").getAsString());
        // The first stored message is copied as a template, with a new objId, content and time, so
        // the chat's poll sees a new message from the same session.
        synchronized (server.data()) { // the agent answers; the chat's next poll (every 30 s) brings it
            JsonObject reply = sent.get(0).getAsJsonObject().deepCopy();
            reply.addProperty("objId", "c99");
            reply.addProperty("content", "已为您补发");
            reply.addProperty("createTime", System.currentTimeMillis());
            sent.add(reply);
        }
        Panel.await("已为您补发");
    }
}
