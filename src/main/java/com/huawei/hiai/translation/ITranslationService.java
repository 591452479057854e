/*
 * Declares a Binder entry service that hands out translation interfaces by name and records an
 * application id. A client sends the TRANSATION code with a name. Stub.onTransact passes that name
 * to the concrete getTranslationInterface and returns the resulting binder in the reply, or a null
 * binder when the lookup gives null. The client then calls the returned ITranslationInterface
 * directly.
 */
package com.huawei.hiai.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslationService extends IInterface {
    static final String DESCRIPTOR = "com.huawei.hiai.translation.ITranslationService";

    abstract class Stub extends Binder implements ITranslationService {
        static final int TRANSATION = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int SET_APP_ID = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int intCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            IInterface tanslationInterface = null;
            switch (intCode) {
                case TRANSATION:
                    data.enforceInterface(DESCRIPTOR);
                    final String name = data.readString();
                    tanslationInterface = getTranslationInterface(name);
                    reply.writeNoException();
                    // A null lookup result is sent as a null binder rather than an exception, so
                    // the client has to handle a null interface for an unknown name.
                    reply.writeStrongBinder(tanslationInterface != null ? tanslationInterface.asBinder() : null);
                    return true;
                case SET_APP_ID:
                    data.enforceInterface(DESCRIPTOR);
                    // The id string goes straight to setAppId, and the reply carries only the
                    // no-exception header.
                    setAppId(data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            return super.onTransact(intCode, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private abstract static class Proxy implements ITranslationService {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    ITranslationInterface getTranslationInterface(String name);

    void setAppId(String appId);
}
