/*
 * Lets the Unity side pick an image from the album or the camera, optionally crop it, compress it
 * to a size limit, and get the resulting file path back. pickImage and pickOrgImage first set the
 * static TMP_PATH and limitSize, then startAlbum launches a picker with a request code.
 * onActivityResult dispatches on that code. Codes 12178 and 12278 open the crop screen, which
 * comes back as 12378; its image is compressed in place and sent to Unity by UnitySendMessage.
 * Code 12878 compresses the picked image into the files directory and reports it through
 * PlatformHelper. The static fields are shared state, so they must be set before the result
 * arrives.
 */
package com.tortatix.wulin.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.qcloud.image.CropImageActivity;
import com.tortatix.wulin.qcloud.image.LubanEngine;
import com.tortatix.wulin.utils.RealPathFromUriUtils;
import com.wm.shh.wl.PlatformHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class PickImageModule extends ModuleBase {

    private final String TAG = "WULIN_" + "PickImageModule";

    /**
     * File name under the app files directory; the pick methods overwrite it with the caller's
     * name plus ".jpg", and the camera and uncropped album flows write to it.
     */
    public static String TMP_PATH = "head.jpg";     // 本地
    /**
     * Passed to every compressImage call; stays -1 until a pick method sets it, and pickImage
     * documents it in kilobytes.
     */
    public static long limitSize = -1;

    /**
     * True below API 29; onActivityResult uses it to choose between reading through a content
     * descriptor and reading by file path.
     */
    public boolean isLessThanAndroidQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    @SneakyThrows
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12178: // picked from album, then crop
                    Uri u = data.getData();
                    String path = getFilePath(u);
                    // Either a resolved path or the raw Uri is enough, because the crop activity
                    // receives both and can use whichever exists.
                    if (path != null || u != null) {
                        Log.e(TAG,"getFilePath = " + path + ", uri = " + u );
                        startCropImageActivity(path, u);
                    }
                    break;
                case 12278: // camera capture, then crop
                    // The camera wrote to this exact file through the EXTRA_OUTPUT set in
                    // startCapture, so the crop screen reads it by path with no Uri.
                    path = activity.getApplicationContext().getFilesDir().getAbsolutePath()
                            + "/" + TMP_PATH;
                    startCropImageActivity(path, null);
                    break;
                case 12378: // crop finished
                    path = data.getStringExtra("crop_image");
                    // Source and target are the same path, so the cropped file is compressed in
                    // place before its path is reported.
                    LubanEngine.compressImage(path, path, limitSize);

                    if (path != null && !path.equals("")) {
                        // Unity receives the plain path string here, while the uncropped flow
                        // sends JSON through onPickImage instead.
                        UnityPlayer.UnitySendMessage("Platform", "OnPickImage", path);
                        Log.e(TAG,"OnPickImage");
                    }
                    break;

                case 12878: // original image picked from album, no crop
                    u = data.getData();
                    path = getFilePath(u);
                    if (path != null || u != null) {
                        // After pickOrgImage("avatar", 200), this resolves to
                        // "<filesDir>/avatar.jpg".
                        String tarPath = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + TMP_PATH;
                        Log.e(TAG,"getFilePath = " + path + ", uri = " + u + ", tarPath = " + tarPath);
                        // From API 29 on, with a Uri, the image is read through the
                        // ContentResolver descriptor rather than the resolved path; otherwise the
                        // path branch below compresses from the file.
                        if (u != null && !isLessThanAndroidQ()) {
                            OutputStream outputStream = null;
                            ParcelFileDescriptor parcelFileDescriptor = null;
                            try {
                                outputStream = new FileOutputStream(tarPath);
                                parcelFileDescriptor = activity.getContentResolver()
                                        .openFileDescriptor(u, "r");
                                FileDescriptor fileDescriptor = parcelFileDescriptor
                                        .getFileDescriptor();
                                // The callback fires only when compression reports success, so a
                                // failed compression leaves Unity without any reply.
                                if(LubanEngine.compressImage(fileDescriptor, outputStream, limitSize)){

                                    onPickImage(tarPath);
                                }
                            } catch (FileNotFoundException e) {
                                Log.e(TAG, e.toString(), e);
                            } finally {
                                if (parcelFileDescriptor != null) {
                                    try {
                                        parcelFileDescriptor.close();
                                    } catch (IOException e) {
                                        Log.e(TAG, e.toString(), e);
                                    }
                                }
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        Log.e(TAG, e.toString(), e);
                                    }
                                }
                            }
                        } else if (path != null && LubanEngine.compressImage(path, tarPath, limitSize)) {
                            onPickImage(tarPath);
                        }
                    }
                    break;
            }
        }
    }

    private void startCropImageActivity(String path, Uri inputUri) {
        // The crop result returns to onActivityResult with code 12378, which compresses and
        // reports it.
        CropImageActivity.startActivity(activity, path, inputUri, 12378);
    }

    public String getFilePath(Uri u) {
        return RealPathFromUriUtils.getPath(activity, u);
    }


    /**
     * 选择原图
     * @param path
     * @param limitSize
     */
    public void pickOrgImage(String path, long limitSize) {
        // For example, pickOrgImage("head", 500) sets TMP_PATH to "head.jpg" and the shared static
        // limit to 500.
        TMP_PATH = path + ".jpg";
        this.limitSize = limitSize;

        startAlbum(12878);
    }

    /**
     *
     * @param params
     * path & limit_size
     *      path为生成的图片名及路径，指命名
     *      limit_size为最大限定大小，单位/kb
     */
    public void pickImage(String params) {
        // "avatar&200" gives TMP_PATH "avatar.jpg" and a limit of 200. "avatar" alone, or any
        // split other than two parts, falls back to 300. A non-numeric limit makes parseLong throw
        // NumberFormatException.
        String[] paramArray = params.split("&");
        if (paramArray.length == 2) {
            this.limitSize = Long.parseLong(paramArray[1]);
        } else {
            this.limitSize = 300;
        }
        TMP_PATH = paramArray[0] + ".jpg";


        startAlbum(12178);
    }

    public void startAlbum(int requestCode) {
        try {
            // ACTION_GET_CONTENT is tried first; only when no activity handles it does the catch
            // retry with ACTION_PICK on external images.
            Intent it = new Intent(Intent.ACTION_GET_CONTENT);
            it.setType("image/*");
            activity.startActivityForResult(it, requestCode);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, ex.toString(), ex);

            try {
                Intent it = new Intent(Intent.ACTION_PICK, null);
                it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(it, requestCode);
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    public void startCapture() {
        try {
            // The camera writes to the file named by the current TMP_PATH, which is "head.jpg"
            // unless a pick method changed it; code 12278 then reads that same path.
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String path = activity.getApplicationContext().getFilesDir().getAbsolutePath()
                    + "/" + TMP_PATH;
            Uri uri = Uri.fromFile(new File(path));
            it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(it, 12278);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString(), ex);
        }
    }

    private void onPickImage(String imagePath) {
        Log.e(TAG,"OnPickOrgImage");
        // The JSON carries a single key, "path", sent under the callback name "OnPickOrgImage".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", imagePath);
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString(), ex);
        }

        PlatformHelper.getInstance().OnInvokeCallBackByNotification("OnPickOrgImage", jsonObject);
    }
}
