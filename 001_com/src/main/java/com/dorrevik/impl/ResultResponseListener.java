/*
 * Turns a BaseTO reply into a result string: msgCode 2000 gives "true", and any other code gives
 * "code:<code>;desc:<desc>". When ReportLogger is enabled, a failure's description is also shown
 * as a toast and added to the error log. A null listener skips only the callback.
 */
package com.dorrevik.impl;

import com.dorrevik.android.volley.Response;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.util.ReportLogger;
import com.dorrevik.util.Util;

class ResultResponseListener implements Response.Listener<BaseTO> {
    final Dorrevik dorrevik;
    final ResultListener listener;

    ResultResponseListener(Dorrevik dorrevik, ResultListener listener) {
        this.dorrevik = dorrevik;
        this.listener = listener;
    }

    @Override
    public void onResponse(BaseTO response) {
        if (response.getMsgCode() == 2000L) {
            if (listener != null) {
                listener.onResult("true");
            }
        } else {
            if (listener != null) {
                listener.onResult("code:" + response.getMsgCode() + ";desc:" + response.getMsgDesc());
            }
            if (ReportLogger.isEnabled()) {
                final String msgDesc = response.getMsgDesc();
                Util.showToast(dorrevik.mContext, msgDesc);
                ReportLogger.addErrorLog(msgDesc);
            }
        }
    }
}
