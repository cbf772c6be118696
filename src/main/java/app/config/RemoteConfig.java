package app.config;

import app.color.BinaryWriter;
import eventauth.OutputBuffer;
import eventauth.JsonValue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tuning data: a base scale, per-index thresholds, and groups of curves with per-scope value maps.
 * A default instance has 7 thresholds and 67 groups.
 */
public final class RemoteConfig {
   public String appName;
   public String packageName;
   public String buildVersion;
   public String channel;
   public int baseScale;
   public int[] thresholds;
   public final ArrayList groups;

   public RemoteConfig() {
      this.baseScale = 100;
      this.thresholds = new int[]{100, 50, 30, 22, 14, 12, 10};
      this.groups = new ArrayList();

      for (int i = 0; i < 67; i++) {
         this.groups.add(new CurveTables());
      }
   }

   /**
    * Missing string keys become "" and a missing scale becomes 100. Keys 70 and 84 replace the
    * defaults only when present, so absent keys keep the constructor's values.
    */
   public static RemoteConfig parse(JsonValue root) {
      RemoteConfig cfg = new RemoteConfig();
      cfg.appName = root.getString(79, "");
      cfg.packageName = root.getString(80, "");
      cfg.buildVersion = root.getString(81, "");
      cfg.channel = root.getString(82, "");
      cfg.baseScale = root.getInt(83, 100);
      if (root.hasKey(70)) {
         List threshArr = root.getArray(70);
         // The threshold count follows the input array and may differ from the default 7,
         // including zero.
         cfg.thresholds = new int[threshArr.size()];

         for (int i = 0; i < threshArr.size(); i++) {
            cfg.thresholds[i] = (int)((JsonValue)threshArr.get(i)).asLong(0);
         }
      }

      if (root.hasKey(84)) {
         ArrayList groups = cfg.groups;
         groups.clear();
         List<JsonValue> groupsArr = root.getArray(84);

         for (JsonValue groupObj : groupsArr) {
            CurveTables group = new CurveTables();
            if (groupObj.hasKey(85)) {
               List<JsonValue> curveArr = groupObj.getArray(85);

               for (JsonValue curveObj : curveArr) {
                  CurveData curve = new CurveData();
                  curve.points = new ArrayList();
                  curve.scope = curveObj.getInt(87, 0);
                  curve.min = curveObj.getInt(88, 0);
                  curve.max = curveObj.getInt(89, 0);
                  curve.step = curveObj.getInt(90, 0);
                  curve.count = curveObj.getInt(91, 0);

                  for (JsonValue pointObj : curveObj.getArray(92)) {
                     List items = pointObj.listValues;
                     // A point without a list counts as empty, and each missing coordinate reads
                     // as 0.0. For example, [3.5] gives x=3.5, y=0.0.
                     if (items == null) items = Collections.EMPTY_LIST;
                     double x = items.size() > 0 ? ((JsonValue)items.get(0)).asDouble(0.0) : 0.0;
                     double y = items.size() > 1 ? ((JsonValue)items.get(1)).asDouble(0.0) : 0.0;
                     curve.points.add(new double[]{x, y});
                  }

                  group.curves.add(curve);
               }
            }

            if (groupObj.hasKey(86)) {
               ArrayList maps = group.scopeMaps;
               maps.clear();
               List<JsonValue> sphrArr = groupObj.getArray(86);

               for (JsonValue sphrObj : sphrArr) {
                  HashMap map = new HashMap();
                  LinkedHashMap namedValues = sphrObj.namedValues;
                  Set keys = namedValues != null ? namedValues.keySet() : Collections.EMPTY_SET;
                  Iterator keyIterator = keys.iterator();

                  while (keyIterator.hasNext()) {
                     String key = (String)keyIterator.next();
                     JsonValue val = sphrObj.getNamed(key);
                     if (val != null) {
                        map.put(key, val.asDouble(0.0));
                     }
                  }

                  maps.add(map);
               }

               // Scope maps are padded to at least 11, but only when key 86 is present. Longer
               // input lists are kept whole.
               while (maps.size() < 11) {
                  maps.add(new HashMap());
               }
            }

            groups.add(group);
         }

         // Groups are padded up to 67. A file with more than 67 groups keeps them all.
         while (groups.size() < 67) {
            groups.add(new CurveTables());
         }
      }

      return cfg;
   }

   /**
    * Rescales the y of every point in every curve by new/old, so the curves keep their shape
    * relative to the scale. For example, old 100 and new 150 give factor 1.5, and y=2.0 becomes
    * 3.0. Values of zero or below are ignored.
    */
   public final void setBaseScale(int newBase) {
      if (newBase > 0) {
         int oldBase = this.baseScale;
         // A stored base of zero or below is treated as 100 so the division never uses it.
         if (oldBase <= 0) oldBase = 100;
         if (oldBase != newBase) {
            double factor = (double)newBase / oldBase;

            for (Object groupObj : this.groups) {
               CurveTables group = (CurveTables)groupObj;
               for (Object curveObj : group.curves) {
                  CurveData curve = (CurveData)curveObj;
                  for (Object point : curve.points) {
                     ((double[])point)[1] *= factor;
                  }
               }
            }

            this.baseScale = newBase;
         }
      }
   }

   /**
    * Out-of-range indices and non-positive values leave the config unchanged.
    */
   public final void setThreshold(int index, int newVal) {
      if (index >= 0 && index < this.thresholds.length && newVal > 0) {
         int oldVal = this.thresholds[index];
         // A stored threshold of zero or below falls back to the table default for that index, or
         // to 100 past the table's end.
         if (oldVal <= 0) oldVal = index < WeaponTable.scopeMultipliers.length ? WeaponTable.scopeMultipliers[index] : 100;
         if (oldVal != newVal) {
            // This equals old/new, so y moves opposite to the threshold. For example, old 50 and
            // new 100 give 0.5, and y=4.0 becomes 2.0.
            double factor = 1.0 / ((double)newVal / oldVal);
            int[] grips;
            if (index >= 0 && index < WeaponTable.gripGroups.length) {
               grips = WeaponTable.gripGroups[index];
            } else {
               grips = new int[0];
            }

            for (Object groupObj : this.groups) {
               CurveTables group = (CurveTables)groupObj;
               for (Object curveObj : group.curves) {
                  CurveData curve = (CurveData)curveObj;
                  for (int grip : grips) {
                     // Only curves whose min matches one of this index's grip values are rescaled.
                     if (curve.min == grip) {
                        for (Object point : curve.points) {
                           ((double[])point)[1] *= factor;
                        }
                        // Stops after the first match, so a curve is scaled at most once even if
                        // grips repeats a value.
                        break;
                     }
                  }
               }
            }

            this.thresholds[index] = newVal;
         }
      }
   }

   /**
    * Thresholds and scope maps get new containers. Each curve is rebuilt from its fields and its
    * existing points list.
    */
   public final RemoteConfig copy() {
      RemoteConfig copy = new RemoteConfig();
      copy.appName = this.appName;
      copy.packageName = this.packageName;
      copy.buildVersion = this.buildVersion;
      copy.channel = this.channel;
      copy.baseScale = this.baseScale;
      copy.thresholds = this.thresholds.clone();
      copy.groups.clear();

      for (Object groupObj : this.groups) {
         CurveTables group = (CurveTables)groupObj;
         CurveTables newGroup = new CurveTables();

         for (Object curveObj : group.curves) {
            CurveData curve = (CurveData)curveObj;
            CurveData newCurve = new CurveData(curve.scope, curve.min, curve.max, curve.step, curve.count, curve.points);
            newGroup.curves.add(newCurve);
         }

         newGroup.scopeMaps.clear();

         for (Object mapObj : group.scopeMaps) {
            HashMap newMap = new HashMap((Map)mapObj);
            newGroup.scopeMaps.add(newMap);
         }

         copy.groups.add(newGroup);
      }

      return copy;
   }

   /**
    * Returns null instead of throwing for an index outside the list.
    */
   public final CurveTables getGroup(int index) {
      return index >= 0 && index < this.groups.size() ? (CurveTables)this.groups.get(index) : null;
   }

   /**
    * Uses the same keys as parse, so output can be read back. Null strings are written as "".
    */
   public final void write(BinaryWriter w) {
      w.writeString(79, this.appName != null ? this.appName : "");
      w.writeString(80, this.packageName != null ? this.packageName : "");
      w.writeString(81, this.buildVersion != null ? this.buildVersion : "");
      w.writeString(82, this.channel != null ? this.channel : "");
      w.writeInt(83, this.baseScale);
      w.beginArray(70);

      for (int t : this.thresholds) {
         BinaryWriter.writeInt(w.stream(), t);
         w.endValue();
      }

      w.end();
      w.beginArray(84);

      for (Object groupObj : this.groups) {
         CurveTables group = (CurveTables)groupObj;
         w.beginObject();
         w.beginArray(85);

         for (Object curveObj : group.curves) {
            CurveData curve = (CurveData)curveObj;
            w.beginObject();
            w.writeInt(87, curve.scope);
            w.writeInt(88, curve.min);
            w.writeInt(89, curve.max);
            w.writeInt(90, curve.step);
            w.writeInt(91, curve.count);
            w.beginArray(92);

            for (double[] pt : curve.points) {
               // Each point opens its own frame and closes it with end, so the push and
               // the close must stay paired.
               w.endValue();
               // each point is written as a nested two-element array
               ((ArrayDeque)w.frames).push(new OutputBuffer(false));
               double x = pt[0];
               BinaryWriter.writeDouble(w.stream(), x);
               w.endValue();
               double y = pt[1];
               BinaryWriter.writeDouble(w.stream(), y);
               w.endValue();
               w.end();
            }

            w.end();
            w.end();
         }

         w.end();
         w.beginArray(86);

         for (Object mapObj : group.scopeMaps) {
            Map map = (Map)mapObj;
            w.beginObject();

            // The values must be Double; parse stores them that way.
            for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
               w.writeDouble((String)entry.getKey(), (Double)entry.getValue());
            }

            w.end();
         }

         w.end();
         w.end();
      }

      w.end();
   }
}
