package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INLUPluginCallback extends IInterface {
    void onResult(String result);

    abstract class Stub extends Binder implements INLUPluginCallback {
        /**
         * The calling side must write this exact descriptor, or enforceInterface rejects the
         * transaction.
         */
        private static final String DESCRIPITOR = "com.huawei.hiai.nlu.INLUPluginCallback";
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub(){
            this.attachInterface(this, DESCRIPITOR);
        }

        /**
         * Cast an IBinder object into an com.huawei.hiai.nlu.INLUPluginCallback interface,
         * generating a proxy if needed.
         */
        public static INLUPluginCallback asInterface(IBinder obj) {
            // A null binder maps to a null callback rather than a proxy around nothing.
            if (obj == null) {
                return null;
            }

            // Check whether the interface of the local process is returned.
            IInterface iin = obj.queryLocalInterface(DESCRIPITOR);

            // If the object is a local processing request, return the tag object directly.
            if (iin != null && iin instanceof INLUPluginCallback) {
                // Same-process binders are returned as the local object, so calls skip parceling
                // altogether.
                return (INLUPluginCallback) iin;
            }

            // Otherwise, the sub-class substitute class is selected.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPITOR);
                    return true;
                // The result string is delivered synchronously inside the transaction, and only
                // the no-exception header is written back.
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * This proxy stores the binder and forwards onResult to it as a transaction.
         */
        private static class Proxy implements INLUPluginCallback {
            private IBinder remote;
            Proxy(IBinder obj) {
                remote = obj;
            }
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(String result) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPITOR);
                    _data.writeString(result);
                    remote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } catch (RemoteException e) {
                    // The remote side is no longer reachable; the result cannot be delivered.
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
