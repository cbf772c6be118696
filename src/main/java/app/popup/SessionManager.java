package app.popup;

import android.os.Handler;
import android.os.Looper;

import app.bridge.EventDispatcher;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui2.TaskRunnable;
import input.keys.KeyEventFilter;

/**
 * SessionManager — the one key-capture session: the next key, or a second key pressed while the
 * first is held, goes to the registered callback.
 */
public final class SessionManager implements KeyEventFilter {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static SessionManager current;
    public final SessionCallback callback;
    /** The key held down so far, or -1 before the first press. */
    public int firstKey = -1;

    private SessionManager(SessionCallback callback) {
        this.callback = callback;
    }

    /** Cancels any running session, then captures the next key for callback. */
    public static void register(SessionCallback callback) {
        clear();
        current = new SessionManager(callback);
        EventDispatcher.getInstance().register(current);
    }

    /** Ends the running session, if any; its callback is told on the main thread that it was cancelled. */
    public static void clear() {
        SessionManager session = current;
        if (session != null) {
            session.end();
            mainHandler.post(new TaskRunnable(17, session.callback));
        }
    }

    private void end() {
        if (current == this) {
            current = null;
        }
        EventDispatcher.getInstance().unregister(this);
    }

    @Override
    public final boolean accept(Event event) {
        if (event.type == 2) {
            PressEvent press = (PressEvent) event;
            if (press.active) {
                if (firstKey < 0) {
                    firstKey = press.offset;
                } else if (press.offset != firstKey) {
                    int first = firstKey;
                    end();
                    mainHandler.post(() -> callback.onRange(first, press.offset));
                }
            } else if (press.offset == firstKey) {
                end();
                mainHandler.post(() -> callback.onResult(press.offset));
            }
            return true;
        }
        // A scroll binds as the key codes 512 (forward) and 513 (backward), like the editors do.
        if (event.type == 4 && firstKey < 0 && ((ScrollEvent) event).value != 0) {
            int key = ((ScrollEvent) event).value > 0 ? 512 : 513;
            end();
            mainHandler.post(() -> callback.onResult(key));
            return true;
        }
        return false;
    }
}
