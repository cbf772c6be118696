package app.color;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Map;

import eventauth.JsonValue;
import eventauth.OutputBuffer;

/**
 * BinaryWriter — a streaming writer of the app's tagged tree, in the format that
 * LayoutBehavior.readTag reads back: tag-prefixed values, arrays and objects as tag, element count
 * and elements, object entries keyed by a field id or by 0 and a name.
 *
 * <p>Each open container is a frame on {@link #frames}. Opening one with a begin method counts it
 * as an element of its parent; a caller that pushes a frame itself, or writes a raw element into
 * {@link #stream()}, counts it with {@link #endValue()}. {@link #end()} closes the innermost frame
 * into its parent, or the outermost into {@link #stream}.
 */
public final class BinaryWriter {
    public final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    public final ArrayDeque<OutputBuffer> frames = new ArrayDeque<>();

    /** The argument is always 7 and has no effect. */
    public BinaryWriter(int version) {
    }

    public final void beginObject() {
        endValue();
        frames.push(new OutputBuffer(true));
    }

    public final void beginArray() {
        endValue();
        frames.push(new OutputBuffer(false));
    }

    public final void beginObject(int id) {
        key(id);
        frames.push(new OutputBuffer(true));
    }

    public final void beginArray(int id) {
        key(id);
        frames.push(new OutputBuffer(false));
    }

    /** Closes the innermost container. */
    public final void end() {
        OutputBuffer frame = frames.pop();
        ByteArrayOutputStream out = stream();
        out.write(frame.keyed ? JsonValue.OBJECT : JsonValue.ARRAY);
        putLong(out, frame.count);
        out.write(frame.buffer.toByteArray(), 0, frame.buffer.size());
    }

    /** Counts one element (or entry) of the innermost container. */
    public final void endValue() {
        OutputBuffer frame = frames.peek();
        if (frame != null) {
            frame.count++;
        }
    }

    /** Where the innermost container's content goes; the output once all are closed. */
    public final ByteArrayOutputStream stream() {
        OutputBuffer frame = frames.peek();
        return frame != null ? frame.buffer : stream;
    }

    public final void writeInt(int id, int value) {
        key(id);
        writeInt(stream(), value);
    }

    /** A null value writes nothing, so the reader falls back to its default. */
    public final void writeString(int id, String value) {
        if (value != null) {
            key(id);
            writeString(stream(), value);
        }
    }

    public final void writeBoolean(int id, boolean value) {
        key(id);
        ByteArrayOutputStream out = stream();
        out.write(JsonValue.BOOLEAN);
        out.write(value ? 1 : 0);
    }

    public final void writeDouble(String name, double value) {
        key(name);
        writeDouble(stream(), value);
    }

    public final void writeEntry(String name, float value) {
        key(name);
        writeFloat(stream(), value);
    }

    /** A raw byte into the innermost container. */
    public final void writeByte(int value) {
        stream().write(value);
    }

    private void key(int id) {
        endValue();
        putLong(stream(), id);
    }

    private void key(String name) {
        endValue();
        putLong(stream(), 0L);
        putName(stream(), name);
    }

    /** An unsigned LEB128 varint, used for counts, field ids and lengths. */
    public static void putLong(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    public static void writeInt(ByteArrayOutputStream out, long value) {
        out.write(JsonValue.INT);
        putLong(out, (value << 1) ^ (value >> 63));
    }

    public static void writeDouble(ByteArrayOutputStream out, double value) {
        out.write(JsonValue.DOUBLE);
        out.write(ByteBuffer.allocate(8).putDouble(value).array(), 0, 8);
    }

    public static void writeFloat(ByteArrayOutputStream out, float value) {
        out.write(7);
        out.write(ByteBuffer.allocate(4).putFloat(value).array(), 0, 4);
    }

    public static void writeString(ByteArrayOutputStream out, String value) {
        out.write(JsonValue.STRING);
        putName(out, value);
    }

    /** UTF-8 with a varint length, as strings and entry names are written. */
    public static void putName(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        putLong(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** Writes a parsed value back in the same format. */
    public static void writeJson(ByteArrayOutputStream out, JsonValue value) {
        switch (value.type) {
            case JsonValue.INT:
                writeInt(out, value.asLong(0));
                break;
            case JsonValue.DOUBLE:
                writeDouble(out, value.asDouble(0.0));
                break;
            case JsonValue.STRING:
                writeString(out, (String) value.value);
                break;
            case JsonValue.BOOLEAN:
                out.write(JsonValue.BOOLEAN);
                out.write((Boolean) value.value ? 1 : 0);
                break;
            case JsonValue.ARRAY:
                out.write(JsonValue.ARRAY);
                putLong(out, value.listValues.size());
                for (JsonValue element : value.listValues) {
                    writeJson(out, element);
                }
                break;
            default:
                out.write(JsonValue.OBJECT);
                putLong(out, value.fields.size() + value.namedValues.size());
                for (Map.Entry<Integer, JsonValue> field : value.fields.entrySet()) {
                    putLong(out, field.getKey());
                    writeJson(out, field.getValue());
                }
                for (Map.Entry<String, JsonValue> named : value.namedValues.entrySet()) {
                    putLong(out, 0L);
                    putName(out, named.getKey());
                    writeJson(out, named.getValue());
                }
                break;
        }
    }
}
