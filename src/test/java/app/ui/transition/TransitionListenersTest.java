package app.ui.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransitionListenersTest {
    static final class Recording extends ExpandableBehavior {
        final List<String> changes = new ArrayList<>();

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return false;
        }

        @Override
        protected boolean onExpandedStateChange(View dependency, View child, boolean expanded, boolean animated) {
            changes.add(expanded + " " + animated);
            return true;
        }
    }

    @Test
    public void preDrawAppliesTheFabStateOnceIfItIsUnchanged() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);
        FloatingActionButton fab = new FloatingActionButton(context);
        fab.setExpanded(true);
        View sheet = new View(context);
        Recording behavior = new Recording();

        FabPreDrawListener current = new FabPreDrawListener(behavior, sheet, 0, fab);
        sheet.getViewTreeObserver().addOnPreDrawListener(current);
        // The listener cancels this draw and removes itself, so the next frame draws.
        assertTrue(sheet.getViewTreeObserver().dispatchOnPreDraw());
        assertFalse(sheet.getViewTreeObserver().dispatchOnPreDraw());
        new FabPreDrawListener(behavior, sheet, 1, fab).onPreDraw();

        assertEquals(List.of("true false"), behavior.changes);
    }

    @Test
    public void animatorListenersShowHideAndLayerTheViews() {
        Context context = RuntimeEnvironment.getApplication();
        View child = new View(context);
        View dependency = new View(context);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

        new VisibilityListener(true, child, dependency).onAnimationStart(animator);
        assertEquals(List.of(View.VISIBLE, View.INVISIBLE), List.of(child.getVisibility(), dependency.getVisibility()));
        new VisibilityListener(false, child, dependency).onAnimationEnd(animator);
        assertEquals(List.of(View.INVISIBLE, View.VISIBLE), List.of(child.getVisibility(), dependency.getVisibility()));

        new ViewLayerListener(child, true).onAnimationStart(animator);
        assertEquals(View.VISIBLE, child.getVisibility());
        new ViewLayerListener(child, false).onAnimationEnd(animator);
        assertEquals(View.INVISIBLE, child.getVisibility());

        ViewLayerListener fade = new ViewLayerListener(child);
        child.setTransitionAlpha(0f);
        fade.onAnimationStart(animator);
        assertEquals(View.LAYER_TYPE_HARDWARE, child.getLayerType());
        fade.onAnimationEnd(animator);
        assertEquals(View.LAYER_TYPE_NONE, child.getLayerType());
        assertEquals(1f, child.getTransitionAlpha(), 0f);
    }
}
