/*
 * Defines a Binder interface with nine text operations that each take a string and an
 * INLUPluginCallback and return a string, plus state, service-info and feature-enabled queries.
 * Stub.onTransact validates the token and reads the text and the callback binder in that order. It
 * then converts the binder with INLUPluginCallback.Stub.asInterface, calls the abstract method and
 * writes the result. Codes are offsets 0 to 11 from FIRST_CALL_TRANSACTION; getState and
 * getServiceInfo take the first two, so the text operations start at +2. The Proxy keeps only the
 * remote binder.
 */
package com.huawei.hiai.pdk.interfaces.nlu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INLUPluginService extends IInterface {
    String segmentText(String text, INLUPluginCallback callback);

    String tagText(String text, INLUPluginCallback callback);

    String predictNext(String text, INLUPluginCallback callback);

    String extractEntities(String text, INLUPluginCallback callback);

    String classifyText(String text, INLUPluginCallback callback);

    String matchIntent(String text, INLUPluginCallback callback);

    String correctText(String text, INLUPluginCallback callback);

    String recognizeText(String text, INLUPluginCallback callback);

    String parseQuery(String text, INLUPluginCallback callback);

    int getState();

    String getServiceInfo();

    boolean isEnabled(int feature);

    public static abstract  class Stub extends Binder implements INLUPluginService{
        /**
         * Token every request must begin with; enforceInterface rejects a parcel carrying any
         * other string.
         */
        private static final String DESCRIPITOR = "com.huawei.hiai.nlu.INLUPluginService";
        /**
         * Offsets 0 through 11 give one code per method. The switch below lists them in a
         * different order, which has no effect because each case is matched by value.
         */
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getServiceInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_segmentText = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_tagText = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_predictNext = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_extractEntities = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_classifyText = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_matchIntent = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_correctText = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_recognizeText = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_parseQuery = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION + 11;
        public Stub () {
            this.attachInterface(this, DESCRIPITOR);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by all the text cases, each of which overwrites both before making its call.
            String _arg0;
            INLUPluginCallback _arg1;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPITOR);
                    return true;
                case TRANSACTION_segmentText: {
                    data.enforceInterface(DESCRIPITOR);
                    // The sender must write the text first and the callback binder second, because
                    // the parcel is read strictly in sequence.
                    _arg0 = data.readString();
                    // A null binder becomes a null callback; a binder from this process yields its
                    // local object, and any other binder is wrapped in a forwarding Proxy.
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    // The returned string goes straight into the reply after the no-exception
                    // header.
                    String _result = segmentText(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // Follows the same read, call and write steps as segmentText; only the method
                // called differs, and the same holds for each text case below.
                case TRANSACTION_classifyText: {
                    data.enforceInterface(DESCRIPITOR);
                    _arg0 = data.readString();
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = classifyText(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_tagText: {
                    data.enforceInterface(DESCRIPITOR);
                    _arg0 = data.readString();
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = tagText(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_extractEntities: {
                    data.enforceInterface(DESCRIPITOR);
                    _arg0 = data.readString();
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = extractEntities(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_matchIntent: {
                    data.enforceInterface(DESCRIPITOR);
                    _arg0 = data.readString();
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = matchIntent(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_correctText: {
                    data.enforceInterface(DESCRIPITOR);
                    _arg0 = data.readString();
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = correctText(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_recognizeText: {
                    data.enforceInterface(DESCRIPITOR);
                    _arg0 = data.readString();
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = recognizeText(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_parseQuery: {
                    data.enforceInterface(DESCRIPITOR);
                    _arg0 = data.readString();
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = parseQuery(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_predictNext: {
                    data.enforceInterface(DESCRIPITOR);
                    _arg0 = data.readString();
                    _arg1 = INLUPluginCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = predictNext(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // getState reads nothing after the token and replies with a bare int.
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPITOR);
                    int _result = getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // getServiceInfo also takes no argument and replies with a single string.
                case TRANSACTION_getServiceInfo: {
                    data.enforceInterface(DESCRIPITOR);
                    String _result = getServiceInfo();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPITOR);
                    // The feature arrives as a plain int, and the boolean answer is sent back as 1
                    // or 0.
                    int feature = data.readInt();
                    boolean _result = isEnabled(feature);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side holder of the remote binder; asBinder returns that binder rather than this
         * object.
         */
        private abstract static class Proxy implements INLUPluginService {
            private IBinder remote;
            @Override
            public IBinder asBinder() {
                return remote;
            }
        }


    }
}
