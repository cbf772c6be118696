package app.action;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.automation.RepeatTapAction;
import app.color.BinaryWriter;
import app.settings2.OptionPanel;
import app.settings2.SeekTarget;
import app.settings2.ViewClickListener;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;
import moe.heroman.eventtest.R;

/**
 * DelayConfig — the "continuous_tap" node: while its key (count, or the combo count + remaining;
 * alt switches to the altCount/altRemaining pair) is held it taps at frequency, each tap held
 * firstCount ms and released secondCount ms (1–300).
 */
public final class DelayConfig extends BaseAction {
    public int frequency;
    public int mode;
    public int selectedIndex;
    public int cooldown;
    /** The trigger key; 0 or below is unset. */
    public int count;
    /** The second key of a combo; -1 for none. */
    public int remaining;
    public boolean alt;
    public int altCount;
    public int altRemaining;
    public int firstCount = 50;
    public int secondCount = 50;

    public DelayConfig(int type) {
        super(type);
    }

    /** OptionPanel's continuous-tap form: the key picker and the press and release times. */
    @Override
    public final View createView(Context context, DispatchHolder holder) {
        OptionPanel panel = new OptionPanel(context);
        panel.settings = this;
        panel.changeCallback = holder;
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = panel.toPx(20);
        panel.setPadding(pad, pad, pad, pad);
        LinearLayout keyRow = new LinearLayout(context);
        keyRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView keyLabel = new TextView(context);
        keyLabel.setText(context.getString(R.string.continuous_tap_key) + ":");
        keyLabel.setTextColor(Color.WHITE);
        UiUtils.setLayoutParams(0, -2, 1.0f, keyLabel);
        keyRow.addView(keyLabel);
        panel.valueView = new TextView(context);
        panel.valueView.setTextColor(Color.CYAN);
        panel.updateValueText();
        keyRow.addView(panel.valueView);
        panel.actionButton = new Button(context);
        panel.actionButton.setText(context.getString(R.string.key_record));
        panel.actionButton.setOnClickListener(new ViewClickListener(16, panel));
        keyRow.addView(panel.actionButton);
        panel.addView(keyRow);
        panel.addSeekRow("按下", 1, firstCount, new SeekTarget(panel, 0));
        panel.addSeekRow("松开", 1, secondCount, new SeekTarget(panel, 1));
        return panel;
    }

    @Override
    public final void applyBase(KeyInputManager manager) {
        manager.registerCombo(alt ? altCount : count, alt ? altRemaining : remaining, cooldown,
                new RepeatTapAction(position, firstCount, secondCount, group, order));
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        selectedIndex = json.getInt(11, -1);
        cooldown = json.getInt(12, 10);
        frequency = json.getInt(13, 8);
        mode = json.getInt(14, 1);
        count = json.getInt(15, -1);
        remaining = json.getInt(16, -1);
        alt = json.getBoolean(17, false);
        altCount = json.getInt(18, -1);
        altRemaining = json.getInt(19, -1);
        firstCount = json.getInt(20, 50);
        secondCount = json.getInt(21, 50);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeInt(11, selectedIndex);
        writer.writeInt(12, cooldown);
        writer.writeInt(13, frequency);
        writer.writeInt(14, mode);
        writer.writeInt(15, count);
        writer.writeInt(16, remaining);
        writer.writeBoolean(17, alt);
        writer.writeInt(18, altCount);
        writer.writeInt(19, altRemaining);
        writer.writeInt(20, firstCount);
        writer.writeInt(21, secondCount);
    }
}
