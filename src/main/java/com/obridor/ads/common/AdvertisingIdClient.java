/*
 * Reads the device advertising ID from the Google Play services identifier service, using raw
 * Binder transactions. getAdvertisingIdInfo must run off the main thread. It checks that the Play
 * Store package exists, binds with a ServiceConnectionWaiter, and blocks until the connection
 * callback hands over the binder. It then queries the service through AdvertisingIdServiceProxy
 * and unbinds whether or not the query succeeded. Any failure, checked or not, reaches the caller
 * unchecked; separately, an instance holds a ConfigListener that release() notifies.
 */
package com.obridor.ads.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.obridor.ads.request.ConfigListener;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdClient {
    /**
     * Stores the listener that release() notifies; null is accepted and makes release() do
     * nothing.
     */
    public AdvertisingIdClient(ConfigListener configListener) {
        this.callback = configListener;
    }

    /**
     * Calls load() on every invocation, because the stored listener is never cleared.
     */
    public final void release() {
        if (this.callback != null) {
            callback.load();
        }
    }

    private ConfigListener callback;

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
        AdvertisingIdInfo adInfo = null;

        try {
            // This should not be called from the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // takeBinder below waits for onServiceConnected, which Android delivers on the
                // main thread, so waiting there would never return.
                throw new IllegalStateException("Cannot be called from the main thread");
            }

            try {
                // Throws NameNotFoundException when the Play Store package is absent, which aborts
                // before any binding is attempted.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            }  catch (Exception e) {
                throw e;
            }

            ServiceConnectionWaiter connection = new ServiceConnectionWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // A false result means no matching service could be bound, and it becomes an
            // IOException below.
            boolean bindResult = context.bindService(intent, connection,
                Context.BIND_AUTO_CREATE);
            if (bindResult) {
                IBinder adBinder;
                try {
                    // Blocks until onServiceConnected places the binder in the queue.
                    adBinder = connection.takeBinder();
                    AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(adBinder);
                    String id = proxy.getId();
                    proxy.isLimitAdTrackingEnabled();
                    adInfo = new AdvertisingIdInfo(id);

                } catch (Exception exception) {
                    throw exception;
                } finally {
                    // Unbind from the service
                    context.unbindService(connection);
                }
            } else {
                throw new IOException("Google Play connection failed");
            }
        } catch (Throwable throwable) {
            // sneakyThrow itself throws, so this throw only satisfies return-flow checking, and
            // the caller receives the original exception type.
            throw sneakyThrow(throwable);
        }
        return adInfo;
    }

    /**
     * Rethrows any throwable, including checked ones, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and a checked
        // exception escapes without a throws clause.
        throw (T) throwable;
    }

    /**
     * Instance of {@link ServiceConnection} for get advertising id
     */
    static final class ServiceConnectionWaiter implements ServiceConnection {
        /**
         * Capacity one, because the connection callback delivers a single binder to a single
         * waiting taker.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        private boolean bound = false;

        /**
         * Allows one take per waiter; a second call throws rather than waiting on an
         * already-emptied queue.
         */
        public final IBinder takeBinder() throws InterruptedException {
            if (bound)
                throw new IllegalStateException();
            bound = true;
            return binderQueue.take();
        }

        @Override
        public final void onServiceConnected(ComponentName component, IBinder binder) {
            try {
                binderQueue.put(binder);
            } catch (InterruptedException exception) {
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName component) {
        }
    }

    /**
     * Implementation of {@link android.os.IInterface} for connect to Google Service
     */
    static final class AdvertisingIdServiceProxy implements IInterface {
        private IBinder binder;

        public AdvertisingIdServiceProxy(IBinder paramIBinder) {
            this.binder = paramIBinder;
        }

        @Override
        public final IBinder asBinder() {
            return binder;
        }

        /**
         * Sends transaction code 1 carrying only the interface token. The reply holds an exception
         * status first, which readException rethrows, and then the ID string.
         */
        public final String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel resposne = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, resposne, 0);
                resposne.readException();
                return resposne.readString();
            } finally {
                resposne.recycle();
                data.recycle();
            }
        }

        /**
         * Sends transaction code 2 with the token plus the int argument 1. A reply int of 0 yields
         * false, and any other value, such as 1, yields true.
         */
        public final boolean isLimitAdTrackingEnabled() throws RemoteException {
            boolean limitAdTracking = true;
            Parcel data = Parcel.obtain();
            Parcel resposne = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(1);
                binder.transact(2, data, resposne, 0);
                resposne.readException();
                int value = resposne.readInt();
                if (value == 0) limitAdTracking = false;
                return limitAdTracking;
            } finally {
                resposne.recycle();
                data.recycle();
            }
        }
    }

    /**
     * POJO for advertising id info
     */
    public static final class AdvertisingIdInfo {
        /**
         * Kept exactly as read from the reply, so it is null if the service wrote a null string.
         */
        private final String id;

        AdvertisingIdInfo(String id) {
            this.id = id;
        }

        public final String getId() {
            return id;
        }
    }
}
