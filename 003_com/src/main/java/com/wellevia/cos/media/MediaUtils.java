/*
 * Media and file helpers. A video cover is taken as the frame near a quarter of the clip's length;
 * it is written as a JPEG into the folder named by IdGenerator.getCacheDirPath, and its path is
 * returned. The other helpers delete a file tree and read a whole file into a byte array. Each
 * helper reports failure through a null or false result instead of throwing.
 */
package com.wellevia.cos.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.one.networksdk.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaUtils {

    /**
     * Writes the bitmap at JPEG quality 100 to a file named after the current time in
     * milliseconds. Returns the absolute path, or null when compression reports failure or an
     * IOException occurs.
     */
    private static String saveBitmap(Context cxt, Bitmap bitmap) {
        File tempDir = new File(IdGenerator.getCacheDirPath(cxt));
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File img = new File(tempDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(img))) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                return null;
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return img.getAbsolutePath();
    }

    /**
     * Returns the saved cover path, or null if any step fails, such as missing duration metadata
     * or a null frame.
     */
    public static String getVideoCover(Context context, String filePath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(filePath);
            String mtime = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration is given in milliseconds while getFrameAtTime expects microseconds, so
            // a clip of 8000 ms gives 8,000,000 / 4 = 2,000,000 µs, the 2-second mark.
            long time = Long.parseLong(mtime) * 1000L / 4L;
            Bitmap bitmap = retr.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            String imgPath = saveBitmap(context, bitmap);
            // The bitmap is recycled only after its JPEG has been written.
            bitmap.recycle();
            return imgPath;
        } catch (Exception e) {
            Logger.d("video cover error:" + e.getMessage());
        } finally {
            try {
                // Release runs on success and on failure alike, and its own error is only logged.
                retr.release();
            } catch (Exception e) {
                Logger.d("video cover error:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * A null or missing path counts as success. Directories are handled only when their path is
     * absolute; a relative one is counted as a failure. Children are always deleted together with
     * their own folders, while deleteDir decides only whether this folder goes too. For example, a
     * folder holding two files, one of which cannot be deleted, returns false even though the
     * other file is gone.
     */
    public static boolean deleteRecursive(File path, boolean deleteDir) {
        if (path == null || !path.exists())
            return true;
        int failCount = 0;
        if (path.isFile()) {
            return path.delete();
        } else if (path.isDirectory() && path.isAbsolute() && path.exists()) {
            File[] files = path.listFiles();
            if (files == null || files.length == 0) {
                return !deleteDir || path.delete();
            }
            for (File file : files) {
                if (!deleteRecursive(file, true)) {
                    failCount++;
                }
            }
            if (deleteDir) {
                if (!path.delete()) {
                    failCount++;
                }
            }
        } else {
            failCount++;
        }
        return failCount == 0;
    }

    /**
     *将文件读成byte数组
     */
    public static byte[] readFileBytes(String path) {
        // Returns null for an empty path, a path that is not an existing file, a file of length
        // zero, or a read error, because data is only set after the loop finishes.
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        boolean isEnable = !TextUtils.isEmpty(path) && new File(path).exists() && new File(path).isFile();
        boolean isEmpty = isEnable && new File(path).length() <= 0;
        if (!isEnable || isEmpty) {
            return null;
        }
        byte[] data = null;
        try (FileInputStream fis = new FileInputStream(file); ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            data = baos.toByteArray();
            baos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }
}
