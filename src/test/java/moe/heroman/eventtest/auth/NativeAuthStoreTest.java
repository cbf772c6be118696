package moe.heroman.eventtest.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.core.LayoutBehavior;
import app.overlay.MappingConfigManager;
import app.ui2.AttachmentSlot;
import app.ui2.RecognitionConfigManager;
import moe.heroman.eventtest.App;

/** NativeAuth: the config store in the app's private files, and its licence calls, which the licence server refuses. */
@RunWith(RobolectricTestRunner.class)
public class NativeAuthStoreTest {

    static final byte[] DATA = {4, 0};

    @Test
    public void storeKeepsConfigsPerKindAndNamespaceInPrivateFiles() {
        assertEquals(0, NativeAuth.commitMapping(DATA, "g2", "Two", "b", false, 5L, 6L, 2, 800, 400));
        assertEquals(0, NativeAuth.commitMapping(DATA, "g1", "One", "b", true, 5L, 6L, 1, 800, 400));
        assertEquals(0, NativeAuth.commitRecognition(DATA, "g1", "Rec", "b", false, 5L, 6L, 6L, 1));
        File dir = new File(App.appContext.getFilesDir(), "configs");
        assertEquals(2, dir.list().length);

        NativeAuth.ConfigSummary[] list = NativeAuth.listConfigs(NativeAuth.MAPPING, "b");
        assertEquals("One", list[0].name);
        assertTrue(list[0].isOfficial);
        assertEquals(6L, list[1].modifiedAt);
        assertEquals(0, NativeAuth.listConfigs(NativeAuth.MAPPING, "other").length);

        long h = NativeAuth.getMapping("b", "g2");
        assertArrayEquals(DATA, NativeAuth.getConfigSealed(11, h));
        assertEquals(400, NativeAuth.getConfigInt(10, h));
        assertEquals(false, NativeAuth.getConfigBool(h));
        assertEquals(0, NativeAuth.renameConfig(h, "Renamed", 9L));
        assertEquals(0, NativeAuth.getConfigInt(9, h));
        assertEquals("Renamed", NativeAuth.listConfigs(NativeAuth.MAPPING, "b")[1].name);

        assertEquals(0, NativeAuth.commitMapping(new byte[0], "g2", "Again", "b", false, 5L, 7L, 3, 1, 1));
        assertEquals(2, NativeAuth.listConfigs(NativeAuth.MAPPING, "b").length);
        assertEquals(0, NativeAuth.deleteConfig(NativeAuth.MAPPING, "b", "g2"));
        assertEquals(1, NativeAuth.listConfigs(NativeAuth.MAPPING, "b").length);
        assertEquals(1, NativeAuth.listConfigs(NativeAuth.RECOGNITION, "b").length);
    }

    @Test
    public void mistakesReportTheirError() {
        assertNull(NativeAuth.listConfigs(NativeAuth.PATTERN, null));
        assertEquals("No namespace", NativeAuth.getLastErrorMessage());
        assertEquals(0L, NativeAuth.getPattern("u", "missing"));
        assertEquals("Config not found", NativeAuth.getLastErrorMessage());
        assertEquals(-1, NativeAuth.deleteConfig(NativeAuth.PATTERN, "u", "missing"));
        assertEquals(-1, NativeAuth.renameConfig(12345L, "x", 1L));
        assertNull(NativeAuth.getConfigSealed(16, 12345L));
    }

    @Test
    public void licenceServerRefusesEveryActivationAndEntitlement() {
        NativeAuth.commitMapping(DATA, "m", "M", "u", false, 1L, 1L, 1, 1, 1);
        NativeAuth.commitRecognition(DATA, "r", "R", "u", false, 1L, 1L, 1L, 1);
        NativeAuth.commitPattern(DATA, DATA, DATA, "p", "P", "u", false, 1L, 1L, 1L, 1);
        assertNull(NativeAuth.activateMapping("u", "m"));
        assertNull(NativeAuth.activateRecognition("u", "r"));
        assertNull(NativeAuth.activatePattern("u", "p"));
        assertEquals(-3, NativeAuth.getLastError());
        assertEquals(LicenceServer.REFUSED, NativeAuth.getLastErrorMessage());
        assertEquals(-3, NativeAuth.activateSession("any-key"));
        assertEquals(0, NativeAuth.filterEntitledNodes(MappingConfigManager.serialize(null), "u").length);
    }

    @Test
    public void tokenReadersFromJustBehindTheCheck() {
        RemoteConfig config = new RemoteConfig();
        config.baseScale = 130;
        PatternToken pattern = new PatternToken();
        pattern.pattern = LayoutBehavior.readTag(RCConfigManager.serializeConfig(config));
        pattern.intensity = RCConfigManager.encodeFloat(0.75f);
        assertEquals(0.75, NativeAuth.getIntensity(pattern), 0.0);
        assertEquals(130, NativeAuth.getBaseScale(pattern));
        assertEquals(22, NativeAuth.getScopeScale(pattern, 3));
        assertEquals(Integer.MIN_VALUE, NativeAuth.getScopeScale(pattern, 7));
        assertEquals(-1, NativeAuth.setStartValue(pattern, 1.0));
        assertEquals(0, NativeAuth.selectLoadout(pattern, 22, 1, 3, 1, 0, 0));
        assertEquals(0, NativeAuth.setStartValue(pattern, 1.0));
        assertEquals(1.0, NativeAuth.getIntensity(new PatternToken()), 0.0);

        RecognitionToken recognition = new RecognitionToken();
        recognition.slots.add("SCOPE");
        recognition.rects.add(new int[] {1, 2, 3, 4});
        RecognitionConfigManager.instance = null;
        RecognitionConfigManager mgr = RecognitionConfigManager.getInstance();
        mgr.token = recognition;
        assertEquals(new Rect(1, 2, 4, 6), mgr.getSlotRect(AttachmentSlot.SCOPE));
        assertNull(mgr.getSlotRect(AttachmentSlot.PRONE));
    }
}
