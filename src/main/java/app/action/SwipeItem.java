package app.action;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import app.automation.SwipeGesture;
import app.color.BinaryWriter;
import app.settings2.PlaybackSettingsView;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;

/**
 * SwipeItem — the "normal_swipe" node: its key (layer, or the combo layer + pointerId) swipes from
 * position to endPoint over duration ms; mode 0 swipes, 1 drags, 2 swipes from the mouse pointer.
 */
public final class SwipeItem extends BaseAction implements Countable {
    public int duration;
    public boolean invertX;
    public boolean invertY;
    public boolean initialized;
    public int mode;
    /** Keeps a mode-2 swipe horizontal. */
    public boolean lockDrag;
    /** The second key of a combo; -1 for none. */
    public int pointerId;
    /** How long the combo keys may be pressed apart, in ms. */
    public int cooldown;
    public Point endPoint;

    public SwipeItem(int type) {
        super(type);
    }

    @Override
    public final int getRepeatCount() {
        return cooldown;
    }

    @Override
    public final void setRepeatCount(int count) {
        cooldown = count;
    }

    @Override
    public final int getDelay() {
        return layer;
    }

    @Override
    public final int getRemaining() {
        return pointerId;
    }

    @Override
    public final void resetRemaining(int value) {
        pointerId = -1;
    }

    @Override
    public final View createView(Context context, DispatchHolder holder) {
        return new PlaybackSettingsView(context, this, holder);
    }

    @Override
    public final void applyBase(KeyInputManager manager) {
        manager.registerCombo(layer, pointerId, cooldown,
                new SwipeGesture(position, endPoint, duration, mode, lockDrag, manager.executor));
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        duration = json.getInt(70, 200);
        invertX = json.getBoolean(71, false);
        invertY = json.getBoolean(72, false);
        initialized = json.getBoolean(73, false);
        mode = json.getInt(74, 0);
        lockDrag = json.getBoolean(75, false);
        endPoint = new Point(json.getInt(76, 0), json.getInt(77, 0));
        pointerId = json.getInt(11, -1);
        cooldown = json.getInt(12, 10);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeInt(70, duration);
        writer.writeBoolean(71, invertX);
        writer.writeBoolean(72, invertY);
        writer.writeBoolean(73, initialized);
        writer.writeInt(74, mode);
        writer.writeBoolean(75, lockDrag);
        writer.writeInt(76, endPoint.x);
        writer.writeInt(77, endPoint.y);
        writer.writeInt(11, pointerId);
        writer.writeInt(12, cooldown);
    }
}
