package com.huawei.hiai.pdk.aimodel.oucmodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * This interface is to define the load model callback.
 *
 */
public interface ILoadModelCallback extends IInterface {
    /**
     * Definition of onResult.
     *
     * @param resultCode of load model result
     * @param modelResult of the model load result
     */
    void onResult(int resultCode, List<ModelLoadResult> modelResult);

    /**
     * Definition of onProgress.
     *
     * @param progress model transmit percentage
     */
    void onProgress(int progress);

    /**
     * Local-side IPC implementation stub class.
     *
     */
    abstract class Stub extends Binder implements ILoadModelCallback {
        /**
         * Registers this stub under the descriptor string so that queryLocalInterface with the
         * same string returns it in-process; the string must match the one checked in onTransact.
         */
        public Stub() {
            attachInterface(this, "com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
        }

        /**
         * Cast an IBinder object into an ILoadModelCallback interface,
         * generating a proxy if needed.
         *
         * @param obj object to be converted.
         * @return ILoadModelCallback instance
         */
        public static ILoadModelCallback asInterface(IBinder obj) {
            // A null binder yields a null callback rather than a proxy.
            if (obj == null) {
                return null;
            }
            // In the same process the binder is this stub itself, so it is returned directly and
            // calls skip marshalling.
            IInterface iin = obj.queryLocalInterface("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
            if (iin != null && iin instanceof ILoadModelCallback) {
                return (ILoadModelCallback) iin;
            }
            // Only a binder from another process gets wrapped in a Proxy.
            return new Proxy(obj);
        }

        /**
         * Compact Binder implementation.
         *
         * @return IBinder instance
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Binder of stub.
         *
         * @param code Operation code
         * @param data  read data from data
         * @param reply  write reply to client
         * @param flags identify flags
         * @return Result if code is correct.
         * @throws RemoteException If the call to the remote object fails.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 maps to onResult and code 2 to onProgress; callers must send these same
            // numbers.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                    return true;
                case 1:
                    // Rejects a parcel whose interface token differs from this descriptor before
                    // any field is read.
                    data.enforceInterface("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                    int resultCode = data.readInt();
                    // The list is read after the int, matching the order resultCode then
                    // modelResult.
                    List<ModelLoadResult> modelResult = data.createTypedArrayList(ModelLoadResult.CREATOR);
                    onResult(resultCode, modelResult);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.huawei.hiai.pdk.aimodel.ILoadModelCallback");
                    int progress = data.readInt();
                    onProgress(progress);
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The proxy methods here have empty bodies, so a call through the proxy sends nothing to
         * the remote side.
         */
        private static class Proxy implements ILoadModelCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(int resultCode, List<ModelLoadResult> modelResult) {
            }

            @Override
            public void onProgress(int progressValue) {
            }
        }
    }
}
