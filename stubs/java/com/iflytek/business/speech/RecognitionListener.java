// Stand-in for the iFlytek speech SDK's com.iflytek.business.speech.RecognitionListener (AIDL callback of the recogniser).
package com.iflytek.business.speech;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RecognitionListener extends IInterface {
    void onInit() throws RemoteException;

    void onRecordStart() throws RemoteException;

    void onSpeechStart() throws RemoteException;

    void onVolumeGet(int volume) throws RemoteException;

    void onBuffer(byte[] buffer) throws RemoteException;

    void onPartialResult(RecognizerResult result) throws RemoteException;

    void onResult(RecognizerResult result) throws RemoteException;

    void onSpeechEnd() throws RemoteException;

    void onRecordEnd() throws RemoteException;

    void onEnd(Intent intent) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onGrammarResult(int errorCode, String grammarId, int resourceType) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact or asInterface, so only direct
     * in-process calls reach its methods.
     */
    abstract class Stub extends Binder implements RecognitionListener {
        private static final String DESCRIPTOR = "com.iflytek.business.speech.RecognitionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
