package com.brimemex.framework.base.device;

/** The device id is settled (OAID checked, or fallback id made). */
public interface MiitSDKListener {
    void onMiitSDKFinishValidation(String deviceID);
}
