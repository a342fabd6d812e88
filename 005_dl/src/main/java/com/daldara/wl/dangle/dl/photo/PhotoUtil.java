package com.daldara.wl.dangle.dl.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Loads the picked or taken photo and encodes images for Unity. */
public class PhotoUtil {
    /** Where the camera writes its current shot. */
    public static String PhotoPath;

    /** The image in the file at path, or null when it can't be decoded. */
    public static Bitmap getImageFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The image as JPEG bytes in Base64, on one line. */
    public static String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
