/*
 * Lets a caller pick one image or video through the system content chooser, after asking for
 * storage read permission. selectImage and selectVideo request permission first. On a grant they
 * keep the caller's callback in a field and start an ACTION_GET_CONTENT activity with request code
 * 1009 or 1010. The host must pass its Activity results into onActivityResult, which hands the
 * picked Uri, or null, to the kept callback once and then clears it. The shared instance holds at
 * most one pending callback per media kind, so a second request before the result replaces the
 * first, which is then never called.
 */
package com.tortatix.vipimsdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortatix.permission.newapi.PermissionUtil;
import com.tortatix.vipimsdk.WMKefuSelectCallback;
import com.tortatix.vipimsdk.core.util.UriUtils2;

import java.util.LinkedHashMap;
import java.util.List;

public class MediaPicker {
    private static final MediaPicker sInstance = new MediaPicker();
    /**
     * onActivityResult reacts only to these two codes, so a host request that reuses either number
     * would be treated as a picker result.
     */
    public static final int REQUEST_IMAGE = 1009;
    public static final int REQUEST_VIDEO = 1010;

    private WMKefuSelectCallback<Uri> imageCallback;
    private WMKefuSelectCallback<Uri> videoCallback;



    public static MediaPicker getInstance() {
        return sInstance;
    }


    /**
     * Asks for READ_EXTERNAL_STORAGE alone, with three prompt strings and a one-entry label map,
     * and forwards the result lists unchanged; callback must not be null.
     */
    private void requestStoragePermission(Activity activity, final PermissionUtil.PermissionCallback callback) {
        String[] tips = new String[]{"\u9009\u62e9\u7167\u7247/\u89c6\u9891\u9700\u8981\u540c\u610f\u4ee5\u4e0b\u6743\u9650", "\u82e5\u65e0\u6743\u9650\u5c06\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd", "\u60a8\u5df2\u62d2\u7edd\u76f8\u5173\u6743\u9650\uff0c\u8be5\u529f\u80fd\u5c06\u65e0\u6cd5\u4f7f\u7528"};
        LinkedHashMap<String, String> permissionInfoMap = new LinkedHashMap<>(1);
        permissionInfoMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "\u8bfb\u53d6\u5916\u90e8\u5b58\u50a8\u6743\u9650");
        PermissionUtil.requestPermission(activity, true, tips, permissionInfoMap, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> never) {
                callback.onPermissionResult(granted, denied, never);
            }
        });
    }


    /**
     * Calls and then clears imageCallback, so a repeated result for the same request reaches
     * nobody; with no pending callback the Uri is dropped.
     */
    private void deliverImage(Uri uri) {
        if (imageCallback != null) {
            imageCallback.onFinish(uri);
            imageCallback = null;
        }
    }

    private void deliverVideo(Uri uri) {
        if (videoCallback != null) {
            videoCallback.onFinish(uri);
            videoCallback = null;
        }
    }

    public String getPathFromUri(Context context, Uri uri) {
        return UriUtils2.getPath(uri, context);
    }


    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_IMAGE) {
            if (data != null && data.getData() != null) {
                deliverImage(data.getData());
            } else {
                deliverImage(null);
            }
        } else if (requestCode == REQUEST_VIDEO) {
            if (data != null && data.getData() != null) {
                deliverVideo(data.getData());
            } else {
                deliverVideo(null);
            }
        }
    }

    public void selectImage(final Activity activity, final WMKefuSelectCallback<Uri> callback) {
        requestStoragePermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> never) {
                // Only one permission is requested, so a non-empty granted list means storage
                // access was given. The callback is stored before the chooser starts so that the
                // result can find it.
                if (granted != null && granted.size() > 0) {
                    imageCallback = callback;

                    Intent choosePictureIntent = new Intent();
                    choosePictureIntent.setType("image/*");
                    choosePictureIntent.setAction(Intent.ACTION_GET_CONTENT);
                    activity.startActivityForResult(choosePictureIntent, REQUEST_IMAGE);
                } else if (callback != null) {
                    callback.onFinish(null);
                }
            }
        });

    }

    public void selectVideo(final Activity activity, final WMKefuSelectCallback<Uri> callback) {
        requestStoragePermission(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> never) {
                if (granted != null && granted.size() > 0) {
                    videoCallback = callback;

                    Intent chooseVideoIntent = new Intent();
                    chooseVideoIntent.setType("video/*");
                    chooseVideoIntent.setAction(Intent.ACTION_GET_CONTENT);
                    activity.startActivityForResult(chooseVideoIntent, REQUEST_VIDEO);
                } else if (callback != null) {
                    callback.onFinish(null);
                }
            }
        });
    }
}
