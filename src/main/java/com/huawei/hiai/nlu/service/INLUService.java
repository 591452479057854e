/*
 * Defines the contract between client and service for text analysis over Binder; each request
 * method takes text plus an optional INLUCallback and returns a JSON string. Stub is the receiving
 * side: its onTransact checks the interface token and maps each transaction code to one abstract
 * method. asInterface hands callers either the local Stub or a Proxy around a remote binder. Proxy
 * methods write the token, then the text, then the callback binder, wait for the reply, and read
 * the exception header before the string result. Methods declaring RemoteException pass transport
 * failures to the caller, while the others catch them and return null.
 */
package com.huawei.hiai.nlu.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INLUService extends IInterface {

    /*
     * get the currently status of the NLU service
     */
    public int getStatus() throws RemoteException;

    /*
     * get the version of the NLU service
     */
    public String getVersion();

    /*
     * 分词
     * params text: 输入的文本
     * params callback: 回调对象
     * return: 返回字符串形式的json对象
     */
    public String getWordSegment(String text, INLUCallback callback) throws RemoteException;

    /*
     * 获取词元和词性
     * params text: 输入文本
     * return: 返回字符串形式的json对象
     */
    public String getWordPos(String text, INLUCallback callback);

    /*
     * 获取实体
     * params text: 输入文本
     * return: 返回字符串形式的json对象
     */
    public String getEntity(String text, INLUCallback callback) throws RemoteException;

    /*
     * 获取user意图
     * params rawText: 输入文本
     * return: 返回字符串形式的json对象
     */
    public String getIntent(String rawText, INLUCallback callback);

    /*
     * 语义解析
     * params rawText: 输入文本
     * return: 返回字符串形式的json对象
     */
    public String getSemantic(String rawText, INLUCallback callback);

    /*
     * 获取关键词
     * params text: 输入文本
     * return: 返回字符串形式的json对象
     */
    public String getKeyword(String text, INLUCallback callback);

    /*
     * 获取情绪
     * params text: 输入文本
     * return: 返回字符串形式的json对象
     */
    public String getSentiment(String text, INLUCallback callback);

    /*
     * 获取具名实体
     * params text: 输入文本
     * return: 返回字符串形式的json对象
     */
    public String getNamedEntity(String text, INLUCallback callback) throws RemoteException;

    /*
     * 中文分词
     * params text: 输入文本
     * return: 返回字符串形式的json对象
     */
    public String segment(String text, INLUCallback callback) throws RemoteException;

    /**
     * The Stub receives subCmd as an int and replies 1 for true and 0 for false.
     */
    public boolean isSupported(int subCmd);

    /**
     * 静态内部类实现服务端调用桩
     * 
     * @see INLUService
     */
    public static abstract class Stub extends Binder implements INLUService {
        /**
         * Must be identical on both sides: writeInterfaceToken sends it and enforceInterface
         * checks it.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.nlu.service.INLUService";
        /**
         * Codes follow this table, not the order in which the methods are declared; e.g.
         * getSentiment is FIRST_CALL_TRANSACTION + 3 and getEntity + 4. Renumbering a line here
         * changes which method an existing client's call reaches.
         */
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getWordSegment = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getSentiment = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getEntity = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getSemantic = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getIntent = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getNamedEntity = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_segment = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getKeyword = (IBinder.FIRST_CALL_TRANSACTION + 9);
        /**
         * getWordPos and isSupported take the last two codes, + 10 and + 11.
         */
        static final int TRANSACTION_getWordPos =(IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION + 11);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Makes queryLocalInterface(DESCRIPTOR) on this Binder return the Stub itself, which
            // asInterface relies on for calls within the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an INLUService interface, generating a
         * proxy if needed.
         */
        public static INLUService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was registered under
            // DESCRIPTOR; the instanceof check still guards the cast.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof INLUService))) {
                return ((INLUService) iin);
            }
            // A remote binder is wrapped in a new Proxy on each call; nothing is cached.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // On the service side the Stub serves as its own binder.
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case that takes text follows one pattern: check the token, read the text, read
            // the callback binder, call the method, write the no-exception header, then write the
            // string result.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // getStatus takes no arguments and returns an int, so its reply carries writeInt
                // rather than a string.
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getWordSegment: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    INLUCallback _arg1;
                    // A null binder from the client becomes a null callback here, so
                    // implementations must accept a null callback.
                    _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.getWordSegment(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSentiment: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    INLUCallback _arg1;
                    _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.getSentiment(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getEntity: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    INLUCallback _arg1;
                    _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.getEntity(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSemantic: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    INLUCallback _arg1;
                    _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.getSemantic(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    INLUCallback _arg1;
                    _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.getIntent(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getNamedEntity: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    INLUCallback _arg1;
                    _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.getNamedEntity(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_segment: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as the other text requests, with declaration and read combined.
                    String _arg0 = data.readString();
                    INLUCallback _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.segment(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getKeyword: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    INLUCallback _arg1;
                    _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.getKeyword(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getWordPos: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    INLUCallback _arg1;
                    _arg1 = INLUCallback.Stub.asInterface(data.readStrongBinder());
                    String _result = this.getWordPos(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reply is 1 for true and 0 for false.
                    boolean _result = isSupported(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes outside the table fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy implementation of INLUService, so that the client can use this
         * interface directly.
         */
        private static class Proxy implements INLUService {
            /**
             * The remote service's binder; every transaction below goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int getStatus() throws RemoteException {
                int _result;
                // Parcels come from the shared pool and are recycled in finally, so a failed
                // transact still returns them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 block until the service replies.
                    mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    // readException rethrows any exception the service wrote; since getStatus
                    // declares RemoteException, a transport failure also reaches the caller.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getVersion() {
                String _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Only the token is sent; the reply holds the version string, or null if the
                    // call failed.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    // the method declares no RemoteException, so null is returned
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getWordSegment(String text, INLUCallback callback) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The text must be written before the binder because the Stub reads them in
                    // that order.
                    _data.writeString(text);
                    // A null callback is sent as a null binder, which the Stub turns back into a
                    // null callback.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getWordSegment, _data, _reply, 0);
                    // Because the method declares RemoteException, a transport failure propagates
                    // to the caller instead of becoming null.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * A null return means either a failed call or a null string sent by the service, and
             * the two cannot be told apart here.
             */
            @Override
            public String getSentiment(String text, INLUCallback callback) {
                String _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Uses FIRST_CALL_TRANSACTION + 3, the sentiment slot in the Stub's table.
                    mRemote.transact(Stub.TRANSACTION_getSentiment, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    // the method declares no RemoteException, so null is returned
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Follows the same path as getWordSegment, failures included; only the code, + 4,
             * differs.
             */
            @Override
            public String getEntity(String text, INLUCallback callback) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getEntity, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSemantic(String text, INLUCallback callback) {
                String _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Uses + 5; a failed call leaves the result null.
                    mRemote.transact(Stub.TRANSACTION_getSemantic, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    // the method declares no RemoteException, so null is returned
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getIntent(String text, INLUCallback callback) {
                String _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Uses + 6, the intent slot; a failed call leaves the result null.
                    mRemote.transact(Stub.TRANSACTION_getIntent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    // the method declares no RemoteException, so null is returned
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getKeyword(String text, INLUCallback callback) {
                return null;
            }

            @Override
            public String getNamedEntity(String text, INLUCallback callback) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Uses + 7; failures propagate because the method declares RemoteException.
                    mRemote.transact(Stub.TRANSACTION_getNamedEntity, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String segment(String testText, INLUCallback callback) throws RemoteException {
                String _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(testText);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Uses + 8; the parameter name differs, but the text is written in the same
                    // position as in the other requests.
                    mRemote.transact(Stub.TRANSACTION_segment, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public  boolean isSupported(int subCmd) {
                return true;
            }

            @Override
            public String getWordPos(String text,INLUCallback callback) {
                String _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(text);
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Uses + 10, the last text-request code; a failed call leaves the result null.
                    mRemote.transact(Stub.TRANSACTION_getWordPos, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } catch (RemoteException e) {
                    // the method declares no RemoteException, so null is returned
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
