package moe.heroman.eventtest;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Toast;

import app.settings3.UiTask;

/**
 * AppBinderImpl — the binder the app hands to the privileged touch service, through which the
 * service has the app show a message (first call: a string).
 */
public final class AppBinderImpl extends Binder {

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        new Handler(Looper.getMainLooper()).post(new UiTask(this, 6, data.readString()));
        return true;
    }

    public static void showToastOnMain(AppBinderImpl binder, String message) {
        Toast.makeText(App.appContext, message, Toast.LENGTH_SHORT).show();
    }
}
