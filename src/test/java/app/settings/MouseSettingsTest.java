package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SettingsStore;
import app.overlay.FloatingMenuView;
import app.overlay.NavigationPanel;
import app.overlay2.OverlayController;
import app.overlay2.OverlayType;
import app.ui.IntPair;
import input.keys.PointerOverlay;
import input.keys.PointerSlotManager;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;
import moe.heroman.eventtest.shellprocess.TouchService;

/** The overlay menu's mouse settings. */
@RunWith(RobolectricTestRunner.class)
public class MouseSettingsTest {
    private OverlayController controller;
    private NavigationPanel nav;
    private SharedPreferences prefs;

    /** The overlay session starts behind the licence check: the ball menu is built as ActionTask 9 builds it. */
    @Before
    public void openMouseSettingsFromTheBallMenu() {
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        prefs = SettingsStore.getInstance().prefs;
        prefs.edit().clear().commit();
        controller = service.controller;
        FloatingMenuView menu = new FloatingMenuView(new ContextThemeWrapper(service, R.style.Theme_TheRock));
        menu.setOnMenuClickListener(controller);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(2).performClick();
        idle();
        nav = controller.advancedSettings;
    }

    /** The window manager is process-wide: the window goes with the test that opened it. */
    @After
    public void closeTheWindow() {
        controller.overlayManager.unregisterOverlay(OverlayType.ADVANCED_SETTINGS);
        idle();
    }

    @Test
    public void menuOpensTheMouseSettingsWindowWithBasicAndAboutPages() throws Exception {
        assertTrue(controller.overlayManager.visibleSet.contains(OverlayType.ADVANCED_SETTINGS));
        assertTrue(nav.isAttached());
        MouseSettingsPage page = (MouseSettingsPage) nav.stack.peek();
        page.getChildAt(0).performClick();
        BasicSettingsPanel basic = (BasicSettingsPanel) nav.stack.peek();
        assertSame(nav, basic.navigationListener);
        // sensitivity, cursor size, polling rate and About, with dividers between them
        assertEquals(7, basic.getChildCount());
        basic.getChildAt(6).performClick();
        AboutPanel about = (AboutPanel) nav.stack.peek();
        String versionName = about.getContext().getPackageManager()
                .getPackageInfo(about.getContext().getPackageName(), 0).versionName;
        assertEquals(versionName, ((TextView) ((LinearLayout) about.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals(3, nav.stack.size());

        // the back arrow goes back page by page and closes the window from the first one
        View back = ((ViewGroup) ((ViewGroup) nav.getChildAt(0)).getChildAt(0)).getChildAt(0);
        back.performClick();
        back.performClick();
        assertSame(page, nav.stack.peek());
        back.performClick();
        idle();
        assertFalse(nav.isAttached());
    }

    @Test
    public void sensitivityAndCursorSizeAreStoredAndReadBack() {
        PointerOverlay pointer = PointerOverlay.getInstance();
        pointer.pointerView = null;
        pointer.show();
        BasicSettingsPanel basic = basicPanel();
        LinearLayout sensitivity = (LinearLayout) basic.getChildAt(0);
        ((SeekBar) sensitivity.getChildAt(2)).setProgress(13);
        sensitivity.getChildAt(3).performClick(); // plus: one step up
        idle();
        assertEquals(1.6f, prefs.getFloat("mouse_sensitivity", 0f), 1e-4f);
        assertEquals("1.6", ((TextView) sensitivity.getChildAt(4)).getText().toString());
        LinearLayout cursor = (LinearLayout) basic.getChildAt(2);
        ((SeekBar) cursor.getChildAt(2)).setProgress(20);
        cursor.getChildAt(1).performClick(); // minus: one step down
        assertEquals(35, prefs.getInt("pointer_size", 0));
        float density = basic.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(35 * density), pointer.pointerView.getLayoutParams().width);

        // read back: a new page starts from the stored values; mouse moves are scaled
        BasicSettingsPanel reopened = basicPanel();
        assertEquals(1.6f, reopened.sensitivity, 1e-4f);
        assertEquals(19, ((SeekBar) ((LinearLayout) reopened.getChildAt(2)).getChildAt(2)).getProgress());
        int x = pointer.pointerView.getPointerX();
        assertTrue(PointerSlotManager.getInstance().accept(new IntPair(10, 0)));
        assertEquals(x + 16, pointer.pointerView.getPointerX());
        pointer.press();
    }

    @Test
    public void pollingRateGoesToTheTouchServiceAndProAsksFirst() {
        TouchService.handOver(RuntimeEnvironment.getApplication());
        BasicSettingsPanel basic = basicPanel();
        assertEquals(2, basic.pollingRateIndex); // 750 Hz when nothing is stored
        LinearLayout segments = (LinearLayout) ((LinearLayout) basic.getChildAt(4)).getChildAt(1);
        assertEquals("Pro", ((TextView) segments.getChildAt(4)).getText().toString());
        segments.getChildAt(3).performClick();
        idle();
        assertEquals(1000, prefs.getInt("mouse_polling_rate", 0));
        assertEquals(1000, TouchService.instance.pollingRate);

        // "Pro" asks first; cancel and a tap on the scrim keep 1000 Hz
        segments.getChildAt(4).performClick();
        idle();
        assertTrue(basic.overlay.isAttachedToWindow());
        ViewGroup card = (ViewGroup) basic.overlay.getChildAt(0);
        ViewGroup buttons = (ViewGroup) card.getChildAt(2);
        buttons.getChildAt(0).performClick();
        assertNull(basic.overlay);
        assertNotNull(segments.getChildAt(3).getBackground());
        assertNull(segments.getChildAt(4).getBackground());
        segments.getChildAt(4).performClick();
        basic.overlay.performClick();
        assertNull(basic.overlay);
        assertEquals(3, basic.pollingRateIndex);
        assertEquals(1000, TouchService.instance.pollingRate);

        segments.getChildAt(4).performClick();
        ViewGroup scrim = basic.overlay;
        ((ViewGroup) ((ViewGroup) scrim.getChildAt(0)).getChildAt(2)).getChildAt(1).performClick();
        idle();
        assertFalse(scrim.isAttachedToWindow());
        assertEquals(0, prefs.getInt("mouse_polling_rate", -1));
        assertEquals(0, TouchService.instance.pollingRate);
        assertEquals(4, basicPanel().pollingRateIndex);
    }

    @Test
    public void generalRecoilPageLabelsItsPerScopeSlidersByScope() {
        MouseSettingsPage page = (MouseSettingsPage) nav.stack.peek();
        page.getChildAt(page.getChildCount() - 3).performClick(); // general recoil
        ViewGroup general = nav.stack.peek();
        assertEquals(general.getContext().getString(R.string.scope_hip),
                ((TextView) ((ViewGroup) general.getChildAt(5)).getChildAt(0)).getText().toString());
        assertEquals(general.getContext().getString(R.string.scope_ads),
                ((TextView) ((ViewGroup) general.getChildAt(6)).getChildAt(0)).getText().toString());
    }

    private BasicSettingsPanel basicPanel() {
        nav.stack.clear();
        nav.pushScreen(new MouseSettingsPage(nav.getContext()));
        nav.stack.peek().getChildAt(0).performClick();
        return (BasicSettingsPanel) nav.stack.peek();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
