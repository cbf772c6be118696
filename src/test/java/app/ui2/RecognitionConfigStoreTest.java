package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.core.LayoutBehavior;
import app.recoil2.RecoilCallback;
import eventauth.JsonValue;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.RecognitionToken;

/** The recognition config store and its workers. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionConfigStoreTest {

    static final class Calls implements RecoilCallback, ResultListener {
        final List<String> log = new ArrayList<>();
        CloudConfig created;

        public void onDone() { log.add("done"); }
        public void onMessage(String message) { log.add(message); }
        public void onResult(CloudConfig config) { created = config; }
    }

    RecognitionConfigManager mgr;
    final Calls calls = new Calls();

    @Before
    public void setUp() {
        RecognitionConfigManager.instance = null;
        mgr = RecognitionConfigManager.getInstance();
    }

    void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            mgr.executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void newConfigGetsTheDefaultLayoutWhichLoadsBackIntoTheEditor() throws Exception {
        mgr.loadConfig("u1", calls);
        flush();
        assertEquals("u1", mgr.configId);
        mgr.runRecognition(mgr.uniqueName("R"), calls);
        flush();
        assertEquals("R 1", calls.created.name);
        assertEquals(1, calls.created.sortOrder);
        assertEquals(List.of(calls.created), mgr.configs);
        long h = NativeAuth.getRecognition("u1", calls.created.guid);
        List<JsonValue> stored = LayoutBehavior.readTagList(NativeAuth.getConfigSealed(15, h));
        NativeAuth.releaseConfig(h);
        assertEquals(15, stored.size());
        assertEquals("SCOPE", stored.get(0).getString(78, null));

        mgr.setActiveConfig(calls.created.guid, calls);
        flush();
        assertEquals(calls.created.guid, mgr.prefs.getString("active_recognition_config_u1", null));
        assertNull(mgr.token);
        assertEquals(List.of("done", "Licence server unavailable"), calls.log);

        // From just behind the licence check: the editor reloads the stored nodes.
        mgr.token = new RecognitionToken();
        NodeEditorView editor = new NodeEditorView(App.appContext);
        editor.nodes = new ArrayList<>();
        assertTrue(editor.reload());
        flush();
        assertEquals(15, editor.getNodes().size());
        EditorNode scope = editor.getNodes().get(0);
        assertEquals(AttachmentSlot.SCOPE, scope.type);
        assertEquals(Math.round(RecognitionConfigManager.parseNode(stored.get(0)).x), Math.round(scope.x));

        mgr.setActiveConfig(null, calls);
        flush();
        assertNull(mgr.prefs.getString("active_recognition_config_u1", null));
        assertNull(mgr.token);
    }

    @Test
    public void saveRenameAndDeleteWorkers() throws Exception {
        mgr.loadConfig("u2", calls);
        flush();
        mgr.runRecognition("A", calls);
        flush();
        CloudConfig config = calls.created;
        ArrayList<EditorNode> nodes = new ArrayList<>();
        nodes.add(RecognitionConfigManager.createNode(AttachmentSlot.GRIP_2, 300f, 200f, 40f));
        mgr.duplicateConfig(config.guid, nodes, calls);
        flush();
        assertEquals(2, config.sortOrder);
        long h = NativeAuth.getRecognition("u2", config.guid);
        List<JsonValue> stored = LayoutBehavior.readTagList(NativeAuth.getConfigSealed(15, h));
        NativeAuth.releaseConfig(h);
        assertEquals(1, stored.size());
        assertTrue(RecognitionConfigManager.parseNode(stored.get(0)).label.endsWith("2"));

        ConfigDialog dialog = new ConfigDialog(App.appContext);
        mgr.executor.execute(new ConfigLoadTask(mgr, "u2", config.guid, new DialogCallback(dialog, 2), "B", config, 0));
        flush();
        assertEquals("B", config.name);
        assertTrue(mgr.hasName("B"));
        mgr.executor.execute(new ConfigLoadTask(mgr, "u2", "missing", new DialogCallback(dialog, 2), "C", config, 0));
        flush();
        assertEquals("B", config.name);

        mgr.selectedId = config.guid;
        mgr.executor.execute(new AuthRunnable(mgr, "u2", config.guid, new SheetCallback(dialog, true), config, 2));
        flush();
        assertTrue(mgr.configs.isEmpty());
        assertNull(mgr.selectedId);
        assertEquals(0, NativeAuth.listConfigs(NativeAuth.RECOGNITION, "u2").length);
    }
}
