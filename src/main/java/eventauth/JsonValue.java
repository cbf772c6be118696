package eventauth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * JsonValue — one node of the tagged tree that LayoutBehavior.readTag decodes from BinaryWriter
 * output: a scalar, a list, or an object whose fields have int ids or string names.
 */
public final class JsonValue {
    public static final int NULL = 0;
    public static final int INT = 1;
    public static final int DOUBLE = 2;
    public static final int STRING = 3;
    public static final int ARRAY = 4;
    public static final int OBJECT = 5;
    public static final int BOOLEAN = 6;

    public final int type;
    /** Long, Double, String or Boolean for a scalar; null otherwise. */
    public final Object value;
    /** Elements of an array; null for other types. */
    public List<JsonValue> listValues;
    /** Fields of an object by name; null for other types. */
    public LinkedHashMap<String, JsonValue> namedValues;
    /** Fields of an object by id; null for other types. */
    public HashMap<Integer, JsonValue> fields;

    public JsonValue(int type, Object value) {
        this.type = type;
        this.value = value;
        if (type == ARRAY) {
            listValues = new ArrayList<>();
        } else if (type == OBJECT) {
            namedValues = new LinkedHashMap<>();
            fields = new HashMap<>();
        }
    }

    public final boolean hasKey(int id) {
        return fields != null && fields.containsKey(id);
    }

    public final JsonValue getObject(int id) {
        JsonValue child = fields != null ? fields.get(id) : null;
        return child != null && child.type == OBJECT ? child : null;
    }

    public final JsonValue getNamed(String name) {
        return namedValues != null ? namedValues.get(name) : null;
    }

    /** The field's element list itself (edits show in this tree); an empty list when absent. */
    public final List<JsonValue> getArray(int id) {
        JsonValue child = fields != null ? fields.get(id) : null;
        return child != null && child.listValues != null ? child.listValues : new ArrayList<>();
    }

    public final int getInt(int id, int def) {
        JsonValue child = fields != null ? fields.get(id) : null;
        return child != null ? (int) child.asLong(def) : def;
    }

    public final int accept(int id, int def) {
        return getInt(id, def);
    }

    public final double getDouble(int id) {
        JsonValue child = fields != null ? fields.get(id) : null;
        return child != null ? child.asDouble(0.0) : 0.0;
    }

    public final String getString(int id, String def) {
        JsonValue child = fields != null ? fields.get(id) : null;
        return child != null && child.value instanceof String ? (String) child.value : def;
    }

    public final boolean getBoolean(int id, boolean def) {
        JsonValue child = fields != null ? fields.get(id) : null;
        if (child == null) {
            return def;
        }
        if (child.value instanceof Boolean) {
            return (Boolean) child.value;
        }
        return child.value instanceof Number ? ((Number) child.value).longValue() != 0 : def;
    }

    public final long asLong(long def) {
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public final double asDouble(double def) {
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }
}
