package com.dorrevik.device.oaid;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads the device's anonymous ids (OAID, VAID, AAID) through the MSA identifier SDK, whose requests a
 * certificate from the cert provider signs. This program bundles no MSA SDK, so OaidSdkImplStub answers
 * and every request reports that ids are not supported. Results reach OaidCallback as
 * (code, errorMsg, oaid, vaid, aaid).
 */
public class OaidFacade {
    private static final String TAG = "OaidFacade";
    /** The SDK answers later through IdentifierListenerHandler. */
    static final int CODE_OK_ASYNC = 1008614;
    static final int CODE_OK = 1008610;
    static final int CODE_CERT_ERROR = 1008616;
    /** The certificate is being fetched: a refreshed result follows through the cert provider. */
    static final int CODE_CERT_REQUESTING = 198;
    static final int CODE_TIMEOUT = 1008617;
    private static final long TIMEOUT_MILLIS = 5000;

    private static final OaidSdk sdk = new OaidSdkImplStub();
    private static OaidCertProvider certProvider;

    public static void setOaidCertProvider(OaidCertProvider provider) {
        certProvider = provider;
    }

    public static void getOaid(Context context, OaidCallback callback) {
        IdentifierListenerHandler handler = new IdentifierListenerHandler(callback);
        int code = sdk.initSdk(context.getApplicationContext(), handler);
        log("initSdk code=" + code);
        if (code == CODE_CERT_ERROR && certProvider != null && !certProvider.certUpdated()
                && certProvider.canUpdateCert()) {
            handler.deliver(CODE_CERT_REQUESTING, "requesting cert", null, null, null);
        } else if (code == CODE_OK_ASYNC) {
            TimeoutChecker.check(TIMEOUT_MILLIS, handler);
        } else if (code != CODE_OK) {
            handler.deliver(code, "oaid not supported", null, null, null);
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    /** Receives the SDK's answer and hands it to the callback once. */
    public static class IdentifierListenerHandler implements TimeoutCheckable {
        private final OaidCallback callback;
        private boolean done;

        IdentifierListenerHandler(OaidCallback callback) {
            this.callback = callback;
        }

        /** The SDK's answer: whether ids are supported, and its id supplier (getOAID/getVAID/getAAID). */
        public void onSupport(boolean isSupported, Object supplier) {
            TimeoutChecker.remove(this);
            if (!isSupported || supplier == null) {
                deliver(CODE_OK, "not supported", null, null, null);
                return;
            }
            deliver(CODE_OK, "", read(supplier, "getOAID"), read(supplier, "getVAID"), read(supplier, "getAAID"));
        }

        private static String read(Object supplier, String getter) {
            try {
                Method m = supplier.getClass().getMethod(getter);
                return (String) m.invoke(supplier);
            } catch (Exception e) {
                log("read " + getter + " failed", e);
                return null;
            }
        }

        synchronized void deliver(int code, String msg, String oaid, String vaid, String aaid) {
            if (done) {
                return;
            }
            done = true;
            callback.onOaidResult(code, msg, oaid, vaid, aaid);
        }

        @Override
        public synchronized boolean isDone() {
            return done;
        }

        @Override
        public void onTimeout() {
            deliver(CODE_TIMEOUT, "timeout", null, null, null);
        }
    }
}
