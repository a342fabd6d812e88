/*
 * Binds to the advertising id service inside Google Play services and waits on the calling thread
 * for its binder. It then reads the id and the limit-tracking flag with two raw Binder
 * transactions, and the binding is released whether this returns or throws. Each transaction goes
 * through call, which writes the interface token and checks the reply for a remote exception.
 */
package com.dorrevik.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' identifier service. Blocks, so it must
 * not run on the main thread; throws when Play services is missing or does not answer.
 */
public class AdvertisingIdClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread, so waiting there would never
        // receive the binder.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when Play services is not installed, before anything is
        // bound.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        // Capacity one: hands the single binder from the connection callback to the waiting
        // thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(connection);
            throw new IllegalStateException("advertising id service not available");
        }
        try {
            // Waits up to 10 seconds; null means the service never connected.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service timed out");
            }
            // Transaction 1 replies with the id string. Transaction 2 is sent with an extra int 1
            // and replies with an int, where non-zero means limit tracking is on.
            Parcel idReply = call(binder, 1, false);
            String id;
            try {
                id = idReply.readString();
            } finally {
                idReply.recycle();
            }
            Parcel flagReply = call(binder, 2, true);
            try {
                return new AdInfo(id, flagReply.readInt() != 0);
            } finally {
                flagReply.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    /**
     * The request parcel is always recycled here. The reply is recycled here only when the call
     * throws; otherwise the caller reads and recycles it.
     */
    private static Parcel call(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (withFlag) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (Exception e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
