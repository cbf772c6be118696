package app.automation;

import android.graphics.Point;

import moe.heroman.eventtest.common.TouchInjector;

/**
 * JoystickAction — the key action of a joystick node, bound to its four direction keys and its
 * trigger key: while a direction key is held a finger is held at center, pushed toward the held
 * direction(s) by the reach (radius; diagonal for two keys), and lifted when none is held. The
 * trigger key sets the reach to radius × scale / 100: while held (profile 1) or switched by each
 * press (profile 2); profile 0 has no trigger. The first commit does not tell profiles 1 and 2
 * apart: they are taken as hold and toggle, as the camera node's toggle-key modes are.
 */
public final class JoystickAction extends AreaAction {
    /** Up, down, left and right. */
    public final int[] keys;
    public final int triggerKey;
    public final int profile;
    public final int scale;
    /** The direction keys held, one bit each in the order of keys; guarded by this. */
    private int held;
    private boolean scaled;
    private int pointerId = -1;
    private int x;
    private int y;

    public JoystickAction(Point center, int reach, int[] keys, int triggerKey, int profile, int scale) {
        this.center = center;
        this.radius = reach;
        this.keys = keys;
        this.triggerKey = triggerKey;
        this.profile = profile;
        this.scale = scale;
    }

    @Override
    public final synchronized void start2(int keyCode) {
        if (profile != 0 && keyCode == triggerKey) {
            scaled = profile == 1 || !scaled;
        }
        press(keyCode, true);
    }

    @Override
    public final synchronized void stop(int keyCode) {
        if (profile == 1 && keyCode == triggerKey) {
            scaled = false;
        }
        press(keyCode, false);
    }

    @Override
    public final void reset() {
        synchronized (this) {
            held = 0;
            lift();
        }
    }

    private void press(int keyCode, boolean down) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == keyCode) {
                held = down ? held | 1 << i : held & ~(1 << i);
            }
        }
        place();
    }

    /** Puts the finger where the held keys point it, or lifts it when none is held. */
    public final synchronized void place() {
        if (held == 0) {
            lift();
            return;
        }
        int dx = ((held >> 3) & 1) - ((held >> 2) & 1);
        int dy = ((held >> 1) & 1) - (held & 1);
        double reach = scaled ? radius * scale / 100.0 : radius;
        double length = Math.hypot(dx, dy);
        int toX = center.x + (length == 0 ? 0 : (int) Math.round(reach * dx / length));
        int toY = center.y + (length == 0 ? 0 : (int) Math.round(reach * dy / length));
        if (pointerId < 0) {
            pointerId = TouchInjector.down(center.x, center.y);
            x = center.x;
            y = center.y;
        }
        if (toX != x || toY != y) {
            TouchInjector.move(pointerId, toX, toY);
            x = toX;
            y = toY;
        }
    }

    /** Lifts the finger; the keys still held put it back at the next place. */
    public final synchronized void lift() {
        if (pointerId >= 0) {
            TouchInjector.up(pointerId, x, y);
            pointerId = -1;
        }
    }
}
