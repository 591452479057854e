/*
 * Defines the recognition service's remote interface and a Stub that a service object extends to
 * receive its seven calls. Stub.onTransact maps codes 1 to 7 to notifyEvent, recognizeBitmap,
 * recognizeImage, setProgressListener, startGallery, cancel and isReady. For each it checks the
 * interface token, reads the arguments in a fixed order and calls the implementation. Callback
 * arguments arrive as raw binders and are turned into IRecognitionCallback, IShowProgressListener
 * or IGalleryCallback objects with their own Stub.asInterface, so results can flow back to the
 * caller across the process boundary. Parcelable arguments such as Bitmap, Rect and ResultReceiver
 * are each preceded by an int presence flag.
 */
package com.huawei.hiai.pdk.interfaces.visionkit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

/**
 * Recognition Interface.
 */
public interface IRecognitionInterface extends IInterface {
    /**
     * notifyEvent.
     *
     * @param eventCode eventCode
     * @param imageWidth  imageWidth
     * @param imageHeight imageHeight
     * @param isRect      is Rect
     * @param x1Ratio     x1Ratio
     * @param imagePath   imagePath
     */
    void notifyEvent(int eventCode, long imageWidth, boolean imageHeight,
                     float isRect, double x1Ratio, String imagePath) throws RemoteException;

    /**
     * recognizeBitmap
     *
     * @param bitmap    bitmap
     * @param rect      rect
     * @param isPortrait isPortrait
     * @param callback  callback
     */
    void recognizeBitmap(Bitmap bitmap, Rect rect, boolean isPortrait, IRecognitionCallback callback)
            throws RemoteException;

    /**
     * recognizeImage
     *
     * @param bytes   bytes
     * @param imageWidth  imageWidth
     * @param imageHeight imageHeight
     * @param rect        rect
     * @param callback    callback
     */
    void recognizeImage(byte[] bytes, int imageWidth, int imageHeight, Rect rect, IRecognitionCallback callback)
            throws RemoteException;

    /**
     * isReady.
     *
     * @param type type
     */
    boolean isReady(int type) throws RemoteException;

    /**
     * startGallery
     *
     * @param resultReceiver resultReceiver
     * @param imageWidth       imageWidth
     * @param imageHeight      imageHeight
     * @param statusBarHeight  statusBarHeight
     * @param isFromAvatar     isFromAvatar
     * @param enableMultiSelect  enableMultiSelect
     * @param iGalleryCallback iGalleryCallback
     */
    void startGallery(ResultReceiver resultReceiver, int imageWidth, int imageHeight, int statusBarHeight, boolean isFromAvatar,
                      boolean enableMultiSelect, IGalleryCallback iGalleryCallback) throws RemoteException;

    /**
     * setProgressListener.
     *
     * @param showProgressListener showProgressListener
     */
    void setProgressListener(IShowProgressListener showProgressListener) throws RemoteException;

    /**
     * cancel.
     */
    void cancel() throws RemoteException;

    /**
     * Recognition Stub.
     */
    abstract class Stub extends Binder implements IRecognitionInterface {
        /**
         * Interface descriptor.
         */
        private final static String DESCRIPTOR = "com.huawei.hiai.pdk.interfaces.visionkit.IRecognitionInterface";

        /**
         * Stub.
         */
        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface on this binder return this
            // object within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * IRecognitionInterface Stub.
         *
         * @param code  code
         * @param data  data
         * @param reply reply
         * @param flags flags
         * @return boolean
         * @throws RemoteException RemoteException
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case number fixes the wire contract with the calling side; reordering the reads
            // inside a case breaks every caller that writes in the old order.
            switch (code) {
                // This framework descriptor query sends no interface token, so it is answered
                // before any enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case 1: {
                    // Throws SecurityException if the leading token is not DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);

                    int eventCode = data.readInt();
                    long imageWidth = data.readLong();
                    // The third argument is a boolean carried as an int; any nonzero value reads
                    // as true.
                    boolean imageHeight = data.readInt() != 0;
                    float isRect = data.readFloat();
                    double x1Ratio = data.readDouble();
                    String imagePath = data.readString();

                    // The reads must stay in the order int, long, int, float, double, string to
                    // match what a sender writes for code 1.
                    this.notifyEvent(eventCode, imageWidth, imageHeight, isRect, x1Ratio, imagePath);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);

                    Bitmap bitmap;
                    // A presence flag precedes the Bitmap: 0 means null with no Bitmap data after
                    // it, and nonzero means Bitmap.CREATOR must consume the following bytes.
                    if (data.readInt() != 0) {
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }

                    Rect rect;
                    // The Rect has its own presence flag, read after the Bitmap's data, so the
                    // order flag, bitmap, flag, rect, boolean, binder is fixed.
                    if (data.readInt() != 0) {
                        rect = Rect.CREATOR.createFromParcel(data);
                    } else {
                        rect = null;
                    }

                    boolean isPortrait = data.readInt() != 0;

                    // A null binder gives a null callback. A binder from another process becomes
                    // an IRecognitionCallback proxy, so calls on it travel back to the caller's
                    // process.
                    IRecognitionCallback callback = IRecognitionCallback.Stub.asInterface(data.readStrongBinder());

                    this.recognizeBitmap(bitmap, rect, isPortrait, callback);

                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads a length and then that many bytes; a length of -1
                    // yields a null array.
                    byte[] bytes = data.createByteArray();
                    int imageWidth = data.readInt();
                    int imageHeight = data.readInt();
                    Rect rect;
                    // The same flag-then-Rect pattern as in code 2; here the Rect follows the two
                    // dimension ints.
                    if (data.readInt() != 0) {
                        rect = Rect.CREATOR.createFromParcel(data);
                    } else {
                        rect = null;
                    }

                    // The callback binder is the last value in the parcel for code 3.
                    IRecognitionCallback callback = IRecognitionCallback.Stub.asInterface(data.readStrongBinder());
                    this.recognizeImage(bytes, imageWidth, imageHeight, rect, callback);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener binder is wrapped like the callbacks; a null binder passes null
                    // to setProgressListener.
                    IShowProgressListener showProgressListener = IShowProgressListener.Stub.asInterface(data.readStrongBinder());
                    this.setProgressListener(showProgressListener);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    ResultReceiver resultReceiver;
                    // The ResultReceiver has a presence flag; when nonzero, ResultReceiver.CREATOR
                    // rebuilds it from the parcel.
                    if (data.readInt() != 0) {
                        resultReceiver = ResultReceiver.CREATOR.createFromParcel(data);
                    } else {
                        resultReceiver = null;
                    }
                    int imageWidth = data.readInt();
                    int imageHeight = data.readInt();
                    int statusBarHeight = data.readInt();
                    // Both flags travel as ints, with nonzero meaning true.
                    boolean isFromAvatar = data.readInt() != 0;
                    boolean enableMultiSelect = data.readInt() != 0;
                    // The gallery callback binder comes last, after the five primitive values.
                    IGalleryCallback iGalleryCallback = IGalleryCallback.Stub.asInterface(data.readStrongBinder());

                    this.startGallery(resultReceiver, imageWidth, imageHeight, statusBarHeight, isFromAvatar, enableMultiSelect, iGalleryCallback);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    // Code 7 is the only case here that returns a value.
                    boolean isReady = this.isReady(type);
                    // The exception header must come before the result int, because a caller reads
                    // the header first and the boolean second, as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(isReady ? 1 : 0);
                    return true;
                }

                default:
                    // Codes outside 1 to 7 go to Binder.onTransact, which handles the framework's
                    // own transaction codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * IRecognitionInterface Proxy.
         */
        private static class Proxy implements IRecognitionInterface {
            /**
             * The binder returned by the Proxy's asBinder.
             */
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public void notifyEvent(int eventCode, long imageWidth, boolean imageHeight, float isRect, double x1Ratio,
                                    String imagePath) throws RemoteException {
            }

            public void recognizeBitmap(Bitmap bitmap, Rect rect, boolean isPortrait, IRecognitionCallback callback)
                    throws RemoteException {
            }

            public void recognizeImage(byte[] bytes, int imageWidth, int imageHeight, Rect rect, IRecognitionCallback callback)
                    throws RemoteException {
            }

            public boolean isReady(int type) throws RemoteException {
                return false;
            }

            public void startGallery(ResultReceiver resultReceiver, int imageWidth, int imageHeight, int statusBarHeight, boolean isFromAvatar,
                                     boolean enableMultiSelect, IGalleryCallback iGalleryCallback) throws RemoteException {
            }

            public void setProgressListener(IShowProgressListener showProgressListener) throws RemoteException {
            }

            public void cancel() throws RemoteException {
            }
        }
    }


}
