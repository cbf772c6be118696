package app.action;

import android.content.Context;
import android.view.View;

import app.automation.WheelSwipeAction;
import app.color.BinaryWriter;
import app.settings2.RangeSettingsView;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;

/**
 * ClickGestureItem — the "mouse_scroll" node (type 9): the mouse wheel becomes swipes of height px
 * through its position, at least minDelay ms apart (scale is kept for the editor).
 */
public final class ClickGestureItem extends BaseAction {
    /** The swipe length in px, 60..2000. */
    public int height = 150;
    /** 100..3000. */
    public int scale = 1500;
    /** 10..1000 ms. */
    public int minDelay = 200;
    /** Swipes run vertically. */
    public boolean enabledA = true;
    /** The wheel direction is inverted. */
    public boolean enabledB;

    public ClickGestureItem(int type) {
        super(type);
    }

    @Override
    public final View createView(Context context, DispatchHolder ui) {
        return new RangeSettingsView(context, this, ui);
    }

    /** Each wheel step, the key 512 (up) or 513 (down), swipes through the node. */
    @Override
    public final void applyBase(KeyInputManager manager) {
        WheelSwipeAction action = new WheelSwipeAction(position, height, minDelay, enabledA, enabledB);
        manager.registerListener(512, action);
        manager.registerListener(513, action);
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        height = json.getInt(23, 150);
        scale = json.getInt(24, 1500);
        minDelay = json.getInt(25, 200);
        enabledA = json.getBoolean(26, true);
        enabledB = json.getBoolean(27, false);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeInt(23, height);
        writer.writeInt(24, scale);
        writer.writeInt(25, minDelay);
        writer.writeBoolean(26, enabledA);
        writer.writeBoolean(27, enabledB);
    }
}
