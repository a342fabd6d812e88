/*
 * Process-wide singleton that decides whether the device can use the Miit SDK and, through
 * initMiitSDK, hands the caller either the SDK's OAID or, when the CPU or device is unsupported or
 * the SDK fails, the device UUID from DeviceUtils. The SDK is loaded lazily and stays loaded once
 * loading succeeds. The support answer is cached after the first real check, and the methods that
 * touch that state are synchronized on the instance.
 */
package com.brimemex.framework.base.ad.oaid;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.brimemex.framework.base.device.DeviceUtils;

public class MiitSDKWrapper {

    private static final String TAG = "MiitSDKWrapper";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MiitSDKWrapper instance;
    private MiitHelper mMiitHelper;
    /**
     * Cached support answer, meaningful only once hasChecked is true.
     */
    private boolean mIsSupportDevice = false;
    /**
     * Set after the first check whether it succeeded or threw, so a failed check is never retried
     * and later calls read mIsSupportDevice, which then stays false.
     */
    private boolean hasChecked = false;

    private MiitSDKWrapper() {

    }

    public static MiitSDKWrapper getInstance() {
        if(instance == null) {
            synchronized (MiitSDKWrapper.class) {
                if(instance == null) {
                    instance = new MiitSDKWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * 加载库，避免重复加载
     * @param context 上下文
     */
    private synchronized void loadMiitSDKIfNeed(Context context) {
        if(mMiitHelper == null) {
            // If InitEntry throws, mMiitHelper stays null and the next call tries loading again.
            JLibrary.InitEntry(context);
            // This listener only logs; the id a caller receives goes through the listener passed
            // to getOaid.
            MiitHelper.IdsListener listener = new MiitHelper.IdsListener() {
                @Override
                public void onIdsAvalid(String ids) {
                    Log.i(TAG, "OnIdsAvalid() ids:" + ids);
                }
            };
            mMiitHelper = new MiitHelper(listener);
        }
    }

    /**
     * 不支持，此时回调设备UUID
     * @param context 上下文
     * @param listener 回调
     */
    private void processAsUnsupportDevice(Context context, OnGetOaidListener listener) {
        if(listener != null) {
            String uuid = DeviceUtils.getDeviceUUID_v2(context);
            Log.i(TAG, "not support processListener() uuid:" + uuid);
            listener.onOaidListener(uuid);
        }
    }

    /**
     * 判断设备是否支持，只检测一次
     * @param context 上下文
     * @return true支持
     */
    public synchronized boolean ifSupportMiitDevice(Context context) {
        // 华为设备在Android 7.0以下不支持
        if(DeviceUtils.isHuawei() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // This rule returns before the cache is read or written, so it holds on every call and
            // setmIsSupportDevice cannot override it.
            return false;
        }

        if(!hasChecked) {
            try {
                loadMiitSDKIfNeed(context);
                mIsSupportDevice = mMiitHelper.isSupport(context);
                // The finally block still runs before this return, so hasChecked is set on success
                // too.
                return mIsSupportDevice;
            } catch(Exception exception) {
                Log.d(TAG, "exception:" + exception);
            } catch(Error error) {
                Log.d(TAG, "error:" + error);
            } finally {
                hasChecked = true;
            }
            // Reached only when loading or isSupport threw.
            return false;
        }
        return mIsSupportDevice;
    }

    /**
     * 初始化MiitSDK并回调OAID，CPU或设备不支持时回调UUID
     * @param context 上下文
     * @param listener 回调OAID
     */
    public synchronized void initMiitSDK(Context context, OnGetOaidListener listener) {
        boolean ifSupportDeviceCPU = DeviceUtils.ifSupportDeviceCPU();
        Log.i(TAG, "initMiitSDK() ifCPUSupportMiitSDK:" + ifSupportDeviceCPU);

        // ifSupportMiitDevice may already have loaded the SDK, in which case the load call below
        // does nothing.
        if(ifSupportDeviceCPU && ifSupportMiitDevice(context)) {
            try {
                loadMiitSDKIfNeed(context);
                mMiitHelper.getOaid(context, listener);
                return;
            } catch(Exception exception) {
                // If loading or getOaid throws, control falls through to the UUID fallback so the
                // listener still gets an id.
                Log.d(TAG, "exception:" + exception);
            } catch(Error error) {
                Log.d(TAG, "error:" + error);
            }
        }

        processAsUnsupportDevice(context, listener);
    }

    /**
     * Overrides the cached answer and marks it checked, so ifSupportMiitDevice stops probing the
     * SDK.
     */
    public void setmIsSupportDevice(boolean supportDevice) {
        mIsSupportDevice = supportDevice;
        hasChecked = true;
    }
}
