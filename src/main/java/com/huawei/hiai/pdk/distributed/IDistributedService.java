package com.huawei.hiai.pdk.distributed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.IAiResultCallback;

/**
 * Interface provided by distributed terminal services for invoking
 * distributed capabilities.
 *
 */
public interface IDistributedService extends IInterface {
    /**
     * Invokes distributed capabilities synchronously.
     *
     * @param inputParam Required input parameter
     * @return Returns the execution result
     */
    Bundle invokeSync(Bundle inputParam);

    /**
     * Invokes distributed capabilities asynchronously.
     *
     * @param inputParam Required input parameter
     * @param callback   Callback for receiving task running status
     */
    void invokeAsync(Bundle inputParam, IAiResultCallback callback);

    /**
     * Notifies distributed capabilities to start task execution asynchronously.
     *
     * @param inputParam Required input parameter
     * @param callback   Callback for receiving task execution status
     */
    void startAsync(Bundle inputParam, IAiResultCallback callback);

    /**
     * Notifies distributed capabilities to cancel task execution asynchronously.
     *
     * @param inputParam Required input parameter
     * @param callback   Callback for receiving task cancellation status
     */
    void cancelAsync(Bundle inputParam, IAiResultCallback callback);

    /**
     * Queries distributed capabilities execution status asynchronously.
     *
     * @param inputParam Required input parameter
     * @param callback   Callback for receiving task status
     */
    void queryAsync(Bundle inputParam, IAiResultCallback callback);

    /**
     * Abstract class implemented by {@link IDistributedService}.
     *
     */
    abstract class Stub extends Binder implements IDistributedService {
        /**
         * Written into and checked against every transaction, so the caller and this stub must use
         * the identical string or enforceInterface fails.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.distributed.IDistributedService";
        /**
         * Interface code for invoking distributed capabilities synchronously.
         */
        static final int TRANSACTION_SYNC_INVOKE = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Interface code for invoking distributed capabilities asynchronously.
         */
        static final int TRANSACTION_ASYNC_INVOKE = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * Interface code for starting distributed capabilities asynchronously.
         */
        static final int TRANSACTION_ASYNC_START = IBinder.FIRST_CALL_TRANSACTION + 3;
        /**
         * Interface code for canceling distributed capabilities execution.
         */
        static final int TRANSACTION_ASYNC_CANCEL = IBinder.FIRST_CALL_TRANSACTION + 2;
        /**
         * Interface code for querying distributed capabilities execution status asynchronously.
         */
        static final int TRANSACTION_ASYNC_QUERY_STATUS = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Default constructor of {@link Stub}.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that a local queryLocalInterface call can
            // return it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Implements the service stub.
         *
         * @param iCode   Interface method ID
         * @param data    Serialized request data
         * @param reply   Returned serialized response data
         * @param flag    Call identifier for two-way or one-way asynchronous call
         * @return Returns true to continue, and false to abnormally terminate calling.
         */
        @Override
        public boolean onTransact(int iCode, Parcel data, Parcel reply, int flag) throws RemoteException {
            // Each call reads an int flag first. A nonzero flag means a Bundle follows, and zero
            // means the Bundle is null. The callback binder is read after the Bundle, so the
            // sender must write in that same order.
            switch (iCode) {
                // Answers the standard interface query with the descriptor and does no
                // enforceInterface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_SYNC_INVOKE:
                    data.enforceInterface(DESCRIPTOR);
                    // A null input Bundle is passed on as null, so the implementation must handle
                    // it.
                    Bundle inputParamSync = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle resultBundle = invokeSync(inputParamSync);
                    // writeNoException must come before the result so the caller can read the
                    // exception header first.
                    reply.writeNoException();
                    if (resultBundle != null) {
                        reply.writeInt(1);
                        // Flag 1 tells the reader that a Bundle follows. Writing 0 on a null
                        // result lets the reader return null instead of parsing.
                        resultBundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_ASYNC_INVOKE:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle inputAsyncParam = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // The callback comes from the next strong binder. A null binder is passed as a
                    // null callback.
                    invokeAsync(inputAsyncParam, IAiResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_ASYNC_START:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle inputAsyncStartParam = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    startAsync(inputAsyncStartParam, IAiResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_ASYNC_CANCEL:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle inputAsyncCancelParam = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    cancelAsync(inputAsyncCancelParam, IAiResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_ASYNC_QUERY_STATUS:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle inputAsyncQueryParam = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    queryAsync(inputAsyncQueryParam, IAiResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Unknown codes fall through to Binder's default handling, which returns false for
                // codes it does not know.
                default:
                    break;
            }
            return super.onTransact(iCode, data, reply, flag);
        }

        /**
         * Returns this instance.
         *
         * @return Returns the instance of service stub.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy object of the service stub.
         *
         */
        private abstract static class Proxy implements IDistributedService {
            private IBinder remote;

            /**
             * Returns the remote binder this proxy wraps, not a local object.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
