/*
 * Defines a Binder callback interface for resource-package loading, which reports progress and
 * then a final list of results. It has a Stub for the receiving side and a Proxy for the calling
 * side. A Proxy writes the interface token and its arguments into a Parcel and transacts with code
 * 2 for onProgress or code 1 for onResult. Stub.onTransact checks the token, reads the same fields
 * in the same order and calls the local implementation. Both sides must use the same descriptor
 * string and codes, because a token mismatch makes enforceInterface throw.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ILoadResPackageCallback extends IInterface {
    void onProgress(int i) throws RemoteException;

    void onResult(int i, List<ResPackageLoadResult> list) throws RemoteException;

    public static abstract class Stub extends Binder implements ILoadResPackageCallback {
        public Stub() {
            attachInterface(this, "com.example.pdkdemo.ILoadResPackageCallback");
        }

        /**
         * Returns null for a null binder. If the binder lives in this process and implements the
         * interface, it returns that local object; otherwise it returns a Proxy that forwards each
         * call across processes.
         */
        public static ILoadResPackageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.example.pdkdemo.ILoadResPackageCallback");
            if (iin == null || !(iin instanceof ILoadResPackageCallback)) {
                return new Proxy(obj);
            }
            return (ILoadResPackageCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILoadResPackageCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onProgress(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.example.pdkdemo.ILoadResPackageCallback");
                    data.writeInt(i);
                    // Flag 0 makes this a blocking call: the thread waits until the remote
                    // onProgress returns, and readException rethrows any exception the remote side
                    // wrote into the reply.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int i, List<ResPackageLoadResult> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.example.pdkdemo.ILoadResPackageCallback");
                    data.writeInt(i);
                    // writeTypedList writes the size, or -1 for a null list, before the elements,
                    // and createTypedArrayList in onTransact reads that back, so a null list
                    // arrives as null.
                    data.writeTypedList(list);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.example.pdkdemo.ILoadResPackageCallback");
                onResult(data.readInt(), data.createTypedArrayList(ResPackageLoadResult.CREATOR));
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.example.pdkdemo.ILoadResPackageCallback");
                onProgress(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.example.pdkdemo.ILoadResPackageCallback");
                return true;
            }
        }
    }
}
