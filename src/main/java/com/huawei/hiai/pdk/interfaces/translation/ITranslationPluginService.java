/*
 * Defines the entry service of the translation plugin: a client initializes it with a parameter
 * string, asks it for a plugin interface by name, and releases it when done. A Binder stub turns
 * incoming transactions into these three calls. getPlugin is the only call that puts a value in
 * the reply.
 */
package com.huawei.hiai.pdk.interfaces.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service access interface of the translation plugin.
 */
public interface ITranslationPluginService extends IInterface {
    /**
     * initialize method.
     *
     * @param params params
     */
    void initialize(String params);

    /**
     * get Plugin method.
     *
     * @param pluginName plugin name
     * @return the plugin interface
     */
    ITranslationPluginInterface getPlugin(String pluginName);

    /**
     * plugin service release
     */
    void release();

    /**
     * Local-side IPC implementation stub.
     */
    abstract class Stub extends Binder implements ITranslationPluginService {
        /**
         * Transaction codes. The sender must use the same numbers for getPlugin, initialize and
         * release.
         */
        private static final int CMD_GET_PLUGIN = 1;
        private static final int CMD_INITIALIZE = 2;
        private static final int CMD_RELEASE = 3;
        /**
         * Token checked by every handled case and returned for the interface-name query.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginService";

        private static class Proxy implements ITranslationPluginService {
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public ITranslationPluginInterface getPlugin(String pluginName) {
                return null;
            }

            public void initialize(String initConfig) {
                return;
            }

            public void release() {
                return;
            }
        }

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on this binder returns
         * the object itself.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case CMD_GET_PLUGIN /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    ITranslationPluginInterface p = getPlugin(data.readString());
                    reply.writeNoException();
                    // A null plugin is sent as a null binder. Otherwise the plugin's own binder is
                    // written, which for a plugin built on ITranslationPluginInterface.Stub is
                    // that stub object itself.
                    reply.writeStrongBinder(p != null ? p.asBinder() : null);
                    return true;
                case CMD_INITIALIZE /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    initialize(data.readString());
                    reply.writeNoException();
                    return true;
                case CMD_RELEASE /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                // Answers the interface-name query by writing DESCRIPTOR, with no token check.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unhandled codes go to Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
