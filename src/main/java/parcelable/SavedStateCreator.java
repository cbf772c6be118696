package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.internal.ParcelableSparseArray;
import com.google.android.material.stateful.ExtendableSavedState;

import common.Logger2;

/**
 * One creator serves five saved-state types chosen by kind. Any kind outside 0 to 3 falls through
 * to DrawerLayout.SavedState.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
   public final int kind;

   public SavedStateCreator(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object createFromParcel(Parcel source) {
      switch (kind) {
         case 0:
            return new ExtendableSavedState(source, null);
         case 1:
            // Only an empty super state is accepted here.
            Parcelable superState = source.readParcelable(null);
            // A non-null super state is logged and yields null rather than EMPTY_STATE. The
            // loader-less and loader variants behave the same way.
            if (superState != null) {
               Logger2.stateError("superState must be null");
               return null;
            } else {
               return AbsSavedState.EMPTY_STATE;
            }
         case 2:
            return new ViewPager.SavedState(source, null);
         case 3:
            return new ParcelableSparseArray(source, null);
         default:
            return new DrawerLayout.SavedState(source, null);
      }
   }

   @Override
   public final Object createFromParcel(Parcel source, ClassLoader loader) {
      switch (kind) {
         case 0:
            return new ExtendableSavedState(source, loader);
         case 1:
            Parcelable superState = source.readParcelable(loader);
            if (superState != null) {
               Logger2.stateError("superState must be null");
               return null;
            } else {
               return AbsSavedState.EMPTY_STATE;
            }
         case 2:
            return new ViewPager.SavedState(source, loader);
         case 3:
            return new ParcelableSparseArray(source, loader);
         default:
            return new DrawerLayout.SavedState(source, loader);
      }
   }

   @Override
   public final Object[] newArray(int size) {
      // The element type follows the same kind mapping as createFromParcel, so kinds above 3 give
      // DrawerLayout.SavedState arrays.
      switch (kind) {
         case 0:
            return new ExtendableSavedState[size];
         case 1:
            return new AbsSavedState[size];
         case 2:
            return new ViewPager.SavedState[size];
         case 3:
            return new ParcelableSparseArray[size];
         default:
            return new DrawerLayout.SavedState[size];
      }
   }
}
