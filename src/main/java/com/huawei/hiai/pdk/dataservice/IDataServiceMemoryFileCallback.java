/*
 * Sends an argument-free completion signal back to whoever owns a shared memory file.
 * IdsDataValues creates a Stub that closes its MemoryFile in onResult and writes that Stub's
 * binder into its Parcel. The receiving process gets a Proxy from asInterface, and calling
 * onResult on it sends transaction code 1 back so the owner's Stub runs and releases the file.
 * Only the interface token travels with the call.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataServiceMemoryFileCallback extends IInterface {
    public abstract class Stub extends Binder implements IDataServiceMemoryFileCallback {

        private static class Proxy implements IDataServiceMemoryFileCallback {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
                    // The parcel holds just the token; the call still blocks until the owner's
                    // onResult has run.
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
            attachInterface(this, "com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
        }

        public static IDataServiceMemoryFileCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
            // In the same process this returns the owner's Stub, so onResult closes the memory
            // file directly on the calling thread.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDataServiceMemoryFileCallback)) ? new Proxy(iBinder) : (IDataServiceMemoryFileCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            if (i != 1) {
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, reply, flags);
                }
                reply.writeString("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
                return true;
            }
            parcel.enforceInterface("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
            // For calls arriving from another process, onResult runs on a Binder thread of the
            // owning process, not on the thread that created the Stub.
            onResult();
            reply.writeNoException();
            return true;
        }
    }

    void onResult();
}
