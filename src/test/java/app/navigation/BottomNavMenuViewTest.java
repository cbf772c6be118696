package app.navigation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.R;
import com.google.android.material.navigation.NavigationBarPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomNavMenuViewTest {
    static BottomNavMenuView menuView(int items) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);
        BottomNavMenuView view = new BottomNavMenuView(context);
        MenuBuilder menu = new MenuBuilder(context);
        for (int i = 0; i < items; i++) {
            menu.add(0, i + 1, i, "Item " + i);
        }
        NavigationBarPresenter presenter = new NavigationBarPresenter();
        presenter.setMenuView(view);
        view.setPresenter(presenter);
        view.initialize(menu);
        view.buildMenuView();
        return view;
    }

    static String bounds(BottomNavMenuView parent) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            out.append(child.getLeft()).append('-').append(child.getRight()).append(' ');
        }
        return out.toString().trim();
    }

    static void measure(BottomNavMenuView view, int width) {
        view.requestLayout();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(56, MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), 56);
    }

    @Test
    public void itemsShareTheWidthAndLieEdgeToEdge() {
        BottomNavMenuView view = menuView(3);
        measure(view, 362);
        assertEquals("0-121 121-242 242-362", bounds(view));

        // Shifting mode: the selected item gets the active width (96 dp), the others split the rest.
        view.setLabelVisibilityMode(0);
        view.setItemHorizontalTranslationEnabled(true);
        measure(view, 250);
        assertEquals("0-96 96-173 173-250", bounds(view));
        assertEquals(250, view.getMeasuredWidth());
    }
}
