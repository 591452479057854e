/*
 * Defines a Binder interface for listing callable services, reading a dispatch name and querying a
 * Bundle of named resources across processes. A service subclasses Stub, whose onTransact checks
 * the interface token, reads the request from a Parcel, calls the matching abstract method and
 * writes the reply. The nested Proxy does the reverse on the calling side: it writes the token and
 * arguments, calls transact and reads the reply. Codes 1, 2 and 3, and the order of values written
 * for each, must match on both sides.
 */
package com.huawei.hiai.pdk.distributed.dispatch;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 该接口用于插件访问核心调度下的服务。
 */
public interface IDispatchCore extends IInterface {
    /**
     * Queries the resources with the given names.
     *
     * @param resourceNameList names of the requested resources
     * @return the resource bundle, or null
     */
    Bundle queryDispatchBundle(List<String> resourceNameList);

    /**
     * Returns the names of the services that can be called.
     *
     * @return list of service names
     */
	List<String> listServices();

    /**
     * Through the Proxy, a RemoteException during the call yields null, so callers cannot tell a
     * failed call from a null name.
     */
    String getDispatchName();

    /**
     * Local Binder implementation of the core dispatch interface.
     */
    public abstract static class Stub extends Binder implements IDispatchCore {
        /**
         * Token that every request must start with; enforceInterface rejects any parcel that
         * carries a different string, so both sides must hold the same value.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.distributed.dispatch.IDispatchCore";
        /**
         * Construct a stub object and associate this interface subclass object by attaching the interface descriptor.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that a queryLocalInterface lookup in the
            // same process can return it directly instead of going through a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query; no token check is made for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Code 1 lists services; the list is written with writeStringList, and the Proxy
                // reads it back with createStringArrayList.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> serviceList = listServices();
                    reply.writeNoException();
                    reply.writeStringList(serviceList);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String dispatchName = getDispatchName();
                    reply.writeNoException();
                    reply.writeString(dispatchName);
                    return true;
                }
				case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list the Proxy wrote after the token; a null list written by the
                    // caller arrives here as null.
                    List<String> resourceNameList = data.createStringArrayList();
                    Bundle resultBundle = queryDispatchBundle(resourceNameList);
                    reply.writeNoException();
                    // Writes a presence marker first, 1 followed by the Bundle or 0 alone, so the
                    // Proxy knows whether a Bundle follows; flag 1 marks the write as a return
                    // value.
                    if (resultBundle != null) {
                        reply.writeInt(1);
                        resultBundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not listed above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper that turns each method call into a synchronous transaction on the
         * stored remote binder.
         */
        private static class Proxy implements IDispatchCore {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<String> listServices() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so reply is filled by the time transact
                    // returns.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // The list is read before finally recycles both parcels; a RemoteException
                    // yields null, the same value as a null list from the service.
                    return reply.createStringArrayList();
                } catch (RemoteException e) {
                    return null;
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including when an exception is thrown.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDispatchName() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (RemoteException e) {
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle queryDispatchBundle(List<String> resourceNameList) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(resourceNameList);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // Mirrors the Stub's marker: a nonzero int means a Bundle follows, and 0 means
                    // the service returned null.
                    if (reply.readInt() != 0) {
                        return Bundle.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } catch (RemoteException e) {
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
