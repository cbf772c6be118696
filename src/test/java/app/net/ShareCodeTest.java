package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SettingsStore;
import app.config.RCConfigManager;
import app.overlay.FloatingPanel;
import app.overlay.ItemClickListener;
import app.overlay.MappingConfigManager;
import app.overlay.MessageCallback;
import app.overlay.SavedProfile;
import app.overlay2.OverlayController;
import app.overlay3.BundlePickerView;
import app.overlay3.ConfigCallback;
import app.overlay3.FloatingPanelView;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.PatternCallback;
import app.recoil2.RecoilCallback;
import app.ui2.ActivateClickListener;
import app.ui2.ConfigDialog;
import app.ui2.ConfigPanelView;
import app.ui2.RecognitionConfigManager;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

/** Share codes through the share server stand-in; official configs stay the licence's. */
@RunWith(RobolectricTestRunner.class)
public class ShareCodeTest {

    static final class Calls implements ShareCallback, MessageCallback, RecoilCallback, PatternCallback, ConfigCallback {
        final List<String> log = new ArrayList<>();

        public void onDone() { log.add("done"); }
        public void onMessage(String message) { log.add(message); }
        public void onResult(String shareCode, String configName) { log.add(shareCode + " " + configName); }
    }

    final Calls calls = new Calls();
    ShareServer server;
    FloatingService service;
    OverlayController controller;
    MappingConfigManager mgr;

    @Before
    public void setUp() throws Exception {
        server = new ShareServer();
        SettingsStore.getInstance().prefs.edit().putString("share_server", server.url()).commit();
        service = Robolectric.buildService(FloatingService.class).create().get();
        controller = service.controller;
        MappingConfigManager.instance = null;
        mgr = MappingConfigManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    void flush(ExecutorService... more) throws Exception {
        for (int i = 0; i < 2; i++) {
            ShareManager.getInstance().executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
            mgr.executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
            for (ExecutorService executor : more) {
                executor.submit(() -> { }).get();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void cloudShareGivesACodeThatImportsALockedCopyIntoTheMappingPanel() throws Exception {
        byte[] nodes = {1, 2, 3};
        NativeAuth.commitMapping(nodes, "g", "M", "b1", false, 1L, 1L, 1, 800, 600);
        mgr.selectBundle("b1", calls);
        flush();
        FloatingPanel panel = new FloatingPanel(service);
        new ItemClickListener(panel, mgr.findConfig("g"), 1).onClick(null);
        flush();
        String code = find(panel.popupLayer, "mp").getText().toString();
        assertTrue(ShareManager.isValidShareCode(code));

        EditText input = new EditText(service);
        input.setText(" " + code + " ");
        new ActivateClickListener(panel, input, service, null, 2).onClick(input);
        flush();
        assertTrue(controller.toastQueue.contains(service.getString(2131820732, "M"))
                || find(controller.toastView, service.getString(2131820732, "M")) != null);
        assertEquals(2, mgr.configs.size());
        SavedProfile copy = (SavedProfile) mgr.configs.get(1);
        assertEquals("M", copy.name);
        assertNotEquals("g", copy.guid);
        long h = NativeAuth.getMapping("b1", copy.guid);
        assertArrayEquals(nodes, NativeAuth.getConfigSealed(11, h));
        assertEquals(800, NativeAuth.getConfigInt(9, h));
        NativeAuth.releaseConfig(h);

        ShareManager.getInstance().fetchShare(1, copy.guid, "b1", 1, calls);
        flush();
        assertEquals("该配置不允许再次分享", calls.log.get(calls.log.size() - 1));
    }

    @Test
    public void aCodeSharedUnderOneOwnerImportsIntoAnotherOwnersListInEachStore() throws Exception {
        NativeAuth.commitMapping(new byte[0], "m", "M", "a", false, 1L, 1L, 1, 800, 600);
        NativeAuth.commitRecognition(new byte[0], "r", "R", "a", false, 1L, 1L, 1L, 1);
        NativeAuth.commitPattern(new byte[0], null, null, "p", "P", "a", false, 1L, 1L, 1L, 1);
        RCConfigManager rc = RCConfigManager.getInstance();
        RecognitionConfigManager rec = RecognitionConfigManager.getInstance();
        GeneralPatternConfigManager gp = GeneralPatternConfigManager.getInstance();
        GeneralRecognitionConfigManager gr = GeneralRecognitionConfigManager.getInstance();
        ExecutorService[] executors = {rc.executor, rec.executor, gp.executor, gr.executor};
        rc.loadConfig("b0", calls);
        rec.loadConfig("b1", calls);
        mgr.selectBundle("b2", calls);
        gp.switchAccount("b3", calls);
        gr.loadForUser("b4", calls);
        flush(executors);
        Object[] panels = {new ConfigPanelView(service), new ConfigDialog(service), new FloatingPanel(service),
                new FloatingPanelView(service), new BundlePickerView(service)};
        List<?>[] lists = {rc.configs, rec.configs, mgr.configs, gp.configs, gr.configs};
        int[] types = {3, 2, 1, 3, 2};
        for (int k = 0; k < 5; k++) {
            ShareManager.getInstance().fetchShare(types[k], "mrp".substring(types[k] - 1, types[k]), "a", 1, calls);
            flush();
            EditText input = new EditText(service);
            input.setText(calls.log.get(calls.log.size() - 1).split(" ")[0]);
            new ActivateClickListener(panels[k], input, service, null, k).onClick(input);
            flush(executors);
            assertEquals(1, lists[k].size());
            assertEquals("MRP".substring(types[k] - 1, types[k]), NativeAuth.listConfigs(types[k], "b" + k)[0].name);
            assertEquals(1, NativeAuth.listConfigs(types[k], "a").length);
        }
    }

    @Test
    public void shareAndImportErrors() throws Exception {
        NativeAuth.commitPattern(new byte[0], null, null, "o", "Official", "u1", true, 1L, 1L, 1L, 1);
        ShareManager.getInstance().fetchShare(3, "o", "u1", 1, calls);
        ShareManager.getInstance().fetchShare(3, "missing", "u1", 2, calls);
        flush();
        SettingsStore.getInstance().prefs.edit().remove("share_server").commit();
        NativeAuth.commitPattern(new byte[0], null, null, "p", "Mine", "u1", false, 1L, 1L, 1L, 1);
        ShareManager.getInstance().fetchShare(3, "p", "u1", 1, calls);
        flush();
        assertEquals(List.of("Licence server unavailable", "Config not found", "Share server unavailable"), calls.log);

        SettingsStore.getInstance().prefs.edit().putString("share_server", server.url()).commit();
        EditText input = new EditText(service);
        ActivateClickListener importButton = new ActivateClickListener(null, input, service, null, 2);
        input.setText("mp123");
        importButton.onClick(input);
        assertEquals(service.getString(2131820727), controller.toastView.getText().toString());
        input.setText("rl12345678901234567890");
        importButton.onClick(input);
        flush();
        assertEquals(List.of("Share code not found"), controller.toastQueue);
    }

    @Test
    public void shareCodeRules() {
        assertTrue(ShareManager.isValidShareCode("rc12345678901234567890"));
        assertTrue(ShareManager.isValidShareCode("Rl12345678901234567890"));
        assertFalse(ShareManager.isValidShareCode("xx12345678901234567890"));
        assertFalse(ShareManager.isValidShareCode("rc1234567890123456789"));
    }
}
