/*
 * Carries record updates back to an observer that a client passed to
 * IModelCore.uploadModelWithObserver as a binder. The observer subclasses Stub and implements
 * onRecordUpdate. The sending side obtains an interface through asInterface, and Stub.onTransact
 * unpacks a possibly null CallbackBean and passes it to onRecordUpdate.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecordObserverCallback extends IInterface {
    void onRecordUpdate (CallbackBean callbackBean);

    abstract class Stub extends Binder implements IRecordObserverCallback {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.aimodel.IRecordObserverCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR is what lets asInterface find this object in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRecordObserverCallback interface,
         * generating a proxy if needed.
         */
        public static IRecordObserverCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRecordObserverCallback))) {
                return ((IRecordObserverCallback) iin);
            }
            return new IRecordObserverCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // The code is offset 0, the same number as IModelCore's isRunning. The
                // enforceInterface check on the descriptor keeps the two interfaces apart.
                case TRANSACTION_onRecordUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    CallbackBean _arg0;
                    // A 0 marks a null bean. A non-zero value means the tag and three lists
                    // follow, in the order CallbackBean reads them.
                    if (0 != data.readInt()) {
                        _arg0 = CallbackBean.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onRecordUpdate(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the descriptor query and onRecordUpdate go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRecordObserverCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public void onRecordUpdate(CallbackBean callbackBean) {
            }
        }

        static final int TRANSACTION_onRecordUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;
    }
}
