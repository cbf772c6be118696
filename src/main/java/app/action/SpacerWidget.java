package app.action;

import android.content.Context;
import android.view.View;

import app.automation.Action;
import app.color.BinaryWriter;
import app.settings2.OptionPanel;
import app.ui2.DispatchHolder;
import app.ui2.TaskRunnable;
import eventauth.JsonValue;
import input.keys.KeyInputManager;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * SpacerWidget — the "toggle_ball_visibility" node: its key (layer, or the combo layer +
 * sortOrder) shows or hides the floating ball.
 */
public final class SpacerWidget extends BaseAction implements Countable {
    /** The second key of a combo; -1 for none. */
    public int sortOrder;
    /** How long the combo keys may be pressed apart, in ms. */
    public int cooldown;

    public SpacerWidget(int type) {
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
        return sortOrder;
    }

    @Override
    public final void resetRemaining(int value) {
        sortOrder = -1;
    }

    @Override
    public final View createView(Context context, DispatchHolder holder) {
        return new OptionPanel(context, this, holder);
    }

    @Override
    public final void applyBase(KeyInputManager manager) {
        manager.registerCombo(layer, sortOrder, cooldown, new Action() {
            @Override
            public void start2(int keyCode) {
                FloatingService service = FloatingService.instance;
                if (service != null) {
                    service.handler.post(new TaskRunnable(27, service));
                }
            }
        });
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        sortOrder = json.getInt(11, -1);
        cooldown = json.getInt(12, 10);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeInt(11, sortOrder);
        writer.writeInt(12, cooldown);
    }
}
