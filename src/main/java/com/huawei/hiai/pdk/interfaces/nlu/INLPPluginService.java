/*
 * Defines a Binder interface for text-processing requests that each take one string and mostly
 * return a string. It also has setters for user data and language, readiness and feature checks,
 * an asynchronous call that also receives an INLUPluginCallback, and release. Stub.onTransact
 * checks the interface token, reads the single argument, calls the abstract method and writes a
 * string, an int-encoded boolean or nothing. Each code is a fixed offset from
 * FIRST_CALL_TRANSACTION, so the sending side must use the same offsets. The Proxy holds only the
 * remote binder.
 */
package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INLPPluginService extends IInterface {
    String analyzeText(String text);

    String queryIntent(String text);

    String getResult(String text);

    String translateText(String text);

    String getPluginInfo(String business);

    void setUserData(String userData);

    String parseText(String businessType);

    String normalizeText(String businessType);

    void setLanguage(String language);

    boolean isReady();

    boolean isFeatureEnabled(int feature);

    String processTextAsync(String text, INLUPluginCallback callback);


    void release();

    abstract class Stub extends Binder implements INLPPluginService {
        /**
         * Senders must write exactly this string before the arguments; it is not this interface's
         * package-qualified name.
         */
        private static final String DESCRIPITOR = "com.huawei.hiai.nlu.INLPPluginService";
        /**
         * Offsets do not follow declaration order: setUserData is +4, getPluginInfo +5,
         * setLanguage +6, and so on up to release at +10, then parseText +11 and normalizeText
         * +12. Every code must stay unique, since two case labels with the same value would not
         * compile.
         */
        static final int TRANSACTION_analyzeText = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_queryIntent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getResult = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_translateText = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPluginInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setUserData = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_parseText = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setLanguage =IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_normalizeText = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isFeatureEnabled = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_processTextAsync = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 10;
        public Stub() {
            this.attachInterface(this, DESCRIPITOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case INTERFACE_TRANSACTION:
                    // Answers the platform's descriptor query without a token check.
                    reply.writeString(DESCRIPITOR);
                    return true;
                case TRANSACTION_analyzeText:{
                    data.enforceInterface(DESCRIPITOR);
                    // Reads the one string argument the sender wrote after the token; a null
                    // string written by the sender arrives as null.
                    String _arg0 = data.readString();
                    String _result = analyzeText(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_queryIntent:{
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    String _result = queryIntent(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getResult:{
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    String _result = getResult(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_translateText: {
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    String _result = translateText(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPluginInfo:{
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    String _result = getPluginInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setUserData:{
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    // setUserData and setLanguage write no result, only the no-exception header
                    // that the sender reads with readException.
                    setUserData(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_parseText:{
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    String _result = parseText(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setLanguage:{
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    setLanguage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_normalizeText:{
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    String _result = normalizeText(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isReady:{
                    data.enforceInterface(DESCRIPITOR);
                    boolean _result = isReady();
                    reply.writeNoException();
                    // Booleans are sent as int 1 for true or 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isFeatureEnabled:{
                    data.enforceInterface(DESCRIPITOR);
                    // The feature number is read as a plain int and passed to the implementation
                    // as is.
                    int _arg0 = data.readInt();
                    boolean _result = isFeatureEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_processTextAsync:{
                    data.enforceInterface(DESCRIPITOR);
                    String _arg0 = data.readString();
                    // asInterface keeps null as null, returns the local object for a binder from
                    // this process, and wraps any other binder in a Proxy that forwards onResult.
                    INLUPluginCallback callback = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = processTextAsync(_arg0, callback);
                    reply.writeNoException();
                    // The string returned by processTextAsync is written to the reply at once,
                    // apart from anything later sent through the callback.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_release:{
                    data.enforceInterface(DESCRIPITOR);
                    // release takes no arguments and returns nothing, so only the no-exception
                    // header is written.
                    release();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);

            }

        }
        /**
         * Client-side holder of the remote binder; asBinder returns that binder rather than this
         * object.
         */
        private abstract static class Proxy implements INLPPluginService{
            private IBinder remote;
            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
