package com.brimemex.onesdk.onesdkcore.openonesdk;

/** Result of a OneSDK channel function called by name. */
public interface IOneSDKListener {
    void onOneSDKListenerCallBack(int code, String data);
}
