/*
 * Stores a macro as an ordered list of steps, each a small JSON object with a type name and a
 * params object. readFrom reads the base fields and then the macro fields from integer-keyed
 * JsonValue entries, turning each step's type name into an int type and its integer fields into
 * named params. writeTo writes the same fields back under the same keys. applyBase registers a
 * ScriptRunner built by buildConfig with the KeyInputManager. The actions array is shared by
 * readFrom, setActions, parseActions and buildConfig, and must be non-null before buildConfig or
 * parseActions run, since both call actions.length().
 */
package app.action;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.automation.ScriptRunner;
import app.color.BinaryWriter;
import app.settings2.MacroEditView;
import app.ui.UiUtils;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;
import app.util.ColorUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionSequence extends BaseAction implements Countable {
    /**
     * Exposed through getRepeatCount and setRepeatCount; read from key 12 with default 10, but
     * written only when selectedIndex is positive.
     */
    public int cooldown;
    public String label;
    public int loopCount;
    public boolean loopEnabled;
    public int delayMs;
    public boolean randomizeDelay;
    public int playMode;
    public JSONArray actions;
    /**
     * Returned by getDelay; a positive value both enables registration in applyBase and makes
     * hasPosition true, while the default -1 leaves the macro unbound.
     */
    public int repeatCount;
    public int repeatInterval;
    /**
     * Returned by getRemaining and passed to registerCombo; resetRemaining sets it to -1 whatever
     * argument it gets.
     */
    public int selectedIndex;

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
        return repeatCount;
    }
    @Override
    public final int getRemaining() {
        return selectedIndex;
    }
    @Override
    public final void resetRemaining(int value) {
        selectedIndex = -1;
    }

    public ActionSequence(int type) {
        super(type);
    }

    @Override
    public final View createView(Context context, DispatchHolder ui) {
        return new MacroEditView(context, this, ui);
    }

    @Override
    public final void applyBase(KeyInputManager key) {
        // With the default repeatCount of -1 nothing is registered.
        if (repeatCount > 0) {
            ScriptRunner task = buildConfig();
            // The same ScriptRunner instance goes to registerCombo and, when repeatInterval is
            // positive, to the CloseListener, so both work on one runner.
            key.registerCombo(repeatCount, selectedIndex, cooldown, task);
            if (repeatInterval > 0) {
                key.registerListener(repeatInterval, new CloseListener(task));
            }
        }
    }

    @Override
    public final boolean hasPosition() {
        // Overrides the base check: the answer depends only on repeatCount being positive, not on
        // position.
        return repeatCount > 0;
    }

    @Override
    public final void readFrom(JsonValue json) {
        // Base fields such as uuid and position are filled first, before the macro fields under
        // keys 33 and up.
        readBase(json);
        label = json.getString(33, "");
        repeatCount = json.getInt(34, -1);
        repeatInterval = json.getInt(35, -1);
        loopCount = json.getInt(36, 0);
        loopEnabled = json.getBoolean(37, false);
        delayMs = json.getInt(38, 150);
        randomizeDelay = json.getBoolean(39, true);
        playMode = json.getInt(40, 1);
        // A fresh array replaces any steps from an earlier read instead of appending to them.
        JSONArray actions = new JSONArray();
        for (JsonValue item : json.getArray(41)) {
            String name = item.getString(2, "tap");
            // Unknown step names fall back to the first step type
            int value = 1;
            for (int i : ColorUtil.values(6)) {
                if (UiUtils.actionName(i).equals(name)) {
                    value = i;
                    break;
                }
            }
            ActionBuilder builder = new ActionBuilder(value);
            JsonValue params = item.getObject(42);
            // A step with no params object at key 42 gets no putParam calls.
            if (params != null) {
                // Each case reads fixed integer keys with its own defaults. For example, a missing
                // duration gives 50 for ordinal 0, 200 for ordinal 1 and 100 for ordinal 2.
                // Ordinals outside 0 to 5 add no params.
                switch (ColorUtil.ordinal(value)) {
                    case 0: {
                        builder.putParam(params.getInt(3, 0), "x");
                        builder.putParam(params.getInt(4, 0), "y");
                        int duration = params.getInt(43, 50);
                        builder.putParam(duration, "duration");
                        break;
                    }
                    case 1: {
                        builder.putParam(params.getInt(44, 0), "startX");
                        builder.putParam(params.getInt(45, 0), "startY");
                        builder.putParam(params.getInt(46, 100), "endX");
                        builder.putParam(params.getInt(47, 100), "endY");
                        int duration = params.getInt(43, 200);
                        builder.putParam(duration, "duration");
                        break;
                    }
                    case 2:
                        builder.putParam(params.getInt(43, 100), "duration");
                        break;
                    case 3:
                        builder.putParam(params.getInt(48, 0), "action");
                        break;
                    // Ordinals 4 and 5 share the single delay field at key 49.
                    case 4:
                    case 5:
                        builder.putParam(params.getInt(49, 0), "delay");
                        break;
                }
            }
            actions.put(builder.toJson());
        }
        this.actions = actions;
        // Missing keys give selectedIndex -1 and cooldown 10.
        selectedIndex = json.getInt(11, -1);
        cooldown = json.getInt(12, 10);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
        writer.writeString(33, label);
        writer.writeInt(34, repeatCount);
        writer.writeInt(35, repeatInterval);
        writer.writeInt(36, loopCount);
        writer.writeBoolean(37, loopEnabled);
        writer.writeInt(38, delayMs);
        writer.writeBoolean(39, randomizeDelay);
        writer.writeInt(40, playMode);
        writer.beginArray(41);
        // Steps are rebuilt from the stored JSON, so the written list mirrors actions, including
        // the fallback to type 1 for unknown names.
        for (ActionBuilder item : parseActions()) {
            writer.beginObject();
            int type = item.actionType;
            writer.writeString(2, UiUtils.actionName(type));
            // Each step opens two objects, the step itself and its params at key 42, and the two
            // end calls below close them in reverse order.
            writer.beginObject(42);
            switch (ColorUtil.ordinal(type)) {
                case 0:
                    writer.writeInt(3, item.params.optInt("x", 0));
                    writer.writeInt(4, item.params.optInt("y", 0));
                    // These defaults match the ones in readFrom, so a step read with missing
                    // params writes back the same values.
                    int duration = item.params.optInt("duration", 50);
                    writer.writeInt(43, duration);
                    break;
                case 1:
                    writer.writeInt(44, item.params.optInt("startX", 0));
                    writer.writeInt(45, item.params.optInt("startY", 0));
                    writer.writeInt(46, item.params.optInt("endX", 100));
                    writer.writeInt(47, item.params.optInt("endY", 100));
                    int duration1 = item.params.optInt("duration", 200);
                    writer.writeInt(43, duration1);
                    break;
                case 2:
                    writer.writeInt(43, item.params.optInt("duration", 100));
                    break;
                case 3:
                    writer.writeInt(48, item.params.optInt("action", 0));
                    break;
                case 4:
                case 5:
                    writer.writeInt(49, item.params.optInt("delay", 0));
                    break;
            }
            writer.end();
            writer.end();
        }
        writer.end();
        // With selectedIndex 0 or -1 both keys are omitted, so the next readFrom restores -1 and
        // 10. A stored 0 therefore comes back as -1.
        if (selectedIndex > 0) {
            writer.writeInt(11, selectedIndex);
            writer.writeInt(12, cooldown);
        }
    }

    // Converts the stored steps into plain maps for the runner
    public final ScriptRunner buildConfig() {
        // The runner loops only when looping is enabled and the action is not paused.
        boolean loop = loopEnabled && !paused;
        int count = loopCount, delay = delayMs;
        boolean randomize = randomizeDelay;
        int mode = playMode;
        List<Map<String, Object>> actions = new ArrayList<>();
        for (int i = 0; i < this.actions.length(); i++) {
            // Entries that are not JSON objects are skipped.
            JSONObject item = this.actions.optJSONObject(i);
            if (item != null) {
                Map<String, Object> config = new HashMap<>();
                // A step without a type gets an empty string here, with no fallback to "tap" as in
                // parseActions.
                config.put("type", item.optString("type"));
                JSONObject params = item.optJSONObject("params");
                if (params != null) {
                    Map<String, Object> map = new HashMap<>();
                    // Params are copied key by key into a HashMap, so the runner receives a plain
                    // Map; each value is passed on as returned by opt.
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, params.opt(key));
                    }
                    config.put("params", map);
                }
                actions.add(config);
            }
        }
        return new ScriptRunner(count, randomize, mode, actions, loop, delay);
    }

    public final ArrayList<ActionBuilder> parseActions() {
        ArrayList<ActionBuilder> list = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++) {
            JSONObject item = actions.optJSONObject(i);
            if (item != null) {
                // Type resolution matches readFrom: a missing name counts as "tap", and unmatched
                // names give type 1.
                String typeName = item.optString("type", "tap");
                int type = 1;
                for (int actionType : ColorUtil.values(6)) {
                    if (UiUtils.actionName(actionType).equals(typeName)) {
                        type = actionType;
                        break;
                    }
                }
                ActionBuilder builder = new ActionBuilder(type);
                JSONObject params = item.optJSONObject("params");
                if (params != null) {
                    // The builder keeps a reference to the same JSONObject held in actions, so
                    // changing builder.params changes the stored step.
                    builder.params = params;
                }
                list.add(builder);
            }
        }
        return list;
    }

    public final void setActions(ArrayList<ActionBuilder> list) {
        // The list replaces all existing steps; a null list leaves an empty array.
        actions = new JSONArray();
        if (list != null) {
            for (ActionBuilder builder : list) {
                actions.put(builder.toJson());
            }
        }
    }
}
