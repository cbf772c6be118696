package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.action.BaseAction;
import app.action.ChildEntry;
import app.action.ConfigRegistry;
import app.action.ContainerWidget;
import app.action.ContentWidget;
import app.core.LayoutBehavior;
import app.overlay2.OverlayController;
import app.overlay2.OverlayErrorHandler;
import app.ui2.AuthRunnable;
import app.ui2.ConfigLoadTask;
import app.ui2.ConfigTask;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

/** The mapping config store, its workers and loading a layout rescaled to the screen. */
@RunWith(RobolectricTestRunner.class)
public class MappingConfigStoreTest {

    static final class Calls implements MessageCallback, ProfileCallback {
        final List<String> log = new ArrayList<>();
        SavedProfile profile;

        public void onDone() { log.add("done"); }
        public void onMessage(String message) { log.add(message); }
        public void onProfile(SavedProfile p) { profile = p; }
    }

    MappingConfigManager mgr;
    final Calls calls = new Calls();

    @Before
    public void setUp() {
        MappingConfigManager.instance = null;
        mgr = MappingConfigManager.getInstance();
    }

    void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            mgr.executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
    }

    static BaseAction press(int x, int y) {
        BaseAction node = ConfigRegistry.getInstance().primaryTypes.get("normal_press").create();
        node.position.set(x, y);
        return node;
    }

    @Test
    public void createSaveAndSelectConfigOfABundle() throws Exception {
        mgr.selectBundle("b1", calls);
        flush();
        assertEquals("b1", mgr.bundleId);
        mgr.createConfig("X", calls);
        flush();
        String guid = calls.profile.guid;
        assertEquals(1, mgr.configs.size());
        assertEquals(1, mgr.findConfig(guid).version);

        mgr.duplicateConfig(guid, List.of(press(40, 30)), calls);
        flush();
        assertEquals(2, mgr.findConfig(guid).version);
        long h = NativeAuth.getMapping("b1", guid);
        List<JsonValue> nodes = LayoutBehavior.readTagList(NativeAuth.getConfigSealed(11, h));
        Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();
        assertEquals(screen.getWidth(), NativeAuth.getConfigInt(9, h));
        NativeAuth.releaseConfig(h);
        assertEquals("normal_press", nodes.get(0).getString(2, null));
        assertEquals(40, nodes.get(0).getInt(3, 0));

        mgr.selectConfig(guid, calls);
        flush();
        assertEquals(guid, mgr.prefs.getString("active_config_b1", null));
        assertNull(mgr.activeToken);
        assertEquals(List.of("done", "done", "Licence server unavailable"), calls.log);
    }

    @Test
    public void loadedLayoutIsRescaledFromItsScreenToThisOne() throws Exception {
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        OverlayController controller = service.controller;
        NativeAuth.commitMapping(MappingConfigManager.serialize(List.of(press(100, 50))), "g", "L", "b1", false,
                1L, 1L, 1, 1000, 500);
        mgr.bundleId = "b1";
        mgr.activeConfigId = "g";
        controller.refreshMapping();
        flush();
        Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();
        BaseAction node = controller.mappingOverlay.nodes.get(0);
        assertEquals(100 * screen.getWidth() / 1000, node.position.x);
        assertEquals(50 * screen.getHeight() / 500, node.position.y);

        mgr.loadMappings("missing", new OverlayErrorHandler(controller, controller.resetGeneration, 2));
        flush();
        assertTrue(controller.mappingOverlay.nodes.isEmpty());
    }

    @Test
    public void renameDeleteAndRefreshWorkers() throws Exception {
        FloatingPanel panel = new FloatingPanel(App.appContext);
        NativeAuth.commitMapping(MappingConfigManager.serialize(null), "g1", "Old", "b2", false, 1L, 1L, 1, 10, 10);
        mgr.selectBundle("b2", calls);
        flush();
        SavedProfile profile = mgr.findConfig("g1");
        mgr.executor.execute(new ConfigLoadTask(mgr, "b2", "g1", new ResultPanelCallback(panel, 1), "New", profile, 2));
        flush();
        assertEquals("New", profile.name);
        assertEquals("New", NativeAuth.listConfigs(NativeAuth.MAPPING, "b2")[0].name);

        mgr.activeConfigId = "g1";
        mgr.executor.execute(new AuthRunnable(mgr, "b2", "g1", new ResultPanelCallback(panel, 1), profile, 3));
        flush();
        assertEquals(0, NativeAuth.listConfigs(NativeAuth.MAPPING, "b2").length);
        assertTrue(mgr.configs.isEmpty());
        assertNull(mgr.activeConfigId);

        mgr.prefs.edit().putString("active_config_b3", "gone").apply();
        new ConfigTask(mgr, "b3", new NativeAuth.ConfigSummary[0], calls, 6).run();
        assertNull(mgr.activeConfigId);
        assertNull(mgr.prefs.getString("active_config_b3", null));
    }

    @Test
    public void storeRules() throws Exception {
        mgr.createConfig("X", calls);
        flush();
        assertEquals(List.of("No bundle selected"), calls.log);

        SavedProfile a = new SavedProfile();
        a.guid = "1";
        a.name = "A";
        SavedProfile b = new SavedProfile();
        b.guid = "2";
        b.name = "a 1";
        mgr.configs.add(a);
        mgr.configs.add(b);
        assertEquals("A 2", mgr.uniqueName("A"));
        assertEquals("B", mgr.uniqueName("B"));

        // The licence entitles no member of a smart long-press group, so none stays.
        ContainerWidget widget = (ContainerWidget) ConfigRegistry.getInstance().primaryTypes.get("smart_long_press_group").create();
        widget.children.add(new ChildEntry((ContentWidget) press(1, 1), 0));
        widget.children.add(new ChildEntry((ContentWidget) press(2, 2), 5));
        JsonValue group = LayoutBehavior.readTagList(MappingConfigManager.serialize(List.of(widget))).get(0);
        assertEquals(2, group.getArray(76).size());
        MappingConfigManager.filterGroupMembers(group, "b1");
        assertTrue(group.getArray(76).isEmpty());
    }
}
