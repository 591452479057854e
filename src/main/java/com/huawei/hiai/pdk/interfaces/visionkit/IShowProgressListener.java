/*
 * Defines a progress listener called across processes with Android Binder. The codes are 1 for
 * onEvent, which carries six values, 2 for onStart and 3 for onDismiss. A caller obtains an
 * instance through Stub.asInterface, which returns the local object when it lives in the same
 * process and otherwise a private Proxy. The Proxy writes the interface token and the arguments to
 * a Parcel, makes a blocking transact call and rethrows exceptions recorded in the reply.
 * Stub.onTransact checks the token, reads the values back in the same order and calls the
 * implementation.
 */
package com.huawei.hiai.pdk.interfaces.visionkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ShowProgress Listener.
 */
public interface IShowProgressListener extends IInterface {
    /**
     * On Event.
     *
     * @param eventCode   eventCode
     * @param imageWidth  imageWidth
     * @param imageHeight imageHeight
     * @param isRect      is Rect
     * @param x1Ratio     x1Ratio
     * @param imagePath   imagePath
     */
    void onEvent(int eventCode, long imageWidth, boolean imageHeight,
                 float isRect, double x1Ratio, String imagePath) throws RemoteException;

    /**
     * On Start.
     */
    void onStart() throws RemoteException;

    /**
     * On Dismiss.
     */
    void onDismiss() throws RemoteException;

    /**
     * IShowProgressListener Stub.
     */
    abstract class Stub extends Binder implements IShowProgressListener {
        /**
         * Interface descriptor.
         */
        private final static String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.visionkit.IShowProgressListener";

        /**
         * Stub.
         */
        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface find this object locally and
            // skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Get IShowProgressListener object.
         *
         * @param binder binder
         * @return IShowProgressListener IShowProgressListener
         */
        public static IShowProgressListener asInterface(IBinder binder) {
            // A null binder gives a null listener, so callers must handle null.
            if (binder == null) {
                return null;
            }

            // Non-null only for an object in this process attached under the same descriptor.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // binder in local
            if (iInterface != null && iInterface instanceof IShowProgressListener) {
                return (IShowProgressListener) iInterface;
            }
            // binder in remote
            return new IShowProgressListener.Stub.Proxy(binder);
        }

        /**
         * IShowProgressListener Stub.
         *
         * @param code    code
         * @param data    data
         * @param reply   reply
         * @param flags   flags
         * @return boolean
         * @throws RemoteException RemoteException
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Case numbers must equal the codes each Proxy method passes to transact.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    // Rejects, with SecurityException, a parcel whose leading token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);

                    int eventCode = data.readInt();
                    long imageWidth = data.readLong();
                    // The third argument is a boolean sent as an int; nonzero reads as true.
                    boolean imageHeight = data.readInt() != 0;
                    float isRect = data.readFloat();
                    double x1Ratio = data.readDouble();
                    String imagePath = data.readString();
                    // The reads follow the order int, long, int, float, double, string, matching
                    // Proxy.onEvent.
                    this.onEvent(eventCode, imageWidth, imageHeight, isRect, x1Ratio, imagePath);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);

                    this.onStart();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);

                    // Code 3 carries only the token.
                    this.onDismiss();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * IShowProgressListener Proxy.
         */
        private static class Proxy implements IShowProgressListener {
            /**
             * The binder of the listener in the other process; every call is forwarded through it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }


            public void onEvent(int eventCode, long imageWidth, boolean imageHeight, float isRect, double x1Ratio,
                                String imagePath) throws RemoteException {
                // The pooled parcels are recycled in finally, even when transact or readException
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, since the Stub checks it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(eventCode);
                    data.writeLong(imageWidth);
                    // Writes 1 or 0 so the Stub's nonzero test restores the boolean.
                    data.writeInt(imageHeight ? 1 : 0);
                    data.writeFloat(isRect);
                    data.writeDouble(x1Ratio);
                    data.writeString(imagePath);
                    // Flags 0 makes the call two-way and blocking until the listener's onTransact
                    // completes.
                    this.remote.transact(1, data, reply, 0);
                    // This rethrows an exception recorded by the remote onEvent.
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }

            }

            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 2, with only the token, selects onStart in the Stub.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }

            }

            public void onDismiss() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 3 selects onDismiss in the Stub.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }

            }
        }

    }
}
