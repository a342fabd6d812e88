/*
 * Lets a Unity scene take a camera photo or pick a gallery image, sends Unity a shrunken Base64
 * preview, and later crops a square from the full image. getInstance must be called first to bind
 * the activity. TakePhotoChoose or TakePickChoose starts an activity, and its result must be
 * passed to onActivityResult. That method keeps the full bitmap in _bitmap and the preview scale
 * in bitmapZoom, and CutPhoto reads both. The camera file path is kept in shared preferences
 * between launching the camera and reading its result.
 */
package com.daldara.wl.dangle.dl.photo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.daldara.wl.dangle.dl.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Photo {
    MainActivity context;
    private static final String IMAGE_TYPE = "image/*";
    public static final int PIC_TAKE_PHOTO = 1;
    public static final int PIC_TAKE_PICK = 2;
    static Photo _instance;
    /**
     * Only the first call's activity is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static Photo getInstance(MainActivity c)
    {
        if(_instance == null)
        {
            _instance = new Photo();
            _instance.context = c;
        }
        return _instance;
    }

    public void TakePhotoChoose()
    {
        context.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 照相intent
        // The name has one-second resolution, so two photos taken in the same second get the same
        // file name.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        //路径
        File file = new File(Environment.getExternalStorageDirectory().getPath()+ "/DCIM/Camera/" +timeStampFormat.format(new Date()) + ".jpg");
        // FileProvider.getUriForFile throws IllegalArgumentException unless the file lies under a
        // path configured for this authority.
        Uri imageUri = FileProvider.getUriForFile(context, "xinchuang.extras.provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 指定图片输出地址
        PhotoUtil.PhotoPath = file.getPath();
        SharedPreferences lockPrefs=context.getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor=lockPrefs.edit();
        // The path is saved under "code" in the "lock" preferences and read back in
        // onActivityResult for PIC_TAKE_PHOTO.
        prefsEditor.putString("code", PhotoUtil.PhotoPath);
        prefsEditor.commit();
        Log.e("unityLog", PhotoUtil.PhotoPath);
        context.startActivityForResult(intent, PIC_TAKE_PHOTO); // 启动照相
    }

    public void TakePickChoose()
    {
        Intent intent = new  Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        context.startActivityForResult(intent, PIC_TAKE_PICK);
    }

    private Bitmap _bitmap;
    @SuppressLint("NewApi")
    public void CutPhoto(float[] para)
    {
        int xCut = (int)(para[0] * _bitmap.getWidth());
        int yCut = (int)(para[1] * _bitmap.getHeight());
        int wCut = (int)(para[2] / bitmapZoom);
        // Bitmap.createBitmap throws IllegalArgumentException if the square extends past the
        // bitmap's edges.
        Bitmap result = Bitmap.createBitmap(_bitmap, xCut, yCut, wCut, wCut);
        // The full image is released after one crop, so a further cut needs a new image loaded
        // through onActivityResult.
        _bitmap = null;

        // The crop is always sent to Unity at 128x128, whatever its source size.
        result = Bitmap.createScaledBitmap(result, 128, 128, true);
        Log.e("unityLog", result.getByteCount() + "");
        UnityPlayer.UnitySendMessage("PhotoPlatform", "CutSuccess", PhotoUtil.getBitmapStrBase64(result));
    }

    private float bitmapZoom = 1.0f;

    /**
     * Only shrinks the bitmap; when bitmapZoom is 1 or more, the original object is returned
     * unchanged.
     */
    public Bitmap bitmapSubstituteSize(Bitmap originBitmap)
    {
        if(bitmapZoom < 1) {
            return Bitmap.createScaledBitmap(originBitmap, (int)(originBitmap.getWidth() * bitmapZoom)
                    , (int)(originBitmap.getHeight() * bitmapZoom), true);
        }
        return originBitmap;

    }

    // Zoom factor that fits the bitmap's longer side into the screen's longer side
    public float BitmapZoom(Bitmap bitmap)
    {
        WindowManager wm = context.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        int windowW = width;
        if(windowW < height)
            windowW = height;
        float bitmapW = bitmap.getWidth();
        if(bitmapW < bitmap.getHeight()) bitmapW = bitmap.getHeight();
        float reZoom = 1.0f;
        if(bitmapW > windowW)
        {
            // For example, a 1080x1920 screen gives 1920 and a 4000x3000 bitmap gives 4000, so the
            // zoom is 0.48. The field and the return value hold the same number.
            bitmapZoom = (windowW / bitmapW);
            reZoom = bitmapZoom;
        }
        else
            bitmapZoom = 1.0f;
        return reZoom;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancel from either request sends the same empty message to Unity.
        if(resultCode == context.RESULT_CANCELED)
        {
            UnityPlayer.UnitySendMessage("PhotoPlatform", "CandleShowPhoto", "");
            return;
        }
        if (requestCode == PIC_TAKE_PHOTO) {// 照相
            SharedPreferences sharedPreferences = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
            String path_uri = sharedPreferences.getString("code", "");
            Bitmap bm = PhotoUtil.getImageFromPath(path_uri);
            _bitmap = bm;
            bitmapZoom = BitmapZoom(bm);//计算出自适应的缩放率
            // The camera preview gets an extra 0.6 reduction, for example 0.48 becomes 0.288.
            // Because CutPhoto divides by the same field, the crop still maps back to full-size
            // pixels.
            bitmapZoom *= 0.6f;
            bm = bitmapSubstituteSize(bm);

            UnityPlayer.UnitySendMessage("PhotoPlatform", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bm));
        }
        if(requestCode == PIC_TAKE_PICK)
        {
            ContentResolver resolver = context.getContentResolver();
            // 照片的原始资源地址
            Uri originalUri = data.getData();
            Cursor cursor = context.getContentResolver().query(originalUri, null, null, null, null);
            // The file path comes from the DATA column. When there is no row or no such column, the
            // image is decoded through the resolver instead.
            if (cursor != null && cursor.moveToFirst()
                    && cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA) >= 0) {
                int columnIndex = (cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA));
                String camera_path = cursor.getString(columnIndex);
                cursor.close();
                Bitmap bm = PhotoUtil.getImageFromPath(camera_path);
                _bitmap = bm;
                // Unlike the camera path, gallery images are only fitted to the screen, with no
                // 0.6 reduction.
                bitmapZoom = BitmapZoom(bm);

                UnityPlayer.UnitySendMessage("PhotoPlatform", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bitmapSubstituteSize(bm)));
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                try {
                    Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    _bitmap = bm;
                    bitmapZoom = BitmapZoom(bm);
                    UnityPlayer.UnitySendMessage("PhotoPlatform", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bitmapSubstituteSize(bm)));
                } catch (IOException e) {
                    // On failure Unity is told the same way as for a cancel.
                    e.printStackTrace();
                    UnityPlayer.UnitySendMessage("PhotoPlatform", "CandleShowPhoto", "");
                }
            }
        }
    }
}
