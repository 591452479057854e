/*
 * Declares the Binder contract for cloud strategy requests, with Stub as the service side that
 * turns each incoming transaction into a call on the abstract methods. For every handled code,
 * onTransact checks the interface token, reads the arguments in a fixed order and invokes the
 * method. It then writes a no-exception marker, followed by the result for the three
 * String-returning methods. Stub implements none of the seven methods, so a concrete service must
 * subclass it and supply them all.
 */
package com.huawei.hiai.pdk.cloudstrategy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback;

import java.util.Map;

public interface ICloudStrategy extends IInterface {
    void refresh();

    void clearCache();

    void sync();

    void requestStrategy(String productID, String type, IGrsCallback callback);

    String getStrategyValue(String productID, String dataType);

    String queryStrategy(String productID, String dataType, Map<String, String> dataMap);

    String getStrategy(String dataType, String processName);

    abstract class Stub extends Binder implements ICloudStrategy {
        public Stub() {
            // Registering the descriptor lets a queryLocalInterface call with the same string in
            // this process return this object, so in-process callers skip parceling.
            this.attachInterface(this, "com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transaction codes do not follow declaration order: 1 refresh, 2 requestStrategy, 3
            // getStrategy, 4 clearCache, 5 sync, 6 queryStrategy, 7 getStrategyValue. A sender
            // must use these exact numbers or the wrong method runs.
            switch (code) {
                case 1: {
                    // enforceInterface throws SecurityException unless the parcel begins with this
                    // descriptor token, so each sender must write the token before any arguments.
                    data.enforceInterface("com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
                    this.refresh();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
                    String productID = data.readString();
                    String dataType = data.readString();
                    // The callback travels as a strong binder reference, and asInterface wraps it
                    // for use as an IGrsCallback.
                    IGrsCallback callback = IGrsCallback.Stub.asInterface(data.readStrongBinder());
                    this.requestStrategy(productID, dataType, callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
                    String dataType = data.readString();
                    String processName = data.readString();
                    String result = this.getStrategy(dataType, processName);
                    reply.writeNoException();
                    // The result follows the no-exception marker, so a reader must consume the
                    // marker first and then the string, which may be null.
                    reply.writeString(result);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
                    this.clearCache();
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
                    this.sync();
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
                    String productId = data.readString();
                    String dataType = data.readString();
                    // The map is read raw and assigned without checks, so nothing here confirms
                    // that keys and values are Strings. The Stub's class loader resolves any
                    // non-platform value types.
                    Map<String, String> params = data.readHashMap(ICloudStrategy.Stub.class.getClassLoader());
                    String result = this.queryStrategy(productId, dataType, params);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
                    String productId = data.readString();
                    String dataType = data.readString();
                    String result = this.getStrategyValue(productId, dataType);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                // This is the value of IBinder.INTERFACE_TRANSACTION; it answers a descriptor
                // query with the descriptor alone and needs no token check.
                case 1598968902: {
                    reply.writeString("com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy");
                    return true;
                }
                default: {
                    // Unhandled codes go to Binder.onTransact, which covers the system-defined
                    // codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ICloudStrategy {
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public void requestStrategy(String productID, String type, IGrsCallback callback) {
            }

            public String getStrategyValue(String productId, String dataType) {
                return null;
            }

            public String queryStrategy(String productId, String dataType, Map<String, String> standardParams) {
                return null;
            }

            public String getStrategy(String dataType, String processName) {
                return null;
            }

            public void refresh() {
            }

            public void clearCache() {
            }

            public void sync() {
            }
        }
    }
}
