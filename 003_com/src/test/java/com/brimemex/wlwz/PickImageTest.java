/*
 * Robolectric tests of the game's two image picks, run on the game from Launch.Run. image makes a
 * solid-blue bitmap, and albumPicks stands in for the album app. It checks that the next activity
 * started for a result is an image GET_CONTENT, then answers it with the chosen Uri. pickImage is
 * followed through the crop screen, whose confirm button is clicked and whose result is fed back
 * to the game. The first test then checks the square size and the byte limit of the file named in
 * OnPickImage. The PickOrgImage test reads a file Uri and checks the path and size in the
 * OnPickOrgImage notification.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.tortatix.wulin.qcloud.image.CropImageActivity;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.SDKService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The game's image picks: pickImage("name&limitKb") opens the album, the picked image goes to the crop
 * screen and the cropped, compressed file's path reaches the game as OnPickImage; PickOrgImage
 * (CallPlatformInterface) compresses the picked original and tells the game in an OnPickOrgImage
 * notification. The album app is played by answering the started activity's intent with a result.
 */
@RunWith(RobolectricTestRunner.class)
public class PickImageTest extends Launch.Run {
    private static Bitmap image(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        return bmp;
    }

    /** The album the game opened (ACTION_GET_CONTENT for images) answers with the player's pick. */
    private void albumPicks(Uri picked) {
        // Each call consumes one started-for-result intent, so the album must be the next one the
        // game started.
        IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        // The pick travels as the result intent's data Uri, under the album's own intent so the
        // game matches it to its request.
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedImageIsCroppedCompressedAndItsPathReachesTheGame() throws Exception {
        // Name "avatar" with a 50 KB limit, so the final file may be at most 50 × 1024 bytes.
        SDKService.jniCall("pickImage", "avatar&50");
        shadowOf(Looper.getMainLooper()).idle();
        // the album hands back a media-store image the app reads through the content resolver
        Uri picked = Uri.parse("content://media/external/images/media/41");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image(300, 200).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The stream must be registered before albumPicks, because the game reads the Uri as soon
        // as the result arrives; the byte stream can be read only once.
        shadowOf(game.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        albumPicks(picked);

        IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // setup takes the crop screen through create, start and resume, so its views exist to be
        // searched.
        CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ArrayList<View> ok = new ArrayList<>();
        // The confirm button is found by its visible text; get(0) throws if the screen shows no
        // such text.
        screen.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertTrue(screen.isFinishing());
        // The crop screen's result code and intent are handed to the game under the crop intent,
        // as the system would deliver them.
        shadowOf(game).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        String message = Launch.message("OnPickImage");
        assertNotNull("game got " + UnityPlayer.messages, message);
        File file = new File(Launch.argument(message));
        Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
        // A 300 × 200 source gives a 200 × 200 crop: the square's side equals the shorter edge.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertTrue(file.length() <= 50 * 1024);
    }

    @Test
    public void pickedOriginalIsCompressedAndTheGameGetsItsPathInANotification() throws Exception {
        // A plain file in the cache dir, picked as a file Uri rather than a content Uri.
        File photo = new File(game.getCacheDir(), "IMG_0001.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image(2000, 1000).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SDKService.jniCall("CallPlatformInterface", new JSONObject().put("_FUNC_NAME_", "PickOrgImage")
                .put("_PARAMS_", new JSONObject().put("saveName", "org_1").put("limitSize", 100)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        albumPicks(Uri.fromFile(photo));

        String message = Launch.message("OnCallbackFromPlatform");
        assertNotNull("game got " + UnityPlayer.messages, message);
        JSONObject envelope = new JSONObject(Launch.argument(message));
        // This answer is a notification, named in _NOTIFICATION_NAME_ rather than _FUNC_NAME_.
        assertEquals("OnPickOrgImage", envelope.getString("_NOTIFICATION_NAME_"));
        String path = new JSONObject(envelope.getString("_PARAMS_")).getString("path");
        // The copy is saved in the game's files dir as saveName plus ".jpg".
        assertEquals(new File(game.getFilesDir(), "org_1.jpg").getPath(), path);
        // the compressed copy, within the limit
        assertTrue(new File(path).length() > 0);
        assertTrue(new File(path).length() <= 100 * 1024);
    }
}
