package app.automation;

import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.bridge.EventDispatcher;
import app.bundle.BundleRegistry;
import app.plugin.BundleEntry;
import app.ui.PressEvent;
import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;
import input.keys.RelativeMouseWorker;
import moe.heroman.eventtest.common.TouchInjector;

/**
 * ScriptRunner — plays a macro's steps (tap, swipe, wait, recoil and camera triggers) on the key
 * executor, delayMs apart (randomised when randomizeDelay). A press plays the steps playMode times;
 * with loop set it plays them loopCount times, 0 meaning until the macro's stop key or a new
 * mapping resets it.
 */
public final class ScriptRunner extends Action {
    public final int loopCount;
    public final boolean randomizeDelay;
    public final int playMode;
    public final List<Map<String, Object>> steps;
    public final boolean loop;
    public final int delayMs;
    private final Random random = new Random();
    /** The thread playing the macro, or null while idle. */
    private Thread worker;

    public ScriptRunner(int loopCount, boolean randomizeDelay, int playMode, List<Map<String, Object>> steps,
            boolean loop, int delayMs) {
        this.loopCount = loopCount;
        this.randomizeDelay = randomizeDelay;
        this.playMode = playMode;
        this.steps = steps;
        this.loop = loop;
        this.delayMs = delayMs;
    }

    @Override
    public final void start2(int keyCode) {
        synchronized (this) {
            if (worker != null) {
                return;
            }
            worker = Thread.currentThread();
        }
        try {
            int rounds = loop ? loopCount : Math.max(1, playMode);
            for (int round = 0; (loop && loopCount <= 0) || round < rounds; round++) {
                for (Map<String, Object> step : steps) {
                    play(step);
                    Thread.sleep(randomizeDelay ? delayMs / 2 + random.nextInt(delayMs + 1) : delayMs);
                }
            }
        } catch (InterruptedException e) {
            // reset() ended the playback.
        } finally {
            synchronized (this) {
                worker = null;
                Thread.interrupted();
            }
        }
    }

    /** Stops a running playback. */
    @Override
    public final synchronized void reset() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    private void play(Map<String, Object> step) throws InterruptedException {
        Object type = step.get("type");
        Map<String, Object> params = (Map<String, Object>) step.get("params");
        if ("tap".equals(type)) {
            int x = param(params, "x", 0);
            int y = param(params, "y", 0);
            int id = TouchInjector.down(x, y);
            try {
                Thread.sleep(param(params, "duration", 50));
            } finally {
                TouchInjector.up(id, x, y);
            }
        } else if ("swipe".equals(type)) {
            int x1 = param(params, "startX", 0);
            int y1 = param(params, "startY", 0);
            int x2 = param(params, "endX", 100);
            int y2 = param(params, "endY", 100);
            int id = TouchInjector.down(x1, y1);
            try {
                SwipeGesture.glide(id, x1, y1, x2, y2, param(params, "duration", 200));
            } finally {
                TouchInjector.up(id, x2, y2);
            }
        } else if ("wait".equals(type)) {
            Thread.sleep(param(params, "duration", 100));
        } else if ("trigger_recoil".equals(type)) {
            // Action 0 starts the recoil control and 1 stops it, as the fire button does.
            PressEvent fire = new PressEvent(2, 272, param(params, "action", 0) == 0);
            BundleRegistry registry = BundleRegistry.instance;
            if (registry != null) {
                for (BundleEntry plugin : registry.bundles) {
                    EventDispatcher.getInstance().mainHandler.post(() -> plugin.getInputHandler().accept(fire));
                }
            }
        } else if ("trigger_anti_stuck_view".equals(type)) {
            // The camera touches are lifted and put down again after the delay.
            MouseRelInputManager manager = MouseRelInputManager.getInstance();
            synchronized (manager) {
                for (RelativeMouseWorker worker : manager.workers) {
                    worker.lift(param(params, "delay", 0));
                }
            }
        } else if ("trigger_anti_stuck_joystick".equals(type)) {
            // The stick touches are lifted and, after the delay, put back where the held keys point.
            HashSet<JoystickAction> sticks = new HashSet<>();
            KeyInputManager keys = KeyInputManager.getInstance();
            synchronized (keys.keyLists) {
                for (List<Action> actions : keys.keyLists.values()) {
                    for (Action action : actions) {
                        if (action instanceof JoystickAction) {
                            sticks.add((JoystickAction) action);
                        }
                    }
                }
            }
            for (JoystickAction stick : sticks) {
                stick.lift();
            }
            Thread.sleep(param(params, "delay", 0));
            for (JoystickAction stick : sticks) {
                stick.place();
            }
        } else {
            Log.w("ScriptRunner", "Unknown macro step " + type);
        }
    }

    private static int param(Map<String, Object> params, String key, int fallback) {
        Object value = params == null ? null : params.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }
}
