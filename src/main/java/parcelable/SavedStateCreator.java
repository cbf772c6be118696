/*
 * A single Parcelable creator that dispatches on a kind code to one of five saved-state types: a
 * material extendable state, an empty AbsSavedState, ViewPager state, a parcelable sparse array
 * and DrawerLayout state. Both createFromParcel variants and newArray use the same mapping, and
 * every kind above 3 goes to the drawer state. The loader-less variant reads with a null class
 * loader wherever it reads directly.
 */
package parcelable;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.internal.ParcelableSparseArray;
import com.google.android.material.stateful.ExtendableSavedState;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
   public final int kind;

   public SavedStateCreator(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object createFromParcel(Parcel source) {
      switch (kind) {
         case 0:
            // Delegates to the type's own creator, so the parcel is read in the layout that type
            // wrote.
            return ExtendableSavedState.CREATOR.createFromParcel(source);
         case 1:
            // Only an empty super state is accepted here.
            Parcelable superState = source.readParcelable(null);
            // A non-null super state is refused with IllegalStateException. The loader-less and
            // loader variants behave the same way.
            if (superState != null) {
               throw new IllegalStateException("superState must be null");
            } else {
               return AbsSavedState.EMPTY_STATE;
            }
         case 2:
            return ViewPager.SavedState.CREATOR.createFromParcel(source);
         case 3:
            return new ParcelableSparseArray(source, null);
         default:
            return DrawerStates.CREATOR.createFromParcel(source);
      }
   }

   @Override
   public final Object createFromParcel(Parcel source, ClassLoader loader) {
      switch (kind) {
         case 0:
            // The cast lets the loader be passed on; it holds only if the library creator
            // implements ClassLoaderCreator, otherwise it throws ClassCastException.
            return ((Parcelable.ClassLoaderCreator<?>) ExtendableSavedState.CREATOR).createFromParcel(source, loader);
         case 1:
            Parcelable superState = source.readParcelable(loader);
            if (superState != null) {
               throw new IllegalStateException("superState must be null");
            } else {
               return AbsSavedState.EMPTY_STATE;
            }
         case 2:
            return ((Parcelable.ClassLoaderCreator<?>) ViewPager.SavedState.CREATOR).createFromParcel(source, loader);
         case 3:
            return new ParcelableSparseArray(source, loader);
         default:
            return DrawerStates.CREATOR.createFromParcel(source, loader);
      }
   }

   @Override
   public final Object[] newArray(int size) {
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
            // Array creation is delegated too, because the drawer state type is reachable only
            // from inside a DrawerLayout subclass.
            return DrawerStates.CREATOR.newArray(size);
      }
   }

   /** DrawerStates — reaches DrawerLayout's protected SavedState type and its creator. */
   private abstract static class DrawerStates extends DrawerLayout {
      /**
       * SavedState resolves here to DrawerLayout's inherited protected type. Being abstract, the
       * class cannot be instantiated, so only its static field is read.
       */
      static final Parcelable.ClassLoaderCreator<?> CREATOR =
            (Parcelable.ClassLoaderCreator<?>) SavedState.CREATOR;

      DrawerStates(Context context) {
         super(context);
      }
   }
}
