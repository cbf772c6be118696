package app.activation;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNsdManager;

import app.bridge.AppBridgeHelper;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.shellprocess.TouchService;

/** Helpers of the activation tests: the phone's stand-in commands, the app's screens, waiting for its threads. */
final class StandIns {
    private StandIns() {
    }

    /**
     * Fails unless the phone's stand-in commands (stubs/bin: su, pm, app_process, killall) come
     * first on this JVM's PATH; otherwise the app's Runtime.exec("su") would reach the machine's su.
     */
    static void requireOnPath() {
        File first = new File(System.getenv("PATH").split(":")[0]);
        assertTrue("stubs/bin must come first on the PATH", new File(first, "su").exists() && new File(first, "app_process").exists());
    }

    /**
     * Starts the app (installed as on a phone, with its native library folder) and opens the
     * activation screen as the settings page's button does.
     */
    static MainActivity openActivation() {
        ActivationManager.instance = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getApplicationInfo().nativeLibraryDir = "/data/app/~~eventtest==/moe.heroman.eventtest-1/lib/arm64";
        TouchService.watch(activity);
        activity.pushFragment(new app.settings3.ActivationFragment());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The screen on top of the home pager. */
    static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Clicks the n-th view (from the end if negative) of the top screen's root layout, then runs what it posted. */
    static void clickRow(MainActivity activity, int n) {
        ViewGroup root = (ViewGroup) top(activity).requireView();
        root.getChildAt(n < 0 ? root.getChildCount() + n : n).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the action button of step n of a setup screen (its rows sit in its steps container). */
    static void clickStep(MainActivity activity, int containerId, int buttonId, int n) {
        View row = ((ViewGroup) top(activity).requireView().findViewById(containerId)).getChildAt(n - 1);
        row.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the started touch process has handed the app its binder (through the app's provider). */
    static void awaitBinder() throws InterruptedException {
        await(() -> AppBridgeHelper.getInstance().nativeBinder != null);
        // held as a binder of another process: calls reach the process as transactions
        assertNotSame(TouchService.instance, AppBridgeHelper.getInstance().nativeBinder);
        assertSame(TouchService.instance, AppBridgeHelper.getInstance().nativeBinder.asBinder());
    }

    /** The phone's mDNS: the app's discovery of the service's type finds it, and the app's resolve of it gets its port. */
    static void announce(NsdServiceInfo service) {
        ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        if (nsd.getDiscoveryListeners(service.getServiceType()) == null) {
            return; // nobody looks for it
        }
        nsd.getDiscoveryListeners(service.getServiceType()).forEach(listener -> listener.onServiceFound(service));
        nsd.getResolveListeners(service).forEach(listener -> listener.onServiceResolved(service));
    }

    /** Runs the main looper until condition holds, for at most 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
