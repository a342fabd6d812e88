/*
 * Records the screen into a content Uri while a client stays bound. onBind reads the projection
 * result, capture size, density and output Uri from the binding Intent, puts the service in the
 * foreground with a notification, obtains a MediaProjection and starts recording at once.
 * Recording runs through initRecorder, which prepares a MediaRecorder writing to the Uri's file
 * descriptor, then createVirtualDisplay, which mirrors the screen onto the recorder's input
 * surface; only success is reported to ScreenRecorder. The methods share this state through
 * fields, and onDestroy releases the recorder, display and projection in that order.
 */
package com.tortatix.wulin.screenrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.brimemex.wlwz.R;
import com.brimemex.wlwz.UnityPlayerActivity;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ScreenRecorderService extends Service {
    private static final String TAG = "WULIN_" + "ScreenRecorder";

    // 录制屏幕API，允许应用创建一个屏幕的MediaProjection，用于动态捕获屏幕的内容
    private MediaProjectionManager projectionManager;

    // 录制到的视频保存的Url
    private Uri videUrl = null;
    // 录制屏幕的高、宽、倍率
    private int screenWidth;
    private int screenHeight;
    private int screenDpi;

    // 录制视频
    private MediaRecorder mediaRecorder;
    // 将整块屏幕显示在VirtualDisplay上
    private VirtualDisplay virtualDisplay;
    /**
     * Null until onBind and again after stopRecord; getMediaProjection gives null when the result
     * code is not RESULT_OK, and startRecord then returns without recording.
     */
    private MediaProjection mediaProjection;

    // 主Activity接收参数key常量码
    public static final String KEY_CODE = "key_code";
    public static final String KEY_DATA = "data";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_DPI = "dpi";
    public static final String KEY_VIDE_URL = "videUrl";

    /**
     * Returned from onBind so a bound client can reach this instance through getService.
     */
    private final ScreenRecorderServiceBinder binder = new ScreenRecorderServiceBinder();

    public class ScreenRecorderServiceBinder extends Binder {
        public ScreenRecorderService getService() {
            return ScreenRecorderService.this;
        }
    }

    // ID of the notification.
    private static final int NOTIFICATION_ID = 220220;

    @Override
    public IBinder onBind(Intent intent) {
        // 首先，启动前台Service
        createNotificationChannel();

        // A missing code falls back to a fixed value other than RESULT_OK (-1), so no projection
        // is obtained.
        int resultCode = intent.getIntExtra(KEY_CODE, 12478);
        // Width and height default to 0 and density to 1 when absent; a width of 0 still gets the
        // minimum bit rate in initRecorder.
        screenWidth = intent.getIntExtra(KEY_WIDTH, 0);
        screenHeight = intent.getIntExtra(KEY_HEIGHT, 0);
        screenDpi = intent.getIntExtra(KEY_DPI, 1);
        // The Uri must be openable by the content resolver in "rw" mode, or recording never
        // starts.
        videUrl = intent.getParcelableExtra(KEY_VIDE_URL);
        Intent data = intent.getParcelableExtra(KEY_DATA);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // createNotificationChannel has already called startForeground, which newer Android
        // releases require before a projection can be obtained.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        startSceneRecorder();

        return binder;
    }

    /**
     * Builds the recording notification, creates its channel on Android O and later, and calls
     * startForeground. The app_name string is the channel id for both the builder and the channel,
     * so the two must stay equal.
     */
    private void createNotificationChannel() {
        Notification.Builder notiBuilder = new Notification.Builder(getApplicationContext());
        notiBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, UnityPlayerActivity.class), 0))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                .setSmallIcon(R.mipmap.app_icon)
                .setContentText(getString(R.string.recording))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiBuilder.setChannelId(getString(R.string.app_name));
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.app_name), getString(R.string.recording), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = notiBuilder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(NOTIFICATION_ID, notification);
    }

    private void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    /**
     * Public, so a bound client can call it again; it reuses the stored projection, so after
     * stopRecord has nulled it, startRecord returns false.
     */
    public void startSceneRecorder() {
        setMediaProject(mediaProjection);
        start();
    }

    private void start() {
        startRecord();
    }

    /**
     * Returns true only when the projection exists, the recorder is prepared, and both the display
     * and start succeed; an exception from those last steps is logged and gives false.
     */
    private boolean startRecord() {
        if (mediaProjection == null) {
            return false;
        }

        if (!initRecorder()) {
            return false;
        }

        try {
            // The recorder's input surface can only be fetched after prepare, so initRecorder must
            // run before the display is created.
            createVirtualDisplay();
            mediaRecorder.start();
            ScreenRecorder.getInstance().startSuccess();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return false;
        }
    }

    private void createVirtualDisplay() {
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "MainScreen", screenWidth, screenHeight, screenDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * MediaRecorder accepts its setters only in this order: sources before the output format, the
     * format before the file, size, encoders and rates, and prepare last; moving a call brings an
     * IllegalStateException.
     */
    private boolean initRecorder() {
        mediaRecorder = new MediaRecorder();
        // generate save video
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            Log.e(TAG, "videoUrl = ," + videUrl);
            // If the Uri cannot be opened, recording does not start, as prepare needs an output file.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(videUrl, "rw");
            mediaRecorder.setOutputFile(parcelFileDescriptor.getFileDescriptor());
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString(), e);
            return false;
        }
        mediaRecorder.setVideoSize(screenWidth, screenHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // bit rate: 1 Mbps per started 480 pixels of width, at least 1 Mbps
        double bitRateScale = (int) Math.ceil(screenWidth / 480.0);
        bitRateScale = (bitRateScale > 0 ? bitRateScale : 1);
        mediaRecorder.setVideoEncodingBitRate((int) (1024 * 1024 * bitRateScale));
        mediaRecorder.setVideoFrameRate(30);

        try {
            mediaRecorder.prepare();
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        }

        return false;
    }

    /**
     * Tears down the recorder first, then the display feeding it, then the projection. stop throws
     * when no valid data was recorded; that is logged so reset and release still run. Each field
     * is nulled, so a second call does nothing.
     */
    private void stopRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRecord();
        stopForeground(true);
        super.onDestroy();
    }
}
