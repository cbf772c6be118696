package app.action;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;

import app.automation.PressAction;
import app.color.BinaryWriter;
import app.settings2.ActionEditorView;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;

/**
 * ContainerWidget — the "smart_long_press_group" node (type 7): while its key (layer), or its key
 * combo with sortOrder, is held, its members press one after another, each its delay after the
 * key press. Members are stored in field 76, each an object with its delay (7) and node (77).
 */
public final class ContainerWidget extends BaseAction implements Countable {
    public final ArrayList<ChildEntry> children = new ArrayList<>();
    /** The second trigger key; -1 = none. */
    public int sortOrder = -1;
    /** How long both keys of a combo may take to go down, in ms. */
    public int cooldown = 10;

    public ContainerWidget() {
        super(7);
    }

    public final void resetRemaining(int key) {
        sortOrder = key;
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
        return sortOrder;
    }

    /** Orders the members by delay. */
    public final void sortChildren() {
        children.sort(Comparator.comparingInt(child -> child.group));
    }

    /** Drops the member with that uuid; false when there is none. */
    public final boolean removeChild(String uuid) {
        return children.removeIf(child -> child.widget.uuid.equals(uuid));
    }

    @Override
    public final View createView(Context context, DispatchHolder ui) {
        return new ActionEditorView(context, this, ui);
    }

    @Override
    public final void applyBase(KeyInputManager manager) {
        if (children.isEmpty()) {
            return;
        }
        Point[] points = new Point[children.size()];
        int[] delays = new int[children.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = children.get(i).widget.position;
            delays[i] = children.get(i).group;
        }
        manager.registerCombo(layer, sortOrder, cooldown, new PressAction(points, delays, group, order));
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        sortOrder = json.getInt(11, -1);
        cooldown = json.getInt(12, 10);
        children.clear();
        for (JsonValue member : json.getArray(76)) {
            JsonValue node = member.getObject(77);
            BaseAction widget = node != null ? ConfigRegistry.getInstance().createItem(node) : null;
            if (widget instanceof ContentWidget) {
                widget.paused = true;
                widget.anchorX = layer;
                widget.anchorY = sortOrder;
                children.add(new ChildEntry((ContentWidget) widget, member.getInt(7, 0)));
            }
        }
        sortChildren();
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeInt(11, sortOrder);
        writer.writeInt(12, cooldown);
        writer.beginArray(76);
        for (ChildEntry child : children) {
            writer.beginObject();
            writer.writeInt(7, child.group);
            writer.beginObject(77);
            child.widget.writeTo(writer);
            writer.end();
            writer.end();
        }
        writer.end();
    }
}
