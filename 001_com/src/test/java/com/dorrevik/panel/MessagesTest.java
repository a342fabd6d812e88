package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrevik.R;
import com.dorrevik.widget.media.FloatVideoLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The float panel's message tab: the list by type, a message read and its page, a message's video. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends Panel.Case {
    @Test
    public void listReadAndVideo() {
        Panel.openTab(demo, 2);
        View row = Panel.row(Panel.await("停服维护通知"), R.id.dcn_message_type_tag);
        assertEquals("系统消息", Panel.textOf(row, R.id.dcn_message_type_tag));
        Panel.await("周末双倍活动");
        int unread = Panel.colorOf(row, R.id.dcn_message_list_title);

        Panel.click(row); // an unread message: read now, and its page opens
        assertTrue(Panel.runUntil(() -> Panel.showing(server.origin() + "/h5/notice")));
        Panel.click(Panel.view(R.id.dcn_actionbar_close_iv)); // back from the page
        assertTrue(Panel.runUntil(() -> Panel.web() == null));
        assertTrue(Panel.runUntil(() -> unread != Panel.colorOf(Panel.row(Panel.text("停服维护通知"), R.id.dcn_message_type_tag), R.id.dcn_message_list_title)));

        ViewGroup tabs = (ViewGroup) Panel.await("全部").getParent();
        Panel.click(tabs.getChildAt(2)); // the type tab 活动消息
        assertEquals("活动消息", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertTrue(Panel.runUntil(() -> "2".equals(server.lastCall("sdkv4/msgv2/list").param("msg_type_ids"))));
        View video = Panel.row(Panel.await("新版本宣传片"), R.id.dcn_message_list_img);
        assertTrue(Panel.runUntil(() -> Panel.text("停服维护通知") == null));
        Panel.click(video.findViewById(R.id.dcn_message_list_img));
        assertTrue(Panel.runUntil(() -> Panel.first(VideoView.class) != null));

        Panel.click(Panel.view(R.id.dcn_media_control_fullscreen)); // full screen, then the device turns
        RuntimeEnvironment.setQualifiers("+land");
        View player = Panel.first(FloatVideoLayout.class), screen = (View) player.getParent();
        ((ShadowViewRootImpl) Shadow.extract(screen.getRootView().getParent())).callDispatchResized();
        assertTrue(Panel.runUntil(() -> screen.getWidth() > screen.getHeight()));
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), player.getWidth() + "x" + player.getHeight());
    }
}
