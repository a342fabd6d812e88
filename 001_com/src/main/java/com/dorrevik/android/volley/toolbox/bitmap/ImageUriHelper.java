/*
 * Builds and recognises image URI strings by their scheme prefix: package, asset, file and
 * drawable, where the drawable form holds a resource id. Each is-check is a plain prefix or suffix
 * match that returns false for null or empty input. getSchemeSpecificPart strips everything up to
 * the first double slash, and getResDrawableId parses what is left.
 */
package com.dorrevik.android.volley.toolbox.bitmap;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class ImageUriHelper {
    public static String getPackageNameUri(String packageName) {
        return "package://" + packageName;
    }

    public static boolean isPackageNameUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("package://");
    }

    public static String getAssetFileUri(String fileName) {
        return "asset://" + fileName;
    }

    public static boolean isAssetFileUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("asset://");
    }

    public static String getFileUri(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    public static boolean isFileUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("file://");
    }

    public static boolean isApkUri(String uri) {
        // The suffix checks are case-sensitive, so a path ending in .APK does not match.
        return isFileUri(uri) && uri.endsWith(".apk");
    }

    public static boolean isZipOrDpkUri(String uri) {
        if (!isFileUri(uri)) {
            return false;
        }
        if (uri.endsWith(".dpk") || uri.endsWith(".zip")) {
            return true;
        }
        return false;
    }

    public static String getResDrawableUri(int resId) {
        return "drawable://" + resId;
    }

    public static boolean isResDrawableUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("drawable://");
    }

    public static int getResDrawableId(String uri) {
        int id = 0;
        try {
            id = Integer.parseInt(getSchemeSpecificPart(uri));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getSchemeSpecificPart(String uri) {
        // With no double slash, indexOf gives -1 and the substring starts at index 1, dropping
        // only the first character; a null uri throws.
        return uri.substring(uri.indexOf("//") + 2);
    }
}
