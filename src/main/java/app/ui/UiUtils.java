/*
 * Static helpers for the UI, with no fields: string builders that join prefixes, values and
 * suffixes, lookups from small integer codes to fixed names, shortcuts for view setup, and error
 * logging to the platform log or the Umeng runtime log. The visibility helpers form a pair:
 * getViewState reads a view's alpha and visibility and turns them into a state code through
 * toViewState, while applyVisibility turns a state code back into a platform visibility or
 * detaches the view. parseMode and modeName convert the four activation mode names to and from
 * codes 1 to 4.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.umeng.commonsdk.debug.UMLogUtils;
import com.umeng.commonsdk.debug.UMRTLog;

import common.Logger2;

import java.util.HashSet;
import java.util.Objects;

import app.util.ColorUtil;

public abstract class UiUtils {
   /**
    * The padding goes onto the layout, but the returned drawable is a new, unconfigured
    * GradientDrawable with no link to the layout; the caller must style it and attach it.
    */
   public static GradientDrawable applyPaddingDrawable(LinearLayout layout, int left, int top, int right, int bottom) {
      layout.setPadding(left, top, right, bottom);
      return new GradientDrawable();
   }

   /**
    * Example: first 3, second 7, prefix "x=" and infix ", y=" give "x=3, y=7".
    */
   public static String buildMessage(int first, int second, String prefix, String infix) {
      return prefix + first + infix + second;
   }

   /**
    * Codes 1 to 9 map to anchor names. Any other code, 0 included, reaches throw null, which
    * raises NullPointerException.
    */
   public static String alignmentName(int anchor) {
      switch (anchor) {
         case 1:
            return "NONE";
         case 2:
            return "LEFT";
         case 3:
            return "TOP";
         case 4:
            return "RIGHT";
         case 5:
            return "BOTTOM";
         case 6:
            return "BASELINE";
         case 7:
            return "CENTER";
         case 8:
            return "CENTER_X";
         case 9:
            return "CENTER_Y";
         default:
            throw null;
      }
   }

   /**
    * Matching is exact and case-sensitive, and a null name throws before any comparison is made.
    */
   public static int parseMode(String name) {
      if (name != null) {
         if (name.equals("ROOT")) {
            return 1;
         } else if (name.equals("SHIZUKU")) {
            return 2;
         } else if (name.equals("WIRED")) {
            return 3;
         } else if (name.equals("WIRELESS")) {
            return 4;
         } else {
            // An unmatched name is passed to Logger2.argumentError with the name appended; if
            // control returns, the method falls through to 0, a code that no mode name uses.
            Logger2.argumentError("No enum constant moe.heroman.eventtest.touchactivator.TouchActivator.ActivationMode.".concat(name));
         }
      } else {
         throw new NullPointerException("Name is null");
      }

      return 0;
   }

   /**
    * Codes 1 to 6 name the action kinds; any other code throws NullPointerException through throw
    * null.
    */
   public static String actionName(int action) {
      switch (action) {
         case 1:
            return "tap";
         case 2:
            return "swipe";
         case 3:
            return "wait";
         case 4:
            return "trigger_recoil";
         case 5:
            return "trigger_anti_stuck_view";
         case 6:
            return "trigger_anti_stuck_joystick";
         default:
            throw null;
      }
   }

   public static String appendInt(int value, String prefix) {
      return prefix + value;
   }

   /**
    * Mirrors parseMode, so modeName(parseMode(s)) gives back s for each of the four accepted
    * names.
    */
   public static String modeName(int mode) {
      switch (mode) {
         case 1:
            return "ROOT";
         case 2:
            return "SHIZUKU";
         case 3:
            return "WIRED";
         case 4:
            return "WIRELESS";
         default:
            throw null;
      }
   }

   // State 0 detaches the view; 1, 2 and 3 make it visible, gone or invisible.
   public static void applyVisibility(View view, int state) {
      // The branches test ColorUtil.ordinal(state) rather than the raw state; an ordinal outside 0
      // to 3 leaves the view unchanged.
      int ordinal = ColorUtil.ordinal(state);
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal != 2) {
               if (ordinal == 3) {
                  if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                     // The result of toString is discarded. It is only called when verbose
                     // FragmentManager logging is on.
                     Objects.toString(view);
                  }

                  view.setVisibility(View.INVISIBLE);
                  return;
               }
            } else {
               if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                  Objects.toString(view);
               }

               view.setVisibility(View.GONE);
               return;
            }
         } else {
            if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
               Objects.toString(view);
            }

            view.setVisibility(View.VISIBLE);
            return;
         }
      } else {
         // The cast expects any parent to be a ViewGroup, and a non-ViewGroup parent throws
         // ClassCastException; a view with no parent is left as it is.
         ViewGroup parent = (ViewGroup) view.getParent();
         if (parent != null) {
            if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
               view.toString();
               parent.toString();
            }

            parent.removeView(view);
         }
      }
   }

   public static String appendIntSuffix(String prefix, int value, String suffix) {
      return prefix + value + suffix;
   }

   /**
    * Converts platform visibility to a state code: VISIBLE (0) gives 2, INVISIBLE (4) gives 4 and
    * GONE (8) gives 3. Any other value is reported to Logger2.argumentError and, if control
    * returns, yields 0.
    */
   public static int toViewState(int visibility) {
      if (visibility != 0) {
         if (visibility != 4) {
            if (visibility == 8) {
               return 3;
            } else {
               Logger2.argumentError("Unknown visibility " + visibility);
               return 0;
            }
         } else {
            return 4;
         }
      } else {
         return 2;
      }
   }

   public static String appendLong(long value, String prefix) {
      return prefix + value;
   }

   public static String appendStateSuffix(String prefix, Fragment value, String suffix) {
      return prefix + value + suffix;
   }

   /**
    * The URL from UMLogUtils.makeUrl is appended to the caller's builder, so the builder still
    * holds it after the call.
    */
   public static String appendUrl(String path, StringBuilder builder) {
      builder.append(UMLogUtils.makeUrl(path));
      return builder.toString();
   }

   public static String kindName(int kind) {
      switch (kind) {
         case 1:
            return "mapping";
         case 2:
            return "recognition";
         case 3:
            return "recoil";
         default:
            throw null;
      }
   }

   /**
    * This helper and the next one change the builder passed in and return its whole contents,
    * including any text it held before the call.
    */
   public static String appendIntAndText(StringBuilder builder, int value, String text) {
      builder.append(value);
      builder.append(text);
      return builder.toString();
   }

   public static String appendTwoStrings(StringBuilder builder, String first, String second) {
      builder.append(first);
      builder.append(second);
      return builder.toString();
   }

   /**
    * Replaces the view's layout params with LinearLayout params, so the view must sit in a
    * LinearLayout.
    */
   public static void setLayoutParams(int width, int height, float weight, TextView view) {
      view.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
   }

   /**
    * Each int is boxed to Integer before it goes into the raw set, and equal values collapse, so
    * the set can grow by fewer than four entries.
    */
   public static void addAllIds(int first, HashSet set, int second, int third, int fourth) {
      set.add(first);
      set.add(second);
      set.add(third);
      set.add(fourth);
   }

   /**
    * textRes is a string resource id passed to setText(int), not literal text; setTextSize(float)
    * reads size in scaled pixels.
    */
   public static void setTextStyle(TextView view, int textRes, int color, float size) {
      view.setText(textRes);
      view.setTextColor(color);
      view.setTextSize(size);
   }

   /**
    * StringBuilder does not override equals, so the set keys on identity: separate builders stay
    * separate entries even when their text is equal.
    */
   public static void addAllLabels(HashSet set, StringBuilder first, StringBuilder second, StringBuilder third, StringBuilder fourth) {
      set.add(first);
      set.add(second);
      set.add(third);
      set.add(fourth);
   }

   public static void addAllStrings(StringBuilder sink, String first, String second, String third, String fourth) {
      sink.append(first);
      sink.append(second);
      sink.append(third);
      sink.append(fourth);
   }

   /**
    * A view that is VISIBLE but fully transparent counts as 4, the same code toViewState gives for
    * INVISIBLE; otherwise visibility alone decides. Example: alpha 0 with visibility 0 gives 4,
    * and alpha 0.5 with visibility 8 gives 3.
    */
   public static int getViewState(View view) {
      return view.getAlpha() == 0.0F && view.getVisibility() == 0 ? 4 : toViewState(view.getVisibility());
   }

   /**
    * The caller passes a builder that already holds the message prefix. The exception message is
    * appended, or the text "null" if there is none, and the whole text is logged at error level.
    */
   public static void logError(Exception error, StringBuilder builder, String tag) {
      builder.append(error.getMessage());
      Log.e(tag, builder.toString());
   }

   /**
    * A non-null value cannot be cast to the type it stands for, which is never created, so it
    * throws. A null value does nothing.
    */
   public static void checkNull(Object value) {
      if (value != null) {
         throw new ClassCastException();
      }

   }

   public static void logException(String prefix, Exception error, String tag) {
      // Concatenation uses the exception's toString, which includes its class name, whereas
      // logError uses only getMessage.
      Log.e(tag, prefix + error);
   }

   public static void logMessage(String prefix, String text, String tag) {
      Log.e(tag, prefix + text);
   }

   public static void logThrowable(String prefix, String tag, Throwable error) {
      Log.e(tag, prefix + error);
   }

   /**
    * Works like logError but writes to the Umeng runtime log instead of the platform log.
    */
   public static void logUmeng(Throwable error, StringBuilder builder, String tag) {
      builder.append(error.getMessage());
      UMRTLog.e(tag, builder.toString());
   }
}
