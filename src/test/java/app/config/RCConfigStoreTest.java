package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.recoil2.RecoilCallback;
import app.ui2.SensitivityProfile;
import moe.heroman.eventtest.auth.NativeAuth;

/** The RC cloud config store: list, create, activate (refused by the licence), export. */
@RunWith(RobolectricTestRunner.class)
public class RCConfigStoreTest {

    static final class Calls implements RecoilCallback, ConfigListener, ExportCallback {
        final List<String> log = new ArrayList<>();
        SensitivityProfile created;
        RemoteConfig exported;

        public void onDone() { log.add("done"); }
        public void onMessage(String message) { log.add(message); }
        public void onLoaded(SensitivityProfile profile) { created = profile; }
        public void onExported(RemoteConfig config) { exported = config; }
        public void onStart() { log.add("start"); }
    }

    RCConfigManager mgr;
    final Calls calls = new Calls();

    @Before
    public void setUp() {
        RCConfigManager.instance = null;
        mgr = RCConfigManager.getInstance();
    }

    void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            mgr.executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void createdConfigIsListedStoredAndExportedWhileActivationIsRefused() throws Exception {
        mgr.loadConfig("u1", calls);
        flush();
        assertEquals("u1", mgr.userId);
        mgr.createConfig("A", calls);
        flush();
        assertEquals("A", calls.created.name);
        assertEquals(7, calls.created.scopeSensitivities.size());
        NativeAuth.ConfigSummary[] stored = NativeAuth.listConfigs(NativeAuth.PATTERN, "u1");
        assertEquals(1, stored.length);
        assertEquals(calls.created.guid, stored[0].guid);

        mgr.setActiveConfig(calls.created.guid, calls);
        flush();
        assertEquals(calls.created.guid, mgr.prefs.getString("active_rc_config_u1", null));
        assertNull(mgr.token);
        assertEquals(List.of("done", "Licence server unavailable"), calls.log);

        mgr.exportConfig(calls);
        flush();
        assertEquals(67, calls.exported.groups.size());
        assertEquals(100, calls.exported.baseScale);

        // An edit is saved into the store even though its activation is refused.
        calls.exported.setBaseScale(150);
        mgr.applyConfig(calls.exported, calls);
        flush();
        assertEquals("Licence server unavailable", calls.log.get(2));
        mgr.exportConfig(calls);
        flush();
        assertEquals(150, calls.exported.baseScale);
    }

    @Test
    public void reloadRestoresSavedActiveConfigAndDropsVanishedOne() throws Exception {
        mgr.prefs.edit().putString("active_rc_config_u2", "gone").apply();
        NativeAuth.commitPattern(new byte[0], RCConfigManager.encodeFloat(1f), new byte[0], "g1", "B", "u2", false,
                1L, 1L, 1L, 3);
        mgr.loadConfig("u2", calls);
        flush();
        assertEquals(1, mgr.configs.size());
        assertEquals(3, mgr.findConfig("g1").index);
        assertNull(mgr.activeConfigId);
        assertNull(mgr.prefs.getString("active_rc_config_u2", null));
        assertEquals("B 1", mgr.uniqueName("B"));

        mgr.loadConfig("", calls);
        flush();
        assertNull(mgr.userId);
        assertEquals(0, mgr.configs.size());
    }

    @Test
    public void createWithoutUserSaysNoBundle() throws Exception {
        mgr.createConfig("A", calls);
        flush();
        assertEquals(List.of("No bundle selected"), calls.log);
    }
}
