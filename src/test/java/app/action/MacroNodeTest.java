package app.action;

import static input.keys.KeyMappingTest.DOWN;
import static input.keys.KeyMappingTest.MOVE;
import static input.keys.KeyMappingTest.UP;
import static input.keys.KeyMappingTest.assertTouch;
import static input.keys.KeyMappingTest.awaitKeyActions;
import static input.keys.KeyMappingTest.awaitTouches;
import static input.keys.KeyMappingTest.install;
import static input.keys.KeyMappingTest.send;
import static input.keys.KeyMappingTest.touches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.SettingsStore;
import app.bundle.BundleRegistry;
import app.core.LayoutBehavior;
import app.overlay.MappingConfigManager;
import app.recoil.GeneralRecoilPlugin;
import app.recoil.RecoilController;
import app.ui.IntPair;
import app.ui.PressEvent;
import input.keys.KeyMappingTest;
import input.keys.MouseRelInputManager;
import moe.heroman.eventtest.R;

/** The macro node: playing its steps from its keys, its stored form and the new-node factory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
public class MacroNodeTest {
    final KeyMappingTest input = new KeyMappingTest();

    @Before
    public void startInput() {
        input.startInput();
    }

    @After
    public void stopInput() {
        input.stopInput();
    }

    static ActionSequence macro(int trigger, int second, int stop, ActionBuilder... steps) {
        ActionSequence seq = (ActionSequence) new ActionType(-1).create();
        seq.repeatCount = trigger;
        seq.selectedIndex = second;
        seq.cooldown = 40;
        seq.repeatInterval = stop;
        seq.randomizeDelay = false;
        seq.delayMs = 50;
        seq.setActions(new ArrayList<>(Arrays.asList(steps)));
        return seq;
    }

    static ActionBuilder step(int type, Object... params) {
        ActionBuilder builder = new ActionBuilder(type);
        for (int i = 0; i < params.length; i += 2) {
            builder.putParam((Integer) params[i + 1], (String) params[i]);
        }
        return builder;
    }

    @Test
    public void aComboPlaysTheMacroInALoopUntilTheStopKey() throws Exception {
        ActionSequence seq = macro(30, 29, 31, step(1, "x", 10, "y", 20, "duration", 20));
        seq.loopEnabled = true;
        install(seq);
        send(new PressEvent(1, 29, true), new PressEvent(1, 30, true));
        awaitTouches(4);
        send(new PressEvent(1, 31, true));
        awaitKeyActions();
        int played = touches.size();
        Thread.sleep(150);
        assertEquals(played, touches.size());
        for (int i = 0; i < played; i++) {
            assertTouch(i, i % 2 == 0 ? DOWN : UP, 10, 20);
        }
    }

    @Test
    public void anAntiStuckStepLiftsTheCameraTouchAndPutsItBackAfterItsDelay() throws Exception {
        ScreenRegionConfig view = (ScreenRegionConfig) new ActionType(5).create();
        view.position = new Point(800, 400);
        view.firstDelay = 0;
        install(view, macro(31, -1, -1, step(5, "delay", 200)));
        send(new IntPair(10, 0), new PressEvent(1, 31, true));
        awaitTouches(3);
        assertTouch(2, UP, 810, 400);
        // The pool thread records the lift, then posts the put-back, under the worker's lock.
        synchronized (MouseRelInputManager.getInstance().workers.get(0).lock) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTouch(3, DOWN, 800, 400);
    }

    @Test
    public void anAntiStuckJoystickStepLiftsTheStickTouchAndPutsItBack() throws Exception {
        KeyActionConfig stick = (KeyActionConfig) new ActionType(3).create();
        stick.position = new Point(400, 600);
        stick.keyUp = 17;
        install(stick, macro(31, -1, -1, step(6, "delay", 20)));
        send(new PressEvent(1, 17, true));
        awaitTouches(2);
        send(new PressEvent(1, 31, true));
        awaitTouches(5);
        assertTouch(2, UP, 400, 510);
        assertTouch(3, DOWN, 400, 600);
        assertTouch(4, MOVE, 400, 510);
    }

    @Test
    public void recoilStepsStartAndStopTheGeneralRecoilAsTheFireButtonDoes() throws Exception {
        GeneralRecoilPlugin plugin = (GeneralRecoilPlugin) BundleRegistry.getInstance().bundles.get(0);
        SettingsStore.getInstance().prefs.edit().putBoolean("general_recoil_enabled", true).commit();
        plugin.enabled = true;
        RecoilController recoil = plugin.recoilController.scopeState = new RecoilController();
        install(macro(30, -1, -1, step(4, "action", 0)), macro(31, -1, -1, step(4, "action", 1)));
        send(new PressEvent(1, 30, true));
        for (int i = 0; i < 1000 && !recoil.running; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(recoil.running);
        send(new PressEvent(1, 31, true));
        for (int i = 0; i < 1000 && recoil.running; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(recoil.running);
    }

    @Test
    public void aConfigSavedOnAHalfSizeScreenSwipesTapsAndPressesAtDoubledPoints() throws Exception {
        SwipeItem swipe = (SwipeItem) new ActionType(7).create();
        swipe.layer = 30;
        swipe.duration = 16;
        swipe.position = new Point(100, 250);
        swipe.endPoint = new Point(400, 250);
        ContainerWidget group = (ContainerWidget) new ActionType(8).create();
        group.layer = 32;
        ContinuousTapItem member = (ContinuousTapItem) new ActionType(1).create();
        member.position = new Point(300, 200);
        group.children.add(new ChildEntry(member, 0));
        install(1200, 540, swipe, macro(31, -1, -1, step(1, "x", 10, "y", 20)), group);
        send(new PressEvent(1, 30, true));
        awaitTouches(3);
        send(new PressEvent(1, 31, true));
        awaitTouches(5);
        send(new PressEvent(1, 32, true));
        awaitTouches(6);
        assertTouch(0, DOWN, 200, 500);
        assertTouch(1, MOVE, 800, 500);
        assertTouch(2, UP, 800, 500);
        assertTouch(3, DOWN, 20, 40);
        assertTouch(5, DOWN, 600, 400);
    }

    @Test
    public void aStoredMacroReadsBackWithItsKeysAndSteps() {
        ActionSequence seq = macro(30, 29, 31, step(1, "x", 10, "y", 20), step(3, "duration", 300));
        seq.label = "m";
        byte[] data = MappingConfigManager.serialize(List.of(seq));
        ActionSequence read = (ActionSequence) ConfigRegistry.getInstance().createItem(LayoutBehavior.readTagList(data).get(0));
        assertEquals(Arrays.asList("m", 30, 29, 40, 31, -1, seq.uuid),
                Arrays.asList(read.label, read.repeatCount, read.selectedIndex, read.cooldown, read.repeatInterval,
                        read.layer, read.uuid));
        ArrayList<ActionBuilder> steps = read.parseActions();
        assertEquals(Arrays.asList(1, 10, 20, 50, 3, 300),
                Arrays.asList(steps.get(0).actionType, steps.get(0).params.optInt("x"), steps.get(0).params.optInt("y"),
                        steps.get(0).params.optInt("duration"), steps.get(1).actionType,
                        steps.get(1).params.optInt("duration")));
    }

    @Test
    public void theNodePickerMakesEachTypeWithItsDefaults() {
        ActionSequence seq = (ActionSequence) new ActionType(-1).create();
        assertEquals(Arrays.asList("macro", 150, 1, 0), Arrays.asList(seq.getTypeName(), seq.delayMs, seq.playMode,
                seq.actions.length()));
        assertFalse(new ActionType(4).create().enabled);
        assertEquals("mouse_scroll", new ActionType(6).create().getTypeName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.action_toggle_ball),
                new ActionType(0).getLabel(RuntimeEnvironment.getApplication()));
    }
}
