package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bridge.AppBridgeHelper;
import app.core.ProfileInstallerHelper;
import app.settings3.ActivationFragment;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.common.INativeBinderInterface;
import moe.heroman.eventtest.shellprocess.TouchService;

/** The activation screen's root button starts the touch service through su (the stand-in); stop ends it. */
@RunWith(RobolectricTestRunner.class)
public class RootActivationTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        StandIns.requireOnPath();
        activity = StandIns.openActivation();
    }

    @Test
    public void rootButtonStartsTheServiceAndStopEndsIt() throws Exception {
        ActivationManager manager = ActivationManager.getInstance();
        StandIns.clickRow(activity, 2);
        StandIns.await(() -> manager.state == 3);
        StandIns.awaitBinder();
        // the process's message, and the app's calls through the binder it got from the process
        StandIns.await(() -> ShadowToast.showedToast(TouchService.RUNNING));
        INativeBinderInterface binder = AppBridgeHelper.getInstance().nativeBinder;
        binder.setGrabbingKeyboardEvent(true);
        binder.setGrabbingMouseEvent(true);
        binder.setGrabbingTouchEvent(true);
        binder.setPollingRate(1000);
        TouchService touch = TouchService.instance;
        assertTrue(touch.grabbingKeyboard && touch.grabbingMouse && touch.grabbingTouch);
        assertEquals(1000, touch.pollingRate);
        touch.screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        touch.screen.eraseColor(Color.RED);
        Bitmap shot = ProfileInstallerHelper.captureScreenRegion(new Rect(10, 20, 40, 60));
        assertEquals(30, shot.getWidth());
        assertEquals(40, shot.getHeight());
        assertEquals(Color.RED, shot.getPixel(5, 5));
        ActivationFragment fragment = (ActivationFragment) StandIns.top(activity);
        assertEquals(activity.getString(R.string.activation_state_running), fragment.stateText.getText().toString());
        assertEquals("ROOT", App.appContext.getSharedPreferences("touch_activation", Context.MODE_PRIVATE)
                .getString("last_successful_mode", null));

        StandIns.clickRow(activity, -1);
        assertEquals(1, manager.state);
        assertEquals(activity.getString(R.string.activation_state_idle), fragment.stateText.getText().toString());
        StandIns.await(() -> AppBridgeHelper.getInstance().nativeBinder == null);
    }

    @Test
    public void aRootStartedProcessThatDiesIsNoticed() throws Exception {
        ActivationManager manager = ActivationManager.getInstance();
        StandIns.clickRow(activity, 2);
        StandIns.await(() -> manager.state == 3);
        StandIns.awaitBinder();
        // killed from outside (the killall stand-in: kill -9 on its pid)
        assertEquals(0, new ProcessBuilder("killall", "-9", "et_touch").start().waitFor());
        StandIns.await(() -> manager.state == 1);
        assertEquals("Service process exited unexpectedly", ShadowToast.getTextOfLatestToast());
        assertNull(AppBridgeHelper.getInstance().nativeBinder);
    }

    @Test
    public void withoutTheNativeLibraryPathRootStartFails() throws Exception {
        App.appContext.getApplicationInfo().nativeLibraryDir = null;
        StandIns.clickRow(activity, 2);
        assertEquals(1, ActivationManager.getInstance().state);
        assertEquals("Root activation failed: cannot resolve package or native library path", ShadowToast.getTextOfLatestToast());
    }
}
