/*
 * Declares a Binder interface for a translation service and the server-side Stub that decodes its
 * incoming transactions. A client's call reaches Stub.onTransact as a transaction code plus a
 * Parcel. The switch checks the interface token, reads the arguments in the order the sender wrote
 * them, and calls the matching abstract method that a concrete service implements. Most methods
 * take an ITranslationCallback binder alongside their arguments, and isSupported is the only one
 * whose result is written into the reply.
 */
package com.huawei.hiai.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslationInterface extends IInterface {

    void registerCallback(ITranslationCallback callback);

    void translate(ITranslationRequest request, ITranslationCallback callback);

    void detectLanguage(IDetectRequest request, ITranslationCallback callback);

    void cancelEngine(int engineType, ITranslationCallback callback);

    void synthesizeSpeech(ITTSRequest request, ITranslationCallback callback);

    void translateText(String inputText, String configText, ITranslationCallback callback);

    void translateData(byte[] data, ITranslationCallback callback);

    void unregisterCallback(ITranslationCallback callback);

    void queryEngine(int engineType, ITranslationCallback callback);

    void destroy();

    boolean isSupported(int engineType);

    void translateTextWithFlag(String inputMsg, String text, boolean ignoreNetwork,
            ITranslationCallback iTranslationCallback);

    /**
     * The service subclasses this and implements the interface methods, and the Binder framework
     * routes each incoming transaction for this object to onTransact.
     */
    abstract class Stub extends Binder implements ITranslationInterface {
        /**
         * Every handled case except INTERFACE_TRANSACTION first checks that the caller wrote this
         * same token, and INTERFACE_TRANSACTION returns it.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.translation.ITranslationInterface";

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so a
            // queryLocalInterface lookup in the same process gets the object itself instead of a
            // proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must equal the numbers the client
         * sends, so renumbering any of them misroutes calls from senders still using the old
         * values.
         */
        static final int REGISTER = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSLATE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int DETECT = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CANCEL = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int SYNTHESIZE_SPEECH = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSLATE_TEXT = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSLATE_DATA = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int QUERY = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int DESTROY = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int ISSUPPORT = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSLATE_TEXT_FLAG = IBinder.FIRST_CALL_TRANSACTION + 11;

        @Override
        public boolean onTransact(int intCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (intCode) {
                case TRANSLATE:
                    // Throws SecurityException if the parcel does not start with DESCRIPTOR, so no
                    // argument is read for a transaction meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    ITranslationRequest request;
                    // A leading int flags whether a request body follows: 0 means the sender
                    // passed null and wrote no body, so skipping the body read keeps the following
                    // callback binder read aligned.
                    if (0 != data.readInt()) {
                        request = ITranslationRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    ITranslationCallback callback = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    translate(request, callback);
                    // Only the no-exception header goes into the reply for this code; translate
                    // returns nothing here.
                    reply.writeNoException();
                    return true;
                case DETECT:
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence-flag pattern as TRANSLATE: a nonzero int means an
                    // IDetectRequest body follows.
                    final IDetectRequest detectRequest = 0 != data.readInt()
                            ? IDetectRequest.CREATOR.createFromParcel(data)
                            : null;
                    final ITranslationCallback callback1 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    detectLanguage(detectRequest, callback1);
                    reply.writeNoException();
                    return true;
                case REGISTER:
                    data.enforceInterface(DESCRIPTOR);
                    final ITranslationCallback callback2 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback2);
                    reply.writeNoException();
                    return true;
                case QUERY:
                    data.enforceInterface(DESCRIPTOR);
                    final int engineType4 = data.readInt();
                    final ITranslationCallback callback3 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    queryEngine(engineType4, callback3);
                    reply.writeNoException();
                    return true;
                case CANCEL:
                    data.enforceInterface(DESCRIPTOR);
                    final int engineType3 = data.readInt();
                    final ITranslationCallback callback4 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    cancelEngine(engineType3, callback4);
                    reply.writeNoException();
                    return true;
                case DESTROY:
                    data.enforceInterface(DESCRIPTOR);
                    destroy();
                    reply.writeNoException();
                    return true;
                case UNREGISTER:
                    data.enforceInterface(DESCRIPTOR);
                    final ITranslationCallback callback5 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(callback5);
                    reply.writeNoException();
                    return true;
                case ISSUPPORT:
                    data.enforceInterface(DESCRIPTOR);
                    final int engineType2 = data.readInt();
                    // After the no-exception header the boolean is written as an int, 1 for true
                    // and 0 for false.
                    final boolean result = isSupported(engineType2);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case TRANSLATE_TEXT:
                    data.enforceInterface(DESCRIPTOR);
                    // Input text is read before config text; readString yields null where the
                    // sender wrote a null string.
                    final String inputText = data.readString();
                    final String configText = data.readString();
                    final ITranslationCallback callback6 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    translateText(inputText, configText, callback6);
                    reply.writeNoException();
                    return true;
                case TRANSLATE_TEXT_FLAG:
                    data.enforceInterface(DESCRIPTOR);
                    final String inputText1 = data.readString();
                    final String configText1 = data.readString();
                    // Booleans travel as ints, and any nonzero value reads as true, so a sender
                    // writing 2 still sets ignoreNetwork.
                    final boolean ignoreNetwork = 0 != data.readInt() ? true : false;
                    final ITranslationCallback callback7 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    translateTextWithFlag(inputText1, configText1, ignoreNetwork, callback7);
                    reply.writeNoException();
                    return true;
                case TRANSLATE_DATA:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length-prefixed array that writeByteArray produced
                    // and returns null when a null array was sent.
                    final byte[] bytes = data.createByteArray();
                    ITranslationCallback callback8 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    translateData(bytes, callback8);
                    reply.writeNoException();
                    return true;
                case SYNTHESIZE_SPEECH:
                    data.enforceInterface(DESCRIPTOR);
                    final ITTSRequest ttsRequest = (0 != data.readInt()) ? ITTSRequest.CREATOR.createFromParcel(data) : null;
                    final ITranslationCallback callback9 = ITranslationCallback.Stub.asInterface(data.readStrongBinder());
                    synthesizeSpeech(ttsRequest, callback9);
                    reply.writeNoException();
                    return true;
                // Answered without enforceInterface, and the reply holds only the descriptor
                // string with no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            // Codes not matched above go to Binder's default handling, which covers framework
            // codes such as dump and returns false for anything else.
            return super.onTransact(intCode, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            // Stub is itself the binder, so handing this object out gives remote clients a
            // reference to it.
            return this;
        }

        /**
         * Client-side holder of the remote binder; asBinder returns that binder rather than the
         * wrapper.
         */
        private abstract static class Proxy implements ITranslationInterface {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
