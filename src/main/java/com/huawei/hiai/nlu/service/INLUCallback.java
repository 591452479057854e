/*
 * Carries one string result back to a client across processes. The client implements Stub and
 * passes it as a binder; the service gets an INLUCallback from asInterface and calls onResult. A
 * Proxy sends that call as a transaction, and the Stub turns it back into onResult on the client's
 * object.
 */
package com.huawei.hiai.nlu.service;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Callback for the results of {@link INLPService} and {@link INLUService}
 * @see INLPService
 * 
 */
public interface INLUCallback extends android.os.IInterface {
    /**
     * Receives the result of a request.
     *
     * @param result the result
     */
    public void onResult(String result);

    static abstract class Stub extends android.os.Binder implements INLUCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        private static final java.lang.String DESCRIPTOR = "com.huawei.hiai.nlu.service.INLUCallback";
        /**
         * Both sides use this one code, so onResult is the only call this interface accepts apart
         * from descriptor queries.
         */
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Cast an IBinder object into an INLUCallback interface,
         * generating a proxy if needed.
         */
        public static INLUCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // An object in the same process answers with itself, so calls skip marshalling;
            // anything else is a remote binder and gets a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INLUCallback))) {
                return ((INLUCallback) iin);
            }
            return new INLUCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // Rejects a transaction whose token is not this descriptor before onResult
                    // runs.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // Runs the client's implementation on the binder thread that received the
                    // transaction.
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements INLUCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(java.lang.String result) {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(result);
                    // Flags 0 make the call two-way, so transact waits for the reply, and
                    // readException then rethrows any exception the receiving side wrote.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } catch (RemoteException e) {
                    // onResult declares no RemoteException, so a failed call is dropped
                } finally {
                    // Both parcels go back to the pool on every path, including a failed
                    // transaction.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
