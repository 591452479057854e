/*
 * Defines the callbacks a translation plugin uses to report back to its client, and a Binder stub
 * that turns incoming transactions into calls on those callbacks. A concrete subclass of Stub
 * implements the callback methods. The Binder layer hands onTransact a code from the CMD_
 * constants. For each code, the stub checks the interface token, reads the arguments in the order
 * the sender wrote them, calls the matching method and writes an empty success reply. asInterface
 * works in the other direction: it turns an IBinder into a callback object, and returns the local
 * object directly when the binder was created in the same process.
 */
package com.huawei.hiai.pdk.interfaces.translation;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.translation.IDetectResponse;
import com.huawei.hiai.translation.ISupportResponse;
import com.huawei.hiai.translation.ITTSResponse;
import com.huawei.hiai.translation.ITranslationResponse;

/**
 * Describe common interface for translation plugin to communicate with client.
 */
public interface ITranslationPluginCallback extends IInterface {
    /**
     * Notification that plugin has been initialized.
     */
    void onInit();

    /**
     * Notification of progress.
     *
     * @param progress value
     */
    void onProgress(int progress);

    /**
     * Notification of error detection.
     *
     * @param errorCode error code
     */
    void onError(int errorCode);

    /**
     * Notification of the availability of TTS data.
     *
     * @param data audio data
     */
    void onAudioData(byte[] data);

    /**
     * Notification that the task has completed.
     */
    void onComplete();

    /**
     * Notification of status change.
     *
     * @param statusCode status code
     */
    void onStatusChanged(int statusCode);

    /**
     * Notification of bundle result.
     *
     * @param result Result to a succeeded
     *               action.
     */
    void onBundleResult(Bundle result);

    /**
     * Notification of translation result.
     *
     * @param result Result to a succeeded
     *               action. {@see ITranslationResponse}
     */
    void onTranslationResult(ITranslationResponse result);

    /**
     * Notification of partial translation result.
     *
     * @param result Result to a succeeded
     *               action. {@see ITranslationResponse}
     */
    void onPartialTranslation(ITranslationResponse result);

    /**
     * Notification of tts result.
     *
     * @param result Result to a succeeded
     *               action. {@see ITTSResponse}
     */
    void onTtsResult(ITTSResponse result);

    /**
     * Notification of detect result.
     *
     * @param result Result to a succeeded
     *               action. {@see IDetectResponse}
     */
    void onDetectResult(IDetectResponse result);

    /**
     * Notification of support result.
     *
     * @param result Result to a succeeded
     *               action. {@see ISupportResponse}
     */
    void onSupportResult(ISupportResponse result);

    /**
     * Local-side IPC implementation stub.
     */
    abstract class Stub extends Binder implements ITranslationPluginCallback {
        /**
         * Transaction codes, one for each callback, with 1 through 12 each used once. The sender
         * must use the same number for a method, or the stub will call a different callback or
         * pass the code to Binder's default handling.
         */
        private static final int CMD_ON_PARTIAL_TRANSLATION = 1;
        private static final int CMD_ON_TRANSLATION_RESULT = 2;
        private static final int CMD_ON_DETECT_RESULT = 3;
        private static final int CMD_ON_SUPPORT_RESULT = 4;
        private static final int CMD_ON_TTS_RESULT = 5;
        private static final int CMD_ON_INIT = 6;
        private static final int CMD_ON_PROGRESS = 7;
        private static final int CMD_ON_ERROR = 8;
        private static final int CMD_ON_AUDIO_DATA = 9;
        private static final int CMD_ON_COMPLETE = 10;
        private static final int CMD_ON_STATUS_CHANGED = 11;
        private static final int CMD_ON_BUNDLE_RESULT = 12;
        /**
         * Interface token that every case in onTransact checks with enforceInterface. The same
         * string is returned as-is for the interface-name query. A peer that writes a different
         * token makes enforceInterface throw a SecurityException before any callback runs.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback";

        /**
         * Client-side wrapper around a binder. asInterface creates one when the binder has no
         * matching local implementation, for example when it comes from another process.
         */
        private static class Proxy implements ITranslationPluginCallback {
            /**
             * The wrapped binder, set once by the constructor and returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onInit() {
                return;
            }

            public void onProgress(int progress) {
                return;
            }

            public void onError(int errorCode) {
                return;
            }

            public void onAudioData(byte[] data) {
                return;
            }

            public void onComplete() {
                return;
            }

            public void onStatusChanged(int statusCode) {
                return;
            }

            public void onBundleResult(Bundle result) {
                return;
            }

            public void onTranslationResult(ITranslationResponse result) {
                return;
            }

            public void onPartialTranslation(ITranslationResponse result) {
                return;
            }

            public void onTtsResult(ITTSResponse result) {
                return;
            }

            public void onDetectResult(IDetectResponse result) {
                return;
            }

            public void onSupportResult(ISupportResponse result) {
                return;
            }
        }

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
         * returns the object itself. This is what lets asInterface skip the proxy when caller and
         * stub share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null yields null. A binder whose local interface for DESCRIPTOR already implements this
         * interface is returned cast to it. Any other binder is wrapped in a new Proxy.
         */
        public static ITranslationPluginCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface gives null for a binder from another process. The instanceof
            // test rejects an object registered under this descriptor that does not implement the
            // callback interface. Both cases fall back to a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ITranslationPluginCallback)) {
                return new Proxy(obj);
            }
            return (ITranslationPluginCallback) queryLocalInterface;
        }

        /**
         * The stub is itself the Binder, so the object and its binder are the same instance.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returning true tells Binder that the code was handled. Each known case writes only the
         * no-exception header, so the sender gets no value back from any callback.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by cases 1 and 2 and initialised to null. If the sender marked the response
            // as absent, the callback receives null instead of an object.
            ITranslationResponse translationResponse = null;
            switch (code) {
                case CMD_ON_PARTIAL_TRANSLATION /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // A nullable parcelable is preceded by an int flag. A nonzero flag means the
                    // object follows and is rebuilt with its CREATOR. A zero flag means it was
                    // null and nothing more is read. For example, a sender passing null writes
                    // just 0, and onPartialTranslation(null) is called.
                    if (data.readInt() != 0) {
                        translationResponse = ITranslationResponse.CREATOR.createFromParcel(data);
                    }
                    onPartialTranslation(translationResponse);
                    reply.writeNoException();
                    return true;
                case CMD_ON_TRANSLATION_RESULT /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        translationResponse = ITranslationResponse.CREATOR.createFromParcel(data);
                    }
                    onTranslationResult(translationResponse);
                    reply.writeNoException();
                    return true;
                case CMD_ON_DETECT_RESULT /*3*/:
                    IDetectResponse iDetectResponse = null;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        // Same flag rule as above: a zero flag leaves iDetectResponse null, and
                        // onDetectResult receives null.
                        iDetectResponse = IDetectResponse.CREATOR.createFromParcel(data);
                    }
                    onDetectResult(iDetectResponse);
                    reply.writeNoException();
                    return true;
                case CMD_ON_SUPPORT_RESULT /*4*/:
                    ISupportResponse iSupportResponse = null;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        iSupportResponse = ISupportResponse.CREATOR.createFromParcel(data);
                    }
                    onSupportResult(iSupportResponse);
                    reply.writeNoException();
                    return true;
                case CMD_ON_TTS_RESULT /*5*/:
                    ITTSResponse iTTSResponse = null;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        iTTSResponse = ITTSResponse.CREATOR.createFromParcel(data);
                    }
                    onTtsResult(iTTSResponse);
                    reply.writeNoException();
                    return true;
                case CMD_ON_INIT /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    onInit();
                    reply.writeNoException();
                    return true;
                case CMD_ON_PROGRESS /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The progress value is the single int after the token. No range check is made
                    // here, so any int reaches onProgress unchanged.
                    onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                case CMD_ON_ERROR /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The error code is passed through as read, with no validation or mapping.
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                case CMD_ON_AUDIO_DATA /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads a length-prefixed array, and a negative length yields
                    // null. onAudioData can therefore receive null as well as an empty array.
                    onAudioData(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case CMD_ON_COMPLETE /*10*/:
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    reply.writeNoException();
                    return true;
                case CMD_ON_STATUS_CHANGED /*11*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The status code is likewise passed through as a raw int.
                    onStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                case CMD_ON_BUNDLE_RESULT /*12*/:
                    Bundle bundle = null;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        // Bundles use the same presence flag. A zero flag means onBundleResult is
                        // called with null.
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    onBundleResult(bundle);
                    reply.writeNoException();
                    return true;
                // Answers the interface-name query by writing DESCRIPTOR alone, with no token
                // check and no exception header.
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
