package app.action;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.UiUtils;

/**
 * ActionBuilder — one macro step: its type (1..6, as in UiUtils.actionName) and its params, which
 * may be the same object as the stored step in ActionSequence.actions.
 */
public final class ActionBuilder {
    public int actionType;
    public JSONObject params = new JSONObject();

    public ActionBuilder(int actionType) {
        this.actionType = actionType;
    }

    public final void putParam(int value, String key) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The shape ActionSequence.parseActions and buildConfig read back. */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", UiUtils.actionName(actionType));
            json.put("params", params);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public final String getLabel(Context context) {
        return UiUtils.actionName(actionType);
    }
}
