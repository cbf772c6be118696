package app.recoil;

import static app.recoil2.RecoilTestSupport.child;
import static app.recoil2.RecoilTestSupport.draw;
import static app.recoil2.RecoilTestSupport.menu;
import static app.recoil2.RecoilTestSupport.openSettingsRow;
import static app.recoil2.RecoilTestSupport.settle;
import static app.recoil2.RecoilTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.automation.PressAction;
import app.bridge.EventDispatcher;
import app.core.LayoutBehavior;
import app.overlay.NavigationPanel;
import app.overlay3.FloatingPanelView;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.bridge.SettingsStore;
import app.bundle.BundleRegistry;
import app.config.RCConfigManager;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.plugin.PluginTask;
import app.recoil2.RecoilTestSupport;
import app.task.TaskHolder;
import app.ui.Event;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui2.DispatchHolder;
import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;
import moe.heroman.eventtest.floatingservice.FloatingService;
import moe.heroman.eventtest.shellprocess.TouchService;
import settings.SensitivitySettings;

/** General recoil: plugin lifecycle, button tracking and fire, settings, editors, hotkeys. */
@RunWith(RobolectricTestRunner.class)
public class GeneralRecoilTest {
    GeneralRecoilPlugin plugin;
    GeneralRecognitionController controller;
    GeneralPatternConfigManager patterns;

    @Before
    public void setUp() throws Exception {
        RecoilTestSupport.reset();
        SensitivitySettings settings = new SensitivitySettings();
        settings.curves.put("unscoped", Arrays.asList(new double[] {0, 100}, new double[] {5000, 100}));
        settings.scopeCurves.get("unscoped").put("crouch", 0.5);
        HashMap<String, Float> scopes = new HashMap<>();
        scopes.put("unscoped", 1f);
        NativeAuth.commitPattern(GeneralPatternConfigManager.serializePattern(settings), RCConfigManager.encodeFloat(1f),
                RCConfigManager.serializeScopes(scopes), "p1", "mine", "acct", false, 1, 1, 1, 1);
        SettingsStore.getInstance().prefs.edit().putBoolean("general_recoil_enabled", true)
                .putBoolean("general_recognition_enabled", true).commit();
        BundleRegistry registry = BundleRegistry.getInstance();
        registry.setActiveBundle("acct");
        settle();
        plugin = (GeneralRecoilPlugin) registry.bundles.get(0);
        controller = plugin.recoilController;
        patterns = GeneralPatternConfigManager.getInstance();
        MouseRelInputManager.getInstance().addDrag(1800, 500, false, false, 0, 0);
    }

    @After
    public void tearDown() {
        RecoilTestSupport.reset();
    }

    /** Just behind the licence, which refuses the activation that would give this token. */
    void activate() throws Exception {
        patterns.activeConfigId = "p1";
        patterns.token = new PatternToken();
        controller.refreshState();
        settle();
    }

    static void send(Event event) {
        TouchService.instance.send(event);
        ShadowLooper.idleMainLooper();
    }

    /** Holds fire ms and on till n touches are sent (at most 10 s more); the tick under way at the release ends. */
    List<int[]> fire(long ms, int n) throws Exception {
        List<int[]> touches = TouchService.instance.touches;
        send(new PressEvent(2, 272, true));
        Thread.sleep(ms);
        for (int i = 0; i < 1000 && touches.size() < n; i++) {
            Thread.sleep(10);
        }
        send(new PressEvent(2, 272, false));
        controller.scopeState.executor.submit(() -> { }).get();
        return touches;
    }

    @Test
    public void startedPluginLoadsTheGamesConfigsAndStopClearsThem() throws Exception {
        assertEquals("acct", patterns.currentUserId);
        assertEquals("acct", GeneralRecognitionConfigManager.getInstance().userId);
        assertNotNull(controller.scopeState);
        PluginTask task = plugin.createActiveTask();
        assertTrue(task instanceof TaskHolder);
        BundleRegistry.getInstance().setActiveBundle(null);
        settle();
        assertNull(controller.scopeState);
        assertNull(patterns.currentUserId);
        assertFalse(plugin.enabled);
    }

    @Test
    public void firingFollowsTheCurveAndACrouchKeyHalvesIt() throws Exception {
        activate();
        List<int[]> touches = fire(150, 3);
        assertTrue(touches.size() > 2);
        assertEquals(502, touches.get(1)[3]);
        GeneralRecognitionConfigManager.getInstance().token = RecoilTestSupport.regions("CROUCH",
                new int[] {500, 800, 100, 100});
        KeyInputManager.getInstance().registerListener(29,
                new PressAction(new Point[] {new Point(500, 800)}, new int[] {0}, 40, 40));
        send(new PressEvent(1, 29, true));
        settle();
        assertTrue(controller.recognizing);
        touches.clear();
        fire(150, 3);
        // 50 px/s: 1 px every 20 ms tick.
        assertEquals(1, touches.get(2)[3] - touches.get(1)[3]);
    }

    @Test
    public void settingsPageStagesSensitivitySavesItOnCloseAndSwitchesRecoilOff() throws Exception {
        activate();
        NavigationPanel nav = openSettingsRow(-3);
        MouseSettingsView view = (MouseSettingsView) nav.stack.peek();
        child(view, 4, 3).performClick(); // sensitivity 100 % -> 101 %
        settle();
        assertEquals(101, view.settings.sensitivity);
        assertTrue(patterns.hasPendingPattern);
        ((Switch) child(view, 1, -1)).performClick();
        assertFalse(SettingsStore.getInstance().isRecoilEnabled());
        assertNull(controller.scopeState);
        child(nav, 0, 0, 0).performClick(); // back: the page closes
        settle();
        SensitivitySettings saved = SensitivitySettings.read(LayoutBehavior.readTag(
                NativeAuth.getConfigSealed(16, NativeAuth.getPattern("acct", "p1"))));
        assertEquals(101, saved.sensitivity);
        assertEquals(101, saved.curves.get("unscoped").get(1)[1], 1e-9);
        // Reopened with the token that the licensed re-activation after the save gives.
        Field pattern = PatternToken.class.getDeclaredField("pattern");
        pattern.setAccessible(true);
        pattern.set(patterns.token, LayoutBehavior.readTag(NativeAuth.getConfigSealed(16, NativeAuth.getPattern("acct", "p1"))));
        assertEquals("101%", ((TextView) child(openSettingsRow(-3).stack.peek(), 4, 4)).getText().toString());
    }

    @Test
    public void firstSensitivityChangeReachesTheLiveMoves() throws Exception {
        activate();
        ((SeekBar) child(openSettingsRow(-3).stack.peek(), 4, 2)).setProgress(149); // 150 %
        settle();
        List<int[]> touches = fire(150, 3);
        // 150 px/s: 3 px every 20 ms tick.
        assertEquals(503, touches.get(1)[3]);
    }

    static SensitivitySettings stored() {
        return SensitivitySettings.read(LayoutBehavior.readTag(
                NativeAuth.getConfigSealed(16, NativeAuth.getPattern("acct", "p1"))));
    }

    @Test
    public void barDoubleTapOpensQuickAdjustWhoseSaveOpensTheChartEditorThatSavesAPoint() throws Exception {
        activate();
        controller.overlayView.performClick();
        controller.overlayView.performClick();
        settle();
        RecoilSliderOverlay quick = controller.configPanel;
        assertNotNull(OverlayWindowManager.getInstance().getOverlay(OverlayType.GENERAL_QUICK_ADJUST));
        assertEquals(100, quick.currentY0, 0);
        draw(quick);
        float saveY = quick.getHeight() - 15 * quick.getResources().getDisplayMetrics().density;
        tap(quick, new RectF(quick.getWidth() / 2f, saveY, quick.getWidth() / 2f, saveY));
        ScopeChartView chart = controller.patternPanel;
        assertNotNull(OverlayWindowManager.getInstance().getOverlay(OverlayType.GENERAL_PATTERN_EDITOR));
        draw(chart);
        tap(chart, chart.addButtonRect);
        draw(chart);
        tap(chart, chart.saveRect);
        settle();
        List<double[]> curve = stored().curves.get("unscoped");
        assertEquals(3, curve.size());
        assertEquals(5500, curve.get(2)[0], 1e-6);
    }

    @Test
    public void theChartsScopeSelectorClosesItsOpenList() throws Exception {
        activate();
        controller.overlayView.performClick();
        controller.overlayView.performClick();
        settle();
        RecoilSliderOverlay quick = controller.configPanel;
        draw(quick);
        float saveY = quick.getHeight() - 15 * quick.getResources().getDisplayMetrics().density;
        tap(quick, new RectF(quick.getWidth() / 2f, saveY, quick.getWidth() / 2f, saveY));
        ScopeChartView chart = controller.patternPanel;
        draw(chart);
        tap(chart, chart.scopeSelectorRect);
        assertTrue(chart.scopeMenuOpen);
        tap(chart, chart.scopeSelectorRect);
        assertFalse(chart.scopeMenuOpen);
    }

    @Test
    public void hotkeyEditorBindsTheNextKeyOrWheelAndPicksTheMode() {
        GeneralRecoilToggleItem node = new GeneralRecoilToggleItem(11);
        RecoilOptionView view = (RecoilOptionView) node.createView(controller.context, new DispatchHolder(-1, null));
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        view.actionButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(EventDispatcher.getInstance().listeners.contains(view));
        send(new PressEvent(1, 30, true));
        assertEquals(30, node.layer);
        assertFalse(view.registered);
        assertFalse(EventDispatcher.getInstance().listeners.contains(view));
        view.actionButton.performClick();
        ShadowLooper.idleMainLooper();
        send(new ScrollEvent(-1));
        assertEquals(513, node.layer);
        view.options[1].performClick();
        assertEquals(1, node.recoilMode);
    }

    @Test
    public void recoilSwitchKeyInHoldModeAllowsFiringOnlyWhileHeld() throws Exception {
        activate();
        GeneralRecoilToggleItem node = new GeneralRecoilToggleItem(11);
        node.layer = 30;
        KeyInputManager keys = KeyInputManager.getInstance();
        keys.executor = Executors.newSingleThreadExecutor();
        EventDispatcher.getInstance().listeners.add(keys); // as the overlay session does (ActionTask 9)
        node.applyBase(keys);
        send(new PressEvent(1, 30, true));
        keys.executor.submit(() -> { }).get();
        assertTrue(controller.ready);
        send(new PressEvent(1, 30, false));
        keys.executor.submit(() -> { }).get();
        assertFalse(controller.ready);
        assertTrue(fire(100, 0).isEmpty());
    }

    @Test
    public void patternPanelFromBallMenuSelectsAConfigWhichTheLicenceRefuses() throws Exception {
        FloatingService service = menu(3);
        FloatingPanelView panel = RecoilTestSupport.window(service, FloatingPanelView.class);
        ShadowLooper.idleMainLooper();
        child(panel.officialList, 1).performClick(); // personal
        child(panel.bundleList, 0).performClick(); // "mine"
        settle();
        assertEquals("p1", patterns.activeConfigId);
        assertNull(patterns.token);
        assertEquals("Licence server unavailable", service.controller.toastView.getText().toString());
    }
}
