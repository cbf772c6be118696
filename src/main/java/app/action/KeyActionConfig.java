package app.action;

import android.content.Context;
import android.view.View;

import app.automation.JoystickAction;
import app.color.BinaryWriter;
import app.settings2.SettingsPanelView;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;

/**
 * KeyActionConfig — the "joystick" node: four direction keys drive a virtual stick of size px at
 * the node; profile (mode 0–2) with extraKey and scale (%) changes the stick's reach, keyMode is
 * the style (2 = custom keys keyUp/keyDown/keyLeft/keyRight).
 */
public final class KeyActionConfig extends BaseAction {
    public int size;
    public int keyMode;
    public int keyUp;
    public int keyDown;
    public int keyLeft;
    public int keyRight;
    public int profile;
    public int extraKey;
    public int scale;
    public boolean allowOverlap;

    public KeyActionConfig(int type) {
        super(type);
    }

    @Override
    public final View createView(Context context, DispatchHolder holder) {
        return new SettingsPanelView(context, this, holder);
    }

    /** The direction keys, and the trigger key unless profile is 0, drive a stick of reach size. */
    @Override
    public final void applyBase(KeyInputManager manager) {
        JoystickAction action = new JoystickAction(position, size, new int[] {keyUp, keyDown, keyLeft, keyRight},
                extraKey, profile, scale);
        for (int key : action.keys) {
            manager.registerListener(key, action);
        }
        if (profile != 0) {
            manager.registerListener(extraKey, action);
        }
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        size = json.getInt(13, 90);
        keyMode = json.getInt(14, 0);
        keyUp = json.getInt(15, -1);
        keyDown = json.getInt(16, -1);
        keyLeft = json.getInt(17, -1);
        keyRight = json.getInt(18, -1);
        profile = json.getInt(19, 0);
        extraKey = json.getInt(20, -1);
        scale = json.getInt(21, 100);
        allowOverlap = json.getBoolean(22, false);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeInt(13, size);
        writer.writeInt(14, keyMode);
        writer.writeInt(15, keyUp);
        writer.writeInt(16, keyDown);
        writer.writeInt(17, keyLeft);
        writer.writeInt(18, keyRight);
        writer.writeInt(19, profile);
        writer.writeInt(20, extraKey);
        writer.writeInt(21, scale);
        writer.writeBoolean(22, allowOverlap);
    }
}
