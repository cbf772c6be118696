/*
 * Holds a sensitivity profile: a name, an overall level, a level per scope mode, a curve of {x, y}
 * points per scope mode, and a multiplier per scope mode and stance. read fills these from a
 * JsonValue under numeric tags and uses defaults for anything absent, while write emits the same
 * tags and shapes to a BinaryWriter, so roundTrip can chain the two to get a fresh copy. The two
 * setters rescale curve y values whenever the matching level changes.
 */
package settings;

import app.color.BinaryWriter;

import app.core.LayoutBehavior;

import eventauth.JsonValue;
import eventauth.OutputBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SensitivitySettings {
    public String profileName;
    public int sensitivity;
    public static final String[] stances = {"crouch", "prone"};
    public static final String[] scopeModes = {"unscoped", "scoped"};
    public static final int scopeCount = scopeModes.length;
    /**
     * One level per scope mode, indexed in scopeModes order; 100 is the default and also the
     * fallback the setters use when a stored level is not positive.
     */
    public final int[] scopeSensitivity = {100, 100};
    /**
     * Scope name to its list of {x, y} points; both the constructor and read leave at least one
     * point, {0, 0}, in each list they build.
     */
    public HashMap<String, List<double[]>> curves = new HashMap<>();
    public HashMap<String, Map<String, Double>> scopeCurves = new HashMap<>();

    public SensitivitySettings() {
        this.profileName = "general";
        this.sensitivity = 100;
        for (String str : scopeModes) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(new double[]{0.0d, 0.0d});
            this.curves.put(str, arrayList);
        }
        for (String scope : scopeModes) {
            HashMap hashMap = new HashMap();
            for (String stance : stances) {
                hashMap.put(stance, Double.valueOf(1.0d));
            }
            this.scopeCurves.put(scope, hashMap);
        }
    }

    public static String scopeName(int i) {
        String[] strArr = scopeModes;
        // Any out-of-range index, negative or too large, falls back to the first mode:
        // scopeName(5) returns "unscoped".
        return (i < 0 || i >= scopeCount) ? strArr[0] : strArr[i];
    }

    public static SensitivitySettings read(JsonValue jsonValue) {
        SensitivitySettings sensitivitySettings = new SensitivitySettings();
        sensitivitySettings.profileName = jsonValue.getString(93, "general");
        sensitivitySettings.sensitivity = jsonValue.getInt(94, 100);
        if (jsonValue.hasKey(70)) {
            List<JsonValue> array = jsonValue.getArray(70);
            // Copies at most scopeCount entries: a one-element array leaves the scoped level at
            // 100, and extra entries are ignored.
            for (int i = 0; i < scopeCount && i < array.size(); i++) {
                sensitivitySettings.scopeSensitivity[i] = (int) array.get(i).asLong(0);
            }
        }
        JsonValue object = jsonValue.getObject(95);
        String[] strArr = scopeModes;
        // Without this object the constructor's default curves survive; with it the map is
        // rebuilt, and a scope missing from it gets the single point {0, 0}.
        if (object != null) {
            sensitivitySettings.curves = new HashMap<>();
            for (String str : strArr) {
                JsonValue named = object.getNamed(str);
                ArrayList arrayList = new ArrayList();
                if (named == null) {
                    arrayList.add(new double[]{0.0d, 0.0d});
                } else {
                    List<JsonValue> list = named.listValues;
                    if (list == null) {
                        list = Collections.emptyList();
                    }
                    // An empty point list is also replaced by {0, 0}, so read never leaves a curve
                    // empty.
                    if (list.isEmpty()) {
                        arrayList.add(new double[]{0.0d, 0.0d});
                    } else {
                        List<JsonValue> points = named.listValues;
                        if (points == null) {
                            points = Collections.emptyList();
                        }
                        for (JsonValue point : points) {
                            List<JsonValue> coords = point.listValues;
                            if (coords == null) {
                                coords = Collections.emptyList();
                            }
                            int size = coords.size();
                            double d = 0.0d;
                            // Missing coordinates read as 0, so a point stored as [5] becomes {5,
                            // 0} and an empty one {0, 0}.
                            double asDouble = size > 0 ? coords.get(0).asDouble(0.0d) : 0.0d;
                            if (coords.size() > 1) {
                                d = coords.get(1).asDouble(0.0d);
                            }
                            arrayList.add(new double[]{asDouble, d});
                        }
                    }
                }
                sensitivitySettings.curves.put(str, arrayList);
            }
        }
        // Unlike curves, the multipliers are always rebuilt; a missing tag, scope or stance yields
        // 1.0.
        sensitivitySettings.scopeCurves = new HashMap<>();
        JsonValue stanceObject = jsonValue.getObject(96);
        for (String scope : strArr) {
            HashMap hashMap = new HashMap();
            JsonValue scopeValue = stanceObject != null ? stanceObject.getNamed(scope) : null;
            for (String stance : stances) {
                if (scopeValue != null) {
                    JsonValue stanceValue = scopeValue.getNamed(stance);
                    hashMap.put(stance, Double.valueOf(stanceValue != null ? stanceValue.asDouble(1.0d) : 1.0d));
                } else {
                    hashMap.put(stance, Double.valueOf(1.0d));
                }
            }
            sensitivitySettings.scopeCurves.put(scope, hashMap);
        }
        return sensitivitySettings;
    }

    public final void write(BinaryWriter binaryWriter) {
        // Frames are pushed on this stack directly below; each such push is matched by one end()
        // call, just as each begin call is.
        ArrayDeque arrayDeque = (ArrayDeque) binaryWriter.frames;
        binaryWriter.writeString(93, this.profileName);
        binaryWriter.writeInt(94, this.sensitivity);
        binaryWriter.beginArray(70);
        for (int value : this.scopeSensitivity) {
            BinaryWriter.writeInt(binaryWriter.stream(), value);
            binaryWriter.endValue();
        }
        binaryWriter.end();
        binaryWriter.beginObject(95);
        for (String str : scopeModes) {
            List<double[]> list = this.curves.get(str);
            if (list != null) {
                // Scope name written as a length-prefixed UTF-8 key
                ByteArrayOutputStream byteArrayOutputStream = binaryWriter.stream();
                BinaryWriter.putLong(byteArrayOutputStream, 0L);
                byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
                BinaryWriter.putLong(byteArrayOutputStream, bytes.length);
                byteArrayOutputStream.write(bytes, 0, bytes.length);
                binaryWriter.endValue();
                // Each curve becomes a nested frame holding one nested two-value frame per point,
                // x then y, the shape read expects when it takes the first and second list
                // entries.
                arrayDeque.push(new OutputBuffer(false));
                for (double[] dArr : list) {
                    binaryWriter.endValue();
                    arrayDeque.push(new OutputBuffer(false));
                    BinaryWriter.writeDouble(binaryWriter.stream(), dArr[0]);
                    binaryWriter.endValue();
                    BinaryWriter.writeDouble(binaryWriter.stream(), dArr[1]);
                    binaryWriter.endValue();
                    binaryWriter.end();
                }
                binaryWriter.end();
            }
        }
        binaryWriter.end();
        binaryWriter.beginObject(96);
        for (String scope : scopeModes) {
            Map<String, Double> map = this.scopeCurves.get(scope);
            if (map != null) {
                ByteArrayOutputStream byteArrayOutputStream = binaryWriter.stream();
                BinaryWriter.putLong(byteArrayOutputStream, 0L);
                byte[] bytes = scope.getBytes(StandardCharsets.UTF_8);
                BinaryWriter.putLong(byteArrayOutputStream, bytes.length);
                byteArrayOutputStream.write(bytes, 0, bytes.length);
                binaryWriter.endValue();
                arrayDeque.push(new OutputBuffer(true));
                for (String stance : stances) {
                    Double d = map.get(stance);
                    // A stance missing from the map is written as 1.0, the same default read
                    // applies.
                    binaryWriter.writeDouble(stance, d != null ? d.doubleValue() : 1.0d);
                }
                binaryWriter.end();
            }
        }
        binaryWriter.end();
    }

    public final SensitivitySettings roundTrip() {
        try {
            BinaryWriter binaryWriter = new BinaryWriter(7);
            // write emits only tagged fields, so they are wrapped in one outer object opened here
            // and closed right after.
            binaryWriter.beginObject();
            write(binaryWriter);
            binaryWriter.end();
            JsonValue readTag = LayoutBehavior.readTag(binaryWriter.stream.toByteArray());
            // Neither a null parse nor any exception reaches the caller: both produce a default
            // profile, so roundTrip never returns null.
            return readTag != null ? read(readTag) : new SensitivitySettings();
        } catch (Exception e) {
            return new SensitivitySettings();
        }
    }

    /**
     * Non-positive values are ignored, and a stored level that is not positive counts as 100.
     * Every curve's y values scale by new over old, so going from 100 to 150 turns a y of 40 into
     * 60; x values and stance multipliers stay as they are.
     */
    public final void setSensitivity(int value) {
        if (value <= 0) {
            return;
        }
        int current = this.sensitivity;
        int previous = current > 0 ? current : 100;
        if (previous != value) {
            double d = (double) value / previous;
            for (List<double[]> list : this.curves.values()) {
                Iterator<double[]> it = list.iterator();
                while (it.hasNext()) {
                    it.next()[1] *= d;
                }
            }
            this.sensitivity = value;
        }
    }

    /**
     * Out-of-range indexes and non-positive values are ignored. Only that scope's curve changes,
     * and its y values scale by old over new, the inverse of setSensitivity: raising scoped from
     * 100 to 200 turns a y of 40 into 20.
     */
    public final void setScopeSensitivity(int scopeIndex, int value) {
        int[] iArr = this.scopeSensitivity;
        if (scopeIndex < 0 || scopeIndex >= iArr.length) {
            return;
        }
        if (value <= 0) {
            return;
        }
        int previous = iArr[scopeIndex] > 0 ? iArr[scopeIndex] : 100;
        if (previous != value) {
            double d = 1.0d / ((double) value / previous);
            String str = scopeModes[scopeIndex];
            List<double[]> list = this.curves.get(str);
            if (list != null) {
                for (double[] dArr : list) {
                    dArr[1] = dArr[1] * d;
                }
            }
            iArr[scopeIndex] = value;
        }
    }
}
