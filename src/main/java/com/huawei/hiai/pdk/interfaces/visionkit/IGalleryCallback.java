/*
 * Defines a callback that crosses process boundaries over Android Binder. A receiving object
 * extends Stub, and a caller in another process reaches it through the private Proxy that
 * Stub.asInterface hands out. Each Proxy method writes the interface token and its arguments into
 * a Parcel and sends them under a fixed transaction code: 1 for onResult, 2 for onIntentReceived
 * and 3 for onMessage. It then rethrows any exception the far side recorded in the reply.
 * Stub.onTransact matches the code, checks the token, reads the arguments back in the same order
 * and calls the subclass's implementation, so for each code the write order and the read order
 * must stay identical.
 */
package com.huawei.hiai.pdk.interfaces.visionkit;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Gallery Callback.
 */
public interface IGalleryCallback extends IInterface {
    /**
     * Result.
     *
     * @param imageWidth  imageWidth
     * @param imageHeight imageHeight
     * @param success     if success
     * @param x1Ratio     x1Ratio
     * @param y1Ratio     y1Ratio
     * @param imagePath   imagePath
     */
    void onResult(int imageWidth, long imageHeight, boolean success, float x1Ratio, double y1Ratio, String imagePath) throws RemoteException;

    /**
     * On Intent Received.
     *
     * @param intent intent
     */
    void onIntentReceived(Intent intent) throws RemoteException;

    /**
     * On Message.
     *
     * @param message message
     */
    void onMessage(String message) throws RemoteException;

    /**
     * IGalleryCallback Stub.
     */
    abstract class Stub extends Binder implements IGalleryCallback {
        /**
         * Interface descriptor.
         */
        private final static String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.visionkit.IGalleryCallback";

        /**
         * Stub.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface on this binder
            // return it, so asInterface in the same process gets the object itself instead of a
            // Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Get IGalleryCallback object.
         *
         * @param binder binder
         * @return IGalleryCallback IGalleryCallback
         */
        public static IGalleryCallback asInterface(IBinder binder) {
            // A null binder yields a null callback rather than a Proxy, so callers of asInterface
            // must handle null.
            if (binder == null) {
                return null;
            }

            // queryLocalInterface returns non-null only when the binder object lives in this
            // process and was attached under the same descriptor.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // binder in local
            if (iInterface != null && iInterface instanceof IGalleryCallback) {
                return (IGalleryCallback) iInterface;
            }
            // binder in remote
            return new IGalleryCallback.Stub.Proxy(binder);
        }

        /**
         * IGalleryCallback Stub.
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
            // Each case number must equal the code the matching Proxy method passes to transact;
            // unknown codes fall through to Binder.onTransact.
            switch (code) {
                // This framework query carries no interface token, so it is answered with the
                // descriptor before any enforceInterface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    // enforceInterface reads the token that writeInterfaceToken put first and
                    // throws SecurityException on a mismatch, so a parcel meant for another
                    // interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);

                    int imageWidth = data.readInt();
                    long imageHeight = data.readLong();
                    // The boolean travels as an int: Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean success = data.readInt() != 0;
                    float x1Ratio = data.readFloat();
                    double y1Ratio = data.readDouble();
                    String imagePath = data.readString();

                    this.onResult(imageWidth, imageHeight, success, x1Ratio, y1Ratio, imagePath);
                    // This is reached only when onResult returns normally; it marks the reply so
                    // the caller's readException returns without throwing.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent result;
                    // A presence flag precedes the Intent: 0 means null with no Intent data after
                    // it, and nonzero means the Intent's own writeToParcel output follows.
                    if (data.readInt() != 0) {
                        result = Intent.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    this.onIntentReceived(result);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);

                    String message = data.readString();
                    this.onMessage(message);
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
         * IGalleryCallback Proxy.
         */
        private static class Proxy implements IGalleryCallback {
            /**
             * The binder of the object in the other process; every call is forwarded through it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onResult(int imageWidth, long imageHeight, boolean success, float x1Ratio, double y1Ratio,
                                 String imagePath) throws RemoteException {
                // Both parcels come from the Parcel pool and go back in the finally block, so they
                // are recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first because the Stub's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(imageWidth);
                    data.writeLong(imageHeight);
                    // A boolean is written as 1 or 0 here and decoded as nonzero in the Stub's
                    // case 1.
                    data.writeInt(success ? 1 : 0);
                    data.writeFloat(x1Ratio);
                    data.writeDouble(y1Ratio);
                    data.writeString(imagePath);
                    // Flags 0 makes this a two-way call: the thread blocks until the far side's
                    // onTransact returns and fills reply.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows an exception recorded by the far side, so a failure
                    // in the remote onResult surfaces to this caller.
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }

            }

            public void onIntentReceived(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This writes the flag the Stub's case 2 reads; for a null Intent only the 0
                    // is sent.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            public void onMessage(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    // Code 3 matches the Stub's onMessage case; the string may be null and arrives
                    // as null.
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
