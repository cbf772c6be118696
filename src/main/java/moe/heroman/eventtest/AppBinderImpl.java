package moe.heroman.eventtest;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.HashSet;

import app.bridge.EventDispatcher;
import app.settings3.UiTask;
import app.ui.Event;
import app.ui.IntPair;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui.TouchEvent;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * AppBinderImpl — the binder the app hands to the privileged touch service, through which the
 * service has the app show a message (first call: a string), sends it its input events (second
 * call: the relative flag, the count, then each event's type and int fields) and the packages in
 * the foreground (third call: a string list). No number is named for the two later calls: they
 * take the ones after the message's.
 */
public final class AppBinderImpl extends Binder {

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == FIRST_CALL_TRANSACTION + 1) {
            boolean relative = data.readInt() != 0;
            Event[] events = new Event[data.readInt()];
            for (int i = 0; i < events.length; i++) {
                events[i] = readEvent(data);
            }
            EventDispatcher.getInstance().dispatch(events, relative);
            return true;
        }
        if (code == FIRST_CALL_TRANSACTION + 2) {
            HashSet<String> packages = new HashSet<>(data.createStringArrayList());
            new Handler(Looper.getMainLooper()).post(() -> {
                FloatingService service = FloatingService.instance;
                if (service != null) {
                    service.onForegroundApps(packages);
                }
            });
            return true;
        }
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        new Handler(Looper.getMainLooper()).post(new UiTask(this, 6, data.readString()));
        return true;
    }

    /** One event: its type (2 press, 3 move, 4 scroll, 5 touch), then its ints in constructor order. */
    private static Event readEvent(Parcel data) {
        switch (data.readInt()) {
            case 2:
                return new PressEvent(data.readInt(), data.readInt(), data.readInt() != 0);
            case 3:
                return new IntPair(data.readInt(), data.readInt());
            case 4:
                return new ScrollEvent(data.readInt());
            default:
                return new TouchEvent(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
        }
    }

    public static void showToastOnMain(AppBinderImpl binder, String message) {
        Toast.makeText(App.appContext, message, Toast.LENGTH_SHORT).show();
    }
}
