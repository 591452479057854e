/*
 * Declares a Binder callback with an argument-free event call and a call carrying one string, plus
 * the Stub that receives them. The Stub's onTransact checks the interface token, reads any string
 * argument, dispatches each transaction code to the matching method and then writes an empty
 * success reply. asInterface hands callers either the local object or a Proxy wrapping a remote
 * binder.
 */
package com.huawei.contentsensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImeListener extends IInterface {

  void onImeEvent();

  void onInputText(String text);

  public static abstract class Stub extends Binder implements IImeListener {
    public Stub() {
      this.attachInterface(this, "com.huawei.contentsensor.IImeListener");
    }
    /**
     * A null binder gives null, and a binder whose object lives in this process is returned as is,
     * so its calls skip parceling. Any other binder is wrapped in a Proxy.
     */
    public static IImeListener asInterface(IBinder obj) {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.huawei.contentsensor.IImeListener");
      if (iin != null && iin instanceof IImeListener)
        return (IImeListener) iin;
      return new Stub.Proxy(obj);
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString("com.huawei.contentsensor.IImeListener");
          return true;
        case TRANSACTION_onImeEvent:
          data.enforceInterface("com.huawei.contentsensor.IImeListener");
          this.onImeEvent();
          reply.writeNoException();
          return true;
        case TRANSACTION_onInputText:
          data.enforceInterface("com.huawei.contentsensor.IImeListener");
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onInputText(_arg0);
          reply.writeNoException();
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    @Override public IBinder asBinder() {
      return this;
    }
    private static class Proxy implements IImeListener {
      private IBinder mRemote;
      Proxy(IBinder remote) {
        mRemote = remote;
      }
      @Override public IBinder asBinder() {
        return mRemote;
      }
      @Override public void onImeEvent() {
      }
      @Override public void onInputText(String text) {
      }
    }
    /**
     * onImeEvent is code 0 and onInputText is code 1 past FIRST_CALL_TRANSACTION; the sending side
     * must use the same numbers for onTransact to dispatch them.
     */
    static final int TRANSACTION_onImeEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onInputText = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
}
