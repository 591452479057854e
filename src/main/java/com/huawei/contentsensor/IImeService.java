/*
 * Declares a Binder service for registering and unregistering an IImeListener, setting an integer
 * mode and looking up a string by a string key. On the calling side, the Proxy writes the
 * interface token and the arguments into a pooled Parcel, transacts with a fixed code, and reads
 * back an exception header and, for queryString, a string. On the receiving side, the Stub's
 * onTransact checks the token, reads the arguments in the same order and calls the implementation.
 * Both ends must agree on each code and on the order of fields in the parcels.
 */
package com.huawei.contentsensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImeService extends IInterface {

  void registerListener(IImeListener callback) throws RemoteException;

  String queryString(String str) throws RemoteException;

  void setInputMode(int state) throws RemoteException;

  void unregisterListener(IImeListener callback);

  public static abstract class Stub extends Binder implements IImeService {
    public Stub() {
      this.attachInterface(this, "com.huawei.contentsensor.IImeService");
    }
    public static IImeService asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.huawei.contentsensor.IImeService");
      if (iin != null && iin instanceof IImeService)
        return (IImeService) iin;
      return new Stub.Proxy(obj);
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Codes not listed here fall through to Binder's default handling.
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString("com.huawei.contentsensor.IImeService");
          return true;
        case TRANSACTION_registerListener:
          data.enforceInterface("com.huawei.contentsensor.IImeService");
          IImeListener _arg0;
          // The listener is rebuilt from its binder, so a listener from another process arrives as
          // a Proxy; a null binder stays null.
          _arg0 = IImeListener.Stub.asInterface(data.readStrongBinder());
          this.registerListener(_arg0);
          reply.writeNoException();
          return true;
        case TRANSACTION_unregisterListener:
          data.enforceInterface("com.huawei.contentsensor.IImeService");
          IImeListener _arg01;
          _arg01 = IImeListener.Stub.asInterface(data.readStrongBinder());
          this.unregisterListener(_arg01);
          reply.writeNoException();
          return true;
        case TRANSACTION_setInputMode:
          data.enforceInterface("com.huawei.contentsensor.IImeService");
          int _arg02;
          _arg02 = data.readInt();
          this.setInputMode(_arg02);
          reply.writeNoException();
          return true;
        case TRANSACTION_queryString:
          data.enforceInterface("com.huawei.contentsensor.IImeService");
          java.lang.String _arg03;
          _arg03 = data.readString();
          // The reply holds the no-exception header first and then the string, which is the order
          // in which the Proxy reads them.
          java.lang.String _result = this.queryString(_arg03);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    @Override public IBinder asBinder() {
      return this;
    }
    private static class Proxy implements IImeService {
      private IBinder mRemote;
      Proxy(IBinder remote) {
        mRemote = remote;
      }
      @Override public IBinder asBinder() {
        return mRemote;
      }
      @Override public void registerListener(IImeListener callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        // The parcels are recycled in finally, so they return to the pool even when transact or
        // readException throws.
        try {
          // The token must come before the arguments because the Stub's enforceInterface reads it
          // first.
          _data.writeInterfaceToken("com.huawei.contentsensor.IImeService");
          _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // Flags 0 make this a two-way call that waits for the remote reply.
          mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
          // Rethrows any exception that the remote side wrote into the reply in place of the
          // success header.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterListener(IImeListener callback) {
      }
      @Override public void setInputMode(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.huawei.contentsensor.IImeService");
          _data.writeInt(state);
          mRemote.transact(Stub.TRANSACTION_setInputMode, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public String queryString(String key) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.huawei.contentsensor.IImeService");
          _data.writeString(key);
          mRemote.transact(Stub.TRANSACTION_queryString, _data, _reply, 0);
          _reply.readException();
          return _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Both ends share this numbering past FIRST_CALL_TRANSACTION (registerListener 0,
     * unregisterListener 1, setInputMode 2, queryString 3), not the order in which the methods are
     * declared.
     */
    static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setInputMode = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_queryString = (IBinder.FIRST_CALL_TRANSACTION + 3);
  }
}
