package com.brimemex.onesdk.onesdkcore.onesdk;

/** Which face of the OneSDK API a caller asks OneSDKManagerAPI for. */
public enum OneSDKAPIType {
    BaseAPI,
    AdvancedAPI
}
