/*
 * Declares the operations of a text-analysis service reachable across processes, together with a
 * Binder Stub that receives them. For each incoming transaction the Stub checks the interface
 * token, reads the arguments in order, calls the matching abstract method and writes the result
 * back. A caller must therefore send codes 1 to 12 with the arguments laid out the same way.
 * Booleans travel as ints, string results as strings, and a callback as a binder converted to an
 * INLUCallback.
 */
package com.huawei.hiai.nlu.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INLPService extends IInterface {
    /**
     * check if inlp model is ready to use
     */
    boolean isReady();


    /**
     * subCmd arrives as an int under code 9, and the answer goes back as 1 or 0.
     */
    boolean isSupported(int subCmd);

    /**
     * Perform syntactic or semantic analyses of target language
     * data.
     * @param text
     *          text for analysis
     * @return the analysis result
     */
    public String parseText(String text);

    /**
     * Perform syntactic or semantic analyses of target language
     * data.
     * this method will invoke the callback with the result
     * @param text
     *          text for analysis
     * @param callback
     *          the client callback
     * @see #parseText(String)
     */
    public String parseTextAsync(String text, INLUCallback callback);

    /**
     * Segment a piece of text into smaller unit called words
     * @param text a piece of text
     */
    public String segmentWords(String text);

    /**
     * Get the part-of-speech result of the input text
     * @param text a piece of text
     */
    public String getPos(String text);

    /**
     * Get the entities of the input text
     * @param text a piece of text
     */
    public String getEntity(String text);

    /**
     * intent resolution(深度语义理解)
     * @param text
     *          the text for analysis
     */
    public String getSemantic(String text);

    /**
     * intent resolution(深度语义理解)
     * @param text
     *          the text for analysis
     */
    public String getIntent(String text);

    /**
     * 加载用户自定义词汇表
     */
    public void loadUserWords(String wordList);

    /**
     * 移除用户自定义词汇
     */
    public void removeUserWords(String wordList);

    /**
     * 释放引擎资源
     */
    public void release();

    public static abstract class Stub extends Binder implements INLPService {
        /**
         * Registers this object under the descriptor, so queryLocalInterface with that string
         * returns this object to callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.huawei.hiai.nlu.service.INLPService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The codes are fixed literals that both sides must agree on; 1 equals
            // IBinder.FIRST_CALL_TRANSACTION, so the set starts at the first code available to
            // user transactions.
            switch(code) {
                // Answers descriptor queries with the same string the constructor registered.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hiai.nlu.service.INLPService");
                    return true;
                case 1:
                    // enforceInterface throws SecurityException when the caller's token is not
                    // this descriptor, so no method runs for a mismatched sender.
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    String _result3 = parseText(data.readString());
                    // writeNoException must come before the result, because the client reads the
                    // exception header before the value.
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case 2:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    String _result5 = this.getPos(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result5);
                    return true;
                case 3:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    String _result7 = segmentWords(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result7);
                    return true;
                case 4:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    String _result9 = getEntity(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result9);
                    return true;
                case 5:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    loadUserWords(data.readString());
                    // Methods without a result still write the no-exception header, which the
                    // client reads to learn that the call succeeded.
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    String _result11 = getSemantic(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result11);
                    return true;
                case 7:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    removeUserWords(data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    boolean _result20 = this.isReady();
                    reply.writeNoException();
                    // True becomes 1 and false becomes 0, so the reader compares the int with 0.
                    reply.writeInt(((int)(_result20?1:0)));
                    return true;
                case 9:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    boolean _result23 = this.isSupported(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(((int)(_result23?1:0)));
                    return true;
                case 10:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    // A null binder gives a null callback; a binder from this process is used
                    // directly, and one from another process is wrapped in an INLUCallback proxy.
                    String _result25 = parseTextAsync(data.readString(), INLUCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(_result25);
                    return true;
                case 11:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    release();
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("com.huawei.hiai.nlu.service.INLPService");
                    String _result26 = getIntent(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result26);
                    return true;
            }
            // Any other code goes to Binder's default handling, which returns false for codes it
            // does not recognize.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements INLPService {
            private IBinder remote;

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public boolean isSupported(int subCmd) {
                return false;
            }

            @Override
            public String parseText(String text) {
                return null;
            }

            @Override
            public String parseTextAsync(String text, INLUCallback callback) {
                return null;
            }

            @Override
            public String segmentWords(String text) {
                return null;
            }

            @Override
            public String getPos(String text) {
                return null;
            }

            @Override
            public String getEntity(String text) {
                return null;
            }

            @Override
            public String getSemantic(String text) {
                return null;
            }

            @Override
            public String getIntent(String text) {
                return null;
            }

            @Override
            public void loadUserWords(String wordList) {

            }

            @Override
            public void removeUserWords(String wordList) {

            }

            @Override
            public void release() {

            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

}
