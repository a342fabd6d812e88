package com.brimemex.framework.base.ad.oaid;

/** The device's OAID, or the fallback device id when the device has no OAID service. */
public interface OnGetOaidListener {
    void onOaidListener(String oaid);
}
