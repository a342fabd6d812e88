// Stand-in for Huawei HMS push's token service (com.huawei.hms.aaid.HmsInstanceId). There are no HMS
// services here: a token needs a configured HMS app id, so any call answers with an exception the caller
// reports as a push failure.
package com.huawei.hms.aaid;

import android.content.Context;

public final class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        throw new Exception("HMS Core is not available on this device");
    }
}
