package app.overlay3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.config.RCConfigManager;
import app.ui2.AuthRunnable;
import app.ui2.ClickActionHandler;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;
import moe.heroman.eventtest.auth.RecognitionToken;
import moe.heroman.eventtest.floatingservice.FloatingService;
import settings.SensitivitySettings;

/** The general stores: list refresh, activation (from just behind the licence), save and rename. */
@RunWith(RobolectricTestRunner.class)
public class GeneralConfigStoreTest {

    static final class Calls implements PatternCallback, ConfigCallback, PatternLoadCallback {
        final List<String> log = new ArrayList<>();
        SensitivitySettings loaded;

        public void onDone() { log.add("done"); }
        public void onMessage(String message) { log.add(message); }
        public void onPatternLoaded(SensitivitySettings settings) { loaded = settings; }
        public void onReady() { log.add("ready"); }
    }

    final Calls calls = new Calls();
    FloatingService service;
    GeneralPatternConfigManager patterns;
    GeneralRecognitionConfigManager layouts;

    @Before
    public void setUp() {
        service = Robolectric.buildService(FloatingService.class).create().get();
        GeneralPatternConfigManager.instance = null;
        GeneralRecognitionConfigManager.instance = null;
        patterns = GeneralPatternConfigManager.getInstance();
        layouts = GeneralRecognitionConfigManager.getInstance();
    }

    void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            patterns.executor.submit(() -> { }).get();
            layouts.executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void patternRefreshRestoresTheActiveConfigThenASavedEditReadsBack() throws Exception {
        NativeAuth.commitPattern(GeneralPatternConfigManager.serializePattern(new SensitivitySettings()),
                RCConfigManager.encodeFloat(1f), new byte[0], "g1", "P", "u1", false, 1L, 1L, 1L, 2);
        patterns.prefs.edit().putString("active_general_pattern_config_u1", "g1").commit();
        patterns.switchAccount("u1", calls);
        flush();
        assertEquals("P", patterns.findConfig("g1").name);
        assertEquals("g1", patterns.activeConfigId);
        assertNull(patterns.token);

        // just behind the licence check: the activation's token arrives
        new TokenCheckRunnable(patterns, "u1", "g1", new PatternToken(), calls, 0.5f, 0).run();
        assertEquals(0.5f, patterns.findConfig("g1").intensityMultiplier, 0f);
        assertTrue(patterns.isActive());

        SensitivitySettings edited = new SensitivitySettings();
        edited.setSensitivity(150);
        assertTrue(patterns.stagePattern(edited));
        patterns.applyPendingPattern(calls);
        flush();
        // saved; its re-activation is the licence's
        assertEquals(List.of("done", "done", "Licence server unavailable"), calls.log);
        assertEquals(3, NativeAuth.listConfigs(NativeAuth.PATTERN, "u1")[0].version);
        patterns.loadActivePattern(calls);
        flush();
        assertEquals(150, calls.loaded.sensitivity);
    }

    @Test
    public void layoutRefreshRestoresTheActiveLayoutAndDropsAVanishedOne() throws Exception {
        NativeAuth.commitRecognition(new byte[0], "r1", "R", "u2", false, 1L, 1L, 1L, 1);
        layouts.prefs.edit().putString("active_general_recognition_config_u2", "r1")
                .putString("active_general_recognition_config_u3", "gone").commit();
        layouts.loadForUser("u2", calls);
        flush();
        assertEquals("R", layouts.findByGuid("r1").name);
        assertEquals("r1", layouts.activeConfigGuid);
        assertNull(layouts.token);

        RecognitionToken token = new RecognitionToken();
        new AuthRunnable(layouts, "u2", "r1", token, calls, 9).run();
        assertSame(token, layouts.token);
        new AuthRunnable(layouts, "u2", "other", new RecognitionToken(), calls, 9).run();
        assertSame(token, layouts.token);
        assertEquals(List.of("done", "done", "context shifted during activate"), calls.log);

        layouts.loadForUser("u3", calls);
        flush();
        assertEquals(0, layouts.configs.size());
        assertNull(layouts.activeConfigGuid);
        assertNull(layouts.prefs.getString("active_general_recognition_config_u3", null));
    }

    @Test
    public void refreshOfAnUnreadableStoreSaysWhy() throws Exception {
        File dir = new File(App.appContext.getFilesDir(), "configs");
        dir.mkdirs();
        Files.write(new File(dir, NativeAuth.RECOGNITION + "-7534").toPath(), new byte[] {0, 0, 0, 1});
        layouts.loadForUser("u4", calls);
        flush();
        assertEquals(List.of("Failed to read configs"), calls.log);
        assertNull(layouts.userId);
    }

    @Test
    public void renameFromEitherPanelRenamesTheStoredConfig() throws Exception {
        NativeAuth.commitPattern(new byte[0], null, null, "g1", "P", "u1", false, 1L, 1L, 1L, 1);
        NativeAuth.commitRecognition(new byte[0], "r1", "R", "u2", false, 1L, 1L, 1L, 1);
        patterns.switchAccount("u1", calls);
        layouts.loadForUser("u2", calls);
        flush();
        EditText input = new EditText(service);
        input.setText(" Q ");
        new ClickActionHandler(new FloatingPanelView(service), input, patterns.findConfig("g1"), 8).onClick(input);
        new ClickActionHandler(new BundlePickerView(service), input, layouts.findByGuid("r1"), 11).onClick(input);
        flush();
        assertEquals("Q", patterns.findConfig("g1").name);
        assertEquals("Q", NativeAuth.listConfigs(NativeAuth.PATTERN, "u1")[0].name);
        assertEquals("Q", layouts.findByGuid("r1").name);
        assertEquals("Q", NativeAuth.listConfigs(NativeAuth.RECOGNITION, "u2")[0].name);
    }
}
