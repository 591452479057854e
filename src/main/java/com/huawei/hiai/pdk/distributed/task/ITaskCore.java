/*
 * Defines a Binder interface for starting, stopping, pausing and resuming tasks described by a
 * Bundle, with an IAiResultCallback passed along, plus a synchronous call that returns a Bundle
 * directly. Stub.onTransact checks the token, unpacks each request, calls the matching abstract
 * method and writes the reply. The four callback methods reply with only the no-exception header,
 * while executeSync also writes a presence marker and the result Bundle. Transaction codes count
 * up from FIRST_CALL_TRANSACTION, starting with executeSync.
 */
package com.huawei.hiai.pdk.distributed.task;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.IAiResultCallback;

/**
 *为插件提供任务功能
 */
public interface ITaskCore extends IInterface {
    void executeAsync(Bundle taskInfo, IAiResultCallback callback);
    void stopTask(Bundle taskInfo, IAiResultCallback callback);
    void pauseTask(Bundle taskInfo, IAiResultCallback callback);
    void resumeTask(Bundle taskInfo, IAiResultCallback callback);
    Bundle executeSync(Bundle taskInfo);

    public static abstract class Stub extends Binder implements ITaskCore {

        /**
         * Token each request must start with; enforceInterface rejects a parcel that carries any
         * other value.
         */
        public static final String DESCRIPTOR = "com.huawei.hiai.pdk.distributed.task.ITaskCore";

        /**
         * Codes run from FIRST_CALL_TRANSACTION for executeSync up to FIRST_CALL_TRANSACTION + 4
         * for resumeTask, and the sending side must use the same numbers.
         */
        static final int TRANSACTION_executeSync = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_executeAsync = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopTask = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_pauseTask = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_resumeTask = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared once and shared by the cases, each of which assigns them afresh before use.
            Bundle taskInfo;
            IAiResultCallback callback;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_executeAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    // An int marker precedes the Bundle: nonzero means a Bundle follows, and zero
                    // passes null to the method.
                    taskInfo = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // Converts the binder sent by the caller into an IAiResultCallback that the
                    // implementation receives along with the task info.
                    callback = IAiResultCallback.Stub.asInterface(data.readStrongBinder());
                    // The reply carries only the no-exception header once executeAsync returns;
                    // nothing the method produces is written back here.
                    executeAsync(taskInfo, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopTask: {
                    data.enforceInterface(DESCRIPTOR);
                    taskInfo = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    callback = IAiResultCallback.Stub.asInterface(data.readStrongBinder());
                    stopTask(taskInfo, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseTask: {
                    data.enforceInterface(DESCRIPTOR);
                    taskInfo = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    callback = IAiResultCallback.Stub.asInterface(data.readStrongBinder());
                    pauseTask(taskInfo, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeTask: {
                    data.enforceInterface(DESCRIPTOR);
                    taskInfo = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    callback = IAiResultCallback.Stub.asInterface(data.readStrongBinder());
                    resumeTask(taskInfo, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeSync: {
                    data.enforceInterface(DESCRIPTOR);
                    taskInfo = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle resultBundle = executeSync(taskInfo);
                    reply.writeNoException();
                    // Uses the same layout as the request, 1 then the Bundle or 0 alone, written
                    // with the return-value flag 1.
                    if (resultBundle != null) {
                        reply.writeInt(1);
                        resultBundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
             }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side holder of the remote binder; asBinder returns that binder rather than this
         * object.
         */
        private abstract static class Proxy implements ITaskCore {

            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
