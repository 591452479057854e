/*
 * Binder callback through which recognition work reports a scored result, progress, an error code,
 * or success. asInterface yields either the local Stub or a Proxy. The Proxy writes each call's
 * arguments into a Parcel and sends them with a transaction code, and the receiving
 * Stub.onTransact reads them back in the same order and calls the concrete handler. All four Proxy
 * methods go through one call helper that blocks for the reply and drops RemoteException.
 */
package com.huawei.hiai.visionkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecognitionCallback extends IInterface {
    void onResult(int who, long id, boolean flag, float score, double confidence, String text);

    void onProgress(int progress);

    void onError(int errorCode);

    void onSuccess();

    abstract static class Stub extends Binder implements IRecognitionCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IRecognitionCallback is
         * returned directly, and any other binder is wrapped in a new Proxy, so each lookup on a
         * remote binder creates a fresh wrapper.
         */
        public static IRecognitionCallback asInterface(IBinder opti) {
            if (null == opti) {
                return null;
            }
            IInterface iInterface = opti.queryLocalInterface(DESCRIPTOR);
            return (null == iInterface || !(iInterface instanceof IRecognitionCallback)) ? (new Proxy(opti))
                    : ((IRecognitionCallback) iInterface);
        }

        @Override
        public boolean onTransact(int intCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (intCode) {
                case RESULT:
                    data.enforceInterface(DESCRIPTOR);
                    final int taskType = data.readInt();
                    final long id = data.readLong();
                    // The flag travels as an int, and any nonzero value decodes as true.
                    final boolean visible = 0 != data.readInt() ? true : false;
                    final float score = data.readFloat();
                    final double confidence = data.readDouble();
                    final String text = data.readString();
                    onResult(taskType, id, visible, score, confidence, text);
                    reply.writeNoException();
                    return true;
                case PROGRESS:
                    data.enforceInterface(DESCRIPTOR);
                    // Progress is passed on as a bare int, with no range check here.
                    final int progress = data.readInt();
                    onProgress(progress);
                    reply.writeNoException();
                    return true;
                case ERROR:
                    data.enforceInterface(DESCRIPTOR);
                    final int errcode = data.readInt();
                    onError(errcode);
                    reply.writeNoException();
                    return true;
                case SUCCESS:
                    // SUCCESS carries no payload, so only the interface token is checked before
                    // onSuccess runs.
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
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

        private static class Proxy implements IRecognitionCallback {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int who, long id, boolean flag, float score, double confidence, String text) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(who);
                data.writeLong(id);
                data.writeInt(flag ? 1 : 0);
                data.writeFloat(score);
                data.writeDouble(confidence);
                data.writeString(text);
                call(RESULT, data);
            }

            @Override
            public void onProgress(int progress) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(progress);
                call(PROGRESS, data);
            }

            @Override
            public void onError(int errorCode) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(errorCode);
                call(ERROR, data);
            }

            @Override
            public void onSuccess() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(SUCCESS, data);
            }

            /**
             * Flags 0 make the transaction blocking, so the caller waits until the remote handler
             * returns, and readException then rethrows any remote exception carried in the reply.
             * Recycling both parcels in finally returns them to the pool even when transact
             * throws.
             */
            private void call(int code, Parcel data) {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The interface declares no checked exception, so a lost remote drops the call.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The codes are not in declaration order: SUCCESS is +2 and ERROR is +3. Both the Proxy
         * and the Stub use these constants, so each value must stay unique and identical at both
         * ends of the connection.
         */
        static final int RESULT = FIRST_CALL_TRANSACTION + 0;
        static final int PROGRESS = FIRST_CALL_TRANSACTION + 1;
        static final int ERROR = FIRST_CALL_TRANSACTION + 3;
        static final int SUCCESS = FIRST_CALL_TRANSACTION + 2;
        private static final String DESCRIPTOR = "com.huawei.hiai.visionkit.IRecognitionCallback";
    }
}
