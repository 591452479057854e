/*
 * Defines a Binder interface for checking whether a package and key are authorized, recording and
 * updating events keyed by business type and event id, and querying a version number by name.
 * Stub.onTransact maps code 1 to updateRecord, 2 to recordEvent, 3 to isAuthorized and 4 to
 * queryVersion. It reads the arguments in the order the sender wrote them and replies with a
 * single int. The Proxy only holds the remote binder.
 */
package com.huawei.hiai.pdk.health;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHealthCore extends IInterface {
    boolean isAuthorized(String packageName, String key);

    int recordEvent(int businessType, String eventId, Bundle data);

    int updateRecord(int businessType, String eventId, Bundle data);

    int queryVersion(String name);

    abstract class Stub extends Binder implements IHealthCore {

        /**
         * Token checked at the start of every call code; a mismatch makes enforceInterface reject
         * the parcel.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.health.IHealthCore";
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments arrive in order: business type, event id, then an int marker
                    // followed by the data Bundle when the marker is nonzero; a zero marker passes
                    // null.
                    int businessType = data.readInt();
                    String eventId = data.readString();
                    Bundle dataBundle = null;
                    if (0 != data.readInt()) {
                        dataBundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    int result = updateRecord(businessType, eventId, dataBundle);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    int businessType = data.readInt();
                    String eventId = data.readString();
                    // Same layout as code 1, but the data is handed to recordEvent instead of
                    // updateRecord.
                    Bundle bundleData1 = null;
                    if (0 != data.readInt()) {
                        bundleData1 = Bundle.CREATOR.createFromParcel(data);
                    }
                    int result = recordEvent(businessType, eventId, bundleData1);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String key = data.readString();
                    boolean result = isAuthorized(packageName, key);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    int result = queryVersion(key);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                // Any other code goes to Binder's default handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }

        }

        private abstract static class Proxy implements IHealthCore {
            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
