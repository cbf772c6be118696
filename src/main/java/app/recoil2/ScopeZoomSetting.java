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

public final class ScopeZoomSetting extends BaseAction {
    public int zoomLevel;

    @Override
    public final View createView(Context context, DispatchHolder dispatchHolder) {
        return new RecoilOptionView(context, this, dispatchHolder);
    }

    @Override
    public final String getTypeName() {
        return "pubg_smart_scope_zoom";
    }

    @Override
    public final void applyBase(KeyInputManager keyInputManager) {
        PubgMenuItemFactory pubgMenuItemFactory = (PubgMenuItemFactory) ((HashMap) ConfigRegistry.getInstance().secondaryFactories).get("pubg_smart_scope_zoom");
        if (pubgMenuItemFactory != null) {
            pubgMenuItemFactory.dispatchItem(this, new CallbackHolder(15, keyInputManager));
        }
    }

    @Override
    public final void readFrom(JsonValue jsonValue) {
        readBase(jsonValue);
        this.zoomLevel = jsonValue.getInt(97, 0);
    }

    public ScopeZoomSetting(int i) {
        super(i);
    }

    @Override
    public final void writeTo(BinaryWriter binaryWriter) {
        writeBase(binaryWriter);
        binaryWriter.writeInt(97, this.zoomLevel);
    }
}
