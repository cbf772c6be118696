package app.action;

import android.content.Context;
import android.view.View;

import app.color.BinaryWriter;
import app.settings2.AdvancedSettingsView;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.MouseRelInputManager;

/**
 * LinkMoveAction — the "link_move" node: relative mouse motion drags a touch from the node's
 * position (the camera), each axis optionally inverted.
 */
public final class LinkMoveAction extends BaseAction {
    public boolean invertX;
    public boolean invertY;
    /** Border mode (no resize handles), its alpha and width (60 on, 100 off), and full screen. */
    public boolean showBorder;
    public int alpha = 100;
    public int width = 100;
    public boolean fullscreen;

    public LinkMoveAction(int type) {
        super(type);
    }

    @Override
    public final View createView(Context context, DispatchHolder holder) {
        return new AdvancedSettingsView(context, this, holder);
    }

    @Override
    public final void applyExtra(MouseRelInputManager manager) {
        if (enabled) {
            manager.addDrag(position.x, position.y, invertX, invertY, 0, 0);
        }
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        invertX = json.getBoolean(13, false);
        invertY = json.getBoolean(14, false);
        showBorder = json.getBoolean(15, false);
        alpha = json.getInt(16, 100);
        width = json.getInt(17, 100);
        fullscreen = json.getBoolean(18, false);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeBoolean(13, invertX);
        writer.writeBoolean(14, invertY);
        writer.writeBoolean(15, showBorder);
        writer.writeInt(16, alpha);
        writer.writeInt(17, width);
        writer.writeBoolean(18, fullscreen);
    }
}
