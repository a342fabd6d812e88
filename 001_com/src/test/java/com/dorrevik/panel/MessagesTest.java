/*
 * Covers the float panel's message tab. listReadAndVideo follows one path: type tag, the title
 * colour changing once a message is read, filtering by a type tab, playing a message's video, and
 * the full-screen player following a rotation. The page test enlarges the server's message list
 * and wraps its list handler so page 2 fails once with an IOException. It then scrolls to the end
 * until the last message shows, checking that the failed page was requested again.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorrevik.R;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.widget.media.FloatVideoLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
        // The unread title colour is recorded so the read state can be compared later.
        int unread = Panel.colorOf(row, R.id.dcn_message_list_title);

        Panel.click(row); // an unread message: read now, and its page opens
        assertTrue(Panel.runUntil(() -> Panel.showing(server.origin() + "/h5/notice")));
        Panel.click(Panel.view(R.id.dcn_actionbar_close_iv)); // back from the page
        assertTrue(Panel.runUntil(() -> Panel.web() == null));
        // The row is looked up again, because the list may have rebound it; its title colour must
        // now differ from the unread one.
        assertTrue(Panel.runUntil(() -> unread != Panel.colorOf(Panel.row(Panel.text("停服维护通知"), R.id.dcn_message_type_tag), R.id.dcn_message_list_title)));

        ViewGroup tabs = (ViewGroup) Panel.await("全部").getParent();
        Panel.click(tabs.getChildAt(2)); // the type tab 活动消息
        assertEquals("活动消息", ((TextView) tabs.getChildAt(2)).getText().toString());
        // The chosen type reaches the server as msg_type_ids.
        assertTrue(Panel.runUntil(() -> "2".equals(server.lastCall("sdkv4/msgv2/list").param("msg_type_ids"))));
        View video = Panel.row(Panel.await("新版本宣传片"), R.id.dcn_message_list_img);
        // After filtering, the system message no longer appears.
        assertTrue(Panel.runUntil(() -> Panel.text("停服维护通知") == null));
        Panel.click(video.findViewById(R.id.dcn_message_list_img));
        assertTrue(Panel.runUntil(() -> Panel.first(VideoView.class) != null));

        Panel.click(Panel.view(R.id.dcn_media_control_fullscreen)); // full screen, then the device turns
        // "+land" switches the configuration to landscape; callDispatchResized then delivers the
        // new window size so layout runs with the sides swapped.
        RuntimeEnvironment.setQualifiers("+land");
        View player = Panel.first(FloatVideoLayout.class), screen = (View) player.getParent();
        ((ShadowViewRootImpl) Shadow.extract(screen.getRootView().getParent())).callDispatchResized();
        assertTrue(Panel.runUntil(() -> screen.getWidth() > screen.getHeight()));
        // Comparing "WxH" strings shows both sizes when the full-screen player does not fill its
        // parent.
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), player.getWidth() + "x" + player.getHeight());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        JsonArray messages = server.data().getAsJsonArray("messages");
        // Each copy gets its own objId and a date i ms earlier, so 版本更新说明20 carries the oldest
        // date (1765000000000 − 20).
        for (int i = 1; i <= 20; i++) { // 23 messages: a second page of 3
            JsonObject m = messages.get(0).getAsJsonObject().deepCopy();
            m.addProperty("msgTitle", "版本更新说明" + i);
            m.addProperty("objId", "u" + i);
            m.addProperty("msgCreatedDate", 1765000000000L - i);
            messages.add(m);
        }
        // The original handler is kept so the wrapper can pass every other call on to it.
        SdkApiServer.Handler list = server.handler("sdkv4/msgv2/list");
        boolean[] down = {true};
        server.handle("sdkv4/msgv2/list", call -> {
            // The flag sits in a one-element array so the lambda can clear it; only the first
            // page-2 call fails.
            if (down[0] && "2".equals(call.param("page"))) { // the network fails once on page 2
                down[0] = false;
                throw new java.io.IOException("network down");
            }
            return list.handle(call);
        });
        Panel.openTab(demo, 2);
        View v = Panel.await("停服维护通知");
        // Climbs from the row's text to the enclosing RecyclerView.
        while (!(v instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        RecyclerView rows = (RecyclerView) v;
        assertTrue(Panel.runUntil(() -> {
            // A small scroll up, then a large one down, reaches the end of the list again on each
            // poll, so another load is asked for after the failure.
            rows.scrollBy(0, -10); // the player scrolls to the end, again after the failure
            rows.scrollBy(0, 100000);
            return Panel.text("版本更新说明20") != null;
        }));
        // The last list call asked for page 2, the page that failed before.
        assertEquals("2", server.lastCall("sdkv4/msgv2/list").param("page"));
    }
}
