package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void localNotificationsAreKeptByTheServiceAndCleared() throws Exception {
        // the game's resume asked the system to start NotificationService; the system creates it
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (NotificationService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull("NotificationService not started", started);
        Robolectric.buildService(NotificationService.class, started).create();

        JSONObject daily = new JSONObject().put("pushDate", "20:00").put("beginDate", "2026-12-01").put("endDate", "2026-12-31")
                .put("news", "门派战即将开始").put("repeatType", "1");
        SDKService.jniCall("notification", daily.toString());
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences kept = game.getSharedPreferences("WULIN_NotificationService", Context.MODE_PRIVATE);
        String record = null;
        for (java.util.Map.Entry<String, ?> e : kept.getAll().entrySet()) {
            if (String.valueOf(e.getValue()).contains("门派战即将开始")) record = String.valueOf(e.getValue());
        }
        assertEquals("20:00&2026-12-01&2026-12-31&门派战即将开始&1", record);

        SDKService.jniCall("cleanNotification", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.getAll().isEmpty());
    }

    @Test
    public void saveImageToGalleryWritesTheImageAndTellsTheGame() throws Exception {
        File png = new File(game.getCacheDir(), "shot.png");
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SDKService.jniCall("SaveImageToGallery", png.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Platform.OnSaveImageToGallery()", Launch.message("OnSaveImageToGallery"));

        // a path with no image: nothing is saved and the game hears nothing more
        int before = com.unity3d.player.UnityPlayer.messages.size();
        SDKService.jniCall("SaveImageToGallery", new File(game.getCacheDir(), "none.png").getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, com.unity3d.player.UnityPlayer.messages.size());
    }
}
