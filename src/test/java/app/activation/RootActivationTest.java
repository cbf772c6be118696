package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bridge.AppBridgeHelper;
import app.settings3.ActivationFragment;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.shellprocess.TouchService;

/** J7: the activation screen's root button starts the touch service through su (the stand-in); stop ends it. */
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
        assertSame(TouchService.instance, AppBridgeHelper.getInstance().nativeBinder);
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
    public void withoutTheNativeLibraryPathRootStartFails() throws Exception {
        App.appContext.getApplicationInfo().nativeLibraryDir = null;
        StandIns.clickRow(activity, 2);
        assertEquals(1, ActivationManager.getInstance().state);
        assertEquals("Root activation failed: cannot resolve package or native library path", ShadowToast.getTextOfLatestToast());
    }
}
