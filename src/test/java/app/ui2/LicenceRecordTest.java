package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.config.RCConfigManager;
import app.overlay.MappingConfigManager;
import app.overlay2.OverlayController;
import eventauth.SessionRecord;
import moe.heroman.eventtest.auth.AuthSession;
import moe.heroman.eventtest.auth.LicenseSessionService;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;
import moe.heroman.eventtest.shellprocess.TouchService;

/** Licence-session records reach the config stores and the overlay service; the licence refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceRecordTest {

    @Before
    public void setUp() {
        LicenseSessionService.instance = null;
        MappingConfigManager.instance = null;
        RCConfigManager.instance = null;
    }

    static void record(long expiry) {
        new AuthSession().notifyListeners(new SessionRecord(expiry));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newExpiryReactivatesTheActiveConfigsOnceAndActivationIsRefused() throws Exception {
        NativeAuth.commitMapping(new byte[0], "g", "M", "b1", false, 1L, 1L, 1, 1, 1);
        MappingConfigManager mapping = MappingConfigManager.getInstance();
        mapping.bundleId = "b1";
        mapping.configs.add(MappingConfigManager.summaryToConfig(NativeAuth.listConfigs(NativeAuth.MAPPING, "b1")[0]));
        mapping.activeConfigId = "g";
        RCConfigManager rc = RCConfigManager.getInstance();
        rc.userId = "u1";
        rc.activeConfigId = "p";

        record(5L);
        mapping.executor.submit(() -> { }).get();
        rc.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertEquals("g", mapping.prefs.getString("active_config_b1", null));
        assertEquals("p", rc.prefs.getString("active_rc_config_u1", null));
        assertNull(mapping.activeToken);
        assertNull(rc.token);

        rc.prefs.edit().clear().apply();
        record(5L);
        assertNull(rc.prefs.getString("active_rc_config_u1", null));
    }

    @Test
    public void unsupportedLicenceStopsGrabbedInputAndNeverStartsTheSession() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        OverlayController controller = service.controller;
        TouchService.handOver(service);
        TouchService.instance.grabbingKeyboard = true;
        controller.inputGrabbed = true;
        record(7L);
        assertFalse(controller.inputGrabbed);
        assertFalse(TouchService.instance.grabbingKeyboard);

        service.label = "com.game";
        service.pendingTask.run();
        new TaskRunnable(27, service).run();
        assertFalse(controller.inputGrabbed);
        assertNull(controller.ballView);
    }
}
