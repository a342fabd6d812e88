/*
 * Declares SDK initialisation with a listener handler, plus a variadic supplier lookup.
 */
package com.dorrevik.device.oaid;

import android.content.Context;

interface OaidSdk {
    int initSdk(Context context, OaidFacade.IdentifierListenerHandler handler);
    Object getIdSupplierOnSupport(Object ... params);
}
