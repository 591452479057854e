/*
 * Defines a callback contract for speech synthesis playback events and how those calls travel
 * across a Binder link between processes. A holder of an IBinder calls Stub.asInterface and gets
 * back either the local implementation, when the binder lives in the same process, or a Proxy.
 * Each Proxy method writes the descriptor token, plus any int argument, into a Parcel and sends it
 * one-way. On the receiving side, Stub.onTransact checks the token, reads the int back in the same
 * order and calls the implementer's method. The transaction codes tie each Proxy call to its
 * onTransact case, so both sides must use the same numbers.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SynthesizerListener extends IInterface {
    public static abstract class Stub extends Binder implements SynthesizerListener {
        /**
         * Every Proxy call writes this as its token, and enforceInterface checks it on arrival, so
         * it must be identical in both processes or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.iflytek.business.speech.SynthesizerListener";
        /**
         * Each code selects exactly one onTransact case, so renumbering any of them breaks calls
         * from a peer built with the old numbers.
         */
        static final int TRANSACTION_onInit = 5;
        static final int TRANSACTION_onInterruptedCallback = 4;
        static final int TRANSACTION_onPlayBeginCallBack = 2;
        static final int TRANSACTION_onPlayCompletedCallBack = 3;
        static final int TRANSACTION_onProgressCallBack = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers
            // in the same process skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static SynthesizerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process yields null here and gets wrapped in a Proxy; the
            // instanceof check also sends a local object of another interface to a Proxy instead
            // of failing the cast.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn == null || !(iIn instanceof SynthesizerListener)) {
                return new Proxy(obj);
            }
            return (SynthesizerListener) iIn;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onProgressCallBack /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read immediately after the token, the same position Proxy wrote
                    // it in.
                    onProgressCallBack(data.readInt());
                    // No reply is written because Proxy sends every call one-way with a null reply
                    // Parcel.
                    return true;
                case TRANSACTION_onPlayBeginCallBack /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPlayBeginCallBack();
                    return true;
                case TRANSACTION_onPlayCompletedCallBack /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    onPlayCompletedCallBack(data.readInt());
                    return true;
                case TRANSACTION_onInterruptedCallback /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    onInterruptedCallback();
                    return true;
                case TRANSACTION_onInit /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    onInit();
                    return true;
                // This case answers without enforcing a token: it writes DESCRIPTOR into the reply
                // so a peer can ask which interface this binder serves.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any unrecognised code falls through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SynthesizerListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onInit() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With FLAG_ONEWAY, transact returns without waiting for the receiver's method
                    // to run, which is why no reply Parcel is passed.
                    mRemote.transact(TRANSACTION_onInit, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            public void onInterruptedCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onInterruptedCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onPlayBeginCallBack() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPlayBeginCallBack, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onPlayCompletedCallBack(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument goes after the token, matching the read order in onTransact.
                    data.writeInt(i);
                    mRemote.transact(TRANSACTION_onPlayCompletedCallBack, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onProgressCallBack(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    mRemote.transact(TRANSACTION_onProgressCallBack, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * When a Proxy in another process makes these calls, onTransact invokes them on a thread that
     * delivered the transaction, not on the caller's thread.
     */
    void onInit() throws RemoteException;

    void onInterruptedCallback() throws RemoteException;

    void onPlayBeginCallBack() throws RemoteException;

    void onPlayCompletedCallBack(int i) throws RemoteException;

    void onProgressCallBack(int i) throws RemoteException;
}
