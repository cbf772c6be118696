package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.AppBridgeHelper;
import moe.heroman.eventtest.App;

/** The activation state machine as its callers use it (states, timeout, cancel, exits, remembered mode). */
@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {
    private final List<Object> events = new ArrayList<>();
    private ActivationManager manager;

    @Before
    public void setUp() {
        App.appContext = RuntimeEnvironment.getApplication();
        ActivationManager.instance = null;
        manager = ActivationManager.getInstance();
        manager.addListener(new ActivationListener() {
            @Override
            public void onStateChanged(int state) {
                events.add(state);
            }

            @Override
            public void onError(String message) {
                events.add(message);
            }
        });
    }

    @Test
    public void startThatNeverReportsTimesOutAfter30Seconds() {
        assertTrue(manager.beginActivation(3));
        assertFalse(manager.beginActivation(4));
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(List.of(2), events);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(2, "Activation timed out: service did not start", 1), events);
        assertEquals(1, manager.state);
    }

    @Test
    public void startedServiceHandsOverItsBinderAndRemembersTheMode() {
        manager.beginActivation(4);
        new ActivationTimeout(manager, 1).run();
        assertEquals(3, manager.state);
        assertEquals("WIRELESS", App.appContext.getSharedPreferences("touch_activation", Context.MODE_PRIVATE)
                .getString("last_successful_mode", null));
        // A success cancels the timeout.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(List.of(2, 3), events);

        manager.cancel();
        assertEquals(0, manager.mode);
        new ActivationTimeout(manager, 0).run();
        assertEquals(List.of(2, 3, 1), events);
        assertNull(AppBridgeHelper.getInstance().nativeBinder);
        // Nothing runs any more, so there is nothing to cancel.
        manager.cancel();
        assertEquals(List.of(2, 3, 1), events);
    }

    @Test
    public void serviceThatDiesByItselfIsAnError() {
        manager.beginActivation(3);
        new ActivationTimeout(manager, 1).run();
        new ActivationTimeout(manager, 0).run();
        assertEquals(List.of(2, 3, "Service process exited unexpectedly", 1), events);
        assertTrue(manager.beginActivation(3));
    }

    @Test
    public void wirelessStartWithoutAnyPortFailsAtOnce() {
        manager.activateWithWireless();
        assertEquals(List.of(2, "No wireless debugging connection found. Please ensure wireless debugging is enabled and paired.", 1),
                events);
    }
}
