package moe.heroman.eventtest.floatingservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashSet;

import app.overlay2.OverlayController;
import app.ui2.ActionTask;
import app.ui2.MainThreadTask;
import app.ui2.UpdateListener;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.LicenseSessionService;

/**
 * FloatingService — the overlay's service, started with the app: owns the OverlayController, the
 * setup task that starts the overlay session (ActionTask 9), the foreground-app reports that post
 * or stop it (MainThreadTask 12) and the licence-session listener that re-posts or stops it.
 * It runs in the foreground, so it keeps running while the game is in front.
 */
public final class FloatingService extends Service {
    public static FloatingService instance;
    public final Object lock = new Object();
    public Handler handler;
    public OverlayController controller;
    public Runnable pendingTask;
    public boolean running;
    /** Package of the game launched from the home page: the overlay session's token. */
    public String label;

    /** Shows a message through the overlay's toast queue; dropped when the service is not running. */
    public static void showToast(String message) {
        FloatingService service = instance;
        if (service != null) {
            service.dispatchToController(message);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        controller = new OverlayController(this);
        pendingTask = new ActionTask(9, this);
        LicenseSessionService.getInstance().addListener(new UpdateListener(1, this));
        NotificationChannel channel = new NotificationChannel("overlay", getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        startForeground(1, new Notification.Builder(this, "overlay").setSmallIcon(R.drawable.overlay_logo)
                .setContentTitle(getString(R.string.app_name)).build());
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pendingTask);
        controller.stopInput();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called by the touch service's bridge with the packages now in the foreground. */
    public final void onForegroundApps(HashSet<String> packages) {
        handler.post(new MainThreadTask(this, 12, packages));
    }

    public final void dispatchToController(String message) {
        OverlayController overlayController = controller;
        if (overlayController != null) {
            overlayController.enqueueToast(message);
        }
    }
}
