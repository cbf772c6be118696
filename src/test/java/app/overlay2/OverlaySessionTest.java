package app.overlay2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.action.ActionType;
import app.action.ContinuousTapItem;
import app.bridge.SettingsStore;
import app.bundle.BundleRegistry;
import app.overlay.FloatingBall;
import app.overlay.FloatingMenuView;
import app.overlay.FloatingPointerView;
import app.overlay.MappingConfigManager;
import app.overlay.NavigationPanel;
import app.overlay.NodeView;
import app.plugin.BundleEntry;
import app.recoil.HudTypeHolder;
import app.ui2.ActionTask;
import app.ui2.AppState;
import app.ui2.ConfigLoadTask;
import app.ui2.ConfigStepCallback;
import app.ui2.TaskRunnable;
import input.keys.KeyInputManager;
import moe.heroman.eventtest.App;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.MappingToken;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;
import moe.heroman.eventtest.shellprocess.TouchService;

/**
 * The floating overlay session: the service the app starts, foreground-app reports, the ball, its
 * menu, the mapping overlay, the toast queue and the overlay window manager's rules. The licence
 * stand-in refuses, so the session starts here from just behind its checks.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaySessionTest {
    private final TouchService touch = TouchService.instance;
    private FloatingService service;
    private OverlayController controller;
    private OverlayWindowManager manager;
    private FloatingMenuView menu;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        OverlayWindowManager.instance = null;
        MappingConfigManager.instance = null;
        prefs().edit().clear().commit();
        TouchService.handOver(RuntimeEnvironment.getApplication());
        touch.grabbingKeyboard = touch.grabbingMouse = touch.grabbingTouch = false;
        touch.pollingRate = 0;
        // The app starts the service from its launcher activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(FloatingService.class, started).create().get();
        controller = service.controller;
        manager = controller.overlayManager;
    }

    private static SharedPreferences prefs() {
        return SettingsStore.getInstance().prefs;
    }

    /** The overlay windows (the activity's own window and the virtual mouse's pointer are left out). */
    private static List<View> views() {
        WindowManager wm = (WindowManager) App.appContext.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().filter(v ->
                ((WindowManager.LayoutParams) v.getLayoutParams()).type
                        == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        && !(v instanceof FloatingPointerView)).toList();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The game kind 28 launched, and ActionTask 9's session start from just behind its licence
     * checks; then the ball, from just behind the start's own check.
     */
    private void openSession() {
        synchronized (service.lock) {
            service.label = "com.game";
        }
        ActionTask.startSession(controller, "com.game");
        controller.showBall();
        manager.requestShow(OverlayType.BALL);
        menu = controller.settingsMenu;
        idle(0);
    }

    private String str(int id) {
        return service.getString(id);
    }

    private View menuItem(int index) {
        return ((LinearLayout) menu.getChildAt(0)).getChildAt(index);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void gameInFrontPostsTheSetupWhichStopsAtTheRefusedLicence() {
        assertEquals(service, FloatingService.instance);
        synchronized (service.lock) {
            service.label = "com.game";
        }
        touch.sendForeground("com.game", "com.android.systemui");
        idle(0);
        assertTrue(service.running);
        assertTrue(service.handler.hasCallbacks(service.pendingTask));
        idle(1000);
        assertFalse(service.handler.hasCallbacks(service.pendingTask));
        assertFalse(controller.inputGrabbed);
        assertFalse(touch.grabbingMouse);
        assertNull(controller.ballView);
        assertTrue(views().isEmpty());
    }

    /**
     * From just behind the licence checks: ActionTask 9's setup, then its mapping load up to
     * the refused activation and on from just behind it, as ConfigTask 4 would go on.
     */
    @Test
    public void sessionBehindTheLicenceGrabsInputShowsBallAndMenuAndLoadsTheSavedMapping() throws Exception {
        ContinuousTapItem node = (ContinuousTapItem) new ActionType(1).create();
        node.layer = 30;
        node.position = new Point(500, 300);
        ArrayList<Object> nodes = new ArrayList<>(List.of(node));
        NativeAuth.commitMapping(MappingConfigManager.serialize(nodes), "k1", "Keys", "com.game", false, 0, 0, 0, 2400, 1080);
        MappingConfigManager configs = MappingConfigManager.getInstance();
        configs.prefs.edit().putString("active_config_com.game", "k1").commit();
        openSession();
        // the start's grabs and polling rate, through the binder the process handed over
        assertTrue(touch.grabbingKeyboard && touch.grabbingMouse && touch.grabbingTouch);
        assertEquals(750, touch.pollingRate);
        for (int i = 0; i < 2; i++) {
            configs.executor.submit(() -> { }).get();
            idle(0);
        }
        assertEquals("k1", configs.activeConfigId);
        assertNull(configs.activeToken);
        Constructor<MappingToken> granted = MappingToken.class.getDeclaredConstructor(String.class, String.class);
        granted.setAccessible(true);
        new ConfigLoadTask(configs, "com.game", "k1", granted.newInstance("com.game", "k1"),
                new ConfigStepCallback(configs, "k1", null, "com.game", 5), nodes).run();
        assertEquals(List.of(controller.ballView), views());
        controller.ballView.performClick();
        idle(0);
        assertEquals(List.of(controller.ballView, menu), views());
        assertEquals(nodes, AppState.getInstance().actions);
        assertEquals(Set.of(30), KeyInputManager.getInstance().keyLists.keySet());
    }

    @Test
    public void gameLeavingTheFrontStopsTheSessionOnce() {
        openSession();
        assertEquals(1, views().size());
        MappingConfigManager.getInstance().bundleId = "com.game";
        int generation = controller.resetGeneration;
        touch.sendForeground("com.android.launcher");
        idle(0);
        assertFalse(service.running);
        assertFalse(touch.grabbingKeyboard || touch.grabbingMouse || touch.grabbingTouch);
        assertTrue(views().isEmpty());
        assertNull(MappingConfigManager.getInstance().bundleId);
        assertEquals(generation + 1, controller.resetGeneration);
        touch.sendForeground("com.android.launcher");
        idle(0);
        assertEquals(generation + 1, controller.resetGeneration);
    }

    @Test
    public void foregroundReportRules() {
        // Compat mode keeps the touch grab when the session stops.
        openSession();
        prefs().edit().putBoolean("force_touch_compat_mode", true).commit();
        controller.stopInput();
        assertFalse(touch.grabbingMouse);
        assertTrue(touch.grabbingTouch);
        // Without overlay permission the game is marked running but no setup is posted.
        ShadowSettings.setCanDrawOverlays(false);
        touch.sendForeground("com.game");
        idle(0);
        assertTrue(service.running);
        assertFalse(service.handler.hasCallbacks(service.pendingTask));
        // No game launched: nothing runs.
        synchronized (service.lock) {
            service.label = null;
        }
        touch.sendForeground("com.game");
        idle(0);
        assertFalse(service.running);
    }

    @Test
    public void ballToggleCommandIsRefusedWithoutAuthorisation() {
        service.handler.post(new TaskRunnable(27, service));
        idle(0);
        assertNull(controller.ballView);
        assertTrue(views().isEmpty());
    }

    /** From just behind AuthManager's check: TaskRunnable 27 turns the ball off, then on. */
    @Test
    public void ballToggleBehindTheAuthorisationHidesTheBallWithItsMenuThenShowsIt() {
        openSession();
        controller.ballView.performClick();
        idle(0);
        assertEquals(2, views().size());
        manager.ballEnabled = false;
        manager.requestHide(OverlayType.BALL);
        idle(0);
        assertTrue(views().isEmpty());
        manager.ballEnabled = true;
        manager.requestShow(OverlayType.BALL);
        idle(0);
        assertEquals(List.of(controller.ballView), views());
    }

    @Test
    public void ballStartsAtItsSavedPlaceDragsTucksAndOpensTheMenu() {
        prefs().edit().putInt("floating_ball_x", 100).putInt("floating_ball_y", 200).commit();
        openSession();
        FloatingBall ball = controller.ballView;
        assertEquals(List.of(ball), views());
        assertEquals(100, ball.layoutParams.x);
        assertEquals(200, ball.layoutParams.y);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 110, 60);
        touch(ball, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(200, ball.layoutParams.x);
        assertEquals(250, ball.layoutParams.y);
        assertEquals(200, prefs().getInt("floating_ball_x", 0));
        assertEquals(250, prefs().getInt("floating_ball_y", 0));
        idle(1200 + 400);
        assertEquals(-ball.layoutParams.height / 2, ball.layoutParams.y);
        // A touch on the tucked ball brings it back; the tap opens the menu.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(0, ball.layoutParams.y);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        idle(0);
        assertTrue(views().contains(menu));
        ball.performClick();
        idle(0);
        assertFalse(views().contains(menu));
    }

    @Test
    public void menuBarDragsAndItsItemsOpenTheirPanels() {
        openSession();
        // Config switch, mapping, mouse settings, the two visible PUBG items, overlay toggle, lock.
        assertEquals(7, ((LinearLayout) menu.getChildAt(0)).getChildCount());
        manager.requestShow(OverlayType.BALL_MENU);
        idle(0);
        assertEquals(0, menu.layoutParams.y);
        touch(menu, MotionEvent.ACTION_DOWN, 5, 5);
        touch(menu, MotionEvent.ACTION_MOVE, 5, 25);
        touch(menu, MotionEvent.ACTION_MOVE, 5, 45);
        touch(menu, MotionEvent.ACTION_UP, 5, 45);
        assertEquals(40, menu.layoutParams.y);
        menuItem(2).performClick();
        idle(0);
        View panel = views().get(0);
        assertEquals(1, views().size());
        assertTrue(panel instanceof NavigationPanel);
        assertTrue(manager.visibleSet.contains(OverlayType.ADVANCED_SETTINGS));
        manager.requestToggle(OverlayType.ADVANCED_SETTINGS);
        manager.requestShow(OverlayType.BALL_MENU);
        idle(0);
        menuItem(3).performClick();
        idle(0);
        assertEquals(Set.of(OverlayType.PUBG_PATTERN_CONFIG), manager.visibleSet);
    }

    /**
     * From just behind showAllOverlays' licence check, on a game that is not PUBG: every
     * plugin's bar is registered and shown; mouse settings hides them and its back button gives them all back.
     */
    @Test
    public void hudBarsComeBackWhenAPanelThatHidThemCloses() {
        openSession();
        BundleRegistry.getInstance().setActiveBundle("com.example.shooter");
        controller.showAllOverlays();
        OverlayViewHandler handler = new OverlayViewHandler(controller, 4);
        for (BundleEntry entry : BundleRegistry.getInstance().bundles) {
            for (HudTypeHolder holder : entry.getOverlayGroup().getHolders()) {
                manager.registerOverlay(new OverlayRequestWithCallback(holder.getHudType(),
                        EnumSet.noneOf(OverlayFlag.class), holder, handler));
                manager.requestShow(holder.getHudType());
            }
        }
        idle(0);
        Set<View> shown = new HashSet<>(views());
        assertEquals(3, shown.size());
        manager.requestShow(OverlayType.BALL_MENU);
        idle(0);
        menuItem(2).performClick();
        idle(0);
        ViewGroup panel = (ViewGroup) views().get(0);
        assertEquals(1, views().size());
        ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        idle(0);
        assertEquals(shown, new HashSet<>(views()));
    }

    @Test
    public void mappingOverlayToggleShowsTheActiveMappingAndHidesIt() throws Exception {
        ArrayList<Object> nodes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            nodes.add(new ActionType(3).create());
        }
        byte[] bytes = MappingConfigManager.serialize(nodes);
        NativeAuth.commitMapping(bytes, "c1", "Mine", "com.game", false, 0, 0, 0, 2400, 1080);
        openSession();
        MappingConfigManager configs = MappingConfigManager.getInstance();
        configs.bundleId = "com.game";
        configs.activeConfigId = "c1";
        View toggle = menuItem(5);
        toggle.performClick();
        configs.executor.submit(() -> { }).get();
        idle(0);
        assertTrue(prefs().getBoolean("mapping_overlay_enabled", false));
        NodeView overlay = controller.mappingOverlay;
        assertTrue(views().contains(overlay));
        assertEquals(3, overlay.nodes.size());
        assertEquals(str(R.string.menu_overlay_hide), menu.toggleLabel.getText().toString());
        toggle.performClick();
        idle(0);
        assertFalse(prefs().getBoolean("mapping_overlay_enabled", true));
        assertFalse(views().contains(overlay));
    }

    @Test
    public void lockLetsTheKeyboardThroughAndGrabsItAgain() {
        openSession();
        View lock = menuItem(6);
        lock.performClick();
        assertFalse(touch.grabbingKeyboard);
        assertEquals(str(R.string.menu_lock_disabled), menu.lockLabel.getText().toString());
        lock.performClick();
        assertTrue(touch.grabbingKeyboard);
        assertEquals(str(R.string.menu_lock_buttons), menu.lockLabel.getText().toString());
    }

    @Test
    public void toastsShowOneAtATimeInOrder() {
        FloatingService.showToast("a");
        controller.enqueueToast("b");
        assertEquals(1, views().size());
        assertEquals("a", ((TextView) views().get(0)).getText().toString());
        idle(2400);
        assertEquals(1, views().size());
        assertEquals("b", ((TextView) views().get(0)).getText().toString());
        idle(2400);
        assertTrue(views().isEmpty());
        assertFalse(controller.toastShowing);
    }

    /** An overlay element that only records whether it is shown. */
    private static final class Element implements OverlayElement {
        final OverlayType type;
        final EnumSet<OverlayFlag> flags;
        boolean visible;

        Element(OverlayType type, EnumSet<OverlayFlag> flags) {
            this.type = type;
            this.flags = flags;
        }

        public void hide() { visible = false; }
        public void show() { visible = true; }
        public EnumSet getStates() { return flags; }
        public boolean isVisible() { return visible; }
        public void destroy() { visible = false; }
        public OverlayType getId() { return type; }
    }

    @Test
    public void windowManagerRulesForParentsHudAndBall() {
        EnumSet<OverlayFlag> modal = EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD);
        Element editor = new Element(OverlayType.MAPPING_EDITOR, modal);
        Element settings = new Element(OverlayType.NODE_SETTINGS, modal);
        Element ball = new Element(OverlayType.BALL, EnumSet.noneOf(OverlayFlag.class));
        Element hud = new Element(OverlayType.MAPPING_OVERLAY, EnumSet.noneOf(OverlayFlag.class));
        for (Element e : List.of(editor, settings, ball, hud)) {
            manager.registerOverlay(e);
        }
        manager.requestShow(OverlayType.MAPPING_OVERLAY);
        idle(0);
        assertTrue(ball.visible && hud.visible);
        manager.requestShow(OverlayType.MAPPING_EDITOR);
        idle(0);
        assertTrue(editor.visible);
        assertFalse(ball.visible || hud.visible);
        manager.requestShow(OverlayType.NODE_SETTINGS);
        idle(0);
        assertTrue(settings.visible);
        assertFalse(editor.visible);
        assertEquals(1, (int) manager.refCounts.get(OverlayType.MAPPING_EDITOR));
        manager.requestToggle(OverlayType.NODE_SETTINGS);
        idle(0);
        assertTrue(editor.visible);
        assertFalse(settings.visible || ball.visible);
        manager.requestToggle(OverlayType.MAPPING_EDITOR);
        idle(0);
        assertFalse(editor.visible);
        assertTrue(ball.visible && hud.visible);
        manager.ballEnabled = false;
        manager.requestShow(OverlayType.BALL);
        idle(0);
        assertFalse(ball.visible);
    }

    @Test
    public void hudOverlaysAreRefusedWithoutLicenceAndRemovedOnHide() {
        controller.showAllOverlays();
        assertNull(manager.getOverlay(OverlayType.HUD_PUBG));
        Element hud = new Element(OverlayType.HUD_PUBG, EnumSet.noneOf(OverlayFlag.class));
        manager.registerOverlay(hud);
        manager.showInternal(OverlayType.HUD_PUBG);
        controller.hideAllOverlays();
        idle(0);
        assertNull(manager.getOverlay(OverlayType.HUD_PUBG));
        assertFalse(hud.visible);
    }
}
