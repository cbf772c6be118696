package moe.heroman.eventtest.common;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * INativeBinderInterface — the binder of the privileged touch process (TouchService): grabbing
 * the keyboard, mouse and touch devices, the mouse polling rate and screenshots of a screen region.
 */
public interface INativeBinderInterface extends IInterface {
    void setPollingRate(int rate) throws RemoteException;

    void setGrabbingKeyboardEvent(boolean grab) throws RemoteException;

    void setGrabbingMouseEvent(boolean grab) throws RemoteException;

    void setGrabbingTouchEvent(boolean grab) throws RemoteException;

    Bitmap getScreenshot(Rect rect, int rotation) throws RemoteException;
}
