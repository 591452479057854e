/*
 * Defines a Binder callback contract for a verification session: init, volume, begin and end of
 * speech, register, end, cancel and error events. Proxy turns each call into a Parcel sent with a
 * numeric transaction code. Stub.onTransact reads that code back and calls the matching method on
 * the local implementation. Both sides must agree on the codes and on the order of values in each
 * Parcel. Every Proxy call is sent one-way with no reply Parcel, so the caller does not wait for
 * the listener and gets nothing back.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VerifierListener extends IInterface {
    void onBeginOfSpeech() throws RemoteException;

    void onCancel() throws RemoteException;

    void onEnd(VerifierResult verifierResult, int i) throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onError(int i) throws RemoteException;

    void onInit(int i) throws RemoteException;

    void onRegister(VerifierResult verifierResult) throws RemoteException;

    void onVolumeChanged(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements VerifierListener {
        /**
         * Every Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface, which refuses a Parcel carrying a different token with a
         * SecurityException, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.iflytek.business.speech.VerifierListener";
        /**
         * These codes are the wire contract, but onTransact's case labels and the codes Proxy
         * passes to transact repeat the numbers literally, so changing a value here alone breaks
         * dispatch.
         */
        static final int TRANSACTION_onBeginOfSpeech = 3;
        static final int TRANSACTION_onCancel = 7;
        static final int TRANSACTION_onEnd = 6;
        static final int TRANSACTION_onEndOfSpeech = 4;
        static final int TRANSACTION_onError = 8;
        static final int TRANSACTION_onInit = 1;
        static final int TRANSACTION_onRegister = 5;
        static final int TRANSACTION_onVolumeChanged = 2;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface skips the Proxy when caller and listener share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when it lives in this process
         * and implements VerifierListener. Otherwise returns a Proxy that marshals every call over
         * the binder.
         */
        public static VerifierListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof VerifierListener)) {
                return new Proxy(iBinder);
            }
            return (VerifierListener) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Arguments are read in exactly the order Proxy writes them, and nothing is written to the
         * reply Parcel because Proxy sends none. The interface query and any code outside 1 to 8
         * fall to the last two cases.
         */
        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface(DESCRIPTOR);
                    onInit(parcel.readInt());
                    return true;
                case 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    onVolumeChanged(parcel.readInt());
                    return true;
                case 3:
                    parcel.enforceInterface(DESCRIPTOR);
                    onBeginOfSpeech();
                    return true;
                case 4:
                    parcel.enforceInterface(DESCRIPTOR);
                    onEndOfSpeech();
                    return true;
                case 5:
                    parcel.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the sender passed null; any other value means a
                    // VerifierResult follows and is rebuilt through its CREATOR.
                    onRegister(parcel.readInt() != 0 ? VerifierResult.CREATOR.createFromParcel(parcel) : null);
                    return true;
                case 6:
                    parcel.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the optional result is read
                    // before the trailing int, matching Proxy.onEnd, which writes that int last.
                    onEnd(parcel.readInt() != 0 ? VerifierResult.CREATOR.createFromParcel(parcel) : null, parcel.readInt());
                    return true;
                case 7:
                    parcel.enforceInterface(DESCRIPTOR);
                    onCancel();
                    return true;
                case 8:
                    parcel.enforceInterface(DESCRIPTOR);
                    onError(parcel.readInt());
                    return true;
                case IBinder.INTERFACE_TRANSACTION /* 1598968902 */:
                    // Answers a descriptor query with DESCRIPTOR so the other side can learn which
                    // interface this binder implements.
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class Proxy implements VerifierListener {
            /**
             * Every call is sent through this binder, and asBinder returns it rather than the
             * proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.iflytek.business.speech.VerifierListener
            public void onInit(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting for the
                    // listener, which is why the reply Parcel is null.
                    this.mRemote.transact(1, obtain, null, 1);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when writing or
                    // transact throws.
                    obtain.recycle();
                }
            }

            @Override // com.iflytek.business.speech.VerifierListener
            public void onVolumeChanged(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    this.mRemote.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.iflytek.business.speech.VerifierListener
            public void onBeginOfSpeech() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(3, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.iflytek.business.speech.VerifierListener
            public void onEndOfSpeech() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(4, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.iflytek.business.speech.VerifierListener
            public void onRegister(VerifierResult verifierResult) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The 1 or 0 marker lets Stub tell a null result from a present one, since
                    // writeToParcel cannot be called on null.
                    if (verifierResult != null) {
                        obtain.writeInt(1);
                        verifierResult.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.mRemote.transact(5, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.iflytek.business.speech.VerifierListener
            public void onEnd(VerifierResult verifierResult, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (verifierResult != null) {
                        obtain.writeInt(1);
                        verifierResult.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Written after the result so Stub reads it second.
                    obtain.writeInt(i);
                    this.mRemote.transact(6, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.iflytek.business.speech.VerifierListener
            public void onCancel() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(7, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.iflytek.business.speech.VerifierListener
            public void onError(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    this.mRemote.transact(8, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }
    }
}
