package app.recoil2;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.view.Display;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.bridge.SettingsStore;
import app.bundle.BundleRegistry;
import app.config.CurveData;
import app.config.CurveTables;
import app.core.LayoutBehavior;
import app.overlay.FloatingMenuView;
import app.overlay.NavigationPanel;
import app.overlay2.OverlayType;
import app.ui2.ConfigPanelView;
import app.overlay3.FloatingPanelView;
import settings.SensitivitySettings;
import app.overlay2.OverlayWindowManager;
import attachment.vision.TemplateMatcher;
import moe.heroman.eventtest.floatingservice.FloatingService;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.config.WeaponTable;
import app.automation.PressAction;
import app.action.ActionType;
import app.action.ScreenRegionConfig;
import app.ui.PressEvent;
import app.ui.TouchEvent;
import app.ui2.RecognitionConfigManager;
import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.auth.PatternToken;
import moe.heroman.eventtest.shellprocess.TouchService;

/** PUBG recoil: fire tracking and the curve player, settings, quick adjust and editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
public class PubgRecoilTest {
    static final int M416 = WeaponTable.indexOfWeapon("m416");
    RCConfigManager rc;
    PubgPlugin plugin;
    RecoilManager manager;

    @Before
    public void setUp() throws Exception {
        RecoilTestSupport.reset();
        RemoteConfig config = new RemoteConfig();
        config.getGroup(M416).curves.add(new CurveData(0, 0, 0, 0, 0,
                Arrays.asList(new double[] {0, 100}, new double[] {5000, 100})));
        HashMap<String, Float> scopes = new HashMap<>();
        scopes.put("no_scope", 1f);
        NativeAuth.commitPattern(RCConfigManager.serializeConfig(config), RCConfigManager.encodeFloat(1f),
                RCConfigManager.serializeScopes(scopes), "g1", "mine", "com.tencent.ig", false, 1, 1, 1, 1);
        // The overlay session starts the plugins once the licence admits it (ActionTask 9).
        BundleRegistry registry = BundleRegistry.getInstance();
        registry.setActiveBundle("com.tencent.ig");
        settle();
        plugin = (PubgPlugin) registry.bundles.get(1);
        manager = plugin.controller;
        rc = RCConfigManager.getInstance();
        manager.magnifierState.activeSlot = 1;
        manager.magnifierState.primaryKey = manager.magnifierState.weaponKey = "m416";
        // The mapping's mouse-look drag, which recoil moves pull down.
        MouseRelInputManager.getInstance().addDrag(1800, 500, false, false, 0, 0);
    }

    @After
    public void tearDown() {
        RecoilTestSupport.reset();
    }

    /** Just behind the licence: the activation it refuses here would bind this token. */
    void activate() throws Exception {
        rc.activeConfigId = "g1";
        rc.token = new PatternToken();
        rc.boundUserId = "com.tencent.ig";
        rc.boundConfigId = "g1";
        manager.recoilWorker.reloadPattern();
        settle();
    }

    /** Holds fire ms and on till n touches are sent (at most 10 s more); the tick under way at the release ends. */
    List<int[]> fire(long ms, int n) throws Exception {
        List<int[]> touches = TouchService.instance.touches;
        TouchService.instance.send(new PressEvent(2, 272, true));
        ShadowLooper.idleMainLooper();
        Thread.sleep(ms);
        for (int i = 0; i < 1000 && touches.size() < n; i++) {
            Thread.sleep(10);
        }
        TouchService.instance.send(new PressEvent(2, 272, false));
        ShadowLooper.idleMainLooper();
        manager.recoilWorker.executor.submit(() -> { }).get();
        return touches;
    }

    @Test
    public void firingPullsTheAimDownAlongTheCurve() throws Exception {
        activate();
        List<int[]> touches = fire(200, 4);
        assertTrue(touches.size() > 3);
        assertEquals(TouchService.DOWN, touches.get(0)[0]);
        for (int i = 1; i < touches.size(); i++) {
            // 100 px/s in 20 ms ticks: 2 px down each.
            assertEquals(Arrays.toString(touches.get(i)), 500 + 2 * i, touches.get(i)[3]);
        }
        Thread.sleep(30);
        int sent = touches.size();
        Thread.sleep(60);
        assertEquals(sent, touches.size());
    }

    @Test
    public void cancelledRecoilRecoveryGivesTheBurstsPullDownBackAfterRelease() throws Exception {
        activate();
        ((Switch) child(openSettingsRow(-1).stack.peek(), 11, -1)).performClick(); // cancel recoil recovery
        List<int[]> touches = fire(100, 4);
        for (int i = 0; i < 500 && touches.get(touches.size() - 1)[3] != 500; i++) {
            Thread.sleep(10);
        }
        // The 2 px moves of the burst, given back in one move up to where the drag began.
        assertEquals(500, touches.get(touches.size() - 1)[3]);
    }

    @Test
    public void aReleaseGivesBackNothingOfAnEarlierBurst() throws Exception {
        activate();
        List<int[]> touches = fire(100, 4); // recovery not cancelled: this pull-down stays
        RecoilSettingsView view = (RecoilSettingsView) openSettingsRow(-1).stack.peek();
        ((Switch) child(view, 11, -1)).performClick(); // cancel recoil recovery
        ((Switch) child(view, 1, -1)).performClick(); // PUBG recoil off: a click fires no burst
        int sent = touches.size();
        fire(0, 0);
        Thread.sleep(100);
        manager.recoilWorker.executor.submit(() -> { }).get();
        assertEquals(sent, touches.size());
    }

    /** How far the recorded moves dragged the aim down in all, each from where its touch was. */
    static int dragged(List<int[]> touches) {
        int total = 0;
        int y = 0;
        for (int[] touch : touches) {
            total += touch[0] == TouchService.MOVE ? touch[3] - y : 0;
            y = touch[3];
        }
        return total;
    }

    /** Lets ms go by on the clock and on the main looper together, 10 ms a step. */
    static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void aLongBurstIsGivenBackWholeThroughTheDrag() throws Exception {
        RemoteConfig config = new RemoteConfig(); // 1000 px/s: 20 px a tick, twice past the drag's 300 px
        config.getGroup(M416).curves.add(new CurveData(0, 0, 0, 0, 0,
                Arrays.asList(new double[] {0, 1000}, new double[] {5000, 1000})));
        NativeAuth.commitPattern(RCConfigManager.serializeConfig(config), RCConfigManager.encodeFloat(1f),
                RCConfigManager.serializeScopes(new HashMap<>()), "g1", "mine", "com.tencent.ig", false, 1, 1, 1, 1);
        activate();
        // The camera node's own drag: lifted at the range's edge and put down again 100 ms later.
        MouseRelInputManager mouse = MouseRelInputManager.getInstance();
        mouse.clearWorkers();
        ScreenRegionConfig view = (ScreenRegionConfig) new ActionType(5).create();
        view.position = new Point(1800, 500);
        view.applyExtra(mouse);
        ((Switch) child(openSettingsRow(-1).stack.peek(), 11, -1)).performClick(); // cancel recoil recovery
        List<int[]> touches = TouchService.instance.touches;
        send(new PressEvent(2, 272, true));
        pass(700);
        send(new PressEvent(2, 272, false));
        for (int i = 0; i < 100 && dragged(touches) != 0; i++) {
            pass(10);
        }
        assertTrue(touches.stream().filter(touch -> touch[0] == TouchService.DOWN).count() > 2);
        assertEquals(0, dragged(touches));
    }

    @Test
    public void fireReleasedAndPressedAgainAtOnceStillGivesTheReleasedBurstBack() throws Exception {
        activate();
        ((Switch) child(openSettingsRow(-1).stack.peek(), 11, -1)).performClick(); // cancel recoil recovery
        List<int[]> touches = TouchService.instance.touches;
        send(new PressEvent(2, 272, true));
        Thread.sleep(100);
        TouchService.instance.send(new PressEvent(2, 272, false), new PressEvent(2, 272, true));
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        send(new PressEvent(2, 272, false));
        for (int i = 0; i < 300 && touches.get(touches.size() - 1)[3] != 500; i++) {
            Thread.sleep(10);
        }
        assertEquals(500, touches.get(touches.size() - 1)[3]);
    }

    @Test
    public void recoilAndGeneralPatternPanelsListOnlyTheirOwnConfigs() throws Exception {
        NativeAuth.commitPattern(app.overlay3.GeneralPatternConfigManager.serializePattern(new SensitivitySettings()),
                RCConfigManager.encodeFloat(1f), RCConfigManager.serializeScopes(new HashMap<>()), "p1", "General slow",
                "com.tencent.ig", false, 1, 1, 1, 2);
        SettingsStore.getInstance().prefs.edit().putBoolean("general_recoil_enabled", true).commit();
        BundleRegistry registry = BundleRegistry.getInstance();
        registry.setActiveBundle("com.game"); // another game in front, then this one again (ActionTask 9)
        settle();
        registry.setActiveBundle("com.tencent.ig");
        settle();
        ConfigPanelView recoil = RecoilTestSupport.window(menu(4), ConfigPanelView.class);
        ShadowLooper.idleMainLooper();
        child(recoil.modeTabsLayout, 1).performClick(); // personal
        FloatingPanelView general = RecoilTestSupport.window(menu(3), FloatingPanelView.class);
        ShadowLooper.idleMainLooper();
        child(general.officialList, 1).performClick(); // personal
        assertEquals(1, recoil.bundleListLayout.getChildCount());
        assertEquals(1, general.bundleList.getChildCount());
    }

    @Test
    public void anotherGameStopsThePubgPluginAndItsRecognition() throws Exception {
        BundleRegistry.getInstance().setActiveBundle("com.game"); // ActionTask 9, with that game in front
        settle();
        assertFalse(plugin.enabled);
        assertNull(manager.processingThread);
        assertTrue(BundleRegistry.getInstance().bundles.get(0).enabled);
    }

    @Test
    public void withoutLicensedConfigFiringMovesNothing() throws Exception {
        rc.activeConfigId = "g1";
        manager.recoilWorker.reloadPattern();
        settle();
        assertTrue(fire(100, 0).isEmpty());
    }

    void send(app.ui.Event event) {
        TouchService.instance.send(event);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aimButtonHeldByKeyOrTouchKeepsTheScopeOpenInHoldMode() throws Exception {
        Display display = ShadowDisplay.getDefaultDisplay();
        Shadows.shadowOf(display).setRotation(Surface.ROTATION_90);
        manager.scopeMode = 1;
        RecognitionConfigManager.getInstance().token = RecoilTestSupport.regions("SCOPE_TOGGLE",
                new int[] {2000, 600, 120, 120}, "SCOPE", new int[] {1700, 300, 100, 100});
        KeyInputManager.getInstance().registerListener(30,
                new PressAction(new Point[] {new Point(2060, 660)}, new int[] {0}, 40, 40));
        AttachmentTracker tracker = manager.magnifierState;

        send(new PressEvent(1, 30, true));
        assertTrue(tracker.scoped);
        send(new PressEvent(1, 30, false));
        assertFalse(tracker.scoped);
        // A finger at landscape (2060, 660): raw portrait x 420 of 1080, y 2060 of 2400.
        send(new TouchEvent(7, 1, 420, 2060, 1080, 2400));
        assertTrue(tracker.scoped);
        send(new TouchEvent(7, 3, 420, 2060, 1080, 2400));
        assertFalse(tracker.scoped);

        // A tap on the scope-switch circle selects the 6x scope's other magnification.
        tracker.scoped = true;
        tracker.scopeMagnification = "6x";
        assertEquals(5, tracker.getScopeId());
        send(new TouchEvent(8, 1, 1080 - 350, 1750, 1080, 2400));
        assertEquals(7, tracker.getScopeId());
    }

    @Test
    public void settingsPageSwitchesRecoilOffAndSetsTheWeaponThreshold() throws Exception {
        RecoilSettingsView view = (RecoilSettingsView) openSettingsRow(-1).stack.peek();
        child(view, 13, 1, 0).performClick();
        assertEquals(0, TemplateMatcher.tierIndex);
        assertEquals(0, SettingsStore.getInstance().prefs.getInt("weapon_recognition_threshold", 2));
        ((Switch) child(view, 1, -1)).performClick();
        assertNull(manager.processingThread);
        assertFalse(SettingsStore.getInstance().prefs.getBoolean("pubg_recoil_enabled", true));
        assertEquals(View.GONE, view.recoilSliderRow.getVisibility());
    }

    @Test
    public void scopeStrengthSliderRescalesThatScopesCurvesAndSavesOnClose() throws Exception {
        activate();
        RemoteConfig stored = RemoteConfig.parse(LayoutBehavior.readTag(NativeAuth.getConfigSealed(16,
                NativeAuth.getPattern("com.tencent.ig", "g1"))));
        NavigationPanel nav = openSettingsRow(-1);
        RecoilSettingsView view = (RecoilSettingsView) nav.stack.peek();
        child(view, 23, 3).performClick(); // 2x: 30 % -> 31 %
        settle();
        assertEquals(31, view.savedPattern.thresholds[2]);
        assertTrue(rc.hasPending);
        child(nav, 0, 0, 0).performClick(); // back: the page closes
        settle();
        RemoteConfig saved = RemoteConfig.parse(LayoutBehavior.readTag(NativeAuth.getConfigSealed(16,
                NativeAuth.getPattern("com.tencent.ig", "g1"))));
        assertEquals(31, saved.thresholds[2]);
    }

    static RemoteConfig stored() {
        return RemoteConfig.parse(LayoutBehavior.readTag(NativeAuth.getConfigSealed(16, NativeAuth.getPattern("com.tencent.ig", "g1"))));
    }

    /** A vertical grip on the m416, then a double tap on the PUBG bar. */
    RecoilOverlayView openQuickAdjust() throws Exception {
        activate();
        attachment.vision.Config grip = new attachment.vision.Config();
        grip.enabled = true;
        grip.name = "grip-vertical";
        manager.magnifierState.primaryGrip = grip;
        manager.overlayView.performClick();
        manager.overlayView.performClick();
        settle();
        return manager.recoilState;
    }

    @Test
    public void quickAdjustPlusRaisesTheLoadoutsCurveAndCloseSavesIt() throws Exception {
        RecoilOverlayView overlay = openQuickAdjust();
        assertNotNull(OverlayWindowManager.getInstance().getOverlay(OverlayType.PUBG_QUICK_ADJUST));
        assertEquals(100, overlay.y0Value, 0);
        assertFalse(overlay.hasOverrideData);
        draw(overlay);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, overlay.plusButton.centerX(),
                overlay.plusButton.centerY(), 0));
        assertTrue(overlay.hasOverrideData);
        assertTrue(rc.hasPending);
        draw(overlay);
        tap(overlay, overlay.closeButton);
        settle();
        CurveData curve = stored().getGroup(M416).findCurve(1, 0, 0, 0, 0);
        assertEquals(101, curve.points.get(0)[1], 1e-9);
        assertEquals(101, curve.points.get(1)[1], 1e-9);
    }

    @Test
    public void editorOpenedFromQuickAdjustSavesAnAddedPointInMilliseconds() throws Exception {
        RecoilOverlayView overlay = openQuickAdjust();
        draw(overlay);
        tap(overlay, overlay.saveButton);
        settle();
        RecoilGraphView graph = manager.recognizerCache;
        assertNotNull(OverlayWindowManager.getInstance().getOverlay(OverlayType.PUBG_PATTERN_EDITOR));
        draw(graph);
        tap(graph, graph.addButtonRect);
        draw(graph);
        tap(graph, graph.saveButtonRect);
        settle();
        CurveData curve = stored().getGroup(M416).findCurve(1, 0, 0, 0, 0);
        assertEquals(3, curve.points.size());
        assertEquals(5000, curve.points.get(1)[0], 1e-6);
    }

    @Test
    public void aDraggedPointFollowsTheFingerWithTheLowerRangeRaised() throws Exception {
        RecoilOverlayView overlay = openQuickAdjust();
        draw(overlay);
        tap(overlay, overlay.saveButton);
        settle();
        RecoilGraphView graph = manager.recognizerCache;
        draw(graph);
        float sliderX = graph.yRangeSliderRect.centerX();
        float raised = graph.graphBottom - graph.graphHeight * 0.02f;
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sliderX, graph.graphBottom, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, sliderX, raised, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, sliderX, raised, 0));
        draw(graph);
        assertTrue(graph.minY > 0);
        double[] point = graph.currentPoints.get(graph.currentPoints.size() - 1);
        double startValue = point[1];
        float span = graph.maxY - graph.minY;
        float x = graph.toScreenX((float) point[0]), y = graph.toScreenY((float) point[1]);
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 20, 0));
        assertEquals(startValue + 20f / graph.graphHeight * span, point[1], 0.01);
    }

    @Test
    public void patternPanelFromBallMenuSelectsAConfigWhichTheLicenceRefuses() throws Exception {
        FloatingService service = menu(3);
        ConfigPanelView panel = RecoilTestSupport.window(service, ConfigPanelView.class);
        ShadowLooper.idleMainLooper();
        child(panel.modeTabsLayout, 1).performClick(); // personal
        child(panel.bundleListLayout, 0).performClick(); // "mine"
        settle();
        assertEquals("g1", rc.activeConfigId);
        assertNull(rc.token);
        assertEquals("Licence server unavailable", service.controller.toastView.getText().toString());
    }

    @Test
    public void quickAdjustWithoutActiveConfigAsksToSignIn() throws Exception {
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        manager.overlayView.performClick();
        manager.overlayView.performClick();
        settle();
        assertNull(manager.recoilState);
        assertEquals(service.getString(R.string.toast_login_to_save), service.controller.toastView.getText().toString());
    }

    @Test
    public void savedRecognitionThresholdsApplyWhenTheModuleStarts() {
        SettingsStore.getInstance().prefs.edit().putInt("weapon_recognition_threshold", 0)
                .putInt("scope_recognition_threshold", 1).commit();
        new RecoilManager(manager.context);
        assertEquals(0, TemplateMatcher.tierIndex);
        assertEquals(1, attachment.vision.ScopeRecognizer.thresholdIndex);
    }
}
