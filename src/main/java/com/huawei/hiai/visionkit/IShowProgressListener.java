/*
 * Binder listener that reports a task's progress with a start signal, detailed updates and a
 * finish signal. asInterface returns the same-process Stub when one is registered and otherwise
 * wraps the received binder in a Proxy. Each Proxy method fills a Parcel, makes a blocking
 * transaction and checks the reply for a remote exception. The remote Stub.onTransact then decodes
 * the parcel and calls the concrete listener.
 */
package com.huawei.hiai.visionkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShowProgressListener extends IInterface {

    void onProgressUpdate(int progressType, long time, boolean isSuccess, float progress, double total, String text);

    void onStart();

    void onFinish();

    public static abstract class Stub extends Binder implements IShowProgressListener {
        static final int ON_PROGRESS_UPDATE = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int ON_START = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int ON_FINISH = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final String DESCRIPTOR = "com.huawei.hiai.visionkit.IShowProgressListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, returns the local object when its registered interface
         * is an IShowProgressListener, and otherwise returns a new Proxy.
         */
        public static IShowProgressListener asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            return (null == iInterface || !(iInterface instanceof IShowProgressListener)) ? (new Proxy(obj)) : ((IShowProgressListener) iInterface);
        }

        @Override
        public boolean onTransact(int intCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (intCode) {
                case ON_PROGRESS_UPDATE:
                    data.enforceInterface(DESCRIPTOR);
                    final int taskType = data.readInt();
                    final long time = data.readLong();
                    // isSuccess arrives as an int, and any nonzero value is true.
                    final boolean isSuccess = (0 != data.readInt()) ? true : false;
                    final float progress = data.readFloat();
                    // The sender's total is read here under the name task, because only the
                    // position in the parcel matters, not the names.
                    final double task = data.readDouble();
                    final String content = data.readString();
                    onProgressUpdate(taskType, time, isSuccess, progress, task, content);
                    reply.writeNoException();
                    return true;
                case ON_START:
                    data.enforceInterface(DESCRIPTOR);
                    // onStart and onFinish carry no payload, so only the interface token is
                    // checked.
                    onStart();
                    reply.writeNoException();
                    return true;
                case ON_FINISH:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish();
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

        private static class Proxy implements IShowProgressListener {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgressUpdate(int progressType, long time, boolean isSuccess, float progress, double total, String text) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Token and arguments are written inside the try, so both parcels are recycled in
                // finally even when transact or readException throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(progressType);
                    data.writeLong(time);
                    data.writeInt(isSuccess ? 1 : 0);
                    data.writeFloat(progress);
                    data.writeDouble(total);
                    data.writeString(text);
                    // Flags 0 make this a blocking call, so the thread waits until the remote
                    // onProgressUpdate returns.
                    remote.transact(ON_PROGRESS_UPDATE, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply. RemoteException
                    // is caught below, but runtime exceptions propagate to the caller.
                    reply.readException();
                } catch (RemoteException e) {
                    // The remote listener is no longer reachable; there is nothing to deliver to.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStart() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token, matching the ON_START case, which reads nothing else.
                    remote.transact(ON_START, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The remote listener is no longer reachable; there is nothing to deliver to.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinish() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Works the same way as onStart, but with the ON_FINISH code.
                    remote.transact(ON_FINISH, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The remote listener is no longer reachable; there is nothing to deliver to.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
