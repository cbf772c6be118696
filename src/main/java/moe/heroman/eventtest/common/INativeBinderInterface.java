package moe.heroman.eventtest.common;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * INativeBinderInterface — the binder of the privileged touch process (et_touch): grabbing
 * the keyboard, mouse and touch devices, the mouse polling rate, screenshots of a screen region and
 * the app's touches on the screen.
 */
public interface INativeBinderInterface extends IInterface {
    void setPollingRate(int rate) throws RemoteException;

    void setGrabbingKeyboardEvent(boolean grab) throws RemoteException;

    void setGrabbingMouseEvent(boolean grab) throws RemoteException;

    void setGrabbingTouchEvent(boolean grab) throws RemoteException;

    Bitmap getScreenshot(Rect rect, int rotation) throws RemoteException;

    /** One touch of pointer id at x, y: action is TouchInjector's DOWN, MOVE or UP. */
    void injectTouch(int action, int id, int x, int y) throws RemoteException;

    /** The process's side: answers the calls that reach it as Parcel transactions. */
    abstract class Stub extends Binder implements INativeBinderInterface {
        static final String DESCRIPTOR = "moe.heroman.eventtest.common.INativeBinderInterface";
        static final int TRANSACTION_setPollingRate = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setGrabbingKeyboardEvent = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setGrabbingMouseEvent = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setGrabbingTouchEvent = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getScreenshot = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_injectTouch = FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The process's binder as the app calls it: itself in the same process, else a Proxy. */
        public static INativeBinderInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof INativeBinderInterface) {
                return (INativeBinderInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < FIRST_CALL_TRANSACTION || code > TRANSACTION_injectTouch) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setPollingRate:
                    setPollingRate(data.readInt());
                    break;
                case TRANSACTION_setGrabbingKeyboardEvent:
                    setGrabbingKeyboardEvent(data.readInt() != 0);
                    break;
                case TRANSACTION_setGrabbingMouseEvent:
                    setGrabbingMouseEvent(data.readInt() != 0);
                    break;
                case TRANSACTION_setGrabbingTouchEvent:
                    setGrabbingTouchEvent(data.readInt() != 0);
                    break;
                case TRANSACTION_injectTouch:
                    injectTouch(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    break;
                default: {
                    Rect rect = data.readInt() != 0 ? Rect.CREATOR.createFromParcel(data) : null;
                    Bitmap bitmap = getScreenshot(rect, data.readInt());
                    reply.writeNoException();
                    if (bitmap != null) {
                        reply.writeInt(1);
                        bitmap.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            reply.writeNoException();
            return true;
        }

        /** The app's side of a binder from another process: each call is one transaction. */
        private static final class Proxy implements INativeBinderInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setPollingRate(int rate) throws RemoteException {
                call(TRANSACTION_setPollingRate, rate);
            }

            @Override
            public void setGrabbingKeyboardEvent(boolean grab) throws RemoteException {
                call(TRANSACTION_setGrabbingKeyboardEvent, grab ? 1 : 0);
            }

            @Override
            public void setGrabbingMouseEvent(boolean grab) throws RemoteException {
                call(TRANSACTION_setGrabbingMouseEvent, grab ? 1 : 0);
            }

            @Override
            public void setGrabbingTouchEvent(boolean grab) throws RemoteException {
                call(TRANSACTION_setGrabbingTouchEvent, grab ? 1 : 0);
            }

            @Override
            public void injectTouch(int action, int id, int x, int y) throws RemoteException {
                call(TRANSACTION_injectTouch, action, id, x, y);
            }

            private void call(int code, int... values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (int value : values) {
                        data.writeInt(value);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bitmap getScreenshot(Rect rect, int rotation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (rect != null) {
                        data.writeInt(1);
                        rect.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(rotation);
                    remote.transact(TRANSACTION_getScreenshot, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
