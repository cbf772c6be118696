/*
 * Holds the state common to every action: a type id, a screen position, a uuid, layer, order and
 * group numbers, and enabled and paused flags. Subclasses provide the view and the full readFrom
 * and writeTo, and call readBase and writeBase for these shared fields. writeBase turns the type
 * id into a name with getTypeName and writes layer, group and order only when they are positive.
 */
package app.action;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import java.util.UUID;

import app.color.BinaryWriter;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;

public abstract class BaseAction {
    public final int type;
    public Point position;

    public String uuid;
    public int layer;
    public int order;
    public int group;
    public boolean enabled;
    public boolean paused;

    public int anchorX;
    public int anchorY;

    public BaseAction(int type) {
        // -1 marks layer, group and order as unset; writeBase skips these values.
        this.layer = -1;
        this.group = -1;
        this.order = -1;
        this.enabled = true;
        this.paused = false;
        this.anchorX = -1;
        this.anchorY = -1;

        this.type = type;
        this.position = new Point(100, 100);
        // Each instance starts with a random uuid, which readBase replaces only when the JSON
        // holds one.
        this.uuid = UUID.randomUUID().toString();
    }

    public String getTypeName() {
        switch (this.type) {
            case 0:
                // Type 0 has no name, so writeBase passes null to writeString.
                return null;
            case 1:
                return "normal_press";
            case 2:
                return "continuous_tap";
            case 3:
                return "joystick";
            case 4:
                return "link_move";
            case 5:
                return "fps_view";
            case 6:
                return "normal_swipe";
            case 7:
                return "smart_long_press_group";
            case 8:
                return "macro";
            case 9:
                return "mouse_scroll";
            case 10:
                return "toggle_ball_visibility";
            default:
                // Ids outside 0 to 10 throw, and the exception passes out of writeBase.
                throw new NullPointerException();
        }
    }

    public void applyBase(KeyInputManager manager) {}

    public void applyExtra(MouseRelInputManager manager) {}

    public final void readBase(JsonValue json) {
        // A null default lets a missing uuid keep the one set in the constructor.
        String parsed = json.getString(1, null);
        if (parsed != null) {
            this.uuid = parsed;
        }
        // Position is always replaced, with 100 for a missing coordinate.
        this.position = new Point(json.getInt(3, 100), json.getInt(4, 100));
        this.enabled = json.getBoolean(5, true);
        this.layer = json.getInt(6, -1);
        this.group = json.getInt(7, -1);
        this.order = json.getInt(8, -1);
    }

    public final void writeBase(BinaryWriter writer) {
        writer.writeString(1, this.uuid);
        writer.writeString(2, getTypeName());
        writer.writeInt(3, this.position.x);
        writer.writeInt(4, this.position.y);
        writer.writeBoolean(5, this.enabled);
        // Zero is skipped just like -1, so a layer of 0 reads back as -1.
        if (this.layer > 0) {
            writer.writeInt(6, this.layer);
        }
        if (this.group > 0) {
            writer.writeInt(7, this.group);
        }
        if (this.order > 0) {
            writer.writeInt(8, this.order);
        }
    }

    public abstract View createView(Context context, DispatchHolder ui);

    public abstract void readFrom(JsonValue json);

    public abstract void writeTo(BinaryWriter writer);

    public boolean hasPosition() {
        // True unless setPosition was given null.
        return this.position != null;
    }

    public void setPosition(Point pos) {
        this.position = pos;
    }

    public void setOrder(int val) {
        this.order = val;
    }

    public void setLayer(int val) {
        this.layer = val;
    }

    public void setGroup(int val) {
        this.group = val;
    }
}
