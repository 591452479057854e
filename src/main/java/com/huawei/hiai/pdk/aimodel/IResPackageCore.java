/*
 * Defines the Binder contract for resource packages. Callers can ask the service to load a list of
 * package requests for an app with a callback, fetch a list of package load results, and check
 * whether a package exists or is valid for a model name. Stub.onTransact checks the interface
 * token, reads arguments in the declared order, calls the abstract method, and writes the
 * no-exception marker before any result. Its transaction codes start at offset 17, directly after
 * the range used by IModelCore.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.respackage.ResPackageLoadRequest;
import com.huawei.hiai.pdk.respackage.ResPackageLoadResult;

import java.util.List;

public interface IResPackageCore extends IInterface {

    /**
     * The arguments travel as a typed list of ResPackageLoadRequest, then the app name, then the
     * callback binder. The reply carries no result value.
     */
    void loadResPackages(List<ResPackageLoadRequest> ids, String appName, ILoadResPackageCallback cb);

    /**
     * Takes no arguments. The results go back as a typed list, or as a count of -1 when the
     * implementation returns null.
     */
    List<ResPackageLoadResult> getResPackages();

    /**
     * The package id is read before the model name. A client that swapped them would pass each
     * string in the other's place, with no error.
     */
    boolean hasResPackage(String resPackageId, String modelName);

    /**
     * Uses the same argument order and boolean encoding as hasResPackage, but under offset 20.
     */
    boolean isResPackageValid(String resPackageId, String modelName);

    public static abstract class Stub extends Binder implements IResPackageCore {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.aimodel.IResPackageCore";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object directly.
            this.attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_loadResPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ResPackageLoadRequest> _arg0;
                    // createTypedArrayList rebuilds each request with
                    // ResPackageLoadRequest.CREATOR. A list the sender wrote as null comes back
                    // null.
                    _arg0 = data.createTypedArrayList(ResPackageLoadRequest.CREATOR);
                    String _arg1;
                    _arg1 = data.readString();
                    ILoadResPackageCallback _arg2;
                    // A null binder gives a null callback. Otherwise the callback is resolved
                    // through ILoadResPackageCallback's own asInterface.
                    _arg2 = ILoadResPackageCallback.Stub.asInterface(data.readStrongBinder());
                    this.loadResPackages(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getResPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    List<ResPackageLoadResult> _result = this.getResPackages();
                    reply.writeNoException();
                    // Writes the element count and then each result. A null list becomes a count
                    // of -1.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_hasResPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.hasResPackage(_arg0, _arg1);
                    reply.writeNoException();
                    // The boolean travels as an int: 1 for true, 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isResPackageValid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.isResPackageValid(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes outside 17–20 and the descriptor query go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds the IBinder a client would transact on, and asBinder returns it.
         */
        private static class Proxy implements IResPackageCore {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void loadResPackages(List<ResPackageLoadRequest> ids, String appName, ILoadResPackageCallback cb) {
            }

            @Override
            public List<ResPackageLoadResult> getResPackages() {
                return null;
            }

            @Override
            public boolean hasResPackage(String resPackageId, String modelName) {
                return false;
            }

            @Override
            public boolean isResPackageValid(String resPackageId, String modelName) {
                return false;
            }
        }

        /**
         * The codes run from 17 to 20. hasResPackage takes 19 and isResPackageValid takes 20, even
         * though they are declared in the other order.
         */
        static final int TRANSACTION_loadResPackages = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getResPackages = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_isResPackageValid = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_hasResPackage = IBinder.FIRST_CALL_TRANSACTION + 19;
    }
}
