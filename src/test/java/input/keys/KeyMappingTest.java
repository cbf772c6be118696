package input.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.action.ActionType;
import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.action.ContinuousTapItem;
import app.action.DelayConfig;
import app.action.KeyActionConfig;
import app.action.ScreenRegionConfig;
import app.activation.ActivationManager;
import app.activation.ActivationTimeout;
import app.bridge.EventDispatcher;
import app.bundle.BundleRegistry;
import app.core.LayoutBehavior;
import app.layout.EdgeInsetsHelper;
import app.overlay.MappingConfigManager;
import app.recoil.GeneralRecoilPlugin;
import app.recoil2.AttachmentTracker;
import app.recoil2.PubgPlugin;
import app.ui.Event;
import app.ui.IntPair;
import app.ui.PressEvent;
import app.ui.ScrollEvent;
import app.ui.TouchEvent;
import app.ui2.AppState;
import app.ui2.ConfigStepCallback;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import moe.heroman.eventtest.auth.MappingToken;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.shellprocess.TouchService;

/** Keys and mouse to touches: dispatch, install and clear, key geometry, recoil hotkeys, camera release. */
@RunWith(RobolectricTestRunner.class)
public class KeyMappingTest {
    public static final List<int[]> touches = TouchService.instance.touches;
    public static final int DOWN = TouchService.DOWN, MOVE = TouchService.MOVE, UP = TouchService.UP;

    /** What ActionTask 9 does once the licence lets input start. */
    @Before
    public void startInput() {
        KeyInputManager.instance = null;
        MouseRelInputManager.instance = null;
        AppState.instance = null;
        EventDispatcher.instance = null;
        BundleRegistry.instance = null;
        touches.clear();
        TouchService.handOver(RuntimeEnvironment.getApplication());
        List<Object> managers = Arrays.asList(KeyInputManager.getInstance(), MouseRelInputManager.getInstance(),
                PointerSlotManager.getInstance());
        for (Object manager : managers) {
            AppState.getInstance().listeners.add((MappingListener) manager);
            EventDispatcher.getInstance().listeners.add((KeyEventFilter) manager);
        }
        EventDispatcher.getInstance().handler = MouseRelInputManager.getInstance();
    }

    @After
    public void stopInput() {
        PointerOverlay.getInstance().press();
        AppState.getInstance().setActiveConfig(null);
    }

    /** Stores the nodes as a mapping config and installs them where a granted activation would. */
    public static void install(BaseAction... nodes) throws Exception {
        Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();
        install(screen.getWidth(), screen.getHeight(), nodes);
    }

    /** As install, the config saved on a screen of width × height (ConfigTask 4 rescales it). */
    public static void install(int width, int height, BaseAction... nodes) throws Exception {
        byte[] data = MappingConfigManager.serialize(Arrays.asList(nodes));
        assertEquals(0, NativeAuth.commitMapping(data, "g", "keys", "ns", false, 0, 0, 0, width, height));
        assertNull(NativeAuth.activateMapping("ns", "g"));
        long handle = NativeAuth.getMapping("ns", "g");
        List<BaseAction> actions = new ArrayList<>();
        for (JsonValue node : LayoutBehavior.readTagList(NativeAuth.getRuntimeConfigSealed(handle))) {
            actions.add(ConfigRegistry.getInstance().createItem(node));
        }
        Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();
        EdgeInsetsHelper.scaleNodes(actions, NativeAuth.getConfigInt(9, handle), NativeAuth.getConfigInt(10, handle),
                screen.getWidth(), screen.getHeight());
        NativeAuth.releaseConfig(handle);
        Constructor<MappingToken> token = MappingToken.class.getDeclaredConstructor(String.class, String.class);
        token.setAccessible(true);
        MappingConfigManager manager = MappingConfigManager.getInstance();
        manager.activeToken = token.newInstance("ns", "g");
        manager.activeMappings = actions;
        new ConfigStepCallback(manager, null, null, null, 5).onDone();
    }

    public static void send(Event... events) {
        TouchService.instance.send(events);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the pool threads to record n touches, for at most 10 s. */
    public static void awaitTouches(int n) throws InterruptedException {
        for (int i = 0; i < 1000 && touches.size() < n; i++) {
            Thread.sleep(10);
        }
        assertEquals(n, touches.size());
    }

    /** Lets the key actions still running on the pool (taps, macros) end, for at most 10 s; the pool takes no more. */
    public static void awaitKeyActions() throws InterruptedException {
        ExecutorService pool = KeyInputManager.getInstance().executor;
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
    }

    public static void assertTouch(int index, int action, int x, int y) {
        int[] touch = touches.get(index);
        assertEquals(Arrays.toString(touch), Arrays.asList(action, x, y), Arrays.asList(touch[0], touch[2], touch[3]));
    }

    static ContinuousTapItem press(int key, int second, int x, int y) {
        ContinuousTapItem node = (ContinuousTapItem) new ActionType(1).create();
        node.layer = key;
        node.pointerId = second;
        node.cooldown = 40;
        node.position = new Point(x, y);
        return node;
    }

    @Test
    public void aMappedKeyHoldsATouchAtItsNodeUntilReleased() throws Exception {
        install(press(30, -1, 500, 300));
        send(new PressEvent(1, 30, true));
        awaitTouches(1);
        assertTouch(0, DOWN, 500, 300);
        send(new PressEvent(1, 30, false));
        awaitTouches(2);
        assertTouch(1, UP, 500, 300);
        assertFalse(KeyInputManager.getInstance().accept(new PressEvent(1, 31, true)));
        assertEquals(Arrays.asList(new Rect(470, 270, 530, 330)), KeyInputManager.getInstance().getTouchRects(30));
        assertFalse(KeyInputManager.getInstance().hasGestureAction(30));
    }

    /** Touches go to the process through its binder: once the app has seen it exit they are dropped. */
    @Test
    public void touchesAreDroppedOnceTheProcessHasExited() throws Exception {
        install(press(30, -1, 500, 300));
        new ActivationTimeout(ActivationManager.getInstance(), 0).run();
        send(new PressEvent(1, 30, true), new PressEvent(1, 30, false));
        awaitKeyActions();
        assertTrue(touches.isEmpty());
    }

    /** The process's batch crosses the app's binder whole: each kind with its ints, in order. */
    @Test
    public void theProcessEventsReachTheFiltersWithTheirFields() {
        List<Event> seen = new ArrayList<>();
        EventDispatcher.getInstance().register(event -> !seen.add(event));
        send(new PressEvent(1, 30, true), new IntPair(4, -5), new ScrollEvent(-1), new TouchEvent(1, 2, 3, 4, 5, 6));
        assertEquals(4, seen.size());
        PressEvent press = (PressEvent) seen.get(0);
        assertEquals(Arrays.asList(1, 30, true), Arrays.asList(press.level, press.offset, press.active));
        IntPair pair = (IntPair) seen.get(1);
        assertEquals(Arrays.asList(4, -5), Arrays.asList(pair.first, pair.second));
        assertEquals(-1, ((ScrollEvent) seen.get(2)).value);
        TouchEvent touch = (TouchEvent) seen.get(3);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6),
                Arrays.asList(touch.top, touch.width, touch.height, touch.refWidth, touch.refHeight, touch.left));
    }

    @Test
    public void twoKeysTogetherPlayTheComboAndAQuickTapPlaysTheKeyAlone() throws Exception {
        install(press(30, -1, 100, 100), press(29, 30, 200, 200));
        send(new PressEvent(1, 29, true), new PressEvent(1, 30, true));
        awaitTouches(1);
        send(new PressEvent(1, 30, false), new PressEvent(1, 29, false));
        awaitTouches(2);
        assertTouch(0, DOWN, 200, 200);
        assertTouch(1, UP, 200, 200);
        // Released within the combo wait: the press still comes before the release.
        send(new PressEvent(1, 30, true), new PressEvent(1, 30, false));
        awaitTouches(4);
        assertTouch(2, DOWN, 100, 100);
        assertTouch(3, UP, 100, 100);
    }

    @Test
    public void aKeyHeldPastTheComboWaitPressesAloneAndCannotCompleteTheCombo() throws Exception {
        install(press(30, -1, 100, 100), press(29, 30, 200, 200));
        send(new PressEvent(1, 30, true));
        awaitTouches(1);
        send(new PressEvent(1, 29, true));
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        send(new PressEvent(1, 29, false), new PressEvent(1, 30, false));
        awaitTouches(2);
        assertTouch(0, DOWN, 100, 100);
        assertTouch(1, UP, 100, 100);
    }

    @Test
    public void aContinuousTapNodeTapsWhileItsKeyIsHeld() throws Exception {
        DelayConfig node = (DelayConfig) new ActionType(2).create();
        node.count = 30;
        node.firstCount = 20;
        node.secondCount = 20;
        node.position = new Point(300, 200);
        install(node);
        send(new PressEvent(1, 30, true));
        awaitTouches(4);
        send(new PressEvent(1, 30, false));
        awaitKeyActions();
        int tapped = touches.size();
        Thread.sleep(100);
        assertEquals(tapped, touches.size());
        for (int i = 0; i < tapped; i++) {
            assertTouch(i, i % 2 == 0 ? DOWN : UP, 300, 200);
        }
    }

    @Test
    public void clearingTheMappingLiftsHeldTouchesAndFreesTheKeys() throws Exception {
        install(press(30, -1, 500, 300), press(29, 31, 200, 200));
        send(new PressEvent(1, 30, true));
        awaitTouches(1);
        MappingConfigManager.getInstance().selectConfig(null, null);
        awaitTouches(2);
        assertTouch(1, UP, 500, 300);
        KeyInputManager keys = KeyInputManager.getInstance();
        assertTrue(keys.keyLists.isEmpty() && keys.pairLists.isEmpty() && keys.activeKeys.isEmpty());
        assertNull(keys.executor);
        assertNull(keys.scheduler);
        assertFalse(keys.accept(new PressEvent(1, 30, true)));
    }

    @Test
    public void aWheelStepSwipesThroughTheScrollNodeAtMostOncePerInterval() throws Exception {
        BaseAction node = new ActionType(6).create();
        node.position = new Point(500, 300);
        install(node);
        send(new ScrollEvent(-1), new ScrollEvent(-1));
        awaitKeyActions();
        assertTouch(0, DOWN, 500, 375);
        assertTouch(touches.size() - 1, UP, 500, 225);
        assertEquals(1, touches.stream().filter(t -> t[0] == DOWN).count());
    }

    @Test
    public void aWheelStepPressesAndReleasesTheWheelKey() throws Exception {
        install(press(512, -1, 100, 100));
        send(new ScrollEvent(1));
        awaitTouches(2);
        assertTouch(0, DOWN, 100, 100);
        assertTouch(1, UP, 100, 100);
    }

    @Test
    public void directionKeysPushTheStickTouchAndItsTriggerKeyHeldScalesTheReach() throws Exception {
        KeyActionConfig stick = (KeyActionConfig) new ActionType(3).create();
        stick.position = new Point(400, 600);
        stick.size = 100;
        stick.keyMode = 2;
        stick.keyUp = 17;
        stick.keyRight = 32;
        stick.profile = 1;
        stick.extraKey = 42;
        stick.scale = 50;
        install(stick);
        int[] keys = {17, 32, 42, -17, -32};
        for (int i = 0; i < keys.length; i++) {
            send(new PressEvent(1, Math.abs(keys[i]), keys[i] > 0));
            awaitTouches(i + 2);
        }
        assertTouch(0, DOWN, 400, 600);
        assertTouch(1, MOVE, 400, 500);
        assertTouch(2, MOVE, 471, 529);
        assertTouch(3, MOVE, 435, 565);
        assertTouch(4, MOVE, 450, 600);
        assertTouch(5, UP, 450, 600);
    }

    @Test
    public void theLeftButtonClicksAtTheVirtualMouseAndMovesDragIt() throws Exception {
        PointerOverlay.getInstance().pointerView = null; // a pointer left by another test class
        PointerOverlay.getInstance().show();
        Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();
        int x = screen.getWidth() / 2, y = screen.getHeight() / 2;
        send(new PressEvent(2, 272, true), new IntPair(-5, -3), new PressEvent(2, 272, false));
        assertEquals(3, touches.size());
        assertTouch(0, DOWN, x, y);
        assertTouch(1, MOVE, x - 5, y - 3);
        assertTouch(2, UP, x - 5, y - 3);
    }

    @Test
    public void relativeMovesMoveTheVirtualMouseAndItsClickLandsThere() throws Exception {
        PointerOverlay.getInstance().pointerView = null; // a pointer left by another test class
        PointerOverlay.getInstance().show();
        Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();
        TouchService.instance.sendRelative(new IntPair(40, -30));
        send(new PressEvent(2, 272, true));
        assertTouch(0, DOWN, screen.getWidth() / 2 + 40, screen.getHeight() / 2 - 30);
    }

    @Test
    public void aRecoilHotkeyHoldsTheGeneralRecoilOnWhileHeld() throws Exception {
        GeneralRecoilPlugin plugin = (GeneralRecoilPlugin) BundleRegistry.getInstance().bundles.get(0);
        BaseAction node = ConfigRegistry.getInstance().secondaryFactories.get("general_recoil_toggle").createDefaultItem();
        node.layer = 30;
        install(node);
        plugin.recoilController.ready = false;
        send(new PressEvent(1, 30, true));
        for (int i = 0; i < 1000 && !plugin.recoilController.ready; i++) {
            Thread.sleep(10);
        }
        assertTrue(plugin.recoilController.ready);
        send(new PressEvent(1, 30, false));
        for (int i = 0; i < 1000 && plugin.recoilController.ready; i++) {
            Thread.sleep(10);
        }
        assertFalse(plugin.recoilController.ready);
    }

    @Test
    public void theScopeZoomKeySwitchesTheMagnificationOfTheScopeInUse() throws Exception {
        AttachmentTracker tracker = ((PubgPlugin) BundleRegistry.getInstance().bundles.get(1)).controller.magnifierState;
        BaseAction node = ConfigRegistry.getInstance().secondaryFactories.get("pubg_smart_scope_zoom").createDefaultItem();
        node.layer = 30;
        install(node);
        tracker.scopeMagnification = "6x";
        send(new PressEvent(1, 30, true));
        awaitKeyActions();
        assertFalse(tracker.scope6xEnabled);
    }

    /** A camera node at (800,400), its touch kept down while idle, switched by key 30 held. */
    /** A camera node at (800,400) with toggle key 30 and no idle release, not yet installed. */
    static ScreenRegionConfig cameraWithToggleKey() {
        ScreenRegionConfig view = (ScreenRegionConfig) new ActionType(5).create();
        view.position = new Point(800, 400);
        view.firstDelay = 0;
        view.enabled2 = true;
        view.maxCount = 30;
        return view;
    }

    @Test
    public void theCameraToggleKeyHeldLiftsTheCameraTouchAndIgnoresTheMouseTillReleased() throws Exception {
        install(cameraWithToggleKey());
        TouchService.instance.sendRelative(new IntPair(10, -5));
        send(new PressEvent(1, 30, true));
        awaitTouches(3);
        assertTouch(2, UP, 810, 395);
        TouchService.instance.sendRelative(new IntPair(10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(3, touches.size());
        send(new PressEvent(1, 30, false));
        awaitKeyActions();
        TouchService.instance.sendRelative(new IntPair(0, 5));
        ShadowLooper.idleMainLooper();
        assertTouch(3, DOWN, 800, 400);
        assertTouch(4, MOVE, 800, 405);
    }

    @Test
    public void switchingTheCameraOffWhileItsTouchWaitsDropsTheRestOfTheMove() throws Exception {
        install(cameraWithToggleKey());
        RelativeMouseWorker worker = MouseRelInputManager.getInstance().workers.get(0);
        TouchService.instance.sendRelative(new IntPair(0, -350));
        send(new PressEvent(1, 30, true));
        for (int i = 0; i < 1000 && !worker.paused; i++) {
            Thread.sleep(10);
        }
        assertTouch(2, UP, 800, 100);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        send(new PressEvent(1, 30, false));
        awaitKeyActions();
        TouchService.instance.sendRelative(new IntPair(1, 0));
        ShadowLooper.idleMainLooper();
        assertTouch(3, DOWN, 800, 400);
        assertTouch(4, MOVE, 801, 400);
    }

    @Test
    public void inOffsetModeTheCameraDragsFromTheOffsetPointAndItsKeyStillSwitchesItOff() throws Exception {
        ScreenRegionConfig view = cameraWithToggleKey();
        view.mode = 2;
        view.offsetX = 900;
        view.offsetY = 300;
        install(view);
        TouchService.instance.sendRelative(new IntPair(10, -5));
        send(new PressEvent(1, 30, true));
        awaitTouches(3);
        assertTouch(0, DOWN, 900, 300);
        assertTouch(2, UP, 910, 295);
    }

    @Test
    public void theCameraTouchFollowsTheMouseAndIsReleasedAfterItStops() throws Exception {
        ScreenRegionConfig view = (ScreenRegionConfig) new ActionType(5).create();
        view.position = new Point(800, 400);
        install(view);
        // Its idle timer (a Timer thread) releases the touch under the worker's lock: held till read.
        synchronized (MouseRelInputManager.getInstance().workers.get(0).lock) {
            TouchService.instance.sendRelative(new IntPair(10, -5));
            ShadowLooper.idleMainLooper();
            assertEquals(2, touches.size());
            assertTouch(0, DOWN, 800, 400);
            assertTouch(1, MOVE, 810, 395);
        }
        awaitTouches(3);
        assertTouch(2, UP, 810, 395);
        // Straying past the range lifts the touch at its edge; it goes down again at the anchor 100 ms
        // later, where the rest of the move drags it on.
        TouchService.instance.sendRelative(new IntPair(0, 301));
        ShadowLooper.idleMainLooper();
        assertTouch(4, MOVE, 800, 700);
        assertTouch(5, UP, 800, 700);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTouch(6, DOWN, 800, 400);
        assertTouch(7, MOVE, 800, 401);
    }
}
