/*
 * Defines a two-method Binder service for requesting data described by IdsEntitiesMetadata, with
 * an IDataServiceCallback binder passed along on each call. The Proxy marshals each call and
 * transacts it. Stub.onTransact on the service side routes code 1 to requestDataByKeys and code 2
 * to requestData, unpacks the arguments in the order the Proxy wrote them, and calls the
 * implementer. Both methods return nothing, so the callback binder is the only channel these
 * signatures give for getting a result back to the caller.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataService extends IInterface {
    public abstract class Stub extends Binder implements IDataService {

        private static class Proxy implements IDataService {
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void requestData(IdsEntitiesMetadata idsEntitiesMetadata, IDataServiceCallback iDataServiceCallback) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiai.pdk.dataservice.IDataService");
                    // A leading 1 or 0 marks whether the metadata follows, so onTransact knows
                    // whether to call CREATOR.createFromParcel or pass null.
                    if (idsEntitiesMetadata != null) {
                        data.writeInt(1);
                        idsEntitiesMetadata.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Only the callback's binder crosses the process boundary; a null callback is
                    // written as a null binder, which Stub.asInterface on the other side turns
                    // back into null.
                    data.writeStrongBinder(iDataServiceCallback != null ? iDataServiceCallback.asBinder() : null);
                    // Code 2 here must match the requestData branch in onTransact; the codes are
                    // not in declaration order.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The remote side is gone; the request cannot be delivered.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestDataByKeys(IdsEntitiesMetadata idsEntitiesMetadata, String firstKey, String secondKey, IDataServiceCallback iDataServiceCallback) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hiai.pdk.dataservice.IDataService");
                    if (idsEntitiesMetadata != null) {
                        data.writeInt(1);
                        idsEntitiesMetadata.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Both keys are written after the metadata block and before the callback
                    // binder, the order onTransact reads them back.
                    data.writeString(firstKey);
                    data.writeString(secondKey);
                    data.writeStrongBinder(iDataServiceCallback != null ? iDataServiceCallback.asBinder() : null);
                    // Code 1 selects the requestDataByKeys branch.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The remote side is gone; the request cannot be delivered.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.huawei.hiai.pdk.dataservice.IDataService");
        }

        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                parcel.enforceInterface("com.huawei.hiai.pdk.dataservice.IDataService");
                // Java evaluates arguments left to right, so the presence flag, metadata, the two
                // keys and the callback binder are read in exactly the order the Proxy wrote them.
                requestDataByKeys(parcel.readInt() != 0 ? IdsEntitiesMetadata.CREATOR.createFromParcel(parcel) : null, parcel.readString(), parcel.readString(), IDataServiceCallback.Stub.asInterface(parcel.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                parcel.enforceInterface("com.huawei.hiai.pdk.dataservice.IDataService");
                requestData(parcel.readInt() != 0 ? IdsEntitiesMetadata.CREATOR.createFromParcel(parcel) : null, IDataServiceCallback.Stub.asInterface(parcel.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, parcel, reply, flags);
            } else {
                reply.writeString("com.huawei.hiai.pdk.dataservice.IDataService");
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }
    }

    public void requestData(IdsEntitiesMetadata idsEntitiesMetadata, IDataServiceCallback iDataServiceCallback);

    public void requestDataByKeys(IdsEntitiesMetadata idsEntitiesMetadata, String firstKey, String secondKey, IDataServiceCallback iDataServiceCallback);
}
