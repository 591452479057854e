/*
 * Defines the Binder contract for a model service. Callers can query models by name, id or type,
 * check versions, installation and readiness, upload model info with an optional observer, and ask
 * for models to be loaded with a callback. On the service side, Stub.onTransact checks the
 * interface token, reads each call's arguments from the incoming Parcel, calls the matching
 * abstract method, and writes a no-exception marker followed by any result. Transaction codes are
 * offsets from FIRST_CALL_TRANSACTION declared at the end of the interface. A client must send
 * arguments in the same order and encoding that the switch reads them.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.pdk.aimodel.oucmodel.ILoadModelCallback;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelQueryResult;

import java.util.List;

public interface IModelCore extends IInterface {

    /**
     * Served under offset 3. The model arrives as a presence int followed by its fields, and the
     * observer arrives as a strong binder turned into an IRecordObserverCallback.
     */
    void uploadModelWithObserver(ModelUpInfo model, IRecordObserverCallback observer) ;

    /**
     * Served under offset 4. The model is null when the leading presence int in the request is
     * zero.
     */
    void uploadModel(ModelUpInfo model);

    /**
     * Offset 1. It takes no arguments, and the reply holds only the no-exception marker.
     */
    void connect();

    /**
     * Offset 0. The reply encodes the result as an int: 1 for true and 0 for false.
     */
    boolean isRunning();

    /**
     * The name is read as a string, and the size goes back as a long after the no-exception
     * marker.
     */
    long getModelSize(String name);

    /**
     * The id is read as a long. The name goes back as a string and may be null if the
     * implementation returns null.
     */
    String getModelName(long id);

    /**
     * The bytes are written with writeByteArray, so the reader must use the matching byte-array
     * read after checking the exception header.
     */
    byte[] getModelData(long id);

    /**
     * The result goes back as a typed list of AiModelBean, with each entry flattened by its own
     * writeToParcel.
     */
    List<AiModelBean> getModelsByName(String name);

    /**
     * The name is read first, then the version as a long. A client must write them in that order
     * or the long is read from the string's bytes.
     */
    boolean checkModelVersion(String name, long versionId);

    boolean isInitialized();

    String getModelPath(long id);

    /**
     * Same encoding as getModelsByName, but under offset 12 and keyed by a type string.
     */
    List<AiModelBean> getModelsByType(String type);

    /**
     * The ids arrive through createStringArrayList, and the results go back as a typed list of
     * ModelQueryResult.
     */
    List<ModelQueryResult> queryModels(List<String> ids);

    /**
     * Reads the id list, then the app name, then a callback binder. The reply carries nothing
     * beyond the no-exception marker.
     */
    void loadModels(List<String> ids, String appName, ILoadModelCallback cb);

    boolean isModelInstalled(String name);

    boolean isModelLoaded(String name);

    /**
     * Offset 16 is the highest code this interface serves. The boolean is encoded as 1 or 0.
     */
    boolean isModelReady(String name);

    /**
     * Service-side base class: a subclass implements the IModelCore methods, and this Binder
     * routes incoming transactions to them.
     */
    public static abstract class Stub extends Binder implements IModelCore {
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.aimodel.IModelCore";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process find this
            // object directly rather than going through a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each recognised case follows the same steps. enforceInterface rejects a parcel whose
         * interface token is not DESCRIPTOR, the arguments are read, the implementation runs, and
         * writeNoException is written before any result so the caller can read the exception
         * header first.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with
                // DESCRIPTOR and no token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRunning();
                    reply.writeNoException();
                    // The boolean travels as an int. A true result becomes 1 and false becomes 0,
                    // and the reader must read an int to match.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.connect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isModelInstalled: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean result = this.isModelInstalled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_uploadModelWithObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    ModelUpInfo _arg0;
                    // A leading 0 marks a null ModelUpInfo. For example, a sender with a real
                    // model writes 1 and then the model's fields, which ModelUpInfo.CREATOR reads
                    // back.
                    if (0 != data.readInt()) {
                        _arg0 = ModelUpInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IRecordObserverCallback _arg1;
                    // A null binder gives a null observer. A binder from this process comes back
                    // as the local object, and one from another process is wrapped in a Proxy.
                    _arg1 = IRecordObserverCallback.Stub.asInterface(data.readStrongBinder());
                    this.uploadModelWithObserver(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadModel: {
                    data.enforceInterface(DESCRIPTOR);
                    ModelUpInfo _arg0;
                    if (0 != data.readInt()) {
                        // Same presence-int rule as uploadModelWithObserver, but no observer
                        // binder follows.
                        _arg0 = ModelUpInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.uploadModel(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getModelSize: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    long _result = this.getModelSize(_arg0);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getModelName: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    String _result = this.getModelName(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getModelData: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    byte[] _result = this.getModelData(_arg0);
                    reply.writeNoException();
                    // writeByteArray writes the length first, with -1 for a null array, and then
                    // the bytes.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getModelsByName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    List<AiModelBean> _result = this.getModelsByName(_arg0);
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each bean. A null list is
                    // written as a count of -1.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_checkModelVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    long _arg1;
                    _arg0 = data.readString();
                    // The long is read after the string, matching the argument order of
                    // checkModelVersion.
                    _arg1 = data.readLong();
                    boolean _result = this.checkModelVersion(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isInitialized: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isInitialized();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getModelPath: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    String _result = this.getModelPath(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getModelsByType: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    List<AiModelBean> _result = this.getModelsByType(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryModels: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0;
                    // createStringArrayList returns null when the sender wrote a null list.
                    _arg0 = data.createStringArrayList();
                    List<ModelQueryResult> _result = this.queryModels(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_loadModels: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0;
                    _arg0 = data.createStringArrayList();
                    String _arg1;
                    _arg1 = data.readString();
                    ILoadModelCallback _arg2;
                    // The callback is resolved from the strong binder the client sent, after the
                    // id list and app name.
                    _arg2 = ILoadModelCallback.Stub.asInterface(data.readStrongBinder());
                    this.loadModels(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isModelLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.isModelLoaded(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isModelReady: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.isModelReady(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes not handled by the switch are passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds the IBinder a client would transact on, and asBinder hands that binder back.
         */
        private static class Proxy implements IModelCore {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void uploadModelWithObserver(ModelUpInfo model, IRecordObserverCallback observer) {
            }

            @Override
            public void uploadModel(ModelUpInfo model) {
            }

            @Override
            public void connect() {
            }

            @Override
            public boolean isRunning() {
                return false;
            }

            @Override
            public long getModelSize(String name) {
                return 0;
            }

            @Override
            public String getModelName(long id) {
                return null;
            }

            @Override
            public List<AiModelBean> getModelsByName(String name) {
                return null;
            }

            @Override
            public boolean checkModelVersion(String name, long version) {
                return false;
            }

            @Override
            public boolean isInitialized() {
                return false;
            }

            @Override
            public String getModelPath(long id) {
                return null;
            }

            @Override
            public List<AiModelBean> getModelsByType(String type) {
                return null;
            }

            @Override
            public List<ModelQueryResult> queryModels(List<String> ids) {
                return null;
            }

            @Override
            public void loadModels(List<String> ids, String appName, ILoadModelCallback cb) {
            }

            @Override
            public boolean isModelInstalled(String name) {
                return false;
            }

            @Override
            public boolean isModelLoaded(String name) {
                return false;
            }

            @Override
            public boolean isModelReady(String name) {
                return false;
            }

            @Override
            public byte[] getModelData(long modelId) {
                return new byte[0];
            }
        }
    }

    /**
     * The codes are offsets 0 through 16 from FIRST_CALL_TRANSACTION, with no gaps, but they are
     * not declared in numeric order. A new code must not reuse any of them, and IResPackageCore
     * continues from 17.
     */
    static final int TRANSACTION_uploadModelWithObserver = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_uploadModel = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getModelSize = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getModelName = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getModelData = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getModelsByName = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_checkModelVersion = IBinder.FIRST_CALL_TRANSACTION + 9;
    /**
     * Offset 0, so this code equals FIRST_CALL_TRANSACTION itself.
     */
    static final int TRANSACTION_isRunning = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_isModelInstalled = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_isInitialized = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_getModelPath = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_getModelsByType = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_isModelLoaded = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_isModelReady = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_queryModels = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_loadModels = IBinder.FIRST_CALL_TRANSACTION + 14;
}
