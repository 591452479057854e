/*
 * Returns a single String response from a data service to the requester over Binder. A requester
 * implements Stub and passes it as a binder inside an IDataService call. The service wraps that
 * binder with asInterface, getting a Proxy when the requester is in another process, and calls
 * onResponse. The Proxy writes the token and the String and sends code 1; Stub.onTransact checks
 * the token, reads the String and invokes the requester's onResponse.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataServiceCallback extends IInterface {
    public abstract class Stub extends Binder implements IDataServiceCallback {

        private static class Proxy implements IDataServiceCallback {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResponse(String str) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiai.pdk.dataservice.IDataServiceCallback");
                    data.writeString(str);
                    // The call blocks until the requester's onResponse returns, since flag 0 waits
                    // for the reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The remote side is gone; the response cannot be delivered.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.huawei.hiai.pdk.dataservice.IDataServiceCallback");
        }

        public static IDataServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.hiai.pdk.dataservice.IDataServiceCallback");
            // The instanceof check covers a local interface registered under this descriptor that
            // is some other type; in that case the binder is still wrapped in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDataServiceCallback)) ? new Proxy(iBinder) : (IDataServiceCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            if (i != 1) {
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, reply, flags);
                }
                reply.writeString("com.huawei.hiai.pdk.dataservice.IDataServiceCallback");
                return true;
            }
            parcel.enforceInterface("com.huawei.hiai.pdk.dataservice.IDataServiceCallback");
            // A null String written by the Proxy is read back as null, so implementations may
            // receive a null response.
            onResponse(parcel.readString());
            reply.writeNoException();
            return true;
        }
    }

    public void onResponse(String str);
}
