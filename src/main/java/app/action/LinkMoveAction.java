package app.action;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.color.BinaryWriter;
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

    public LinkMoveAction(int type) {
        super(type);
    }

    @Override
    public final View createView(Context context, DispatchHolder holder) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        Switch xSwitch = new Switch(context);
        xSwitch.setText("反转 X");
        xSwitch.setChecked(invertX);
        xSwitch.setOnCheckedChangeListener((button, checked) -> {
            invertX = checked;
            holder.bind(this);
        });
        view.addView(xSwitch);
        Switch ySwitch = new Switch(context);
        ySwitch.setText("反转 Y");
        ySwitch.setChecked(invertY);
        ySwitch.setOnCheckedChangeListener((button, checked) -> {
            invertY = checked;
            holder.bind(this);
        });
        view.addView(ySwitch);
        return view;
    }

    @Override
    public final void applyExtra(MouseRelInputManager manager) {
        if (enabled) {
            manager.addDrag(position.x, position.y, invertX, invertY);
        }
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        invertX = json.getBoolean(13, false);
        invertY = json.getBoolean(14, false);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeBoolean(13, invertX);
        writer.writeBoolean(14, invertY);
    }
}
