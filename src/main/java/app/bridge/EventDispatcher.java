package app.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

import app.settings3.UiTask;
import app.ui.Event;
import input.keys.KeyEventFilter;
import input.keys.MouseRelInputManager;

/**
 * EventDispatcher — delivers the input events of the privileged input bridge on the main thread:
 * each event goes to the filters in order until one consumes it; relative mouse moves go to the
 * handler.
 */
public final class EventDispatcher {
    public static EventDispatcher instance;
    public final CopyOnWriteArrayList<KeyEventFilter> listeners = new CopyOnWriteArrayList<>();
    public volatile MouseRelInputManager handler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /** Adds a filter ahead of the others (a key capture sees keys before the mapping does). */
    public final void register(KeyEventFilter filter) {
        if (!listeners.contains(filter)) {
            listeners.add(0, filter);
        }
    }

    public final void unregister(KeyEventFilter filter) {
        listeners.remove(filter);
    }

    /** Called by the input bridge with a batch of events; relative mouse moves go to the handler. */
    public final void dispatch(Event[] events, boolean relative) {
        mainHandler.post(new UiTask(this, relative ? 8 : 7, events));
    }
}
