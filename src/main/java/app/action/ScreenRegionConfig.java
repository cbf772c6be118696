package app.action;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import app.automation.CameraToggleAction;
import app.color.BinaryWriter;
import app.settings2.SettingsView;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;

/**
 * ScreenRegionConfig — the "fps_view" node: a screen region (the full screen, or widthScale ×
 * heightScale at position) in which relative mouse motion drags the camera, with an optional
 * toggle key (maxCount, shown while enabled2) and a drag mode; mode 2 drags from the separate
 * point offsetX, offsetY.
 */
public final class ScreenRegionConfig extends BaseAction {
    public boolean fullScreen;
    public boolean allowOverlap;
    public int widthScale;
    public int heightScale;
    public int threshold;
    public boolean enabled2;
    /** The toggle key code; 0 or below is unset. */
    public int maxCount;
    public int mode;
    public int offsetX = -1;
    public int offsetY = -1;
    public int lookKey;
    public int releaseKey;
    public boolean visible;
    public int firstDelay = 100;
    public int secondDelay = 100;
    public boolean reducedDelay;
    public int limit;
    public int limitInput;

    public ScreenRegionConfig(int type) {
        super(type);
    }

    public final boolean hasOffset() {
        return offsetX >= 0 && offsetY >= 0;
    }

    @Override
    public final View createView(Context context, DispatchHolder holder) {
        SettingsView view = new SettingsView(context);
        view.settings = this;
        view.listener = holder;
        view.buildLayout();
        return view;
    }

    /** The toggle key, while enabled2, switches the camera look off and on. */
    @Override
    public final void applyBase(KeyInputManager manager) {
        if (enabled2) {
            manager.registerListener(maxCount, new CameraToggleAction(dragPoint(), mode));
        }
    }

    /** The camera touch: released after firstDelay ms idle, put down again secondDelay ms after a lift. */
    @Override
    public final void applyExtra(MouseRelInputManager manager) {
        Point start = dragPoint();
        manager.addDrag(start.x, start.y, false, false, firstDelay, secondDelay);
    }

    /** With the toggle key on, mode 2 drags from the offset point; otherwise the drag starts at the node. */
    private Point dragPoint() {
        return enabled2 && mode == 2 && hasOffset() ? new Point(offsetX, offsetY) : position;
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        fullScreen = json.getBoolean(50, true);
        allowOverlap = json.getBoolean(51, false);
        widthScale = json.getInt(52, 100);
        heightScale = json.getInt(53, 100);
        threshold = json.getInt(54, 15);
        enabled2 = json.getBoolean(55, false);
        maxCount = json.getInt(56, -1);
        mode = json.getInt(57, 0);
        offsetX = json.getInt(58, -1);
        offsetY = json.getInt(59, -1);
        lookKey = json.getInt(60, -1);
        releaseKey = json.getInt(61, -1);
        visible = json.getBoolean(62, true);
        firstDelay = json.getInt(63, 100);
        secondDelay = json.getInt(64, 100);
        reducedDelay = json.getBoolean(65, false);
        limit = json.getInt(66, 1);
        limitInput = json.getInt(67, 1);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeBoolean(50, fullScreen);
        writer.writeBoolean(51, allowOverlap);
        writer.writeInt(52, widthScale);
        writer.writeInt(53, heightScale);
        writer.writeInt(54, threshold);
        writer.writeBoolean(55, enabled2);
        writer.writeInt(56, maxCount);
        writer.writeInt(57, mode);
        writer.writeInt(58, offsetX);
        writer.writeInt(59, offsetY);
        writer.writeInt(60, lookKey);
        writer.writeInt(61, releaseKey);
        writer.writeBoolean(62, visible);
        writer.writeInt(63, firstDelay);
        writer.writeInt(64, secondDelay);
        writer.writeBoolean(65, reducedDelay);
        writer.writeInt(66, limit);
        writer.writeInt(67, limitInput);
    }
}
