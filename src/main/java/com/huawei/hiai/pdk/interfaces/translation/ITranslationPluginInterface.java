/*
 * Defines the operations a client can ask of a translation plugin, together with a Binder stub
 * that turns incoming transactions into calls on them. The operations cover task control,
 * translation, language detection, speech synthesis, audio recognition and configuration. Most
 * methods take an ITranslationPluginCallback, which the stub rebuilds from a strong binder in the
 * parcel through ITranslationPluginCallback.Stub.asInterface. Every method except isTaskRunning
 * returns nothing, so any result a plugin produces can only travel back through such a callback.
 * registerCallback and unregisterCallback attach and detach a callback outside any single request.
 */
package com.huawei.hiai.pdk.interfaces.translation;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.translation.IDetectRequest;
import com.huawei.hiai.translation.ITTSRequest;
import com.huawei.hiai.translation.ITranslationRequest;

/**
 * Algorithm interface of translation plugin.
 */
public interface ITranslationPluginInterface extends IInterface {
    /**
     * Start translation task.
     *
     * @param cmd the task value
     * @param callback callback to get plugin result
     */
    void startTask(int cmd, ITranslationPluginCallback callback);

    /**
     * Cancel specific task running.
     *
     * @param cmd the task value
     * @param callback callback to get plugin result
     */
    void cancelTask(int cmd, ITranslationPluginCallback callback);

    /**
     * Check whether specific task is running.
     *
     * @param cmd the task value
     * @return true if the task is running
     */
    boolean isTaskRunning(int cmd);

    /**
     * translate method.
     *
     * @param request the translation param entity{@see ITranslationRequest}
     * @param callback callback to get plugin result
     */
    void translate(ITranslationRequest request, ITranslationPluginCallback callback);

    /**
     * detect method.
     *
     * @param request the detect param entity{@see IDetectRequest}
     * @param callback callback to get plugin result
     */
    void detect(IDetectRequest request, ITranslationPluginCallback callback);

    /**
     * tts method.
     *
     * @param request the tts param entity{@see ITTSRequest}
     * @param callback callback to get plugin result
     */
    void synthesize(ITTSRequest request, ITranslationPluginCallback callback);

    /**
     * check language pair.
     *
     * @param from source language
     * @param to target language
     * @param callback callback to get plugin result
     */
    void checkLanguagePair(String from, String to, ITranslationPluginCallback callback);

    /**
     * config.
     *
     * @param from source language
     * @param to target language
     * @param isOnline is online mode
     * @param callback callback to get plugin result
     */
    void configure(String from, String to, boolean isOnline, ITranslationPluginCallback callback);

    /**
     * recognize audio.
     *
     * @param audioData audio data.
     * @param callback callback to get plugin result
     */
    void recognize(byte[] audioData, ITranslationPluginCallback callback);

    /**
     * set and init callback
     *
     * @param callback callback to get plugin result
     */
    void registerCallback(ITranslationPluginCallback callback);

    /**
     * unregister callback
     *
     * @param callback callback to get plugin result
     */
    void unregisterCallback(ITranslationPluginCallback callback);

    /**
     * destroy
     */
    void destroy();

    /**
     * binderDied
     */
    void binderDied();

    /**
     * Start with bundle params.
     *
     * @param params the params
     * @param callback the callback
     */
    void startWithParams(Bundle params, ITranslationPluginCallback callback);

    /**
     * Local-side IPC implementation stub.
     */
    abstract class Stub extends Binder implements ITranslationPluginInterface {
        /**
         * Transaction codes, declared out of numeric order. Each of 1 through 14 is dispatched to
         * exactly one method, and the sender must use the same numbers. CMD_SUPPORT_ASR (11) is
         * the code dispatched to isTaskRunning, and CMD_CONNFIGURE (12) is dispatched to
         * configure.
         */
        private static final int CMD_START_TASK = 4;
        private static final int CMD_START_WITH_PARAMS = 14;
        private static final int CMD_UNREGISTER_CALLBACK = 1;
        private static final int CMD_TRANSLATE = 2;
        private static final int CMD_DETECT = 3;
        private static final int CMD_SYNTHESIZE = 5;
        private static final int CMD_CHECK_LANGUAGE_PAIR = 6;
        private static final int CMD_RECOGNIZE = 7;
        private static final int CMD_REGISTER_CALLBACK = 8;
        private static final int CMD_CANCEL_TASK = 9;
        private static final int CMD_DESTROY = 10;
        private static final int CMD_SUPPORT_ASR = 11;
        private static final int CMD_CONNFIGURE = 12;
        private static final int CMD_ON_BINDER_DIED = 13;

        /**
         * Token checked by enforceInterface in every handled case and written back for the
         * interface-name query. A sender using a different token makes enforceInterface throw a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginInterface";

        private static class Proxy implements ITranslationPluginInterface {
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public void startTask(int cmd, ITranslationPluginCallback callback) {
                return;
            }

            public void cancelTask(int cmd, ITranslationPluginCallback callback) {
                return;
            }

            public boolean isTaskRunning(int cmd) {
                return true;
            }

            public void translate(ITranslationRequest request, ITranslationPluginCallback callback) {
                return;
            }

            public void detect(IDetectRequest request, ITranslationPluginCallback callback) {
                return;
            }

            public void registerCallback(ITranslationPluginCallback callback) {
                return;
            }

            public void unregisterCallback(ITranslationPluginCallback callback) {
                return;
            }

            public void synthesize(ITTSRequest request, ITranslationPluginCallback callback) {
                return;
            }

            public void destroy() {
                return;
            }

            public void checkLanguagePair(String from, String to, ITranslationPluginCallback callback) {
                return;
            }

            public void configure(String from, String to, boolean isOnline, ITranslationPluginCallback callback) {
                return;
            }

            public void binderDied() {
                return;
            }

            @Override
            public void startWithParams(Bundle params, ITranslationPluginCallback callback) {
                return;
            }

            public void recognize(byte[] audioData, ITranslationPluginCallback callback) {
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

        /**
         * The stub is its own binder.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * In every case that takes a callback, the callback binder is read last, after the request
         * or scalar arguments. The sender must write them in the same order, or the binder read
         * will pick up the wrong bytes.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Starts as null, so a request the sender marked as absent reaches translate as null.
            ITranslationRequest translationRequest = null;
            switch (code) {
                case CMD_UNREGISTER_CALLBACK /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields null when the sender wrote null, and asInterface
                    // maps null to null. unregisterCallback, like every method here that takes a
                    // callback, can therefore receive a null callback.
                    unregisterCallback(com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_TRANSLATE /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero flag means a request object follows and is rebuilt with its
                    // CREATOR. The callback binder is read only after that optional object.
                    if (data.readInt() != 0) {
                        translationRequest = ITranslationRequest.CREATOR.createFromParcel(data);
                    }
                    translate(translationRequest, com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_DETECT /*3*/:
                    IDetectRequest iDetectRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        // Same presence-flag rule for the detect request.
                        iDetectRequest = IDetectRequest.CREATOR.createFromParcel(data);
                    }
                    detect(iDetectRequest, com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_START_TASK /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The task value is the int read before the callback binder.
                    startTask(data.readInt(), com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_SYNTHESIZE /*5*/:
                    ITTSRequest iTTSRequest = null;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        // Same presence-flag rule for the synthesis request.
                        iTTSRequest = ITTSRequest.CREATOR.createFromParcel(data);
                    }
                    synthesize(iTTSRequest, com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_CHECK_LANGUAGE_PAIR /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings are read in order, from then to, matching the parameter order of
                    // checkLanguagePair. Either can be null if the sender wrote null.
                    checkLanguagePair(data.readString(), data.readString(), com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_RECOGNIZE /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null for a negative length, so recognize can receive
                    // null audio as well as an empty array.
                    recognize(data.createByteArray(), com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_REGISTER_CALLBACK /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_CANCEL_TASK /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as startTask: the task int first, then the callback binder.
                    cancelTask(data.readInt(), com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_DESTROY /*10*/:
                    data.enforceInterface(DESCRIPTOR);
                    destroy();
                    reply.writeNoException();
                    return true;
                case CMD_SUPPORT_ASR /*11*/:
                    data.enforceInterface(DESCRIPTOR);
                    // isTaskRunning is the only call whose result goes into the reply. After the
                    // success header, the reply carries 1 (the value of CMD_UNREGISTER_CALLBACK)
                    // when the method returns true and 0 when it returns false.
                    boolean isTaskSuccess = isTaskRunning(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(isTaskSuccess ? CMD_UNREGISTER_CALLBACK : 0);
                    return true;
                case CMD_CONNFIGURE /*12*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order from, to, flag, callback. The boolean
                    // travels as an int, and any nonzero value makes isOnline true, so a sender
                    // writing 1 or 2 means online either way.
                    configure(data.readString(), data.readString(), data.readInt() != 0, com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case CMD_ON_BINDER_DIED /*13*/:
                    data.enforceInterface(DESCRIPTOR);
                    // binderDied arrives as an ordinary transaction with no arguments.
                    binderDied();
                    reply.writeNoException();
                    return true;
                case CMD_START_WITH_PARAMS /*14*/:
                    Bundle bundle = null;
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence-flag rule for the Bundle. A zero flag passes null as params.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    startWithParams(bundle, com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answers the interface-name query with DESCRIPTOR alone, skipping the token check
                // and the exception header.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not handled above go to Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
