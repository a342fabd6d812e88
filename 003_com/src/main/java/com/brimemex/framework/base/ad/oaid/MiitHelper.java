package com.brimemex.framework.base.ad.oaid;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads the OAID through the MSA library's id helper (com.bun.miitmdid.core.MdidSdkHelper) when
 * the app carries it; a device without it has no OAID service.
 */
public class MiitHelper {
    private static final String TAG = "MiitHelper";
    static final String HELPER_CLASS = "com.bun.miitmdid.core.MdidSdkHelper";

    public interface IdsListener {
        void onIdsAvalid(String ids);
    }

    private final IdsListener listener;

    public MiitHelper(IdsListener listener) {
        this.listener = listener;
    }

    public boolean isSupport(Context context) {
        try {
            Class.forName(HELPER_CLASS, false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Asks the MSA helper for the OAID; answers null when it gives none. */
    public void getOaid(Context context, OnGetOaidListener oaidListener) {
        String oaid = null;
        try {
            Method get = Class.forName(HELPER_CLASS, true, context.getClassLoader()).getMethod("getOAID", Context.class);
            oaid = (String) get.invoke(null, context);
        } catch (Exception e) {
            Log.d(TAG, "getOaid: " + e);
        }
        if (listener != null) listener.onIdsAvalid(oaid);
        if (oaidListener != null) oaidListener.onOaidListener(oaid);
    }
}
