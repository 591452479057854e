/*
 * Binder callback that reports back to its caller with a scored result, a result Intent, or a
 * selected path. asInterface turns a received binder into either the in-process Stub or a Proxy.
 * The Proxy writes each call into a Parcel and sends it, and the receiving Stub.onTransact reads
 * the values back in the same order and calls the concrete implementation. Each Proxy call blocks
 * until the reply arrives and ignores RemoteException, so a dead peer loses the result without
 * notice.
 */
package com.huawei.hiai.visionkit;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGalleryCallback extends IInterface {

    void onResult(int taskType, long position, boolean visible, float score, double confidence, String text);

    void onResultIntent(Intent intent);

    void onPathSelected(String path);
    public static abstract class  Stub extends Binder implements IGalleryCallback {
        static final int CALLBACK_RESULT = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int CALLBACK_RESULT_INTENT = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int ON_PATH_SELECTED = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final String DESCRIPTOR = "com.huawei.hiai.visionkit.IGalleryCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder's local interface is an
         * IGalleryCallback, that object is returned as is and calls skip marshalling; otherwise a
         * new Proxy wraps the binder.
         */
        public static IGalleryCallback asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            return (null == iInterface || !(iInterface instanceof IGalleryCallback)) ? (new Proxy(obj)) : ((IGalleryCallback) iInterface);
        }

        @Override
        public boolean onTransact(int intCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (intCode) {
                case CALLBACK_RESULT:
                    data.enforceInterface(DESCRIPTOR);
                    final int taskType = data.readInt();
                    final long id = data.readLong();
                    // The visible flag arrives as an int, and any nonzero value is true.
                    final boolean visible = 0 != data.readInt() ? true : false;
                    final float score = data.readFloat();
                    final double confidence = data.readDouble();
                    final String text = data.readString();
                    onResult(taskType, id, visible, score, confidence, text);
                    reply.writeNoException();
                    return true;
                case CALLBACK_RESULT_INTENT:
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag means the sender passed a null Intent and wrote no Intent body.
                    Intent intent = 0 != data.readInt() ? (Intent) Intent.CREATOR.createFromParcel(data) : null;
                    onResultIntent(intent);
                    reply.writeNoException();
                    return true;
                case ON_PATH_SELECTED:
                    data.enforceInterface(DESCRIPTOR);
                    final String path = data.readString();
                    onPathSelected(path);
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

        private static class Proxy implements IGalleryCallback {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onResult(int taskType, long position, boolean visible, float score, double confidence, String text) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(taskType);
                data.writeLong(position);
                data.writeInt(visible ? 1 : 0);
                data.writeFloat(score);
                data.writeDouble(confidence);
                data.writeString(text);
                call(CALLBACK_RESULT, data);
            }

            @Override
            public void onResultIntent(Intent intent) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // Writes the presence flag that onTransact checks before building an Intent from
                // the parcel.
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(CALLBACK_RESULT_INTENT, data);
            }

            @Override
            public void onPathSelected(String path) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(path);
                call(ON_PATH_SELECTED, data);
            }

            /**
             * Sends a blocking transaction (flags 0), then readException rethrows any exception
             * the remote side wrote into the reply. Only RemoteException is caught, so a rethrown
             * runtime exception still reaches the caller. Both parcels are recycled in finally, so
             * each call must obtain a fresh data parcel.
             */
            private void call(int code, Parcel data) {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The remote callback is unreachable; the result is dropped.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
