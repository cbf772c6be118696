package moe.heroman.eventtest.shellprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.Event;
import app.ui.IntPair;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui.TouchEvent;
import moe.heroman.eventtest.common.INativeBinderInterface;
import moe.heroman.eventtest.common.TouchInjector;

/**
 * TouchService — stand-in for the privileged touch process (app_process run as et_touch through
 * root, Shizuku or ADB). On a device it grabs the keyboard, mouse and touch devices, sends their
 * events to the app and injects the app's touches into the screen. Here it keeps what the app asks
 * of it (grabs, polling rate, touches) for a run or test to read, cuts screenshots from a bitmap that
 * the run supplies, and sends a run's input events and foreground-app reports to the app. Once the
 * process that the app started runs (the app_process stand-in's pid file of this JVM), it hands the
 * app its binder through the app's provider, as the process's main does (a test without an
 * activation calls handOver itself), and sends its message, the input events and the foreground-app
 * reports as transactions on the app's binder that it gets back.
 */
public final class TouchService extends INativeBinderInterface.Stub {
    public static final int DOWN = TouchInjector.DOWN;
    public static final int MOVE = TouchInjector.MOVE;
    public static final int UP = TouchInjector.UP;

    public static final TouchService instance = new TouchService();

    /** Injected touches in order: {DOWN|MOVE|UP, pointer id, x, y}. */
    public final List<int[]> touches = new CopyOnWriteArrayList<>();
    public volatile int pollingRate;
    public volatile boolean grabbingKeyboard;
    public volatile boolean grabbingMouse;
    public volatile boolean grabbingTouch;
    /** The screen that screenshots are cut from; null shows nothing. */
    public volatile Bitmap screen;

    @Override
    public void setPollingRate(int rate) {
        pollingRate = rate;
    }

    @Override
    public void setGrabbingKeyboardEvent(boolean grab) {
        grabbingKeyboard = grab;
    }

    @Override
    public void setGrabbingMouseEvent(boolean grab) {
        grabbingMouse = grab;
    }

    @Override
    public void setGrabbingTouchEvent(boolean grab) {
        grabbingTouch = grab;
    }

    @Override
    public Bitmap getScreenshot(Rect rect, int rotation) {
        Bitmap source = screen;
        if (source == null) {
            return null;
        }
        Rect clipped = new Rect(rect);
        if (!clipped.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(source, clipped.left, clipped.top, clipped.width(), clipped.height());
    }

    /** Records one touch the app injects. */
    @Override
    public void injectTouch(int action, int id, int x, int y) {
        touches.add(new int[] {action, id, x, y});
    }

    /** The app lives in another process: it gets no local interface here, only transactions. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    /** What the process tells the app once it has the app's binder. */
    public static final String RUNNING = "TouchService running";
    private static volatile Context app;
    /** The app's binder that the provider answered with. */
    private static volatile IBinder appBinder;
    private static Thread watcher;

    /** Watches for the touch process that the app in context starts from this JVM. */
    public static synchronized void watch(Context context) {
        app = context.getApplicationContext();
        if (watcher == null) {
            watcher = new Thread(TouchService::watchProcesses, "et_touch");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    private static void watchProcesses() {
        String tmp = System.getenv("TMPDIR");
        Path pidFile = Path.of(tmp != null ? tmp : "/tmp", "et_touch." + ProcessHandle.current().pid() + ".pid");
        String last = null;
        while (true) {
            try {
                Thread.sleep(50);
                String pid = Files.exists(pidFile) ? Files.readString(pidFile).trim() : null;
                if (pid != null && !pid.equals(last) && running(pid)) {
                    last = pid;
                    handOver(app);
                }
            } catch (IOException ignored) {
                // The process went away before it ran.
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** app_process has become the touch process once it carries its ET_TOUCH mark (see killall). */
    private static boolean running(String pid) throws IOException {
        byte[] environ = Files.readAllBytes(Path.of("/proc", pid, "environ"));
        return ("\0" + new String(environ, StandardCharsets.ISO_8859_1)).contains("\0ET_TOUCH=1\0");
    }

    /** Hands the app in context this process's binder through its provider, as the process's main does. */
    public static void handOver(Context context) {
        Bundle extras = new Bundle();
        extras.putBinder("binder", instance);
        Bundle reply = context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + ".touch"), "sendBinder", null, extras);
        appBinder = reply.getBinder("binder");
        Parcel data = Parcel.obtain();
        data.writeString(RUNNING);
        toApp(IBinder.FIRST_CALL_TRANSACTION, data);
    }

    /** One oneway call on the app's binder. */
    private static void toApp(int code, Parcel data) {
        try {
            appBinder.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }

    /** Sends key, button, wheel and touch events to the app, as the bridge does. */
    public void send(Event... events) {
        sendEvents(events, false);
    }

    /** Sends relative mouse moves to the app, as the bridge does. */
    public void sendRelative(Event... events) {
        sendEvents(events, true);
    }

    /** The batch as AppBinderImpl reads it: the relative flag, the count, each event's type and ints. */
    private static void sendEvents(Event[] events, boolean relative) {
        Parcel data = Parcel.obtain();
        data.writeInt(relative ? 1 : 0);
        data.writeInt(events.length);
        for (Event event : events) {
            data.writeInt(event.type);
            if (event instanceof PressEvent p) {
                data.writeInt(p.level);
                data.writeInt(p.offset);
                data.writeInt(p.active ? 1 : 0);
            } else if (event instanceof IntPair p) {
                data.writeInt(p.first);
                data.writeInt(p.second);
            } else if (event instanceof ScrollEvent p) {
                data.writeInt(p.value);
            } else if (event instanceof TouchEvent p) {
                for (int value : new int[] {p.top, p.width, p.height, p.refWidth, p.refHeight, p.left}) {
                    data.writeInt(value);
                }
            }
        }
        toApp(IBinder.FIRST_CALL_TRANSACTION + 1, data);
    }

    /** Reports the packages in the foreground to the app, as the bridge does. */
    public void sendForeground(String... packages) {
        Parcel data = Parcel.obtain();
        data.writeStringList(Arrays.asList(packages));
        toApp(IBinder.FIRST_CALL_TRANSACTION + 2, data);
    }
}
