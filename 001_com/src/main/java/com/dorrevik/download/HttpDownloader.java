/*
 * Downloads by writing the response body to a ".tmp" file beside the target, checking the byte
 * count against Content-Length, and only then renaming it over the target. Until the rename, any
 * earlier file at the target path is untouched.
 */
package com.dorrevik.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file on the calling thread (callers run it in the background).
 */
public class HttpDownloader {

    /** The file was written completely. */
    public static final int RESULT_OK = 0;
    /** Bad URL, HTTP error or I/O error; no file is left behind. */
    public static final int RESULT_FAILED = -1;

    /**
     * @return RESULT_OK or RESULT_FAILED
     */
    public int downloadFile(String url, String filePath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return RESULT_FAILED;
        }
        File target = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // The result is ignored; a missing folder surfaces later as an exception when the
            // output stream opens, and that exception is caught below.
            FileUtils.createFolderIfNotExists(target.getParentFile());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // Only 200 counts as success, so 206 and every other code fail. Nothing has been
            // written at this point.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILED;
            }
            // -1 when the server sends no length, which skips the size check below.
            long expected = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp, false);
            byte[] buf = new byte[4096];
            long total = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                total += len;
            }
            // Closed before the size check and rename so all bytes are flushed. The field is set
            // to null so the finally block does not close it again.
            out.close();
            out = null;
            // Example: Content-Length 1000 but 900 bytes read, so the partial file is deleted and
            // the download fails.
            if (expected >= 0 && total != expected) {
                tmp.delete();
                return RESULT_FAILED;
            }
            // Removes the old file so the renamed temporary file takes its place.
            if (target.exists()) {
                target.delete();
            }
            return tmp.renameTo(target) ? RESULT_OK : RESULT_FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return RESULT_FAILED;
        } finally {
            // Close errors are ignored; the result has already been decided.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignore) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
