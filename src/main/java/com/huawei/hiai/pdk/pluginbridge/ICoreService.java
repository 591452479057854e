/*
 * Declares the core service's remote interface: getters that return binders for other services and
 * managers, plugin lookup and install calls, and an open check. Stub.onTransact maps codes 1 to 19
 * to these methods. Each case checks the interface token, reads any arguments in a fixed order and
 * calls the implementation, then writes writeNoException followed by the result, so a reader must
 * take them in that order. Service results go out as untyped IBinder objects. Plugin request lists
 * are rebuilt with PluginRequest.CREATOR, and install progress goes to an ILoadPluginCallback
 * built from an incoming binder.
 */
package com.huawei.hiai.pdk.pluginbridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务调用接口
 */
public interface ICoreService extends IInterface {

    /**
     * Codes 1 to 5 cover the five getters declared first; this heartbeat getter answers code 19.
     */
    IBinder getLoaderService() throws RemoteException;

    IBinder getRecognitionService() throws RemoteException;

    IBinder getDownloadService() throws RemoteException;

    IBinder getSecurityService() throws RemoteException;

    IBinder getStorageService() throws RemoteException;

    IBinder getHeartbeatService() throws RemoteException;

    /**
     * Code 6: the int result is written to the reply after the exception header.
     */
    int checkPluginInstalled(List<PluginRequest> requestList) throws RemoteException;

    /**
     * Code 7: the list, the string and the callback binder are read in that order.
     */
    void startInstallPlugin(List<PluginRequest> requestList, String ak, ILoadPluginCallback callback) throws RemoteException;

    IBinder getPluginService(int pluginId) throws RemoteException;

    String getPluginName(int pluginId) throws RemoteException;

    List<String> getPluginIds(int[] pluginIds) throws RemoteException;

    String getPluginVersion(int pluginId) throws RemoteException;

    List<String> getPluginNames(int[] pluginIds) throws RemoteException;

    boolean isOpen(int openid) throws RemoteException;

    IBinder getBridgeService() throws RemoteException;

    IBinder getPluginManager() throws RemoteException;

    void downloadInstallPlugin(List<PluginRequest> requestList, String ak, ILoadPluginCallback callback) throws RemoteException;

    IBinder getDistributedManager() throws RemoteException;

    IBinder getTaskManager() throws RemoteException;

    /**
     * Stub 类，实现接口
     */
    abstract class Stub extends Binder implements ICoreService {

        /**
         * The token every caller must write first; enforceInterface in each case compares it.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.pluginbridge.ICoreService";

        /**
         * Attaching under DESCRIPTOR lets queryLocalInterface on this binder return this object
         * within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Codes 6, 7 and 16 share this variable. It starts as null, so when list parsing
            // throws OutOfMemoryError the implementation is called with null.
            ArrayList<PluginRequest> pluginRequestList = null;

            // Case order here does not matter; each case number is the wire contract with callers.
            switch (code) {
                // This framework descriptor query carries no token, so no check precedes the
                // reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // The getter cases from 1 to 5, 8, 14, 15, 17, 18 and 19 all write the result
                    // binder after the exception header; a null binder is written and read back as
                    // null.
                    IBinder _result1 = this.getLoaderService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result1);
                    return true;

                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result2 = this.getRecognitionService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result2);
                    return true;

                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result3 = this.getDownloadService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result3);
                    return true;

                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result4 = this.getSecurityService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result4);
                    return true;

                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result5 = this.getStorageService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result5);
                    return true;

                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    try {
                        // createTypedArrayList reads a count and then builds each element with
                        // PluginRequest.CREATOR; a count of -1 yields null.
                        pluginRequestList = data.createTypedArrayList(PluginRequest.CREATOR);
                    } catch (OutOfMemoryError oom) {
                        // The error is only logged. The call still goes ahead with a null list, so
                        // checkPluginInstalled has to cope with null.
                        HiAILog.e("ICoreService", "TRANSACTION_checkPluginInstalled OutOfMemoryError");
                    }
                    int _result6 = this.checkPluginInstalled(pluginRequestList);
                    reply.writeNoException();
                    // The install check result goes out as a plain int after the exception header.
                    reply.writeInt(_result6);
                    return true;

                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    try {
                        pluginRequestList = data.createTypedArrayList(PluginRequest.CREATOR);
                    } catch (OutOfMemoryError oom) {
                        HiAILog.e("ICoreService", "TRANSACTION_startInstallPlugin OutOfMemoryError");
                    }
                    // The string follows the request list on the wire, so it can only be read once
                    // the list has been consumed or parsing has failed.
                    String _arg1 = data.readString();
                    // A null binder gives a null callback; a remote one becomes a proxy through
                    // which progress goes back to the caller.
                    ILoadPluginCallback iLoadPluginCallback = ILoadPluginCallback.Stub.asInterface(data.readStrongBinder());
                    this.startInstallPlugin(pluginRequestList, _arg1, iLoadPluginCallback);
                    reply.writeNoException();
                    return true;

                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    // Code 8 reads one int plugin id and returns that plugin's binder.
                    int _arg0 = data.readInt();
                    IBinder _result8 = this.getPluginService(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result8);
                    return true;

                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    // The int id is read inline; the name string may be null on the wire.
                    String _result7 = this.getPluginName(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result7);
                    return true;

                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    // createIntArray reads a length and then the ints, with -1 giving null; the
                    // string list is written with writeStringList.
                    List<String> _result = this.getPluginIds(data.createIntArray());
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;

                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    String _result9 = this.getPluginVersion(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result9);
                    return true;

                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    // Code 12 has the same int-array-in, string-list-out shape as code 10.
                    List<String> _result1s = this.getPluginNames(data.createIntArray());
                    reply.writeNoException();
                    reply.writeStringList(_result1s);
                    return true;

                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result11 = this.isOpen(data.readInt());
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0.
                    reply.writeInt(_result11 ? 1 : 0);
                    return true;

                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result12 = this.getBridgeService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result12);
                    return true;

                case 15:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result13 = this.getPluginManager();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result13);
                    return true;

                case 16:
                    data.enforceInterface(DESCRIPTOR);
                    try {
                        pluginRequestList = data.createTypedArrayList(PluginRequest.CREATOR);
                    } catch (OutOfMemoryError oom) {
                        HiAILog.e("ICoreService", "TRANSACTION_downloadInstallPlugin OutOfMemoryError");
                    }
                    // As in code 7, the list comes before this string and the callback binder.
                    String ak = data.readString();
                    ILoadPluginCallback iLoadPluginCallback_ = ILoadPluginCallback.Stub.asInterface(data.readStrongBinder());
                    this.downloadInstallPlugin(pluginRequestList, ak, iLoadPluginCallback_);
                    reply.writeNoException();
                    return true;

                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result14 = this.getDistributedManager();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result14);
                    return true;

                case 18:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder _result15 = this.getTaskManager();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result15);
                    return true;

                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    // The heartbeat getter answers the highest code, 19, even though it is
                    // declared among the first getters.
                    IBinder _result16 = this.getHeartbeatService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result16);
                    return true;

                default:
                    // Other codes, including unused ones, go to Binder.onTransact, which handles
                    // the framework's own codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICoreService {
            /**
             * The binder returned by asBinder.
             */
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getLoaderService() throws RemoteException {
                return null;
            }

            @Override
            public IBinder getRecognitionService() throws RemoteException {
                return null;
            }

            @Override
            public IBinder getDownloadService() throws RemoteException {
                return null;
            }

            @Override
            public IBinder getSecurityService() throws RemoteException {
                return null;
            }

            @Override
            public IBinder getStorageService() throws RemoteException {
                return null;
            }

            @Override
            public IBinder getHeartbeatService() throws RemoteException {
                return null;
            }

            @Override
            public int checkPluginInstalled(List<PluginRequest> requestList) throws RemoteException {
                return 0;
            }

            @Override
            public void startInstallPlugin(List<PluginRequest> requestList, String ak, ILoadPluginCallback callback)
                    throws RemoteException {
            }

            @Override
            public IBinder getPluginService(int pluginId) throws RemoteException {
                return null;
            }

            @Override
            public String getPluginName(int pluginId) throws RemoteException {
                return null;
            }

            @Override
            public List<String> getPluginIds(int[] pluginIds) throws RemoteException {
                return null;
            }

            @Override
            public String getPluginVersion(int pluginId) throws RemoteException {
                return null;
            }

            @Override
            public List<String> getPluginNames(int[] pluginIds) throws RemoteException {
                return null;
            }

            @Override
            public boolean isOpen(int openid) throws RemoteException {
                return false;
            }

            @Override
            public IBinder getBridgeService() throws RemoteException {
                return null;
            }

            @Override
            public IBinder getPluginManager() throws RemoteException {
                return null;
            }

            @Override
            public void downloadInstallPlugin(List<PluginRequest> requestList, String ak, ILoadPluginCallback callback)
                    throws RemoteException {
            }

            @Override
            public IBinder getDistributedManager() throws RemoteException {
                return null;
            }

            @Override
            public IBinder getTaskManager() throws RemoteException {
                return null;
            }
        }

    }
}
