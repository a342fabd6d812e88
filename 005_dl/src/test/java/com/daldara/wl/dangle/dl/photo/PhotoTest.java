/*
 * Covers the photo flows Unity starts on MainActivity: camera, gallery pick and crop. The tests
 * answer the started intents through the shadow activity with real JPEG files and with content
 * URIs. They check the Base64 image that comes back in the PhotoPlatform messages, and the cancel
 * message.
 */
package com.daldara.wl.dangle.dl.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.daldara.wl.dangle.dl.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

/** Taking, picking and cutting a photo, with the result sent back to Unity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    private MainActivity activity;

    @Before
    public void start() {
        // Photo's static instance is cleared so a Photo from an earlier test, holding an old
        // activity, is not reused.
        Photo._instance = null;
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes a solid red JPEG of the given size, making parent folders first.
     */
    private static void writeJpeg(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private String last() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void takenPhotoIsShownAndCut() throws Exception {
        activity.TakePhotoChoose();
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("xinchuang.extras.provider",
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The shot is written to PhotoUtil.PhotoPath before the result arrives, just as a camera
        // writes to the output URI.
        writeJpeg(new File(PhotoUtil.PhotoPath), 400, 300);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        String shown = last();
        assertTrue(shown.startsWith("PhotoPlatform.ShowPhoto("));
        byte[] jpeg = Base64.decode(shown.substring(shown.indexOf('(') + 1, shown.length() - 1), Base64.DEFAULT);
        // A 400 by 300 shot comes back 240 pixels wide, so the shown image is scaled down before
        // it is encoded.
        assertEquals(240, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        activity.CutPhoto(new float[]{0f, 0f, 120f});
        String cut = last();
        byte[] small = Base64.decode(cut.substring(cut.indexOf('(') + 1, cut.length() - 1), Base64.DEFAULT);
        assertTrue(cut.startsWith("PhotoPlatform.CutSuccess("));
        // For this input the cut image sent to Unity is 128 pixels wide.
        assertEquals(128, BitmapFactory.decodeByteArray(small, 0, small.length).getWidth());
    }

    @Test
    public void pickedImageIsShownAndCancelIsReported() throws Exception {
        activity.TakePickChoose();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(file, 50, 40);
        // The first pick returns a plain file URI, which can be read directly.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(last().startsWith("PhotoPlatform.ShowPhoto("));

        // a gallery whose rows carry no file path still shows the image
        Uri shared = Uri.parse("content://gallery/images/7");
        RoboCursor rows = new RoboCursor();
        rows.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        rows.setResults(new Object[][]{{"picked.jpg"}});
        shadowOf(activity.getContentResolver()).setCursor(shared, rows);
        shadowOf(activity.getContentResolver()).registerInputStream(shared, new FileInputStream(file));
        activity.TakePickChoose();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(shared));
        assertTrue(last().startsWith("PhotoPlatform.ShowPhoto("));

        activity.TakePickChoose();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick sends only this message, with no image.
        assertEquals("PhotoPlatform.CandleShowPhoto()", last());
    }
}
