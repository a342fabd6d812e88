/*
 * Enum singleton whose constructor builds one OneSDKImpl when INSTANCE is first loaded; getSDK
 * returns that same object, and CUR_SDK_TYPE is fixed to the onesdk type.
 */
package com.tortatix.wulin.sdk.core;

import com.tortatix.wulin.sdk.OneSDKImpl;

public enum CommonSDKManager {
    INSTANCE;
    public static final String OLD_ONESDKTYPE = "oldonesdk";
    public static final String ONESDKTYPE = "onesdk";

    public static final String CUR_SDK_TYPE = ONESDKTYPE;

    BaseSDK baseSDK = null;
    CommonSDKManager() {
        baseSDK = new OneSDKImpl();
    }

    public BaseSDK getSDK() {
        return baseSDK;
    }

}
