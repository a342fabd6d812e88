package com.dorrevik.util;

import android.content.Context;

import com.dorrevik.data.ApiEntity;
import com.dorrevik.data.SygApiHelper;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.request.SygGsonRequest;
import com.dorrevik.data.to.BaseTO;

/**
 * Reports events (e.g. 2 = a finished payment) to the data-track API of SygApiHelper. Fire and
 * forget: the reply is not used.
 */
public class SygEventUtil {

    public static void dataTrack(Context context, int eventType) {
        if (context == null) {
            return;
        }
        ApiEntity api = SygApiHelper.getDataTrackApi(context, eventType);
        SygGsonRequest<BaseTO> request = new SygGsonRequest<BaseTO>(api, null, null, BaseTO.class);
        RequestManager.startRequest(context, request);
    }
}
