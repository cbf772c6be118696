package app.action;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import app.automation.PressAction;
import app.color.BinaryWriter;
import app.settings2.SettingsPanel;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;

/**
 * ContinuousTapItem — the "normal_press" node (type 1): while its key, or its key combo (layer and
 * pointerId), is held, a finger is held at its position. In fixed mode a second point (anchorX2,
 * anchorY2) marks a region.
 */
public final class ContinuousTapItem extends ContentWidget implements Countable {
    /** The second key of a combo; -1 = none. */
    public int pointerId = -1;
    /** How long both keys of a combo may take to go down, in ms. */
    public int cooldown = 10;
    public boolean fixed;
    public int anchorX2 = -1;
    public int anchorY2 = -1;
    public int offsetX;
    public int deadzone;
    public int startX;
    /** 2 needs the second point. */
    public int triggerMode;
    /** The tap delay in ms. */
    public int sensitivity = 50;
    public boolean invertX;
    public boolean invertY;

    public ContinuousTapItem() {
        super(1);
    }

    public final boolean isActive() {
        return pointerId > 0;
    }

    public final boolean hasValidPosition() {
        return anchorX2 >= 0 && anchorY2 >= 0;
    }

    @Override
    public final int getRepeatCount() {
        return cooldown;
    }

    @Override
    public final void setRepeatCount(int ms) {
        cooldown = ms;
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
    public final void resetRemaining(int key) {
        pointerId = key;
    }

    @Override
    public final View createView(Context context, DispatchHolder ui) {
        return new SettingsPanel(context, this, ui);
    }

    @Override
    public final void applyBase(KeyInputManager manager) {
        manager.registerCombo(layer, pointerId, cooldown,
                new PressAction(new Point[]{position}, new int[]{0}, group, order));
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        pointerId = json.getInt(11, -1);
        cooldown = json.getInt(12, 10);
        fixed = json.getBoolean(13, false);
        anchorX2 = json.getInt(14, -1);
        anchorY2 = json.getInt(15, -1);
        offsetX = json.getInt(16, 0);
        deadzone = json.getInt(17, 0);
        startX = json.getInt(18, 0);
        triggerMode = json.getInt(19, 0);
        sensitivity = json.getInt(20, 50);
        invertX = json.getBoolean(21, false);
        invertY = json.getBoolean(22, false);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeInt(11, pointerId);
        writer.writeInt(12, cooldown);
        writer.writeBoolean(13, fixed);
        writer.writeInt(14, anchorX2);
        writer.writeInt(15, anchorY2);
        writer.writeInt(16, offsetX);
        writer.writeInt(17, deadzone);
        writer.writeInt(18, startX);
        writer.writeInt(19, triggerMode);
        writer.writeInt(20, sensitivity);
        writer.writeBoolean(21, invertX);
        writer.writeBoolean(22, invertY);
    }
}
