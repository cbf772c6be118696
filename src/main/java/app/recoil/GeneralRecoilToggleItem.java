/*
 * Stored action that holds a recoil on/off mode next to the base action fields. It builds a
 * RecoilOptionView as its settings panel and saves or loads the mode under field key 36. When
 * applied, it passes itself to a factory that it looks up in the shared ConfigRegistry under its
 * own type name.
 */
package app.recoil;

import android.content.Context;
import android.view.View;

import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.color.BinaryWriter;
import app.recoil2.PubgMenuItemFactory;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;

import java.util.HashMap;

public final class GeneralRecoilToggleItem extends BaseAction {

    /**
     * Index of the chosen option in the settings panel: 0 is hold and 1 is toggle, matching the
     * order of the panel's mode names. RecoilOptionView copies it into its selected field.
     */
    public int recoilMode;

    @Override
    public final View createView(Context ctx, DispatchHolder host){
        return new RecoilOptionView(ctx, this, host);
    }

    @Override
    public final String getTypeName(){return "general_recoil_toggle";
    }

    @Override
    public final void applyBase(KeyInputManager manager) {
        // The lookup key must stay equal to the string returned by getTypeName. If no factory is
        // registered under it, applying the action does nothing.
        PubgMenuItemFactory handler = (PubgMenuItemFactory) ((HashMap) ConfigRegistry.getInstance().secondaryFactories).get("general_recoil_toggle");
        if (handler != null) {
            handler.dispatchItem(this, new CallbackHolder(15, manager));
        }
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
        // Base fields are read first, then key 36; a missing key gives mode 0.
        recoilMode = json.accept(36,0);
    }

    @Override
    public final void writeTo(BinaryWriter out){
        writeBase(out);
        // Uses the same key 36 as readFrom, so a written item reads back with the same mode.
        out.writeInt(36, recoilMode);
    }

    public GeneralRecoilToggleItem(int id) {
        super(id);
    }
}
