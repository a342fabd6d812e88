/*
 * Holds a server answer with a code, a message and a result map. Code 0 means success to the
 * handlers in OneSDKChannelBase.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.HashMap;
import java.util.Map;

/** A OneSDK answer: {"code": 0 on success, "message": ..., "result": {...}}. */
public class NewApiResponseCommon {
    private int code;
    private String message;
    private Map<String, Object> result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getResult() {
        // Never returns null. A missing result gives a fresh empty map, so callers can call get
        // without a check, but anything written into that map is not kept.
        return result != null ? result : new HashMap<String, Object>();
    }
}
