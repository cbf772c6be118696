package app.action;

import android.content.Context;

import java.util.HashMap;

import app.recoil2.PubgMenuItemFactory;
import eventauth.JsonValue;

/**
 * ConfigRegistry — the mapping node types by name: the built-in ones (the ActionType picker
 * entries) and the ones the recoil plugins add (their factories, keyed by the node's type name).
 */
public final class ConfigRegistry {
    public static ConfigRegistry instance;
    public final HashMap<String, ActionType> primaryTypes = new HashMap<>();
    public final HashMap<String, PubgMenuItemFactory> secondaryFactories = new HashMap<>();

    public ConfigRegistry() {
        // In ActionType index order: create() builds the node type with that name.
        String[] names = {"toggle_ball_visibility", "normal_press", "continuous_tap", "joystick", "link_move",
                "fps_view", "mouse_scroll", "normal_swipe", "smart_long_press_group", "macro"};
        for (int i = 0; i < names.length; i++) {
            primaryTypes.put(names[i], new ActionType(i));
        }
    }

    public static synchronized ConfigRegistry getInstance() {
        if (instance == null) {
            instance = new ConfigRegistry();
        }
        return instance;
    }

    /** The user-visible name of a node type; an unknown name is shown as it is. */
    public final String getLabel(Context context, String typeName) {
        ActionType type = primaryTypes.get(typeName);
        if (type != null) {
            return type.getLabel(context);
        }
        PubgMenuItemFactory factory = secondaryFactories.get(typeName);
        return factory != null ? factory.getLabel() : typeName;
    }

    /** Builds the node a stored object describes (type name in field 2); null for an unknown type. */
    public final BaseAction createItem(JsonValue json) {
        String name = json.getString(2, null);
        ActionType type = primaryTypes.get(name);
        PubgMenuItemFactory factory = secondaryFactories.get(name);
        BaseAction item = type != null ? type.create() : factory != null ? factory.createDefaultItem() : null;
        if (item != null) {
            item.readFrom(json);
        }
        return item;
    }
}
