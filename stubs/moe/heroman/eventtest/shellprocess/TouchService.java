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
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bridge.EventDispatcher;
import app.ui.Event;
import moe.heroman.eventtest.common.INativeBinderInterface;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * TouchService — stand-in for the privileged touch process (app_process run as et_touch through
 * root, Shizuku or ADB). On a device it grabs the keyboard, mouse and touch devices, sends their
 * events to the app and injects the app's touches into the screen. Here it keeps what the app asks
 * of it (grabs, polling rate, touches) for a run or test to read, cuts screenshots from a bitmap that
 * the run supplies, and feeds input events and foreground-app reports into the app the way the
 * bridge does. Once the process that the app started runs (the app_process stand-in's pid file of
 * this JVM), it hands the app its binder through the app's provider, as the process's main does,
 * and sends its message through the app's binder that it gets back.
 */
public final class TouchService extends INativeBinderInterface.Stub {
    public static final int DOWN = 0;
    public static final int MOVE = 1;
    public static final int UP = 2;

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

    /** The app lives in another process: it gets no local interface here, only transactions. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    /** What the process tells the app once it has the app's binder. */
    public static final String RUNNING = "TouchService running";
    private static volatile Context app;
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

    private static void handOver(Context context) {
        Bundle extras = new Bundle();
        extras.putBinder("binder", instance);
        Bundle reply = context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + ".touch"), "sendBinder", null, extras);
        Parcel data = Parcel.obtain();
        try {
            data.writeString(RUNNING);
            reply.getBinder("binder").transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }

    /** Records one injected touch. */
    public void inject(int action, int id, int x, int y) {
        touches.add(new int[] {action, id, x, y});
    }

    /** Sends key, button, wheel and touch events to the app, as the bridge does. */
    public void send(Event... events) {
        EventDispatcher.getInstance().dispatch(events, false);
    }

    /** Sends relative mouse moves to the app, as the bridge does. */
    public void sendRelative(Event... events) {
        EventDispatcher.getInstance().dispatch(events, true);
    }

    /** Reports the packages in the foreground to the overlay service, as the bridge does. */
    public void sendForeground(String... packages) {
        FloatingService service = FloatingService.instance;
        if (service != null) {
            service.onForegroundApps(new HashSet<>(Arrays.asList(packages)));
        }
    }
}
