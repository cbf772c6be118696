package app.recoil2;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.color.BinaryWriter;
import app.recoil.CallbackHolder;
import app.ui2.DispatchHolder;
import eventauth.JsonValue;
import input.keys.KeyInputManager;

/** SmartCrouchModule — the PUBG "smart crouch" node: binds one key (layer) to the plugin's crouch helper. */
public final class SmartCrouchModule extends BaseAction {

    public SmartCrouchModule(int type) {
        super(type);
    }

    @Override
    public final String getTypeName() {
        return "pubg_smart_crouch";
    }

    @Override
    public final View createView(Context context, DispatchHolder holder) {
        return new RecoilPanelView(context, this, holder);
    }

    @Override
    public final void applyBase(KeyInputManager manager) {
        PubgMenuItemFactory factory = (PubgMenuItemFactory) ((HashMap) ConfigRegistry.getInstance().secondaryFactories).get("pubg_smart_crouch");
        if (factory != null) {
            factory.dispatchItem(this, new CallbackHolder(15, manager));
        }
    }

    @Override
    public final void readFrom(JsonValue json) {
        readBase(json);
    }

    @Override
    public final void writeTo(BinaryWriter writer) {
        writeBase(writer);
    }
}
