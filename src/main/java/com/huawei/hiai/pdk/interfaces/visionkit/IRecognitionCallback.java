/*
 * Defines a recognition callback sent across processes with Android Binder, through a Stub that
 * the receiving side extends and a private Proxy that forwards calls from another process. The
 * codes are 1 for onResult, 2 for onProgress, 3 for onSuccess and 4 for onError. They do not
 * follow the order the methods are declared in, so a new method needs a code unused by both the
 * Proxy and the Stub switch. Every Proxy call writes the interface token and then its arguments,
 * and blocks until the reply arrives. It then rethrows any exception the far side recorded.
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * implementation.
 */
package com.huawei.hiai.pdk.interfaces.visionkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Recognition Callback.
 */
public interface IRecognitionCallback extends IInterface {
    /**
     * Result.
     *
     * @param errorCode   errorCode
     * @param imageWidth  imageWidth
     * @param imageHeight imageHeight
     * @param isRect      is Rect
     * @param x1Ratio     x1Ratio
     * @param imagePath   imagePath
     */
    void onResult(int errorCode, long imageWidth, boolean imageHeight,
                  float isRect, double x1Ratio, String imagePath) throws RemoteException;

    /**
     * Error.
     *
     * @param errorCode errorCode
     */
    void onError(int errorCode) throws RemoteException;

    /**
     * Success.
     */
    void onSuccess() throws RemoteException;

    /**
     * Progress.
     *
     * @param progress progress
     */
    void onProgress(int progress) throws RemoteException;

    /**
     * IRecognitionCallback Stub.
     */
    abstract class Stub extends Binder implements IRecognitionCallback {
        /**
         * Interface descriptor.
         */
        private final static String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.visionkit.IRecognitionCallback";

        /**
         * Stub.
         */
        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface in the same process return this object
            // directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Get IRecognitionCallback object.
         *
         * @param binder binder
         * @return IRecognitionCallback IRecognitionCallback
         */
        public static IRecognitionCallback asInterface(IBinder binder) {
            // A null binder gives a null callback, so code receiving a callback through
            // asInterface must expect null.
            if (binder == null) {
                return null;
            }

            // Non-null only when the binder's object lives in this process and was attached with
            // this same descriptor.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // binder in local
            if (iInterface != null && iInterface instanceof IRecognitionCallback) {
                return (IRecognitionCallback) iInterface;
            }
            // binder in remote
            return new IRecognitionCallback.Stub.Proxy(binder);
        }

        /**
         * IRecognitionCallback Stub.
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
            // Case order in the switch does not matter; only each case number has to equal the
            // code the Proxy sends.
            switch (code) {
                // This descriptor query from the framework carries no token, so no
                // enforceInterface check applies here.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    // This rejects, with SecurityException, a parcel whose leading token is not
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);

                    int errorCode = data.readInt();
                    long imageWidth = data.readLong();
                    // The third argument is a boolean carried as an int; Proxy writes 1 or 0, and
                    // any nonzero value reads as true.
                    boolean imageHeight = data.readInt() != 0;
                    float isRect = data.readFloat();
                    double x1Ratio = data.readDouble();
                    String imagePath = data.readString();
                    // The six values must be read as int, long, int, float, double and string, the
                    // exact order Proxy.onResult writes them.
                    this.onResult(errorCode, imageWidth, imageHeight, isRect, x1Ratio, imagePath);
                    reply.writeNoException();
                    return true;
                }
                // Code 4 carries a single int read straight into onError.
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    this.onError(errorCode);
                    reply.writeNoException();
                    return true;
                }
                // Code 3 carries no arguments beyond the token.
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                }
                // Code 2 carries a single int read straight into onProgress.
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    int progress = data.readInt();
                    this.onProgress(progress);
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
         * IRecognitionCallback Proxy.
         */
        private static class Proxy implements IRecognitionCallback {
            /**
             * The binder of the object in another process; all four methods forward through it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onResult(int errorCode, long imageWidth, boolean imageHeight, float isRect, double x1Ratio,
                                 String imagePath) throws RemoteException {
                // The parcels are pooled and recycled in finally, so they return to the pool even
                // if transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because the Stub checks it before reading anything
                    // else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeLong(imageWidth);
                    data.writeInt(imageHeight ? 1 : 0);
                    data.writeFloat(isRect);
                    data.writeDouble(x1Ratio);
                    data.writeString(imagePath);
                    // Flags 0 makes this a blocking two-way call, so reply holds the far side's
                    // exception header when transact returns.
                    this.remote.transact(1, data, reply, 0);
                    // This rethrows an exception the remote onResult recorded; without it such a
                    // failure would go unnoticed here.
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    // Code 4 is the onError case in the Stub's switch.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }

            }

            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 3 with only the token sent is the onSuccess case.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progress);
                    // Code 2 is the onProgress case; the progress int is passed through unchanged.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }

}
