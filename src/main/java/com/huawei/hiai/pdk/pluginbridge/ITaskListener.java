/*
 * Defines a Binder callback with two events: task completion on code 1 and task error with an int
 * result on code 2. A receiving object extends Stub. Its onTransact checks the interface token,
 * reads the error value for code 2 and calls the subclass. The framework's descriptor query is
 * handled inside the switch, and every other code is passed on after it.
 */
package com.huawei.hiai.pdk.pluginbridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载、安装进度回调接口类，内部使用
 */
public interface ITaskListener extends IInterface {

    void onTaskCompleted() throws RemoteException;
    void onTaskError(int result) throws RemoteException;

    abstract class Stub extends Binder implements ITaskListener {

        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.pluginbridge.ITaskListener";

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface on this binder return this
            // object within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 return inside the switch; default only breaks, so unknown codes reach
            // Binder.onTransact after the switch.
            switch (code) {
                case 1: {
                    // Rejects, with SecurityException, a parcel whose leading token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    this.onTaskCompleted();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Code 2 carries one int after the token, passed unchanged to onTaskError.
                    int errorCode = data.readInt();
                    this.onTaskError(errorCode);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            // This is reached only for codes the switch leaves unhandled.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITaskListener {
            /**
             * The binder returned by asBinder.
             */
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onTaskCompleted() throws RemoteException {

            }

            @Override
            public void onTaskError(int result) throws RemoteException {

            }
        }
    }
}
