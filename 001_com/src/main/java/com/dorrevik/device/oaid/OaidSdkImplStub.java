/*
 * A fallback OaidSdk: initSdk always returns the same fixed code, and the supplier lookup always
 * returns null.
 */
package com.dorrevik.device.oaid;

import android.content.Context;

class OaidSdkImplStub implements OaidSdk {

    @Override
    public int initSdk(Context context, OaidFacade.IdentifierListenerHandler handler) {
        return 1008615;//不支持
    }

    @Override
    public Object getIdSupplierOnSupport(Object... args) {
        return null;
    }
}
