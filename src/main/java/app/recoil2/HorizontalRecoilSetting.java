/*
 * Recoil action whose type name is pubg_horizontal_recoil. It builds a RecoilOptionView as its
 * editor view, and when applied it hands itself to the factory registered under the same key in
 * ConfigRegistry. It stores horizontalRecoil under key 36, after the base fields, on both the JSON
 * read and binary write paths.
 */
package app.recoil2;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.color.BinaryWriter;
import app.recoil.CallbackHolder;
import app.recoil.RecoilOptionView;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;

public final class HorizontalRecoilSetting extends BaseAction {

    public int horizontalRecoil;

    public HorizontalRecoilSetting(int id) {
        super(id);
    }

    @Override
    public final String getTypeName() {
        return "pubg_horizontal_recoil";
    }

    @Override
    public final View createView(Context context, DispatchHolder listener) {
        return new RecoilOptionView(context, this, listener);
    }

    @Override
    public final void applyBase(KeyInputManager settings) {
        ConfigRegistry registry = ConfigRegistry.getInstance();
        PubgMenuItemFactory factory = (PubgMenuItemFactory) ((HashMap) registry.secondaryFactories).get("pubg_horizontal_recoil");
        // Applying does nothing when no factory is registered for this key.
        if (factory != null) {
            factory.dispatchItem(this, new CallbackHolder(15, settings));
        }
    }

    @Override
    public final void readFrom(JsonValue d) {
        readBase(d);
        horizontalRecoil = d.getInt(36, 0);
    }

    @Override
    public final void writeTo(BinaryWriter out) {
        writeBase(out);
        out.writeInt(36, horizontalRecoil);
    }
}
