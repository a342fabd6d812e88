/*
 * Measures microphone loudness and reports it as decibel values to the platform layer. The public
 * start and stop methods only post messages to a HandlerThread worker, whose handler runs
 * msg_start_decibel_detect or msg_stop_decibel_detect. Start spawns a separate capture thread that
 * holds mLock while it creates an AudioRecord, reads 16-bit PCM at 8000 Hz and sends one level per
 * buffer to PlatformHelper about every 33 ms. Stop takes the same lock during those waits to stop
 * and release the recorder, which ends the loop. mAudioRecord is shared by the caller, worker and
 * capture threads.
 */
package com.tortatix.wulin.module;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tortatix.wulin.module.core.ModuleBase;
import com.wm.shh.wl.PlatformHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AudioRecordModule extends ModuleBase {

    private static final String TAG = "WULIN_" + AudioRecordModule.class.getSimpleName();

    private HandlerThread mWorker = null;
    private CallbackHandler mHandler = null;

    /**
     * Set by onPause and cleared by onResume; a capture thread checks it only once, before opening
     * the microphone.
     */
    private boolean isPause = false;

    private static final int MSG_START              = 0;
    private static final int MSG_STOP               = 1;
    private static final int MSG_ERROR              = 2;
    private static final int MSG_CANCEL             = 3;
    private static final int MSG_INIT               = 4;
    private static final int MSG_START_DECIBEL_DETECT = 5;
    private static final int MSG_STOP_DECIBEL_DETECT  = 6;

    /**
     * Serializes the capture loop and stop: the loop owns the lock except inside mLock.wait, which
     * is when stop can take it.
     */
    private Object mLock = new Object();
    AudioRecord mAudioRecord = null;
    /**
     * Volatile because it is set on the worker thread and cleared on the capture thread; it is set
     * before the capture thread starts, so a second start arriving before recording begins is
     * ignored.
     */
    private volatile boolean mCapturing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any worker left from an earlier onCreate is quit before a fresh one is created, so one
        // handler thread receives the messages.
        if(mWorker != null) {
            mWorker.quitSafely();
            mWorker = null;
        }
        mWorker = new HandlerThread(TAG);
        mWorker.start();
        mHandler = new CallbackHandler(mWorker.getLooper());

        mHandler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The worker quits first, so the stop below runs directly on the calling thread rather
        // than through the handler.
        mWorker.quitSafely();
        mWorker = null;

        msg_stop_decibel_detect();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Computed with getMinBufferSize for default-channel 16-bit input at 8000 Hz, and used both as
     * the recorder's buffer size and as the length of the read array.
     */
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_DEFAULT,
            AudioFormat.ENCODING_PCM_16BIT);

    private boolean msg_init() throws Exception {
        // A previous recorder is stopped and released before a new one is built, so repeated
        // starts leave one recorder.
        if(mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        return true;
    }

    /**
     * The capitalized overloads take a JSONObject that is ignored and delegate to the lower-case
     * method.
     */
    public void StartDecibelDetect(final JSONObject args) {
        this.startDecibelDetect();
    }
    public void startDecibelDetect() {
        mHandler.sendEmptyMessage(MSG_START_DECIBEL_DETECT);
    }

    public void StopDecibelDetect(final JSONObject args) {
        this.stopDecibelDetect();
    }
    public void stopDecibelDetect() {
        mHandler.sendEmptyMessage(MSG_STOP_DECIBEL_DETECT);
    }

    public boolean IsInDecibelDetecting(final JSONObject args) {
        return this.isInDecibelDetecting();
    }
    /**
     * Detection counts as running only while a recorder exists and is recording; after stop
     * releases it the field is null and this returns false.
     */
    public boolean isInDecibelDetecting() {
        if(mAudioRecord == null) {
            return false;
        }

        return (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) ? true : false ;
    }

    private void msg_start_decibel_detect() {
        Log.e(TAG, "msg_start_decibel_detect isrunnig = " + isInDecibelDetecting());
        // An active recording, or a capture thread still being set up, makes a repeated start do
        // nothing.
        if(isInDecibelDetecting() || mCapturing) {
            return ;
        }
        mCapturing = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    try {
                        // When paused the thread exits before opening the microphone; the finally
                        // block still clears mCapturing so a later start can retry.
                        if(isPause) {
                            return ;
                        }

                        if (!msg_init()) {
                            return;
                        }

                        mAudioRecord.startRecording();

                        short[] buffer = new short[BUFFER_SIZE];
                        int bufferReadResult;

                        long sumOfSquares = 0;

                        // The loop ends once stop releases the recorder and clears the field, or
                        // once the recording state leaves RECORDSTATE_RECORDING.
                        while (isInDecibelDetecting()) {
                            bufferReadResult = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
                            sumOfSquares = 0;
                            // A negative read is an AudioRecord error code; throwing sends it to
                            // the catch below, which releases the recorder. A zero read loops
                            // again at once without waiting.
                            if(bufferReadResult < 0) {
                                throw new IllegalStateException("read returned " + bufferReadResult);
                            }
                            if(bufferReadResult == 0) {
                                continue;
                            }
                            // 将 buffer 内容取出，进行平方和运算
                            for (int i = 0; i < bufferReadResult; i++) {
                                // Each product is at most 32768 squared, 1073741824, which still
                                // fits in an int; the running total is a long.
                                sumOfSquares += (buffer[i] * buffer[i]);
                            }
                            // 平方和除以读取的数据长度，得到音量大小
                            final double volume = 10 * Math.log10((double) sumOfSquares / ((double) bufferReadResult));

                            // The level is 10 times log10 of the mean squared sample: if every
                            // sample is 1000, the mean is 1000000 and the value is 60. An all-zero
                            // buffer gives log10(0), which is negative infinity. It is sent to
                            // "audiorecorder.OnReceiveMicDecibel" under the key "db".
                            PlatformHelper.getInstance().OnCallbackFromPlatform(
                                    "audiorecorder.OnReceiveMicDecibel",
                                    new HashMap<String, Object>() {{
                                        put("db", volume);
                                    }});

                            try {
                                // wait releases mLock for up to 33 ms, which paces reports to
                                // about 30 per second and gives stop its chance to take the lock.
                                mLock.wait(33);
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.toString(), e);
                            }
                        }
                    } catch (Exception e) {
                        // On any failure the recorder is released and cleared, so
                        // isInDecibelDetecting returns false afterwards.
                        Log.e(TAG, e.toString(), e);
                        if (mAudioRecord != null) {
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                    } finally {
                        mCapturing = false;
                    }
                }
            }
        }).start();
    }

    private void msg_stop_decibel_detect() {
        // Acts only while recording; it blocks until the capture loop is waiting, then stops and
        // releases the recorder and clears the field, so the loop's next check ends it.
        if(!isInDecibelDetecting()) {
            return ;
        }

        synchronized (mLock) {
            try {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    private class CallbackHandler extends Handler {
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                int msgid = msg.what;
                // Only the start and stop ids are acted on; other ids, such as the one sent from
                // onCreate, match no case and do nothing.
                switch (msgid) {
                    case AudioRecordModule.MSG_START_DECIBEL_DETECT:
                        msg_start_decibel_detect();
                        break;
                    case AudioRecordModule.MSG_STOP_DECIBEL_DETECT:
                        msg_stop_decibel_detect();
                        break;
                }
            }catch (Exception e){
                Log.e(TAG, e.toString(), e);
            }
        }
    }
}
