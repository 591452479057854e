/*
 * Declares the Binder service interface for vision recognition, together with its server-side
 * Stub. Each client transaction reaches Stub.onTransact, which checks the interface token, reads
 * that code's arguments in the order the sender wrote them, and calls the abstract method the
 * concrete service implements. Bitmap, frame and gallery requests carry callback binders alongside
 * their input, and a progress listener is registered through a separate call. isSupported is the
 * only call that writes data into the reply.
 */
package com.huawei.hiai.visionkit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface IRecognitionInterface extends IInterface {
        void reportStatus(int who, long id, boolean flag, float score, double confidence, String text);

        void recognizeBitmap(Bitmap bitmap, Rect sQuare, boolean needOverlap, IRecognitionCallback callback);

        void startGallery(ResultReceiver receiver, int reqType, int maxConNum, int maxTextLength, boolean showEntry, boolean hasCamera, IGalleryCallback galleryCallback);

        void setProgressListener(IShowProgressListener listener);

        void recognizeFrame(byte[] yuvData, int width, int height, Rect square, IRecognitionCallback callback);

        boolean isSupported(int who);

        void stop();

        /**
         * The service subclasses this. attachInterface in the constructor lets a client in the
         * same process get this object directly from queryLocalInterface.
         */
        abstract static class Stub extends Binder implements IRecognitionInterface {
                public Stub() {
                    attachInterface(this, DESCRIPTOR);
                }

                @Override
                public boolean onTransact(int intCode, Parcel data, Parcel reply, int flags) throws RemoteException {
                    switch (intCode) {
                        case REPORT_STATUS:
                            data.enforceInterface(DESCRIPTOR);
                            final int taskType = data.readInt();
                            final long id = data.readLong();
                            // Any nonzero int decodes as true.
                            final boolean visible = 0 != data.readInt() ? true : false;
                            final float score = data.readFloat();
                            final double confidence = data.readDouble();
                            final String text = data.readString();
                            reportStatus(taskType, id, visible, score, confidence, text);
                            reply.writeNoException();
                            return true;
                        case RECOGNIZE_BITMAP:
                            data.enforceInterface(DESCRIPTOR);
                            // The Bitmap and the Rect each have their own presence flag, where 0
                            // means null and no body. Each flag and its body must be read in turn
                            // before needOverlap.
                            Bitmap bitmap = (0 != data.readInt()) ? Bitmap.CREATOR.createFromParcel(data) : null;
                            Rect sQuare = (0 != data.readInt()) ? Rect.CREATOR.createFromParcel(data) : null;
                            boolean needOverlap = (0 != data.readInt()) ? true : false;
                            IRecognitionCallback callback = IRecognitionCallback.Stub.asInterface(data.readStrongBinder());
                            recognizeBitmap(bitmap, sQuare, needOverlap, callback);
                            reply.writeNoException();
                            return true;
                        case START_GALLERY:
                            data.enforceInterface(DESCRIPTOR);
                            // The read order is fixed: receiver flag and body, three ints, two
                            // booleans as ints, then the gallery callback binder. The client must
                            // write the values in the same order.
                            final ResultReceiver receiver = 0 != data.readInt() ? ResultReceiver.CREATOR.createFromParcel(data) : null;
                            final int reqType = data.readInt();
                            final int maxConNum = data.readInt();
                            final int maxTextLength = data.readInt();
                            final boolean showEntry = 0 != data.readInt();
                            final boolean hasCamera = 0 != data.readInt();
                            final IGalleryCallback galleryCallback = IGalleryCallback.Stub.asInterface(data.readStrongBinder());
                            startGallery(receiver, reqType, maxConNum, maxTextLength, showEntry, hasCamera, galleryCallback);
                            reply.writeNoException();
                            return true;
                        case SET_PROGRESS_LISTENER:
                            data.enforceInterface(DESCRIPTOR);
                            // IShowProgressListener.Stub.asInterface turns a null binder into a
                            // null listener, so a null is passed through unchanged.
                            setProgressListener(IShowProgressListener.Stub.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            return true;
                        case RECOGNIZE_FRAME:
                            data.enforceInterface(DESCRIPTOR);
                            // The frame bytes arrive as a length-prefixed array, and width and
                            // height are read as plain ints with no check against the array length
                            // here.
                            final byte[] yuvData = data.createByteArray();
                            final int width = data.readInt();
                            final int height = data.readInt();
                            // The optional Rect uses the same presence flag as in
                            // RECOGNIZE_BITMAP.
                            final Rect rect = (0 != data.readInt()) ? Rect.CREATOR.createFromParcel(data) : null;
                            final IRecognitionCallback callback1 = IRecognitionCallback.Stub.asInterface(data.readStrongBinder());
                            recognizeFrame(yuvData, width, height, rect, callback1);
                            reply.writeNoException();
                            return true;
                        case IS_SUPPORTED:
                            data.enforceInterface(DESCRIPTOR);
                            final int reqType2 = data.readInt();
                            // The result goes back as an int after the exception header, 1 for
                            // supported and 0 otherwise.
                            final boolean result = isSupported(reqType2);
                            reply.writeNoException();
                            reply.writeInt(result ? 1 : 0);
                            return true;
                        case STOP:
                            data.enforceInterface(DESCRIPTOR);
                            stop();
                            reply.writeNoException();
                            return true;
                        // Answered without enforceInterface, and the reply is only the descriptor
                        // string.
                        case INTERFACE_TRANSACTION:
                            reply.writeString(DESCRIPTOR);
                            return true;
                        default:
                            break;
                    }
                    // Codes not matched above fall through to Binder's own handling.
                    return super.onTransact(intCode, data, reply, flags);
                }

                @Override
                public IBinder asBinder() {
                    return this;
                }

                /**
                 * Client-side holder of the remote binder, which asBinder returns.
                 */
                private abstract static class Proxy implements IRecognitionInterface {
                    private IBinder remote;

                    @Override
                    public IBinder asBinder() {
                        return remote;
                    }
                }

                /**
                 * The values are out of declaration order, for example RECOGNIZE_FRAME is +2 and
                 * START_GALLERY is +4. They must match the client's numbers exactly, so
                 * renumbering any of them misroutes existing senders.
                 */
                static final int REPORT_STATUS = FIRST_CALL_TRANSACTION + 0;
                static final int RECOGNIZE_BITMAP = FIRST_CALL_TRANSACTION + 1;
                static final int START_GALLERY = FIRST_CALL_TRANSACTION + 4;
                static final int SET_PROGRESS_LISTENER = FIRST_CALL_TRANSACTION + 3;
                static final int RECOGNIZE_FRAME = FIRST_CALL_TRANSACTION + 2;
                static final int IS_SUPPORTED = FIRST_CALL_TRANSACTION + 6;
                static final int STOP = FIRST_CALL_TRANSACTION + 5;
                private static final String DESCRIPTOR = "com.huawei.hiai.visionkit.IRecognitionInterface";
        }
}
