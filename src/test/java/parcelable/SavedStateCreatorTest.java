package parcelable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.internal.ParcelableSparseArray;
import com.google.android.material.stateful.ExtendableSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedStateCreatorTest {
    static final ClassLoader LOADER = SavedStateCreatorTest.class.getClassLoader();

    static Parcel written(Parcelable state) {
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    static Bundle bundle(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        return bundle;
    }

    @Test
    public void eachKindReadsBackItsSavedState() {
        ExtendableSavedState extendable = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        extendable.extendableStates.put("fab", bundle(7));
        ExtendableSavedState readExtendable = (ExtendableSavedState) new SavedStateCreator(0).createFromParcel(written(extendable), LOADER);
        assertEquals(7, readExtendable.extendableStates.get("fab").getInt("value"));

        Parcel empty = Parcel.obtain();
        empty.writeParcelable(null, 0);
        empty.setDataPosition(0);
        assertSame(AbsSavedState.EMPTY_STATE, new SavedStateCreator(1).createFromParcel(empty));
        Parcel withSuper = Parcel.obtain();
        withSuper.writeParcelable(bundle(1), 0);
        withSuper.setDataPosition(0);
        assertThrows(IllegalStateException.class, () -> new SavedStateCreator(1).createFromParcel(withSuper, LOADER));

        ParcelableSparseArray array = new ParcelableSparseArray();
        array.put(5, bundle(9));
        ParcelableSparseArray readArray = (ParcelableSparseArray) new SavedStateCreator(3).createFromParcel(written(array));
        assertEquals(9, ((Bundle) readArray.get(5)).getInt("value"));

        DrawerLayout drawer = new DrawerLayout(RuntimeEnvironment.getApplication());
        drawer.setId(1);
        SparseArray<Parcelable> saved = new SparseArray<>();
        drawer.saveHierarchyState(saved);
        Object readDrawer = new SavedStateCreator(4).createFromParcel(written(saved.get(1)), LOADER);
        assertSame(saved.get(1).getClass(), readDrawer.getClass());
        assertTrue(new SavedStateCreator(2).newArray(2) instanceof ViewPager.SavedState[]);
    }
}
