/*
 * Covers the float panel's area tab through the Panel helpers, with demo and server taken from
 * Panel.Case. videosAndNews follows one path in order: like a video, play it, close the player,
 * then open a news item, so each step starts from the screen the previous one left. The duration
 * test edits the server's video data before opening the tab, which reads it when it loads. Two
 * checks need no panel: the bar graph's redraw and the news page's Parcel round trip.
 */
package com.dorrevik.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dorrevik.R;
import com.dorrevik.data.to.InformationListTo;
import com.dorrevik.widget.AudioBarGraphView;
import com.google.gson.Gson;

import java.util.function.LongSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The float panel's area tab: the videos (play in a pop-up, like) and the news (list, detail page). */
@RunWith(RobolectricTestRunner.class)
public class AreaTest extends Panel.Case {
    @Test
    public void videosAndNews() {
        Panel.openTab(demo, 0);
        View row = Panel.row(Panel.await("新英雄登场"), R.id.dcn_like_container);
        Panel.click(row.findViewById(R.id.dcn_like_container));
        final View liked = row;
        // The like reply arrives asynchronously, so the count text is polled until it reads 13.
        assertTrue(Panel.runUntil(() -> "13".equals(((android.widget.TextView) liked.findViewById(R.id.dcn_video_like)).getText().toString())));
        // The server recorded the like call as signed.
        assertTrue(server.lastCall("sdkv4/video/like").signed);
        assertEquals(false, row.findViewById(R.id.dcn_like_container).isEnabled()); // liked once

        Panel.click(row.findViewById(R.id.dcn_video_play));
        assertTrue(Panel.runUntil(() -> video() != null));
        assertEquals(server.origin() + "/media/v501.mp4", shadowOf(video()).getVideoURIString());

        // The video's grandparent lies outside the video itself, so clicking it counts as a tap
        // beside the video.
        Panel.click((View) video().getParent().getParent()); // a tap beside the video closes it
        assertTrue(Panel.runUntil(() -> video() == null));
        Panel.click(Panel.view(R.id.dcn_title_information));
        Panel.click((View) Panel.await("版本更新公告").getParent());
        // The message lists the server calls and the web view's last address, so a failure shows
        // how far the detail page got; web() is checked before shadowOf is called on it.
        assertTrue(Panel.calls() + " " + (web() == null ? null : shadowOf(web()).getLastLoadedUrl()), Panel.runUntil(() -> web() != null && shadowOf(web()).getLastLoadedUrl().startsWith(server.origin() + "/h5/news701?")));
    }

    @Test
    public void playingBarsRedrawWithoutATimerThreadEach() {
        AudioBarGraphView bars = new AudioBarGraphView(demo); // the playing row's bars
        bars.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        // Counts live threads whose names start with "Timer-", the name java.util.Timer gives its
        // threads.
        LongSupplier timers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
        long before = timers.getAsLong();
        // Two draws in a row: if each draw started a Timer, the count would rise by two.
        bars.draw(new Canvas());
        bars.draw(new Canvas());
        assertEquals(before, timers.getAsLong());
    }

    /** A video over an hour long, on a device in China's time zone. */
    @Test
    public void anHourLongVideoShowsItsLength() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 3725 s is 1 h 2 min 5 s, hence 01:02:05; under the +8 h zone, formatting the length
            // as a clock time in the default zone would shift the hours.
            server.data().getAsJsonObject("panel").getAsJsonArray("videos").get(0).getAsJsonObject().addProperty("duration", 3725);
            Panel.openTab(demo, 0);
            View row = Panel.row(Panel.await("新英雄登场"), R.id.dcn_video_total_progress_outter);
            assertEquals("01:02:05", Panel.textOf(row, R.id.dcn_video_total_progress_outter));
        } finally {
            // Restores the default zone so later tests in the same JVM see the original one.
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** A page of news, passed through a Parcel, keeps the reply's code. */
    @Test
    public void aNewsPageKeepsItsReplyCodeThroughAParcel() {
        // Gson builds the page the way a reply would arrive; writeToParcel and then CREATOR must
        // carry both fields.
        InformationListTo page = new Gson().fromJson("{\"msg_code\":2000,\"pageCnt\":3}", InformationListTo.class);
        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        // Rewinds the parcel; otherwise reading would start after the written data.
        parcel.setDataPosition(0);
        InformationListTo copy = InformationListTo.CREATOR.createFromParcel(parcel);
        assertEquals(2000, copy.getMsgCode());
        assertEquals(3, copy.getPageCnt());
    }

    private static VideoView video() {
        // The first VideoView found, or null once the pop-up has closed.
        return (VideoView) Panel.first(VideoView.class);
    }

    private static WebView web() {
        return Panel.web();
    }
}
