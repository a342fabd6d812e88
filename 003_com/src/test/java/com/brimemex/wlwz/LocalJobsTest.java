/*
 * Robolectric tests of two jobs that SDKService.jniCall runs on the device, on top of the launched
 * game that Launch.Run supplies as `game`. The notification test finds the NotificationService
 * start intent that the shadow application recorded and creates the service from it. It then
 * schedules a notification one minute ahead and polls the shadow NotificationManager until one
 * appears. Last, cleanNotification must empty the service's preferences file. The gallery test
 * writes a real PNG, expects the OnSaveImageToGallery message, and then checks that a path with no
 * file adds no message at all.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.tortatix.wulin.notification.NotificationService;
import com.wm.shh.wl.SDKService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * SDKService.jniCall's jobs that stay on the device: local notifications (kept by NotificationService,
 * which the game's resume starts) and saving an image to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalJobsTest extends Launch.Run {
    @Test
    public void aDueOneOffNotificationIsShownAndTheRecordsAreCleared() throws Exception {
        // the game's resume asked the system to start NotificationService; the system creates it
        Intent started = null;
        // getNextStartedService removes each intent as it returns it, so the loop drains the queue
        // and ends on null; the last NotificationService intent seen is kept.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (NotificationService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull("NotificationService not started", started);
        // the service looks at its records a minute after it is created: that look falls in the next minute
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(500);
        // Building from the recorded intent hands the service the same intent the game's resume
        // sent, rather than a blank one.
        Robolectric.buildService(NotificationService.class, started).create();

        // The dates go out as text in this dashed pattern: pushDate is one minute ahead, and the
        // begin/end window runs from an hour before now to an hour after, so the push time falls
        // inside it.
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        long now = System.currentTimeMillis();
        JSONObject once = new JSONObject().put("pushDate", at.format(new Date(now + 60000))).put("beginDate", at.format(new Date(now - 3600000)))
                .put("endDate", at.format(new Date(now + 3600000))).put("news", "门派战即将开始").put("repeatType", "0");
        SDKService.jniCall("notification", once.toString());
        // Runs the main-looper tasks that jniCall posted, so the record is stored before the wait
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager shown = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        while (shadowOf(shown).size() == 0 && System.currentTimeMillis() < now + 90000) Thread.sleep(500);
        assertEquals("门派战即将开始", String.valueOf(shadowOf(shown).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // These are the service's records; they must be empty after cleanNotification.
        SharedPreferences kept = game.getSharedPreferences("WULIN_NotificationService", Context.MODE_PRIVATE);

        SDKService.jniCall("cleanNotification", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.getAll().isEmpty());
    }

    @Test
    public void saveImageToGalleryWritesTheImageAndTellsTheGame() throws Exception {
        // The file lives in the game's cache dir, so the test needs no storage permission to write
        // it.
        File png = new File(game.getCacheDir(), "shot.png");
        // An 8x8 ARGB image filled red, compressed at quality 100, gives a small but decodable PNG
        // at the path handed to the game.
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SDKService.jniCall("SaveImageToGallery", png.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        // The game is told with an empty argument list.
        assertEquals("Platform.OnSaveImageToGallery()", Launch.message("OnSaveImageToGallery"));

        // a path with no image: nothing is saved and the game hears nothing more
        int before = com.unity3d.player.UnityPlayer.messages.size();
        // none.png is never written, so the save has nothing to read.
        SDKService.jniCall("SaveImageToGallery", new File(game.getCacheDir(), "none.png").getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing the list's size rather than searching for a name catches any message at all,
        // not only a second OnSaveImageToGallery.
        assertEquals(before, com.unity3d.player.UnityPlayer.messages.size());
    }
}
