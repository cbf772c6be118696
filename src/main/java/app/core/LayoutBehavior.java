package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import attachment.vision.FlagPair;
import eventauth.JsonValue;

/**
 * LayoutBehavior — the tagged-tree reader for BinaryWriter output, key names for input codes and
 * the scope-toggle region check.
 *
 * <p>Format: a value is a tag byte then its payload. 1 int: zigzag varint; 2 double: 8 bytes big
 * endian; 3 string: varint length, UTF-8; 4 array: varint count, that many values; 5 object:
 * varint count, that many entries, each a key then a value, the key a varint id &gt; 0 or 0
 * followed by a name (varint length, UTF-8); 6 boolean: one byte; 7 float: 4 bytes big endian.
 * Varints are unsigned LEB128.
 */
public final class LayoutBehavior {

    /** Names of the Linux input key codes 1..111 the keyboard grab reports (null: no name). */
    public static final String[] KEY_NAMES = {
            null, "Esc", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "=", "Backspace", "Tab",
            "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "[", "]", "Enter", "Ctrl",
            "A", "S", "D", "F", "G", "H", "J", "K", "L", ";", "'", "`", "Shift", "\\",
            "Z", "X", "C", "V", "B", "N", "M", ",", ".", "/", "RShift", "Num*", "Alt", "Space", "CapsLock",
            "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "NumLock", "ScrollLock",
            "Num7", "Num8", "Num9", "Num-", "Num4", "Num5", "Num6", "Num+", "Num1", "Num2", "Num3", "Num0", "Num.",
            null, null, null, "F11", "F12", null, null, null, null, null, null, null, "NumEnter", "RCtrl", "Num/",
            null, "RAlt", null, "Home", "Up", "PgUp", "Left", "Right", "End", "Down", "PgDn", "Insert", "Delete"
    };

    /** Names of the mouse buttons, codes 272 (BTN_LEFT) to 276 (BTN_EXTRA). */
    public static final String[] MOUSE_NAMES = {"Mouse L", "Mouse R", "Mouse M", "Mouse 4", "Mouse 5"};

    public static JsonValue readTag(byte[] data) {
        try {
            return readValue(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return null;
        }
    }

    /** The elements of an encoded array; empty when the data holds no array. */
    public static List<JsonValue> readTagList(byte[] data) {
        JsonValue value = data != null ? readTag(data) : null;
        return value != null && value.listValues != null ? value.listValues : new ArrayList<>();
    }

    public static JsonValue readValue(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case JsonValue.INT: {
                long raw = readVarint(in);
                return new JsonValue(tag, (raw >>> 1) ^ -(raw & 1));
            }
            case JsonValue.DOUBLE:
                return new JsonValue(tag, in.readDouble());
            case JsonValue.STRING:
                return new JsonValue(tag, readString(in));
            case JsonValue.ARRAY: {
                JsonValue array = new JsonValue(tag, null);
                for (long n = readVarint(in); n > 0; n--) {
                    array.listValues.add(readValue(in));
                }
                return array;
            }
            case JsonValue.OBJECT: {
                JsonValue object = new JsonValue(tag, null);
                for (long n = readVarint(in); n > 0; n--) {
                    int id = (int) readVarint(in);
                    if (id == 0) {
                        String name = readString(in);
                        object.namedValues.put(name, readValue(in));
                    } else {
                        object.fields.put(id, readValue(in));
                    }
                }
                return object;
            }
            case JsonValue.BOOLEAN:
                return new JsonValue(tag, in.readUnsignedByte() != 0);
            case 7:
                return new JsonValue(JsonValue.DOUBLE, (double) in.readFloat());
            default:
                throw new IOException("Unknown tag " + tag);
        }
    }

    public static long readVarint(DataInputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("Bad varint");
    }

    public static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[(int) readVarint(in)];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Display name of an input key or mouse button code. */
    public static String keyLabel(Context context, int code) {
        if (code > 0 && code < KEY_NAMES.length && KEY_NAMES[code] != null) {
            return KEY_NAMES[code];
        }
        if (code >= 272 && code < 272 + MOUSE_NAMES.length) {
            return MOUSE_NAMES[code - 272];
        }
        if (code == 512 || code == 513) {
            return code == 512 ? "Wheel Up" : "Wheel Down";
        }
        return "Key " + code;
    }

    /**
     * Checks the two halves of a captured scope-toggle region: a half is flagged when the spread
     * of its brightness (standard deviation) is above threshold, i.e. an icon is drawn there.
     */
    public static FlagPair analyzeBitmap(Bitmap bitmap, double threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int half = width / 2;
        return new FlagPair(brightnessSpread(bitmap, 0, half, height) > threshold,
                brightnessSpread(bitmap, half, width, height) > threshold);
    }

    public static double brightnessSpread(Bitmap bitmap, int fromX, int toX, int height) {
        long n = (long) (toX - fromX) * height;
        if (n <= 0) {
            return 0.0;
        }
        double sum = 0.0;
        double sumSquares = 0.0;
        for (int y = 0; y < height; y++) {
            for (int x = fromX; x < toX; x++) {
                int pixel = bitmap.getPixel(x, y);
                double luma = 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
                sum += luma;
                sumSquares += luma * luma;
            }
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0.0, sumSquares / n - mean * mean));
    }
}
