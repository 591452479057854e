/*
 * Passes one result, an int code and a String, from one side of an Android Binder link to the
 * other. Callers wrap a received IBinder with Stub.asInterface, which returns the registered Stub
 * itself when it lives in this process and a Proxy otherwise. The Proxy packs the interface token,
 * the int and the String into a Parcel and sends transaction code 1. Stub.onTransact on the far
 * side unpacks them in the same order and hands them to the subclass's onResult.
 */
package com.huawei.hiai.pdk.cloudstrategy.grs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGrsCallback extends IInterface {

    public static abstract class Stub extends Binder implements IGrsCallback {

        private static class Proxy implements IGrsCallback {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(int i, String str) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets the receiving side's enforceInterface reject parcels meant
                    // for another interface.
                    data.writeInterfaceToken("com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback");
                    data.writeInt(i);
                    data.writeString(str);
                    // Flag 0 makes this a blocking two-way call; readException then rethrows any
                    // exception the remote side recorded in reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The remote side is gone; the result cannot be delivered.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback");
        }

        public static IGrsCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback");
            // attachInterface in the constructor is what makes queryLocalInterface return the Stub
            // for same-process binders, so those calls skip parceling entirely.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IGrsCallback)) ? new Proxy(iBinder) : (IGrsCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            if (i != 1) {
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, reply, flags);
                }
                reply.writeString("com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback");
                return true;
            }
            parcel.enforceInterface("com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback");
            onResult(parcel.readInt(), parcel.readString());
            reply.writeNoException();
            return true;
        }
    }

    void onResult(int i, String str);
}
