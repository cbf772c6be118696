package app.recoil2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.bridge.EventDispatcher;
import app.bundle.BundleRegistry;
import app.bridge.SettingsStore;
import app.config.RCConfigManager;
import app.overlay.FloatingMenuView;
import app.overlay.NavigationPanel;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayWindowManager;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.ui2.DispatchHolder;
import app.ui2.RecognitionConfigManager;
import input.keys.KeyInputManager;
import input.keys.MouseRelInputManager;
import moe.heroman.eventtest.auth.RecognitionToken;
import moe.heroman.eventtest.floatingservice.FloatingService;
import moe.heroman.eventtest.shellprocess.TouchService;

/** Shared setup of the recoil tests: fresh singletons, executors drained, tokens the licence would grant. */
public final class RecoilTestSupport {
    private RecoilTestSupport() {}

    public static void reset() {
        if (BundleRegistry.instance != null) {
            BundleRegistry.instance.setActiveBundle(null);
        }
        BundleRegistry.instance = null;
        EventDispatcher.instance = null;
        RCConfigManager.instance = null;
        GeneralPatternConfigManager.instance = null;
        RecognitionConfigManager.instance = null;
        GeneralRecognitionConfigManager.instance = null;
        KeyInputManager.instance = null;
        MouseRelInputManager.instance = null;
        OverlayWindowManager.instance = null;
        DispatchHolder.windowHolder = null;
        TouchService.instance.touches.clear();
        TouchService.handOver(RuntimeEnvironment.getApplication());
        SettingsStore.getInstance().prefs.edit().clear().commit();
    }

    /** Lets the config managers' executors and the main looper run out. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            for (ExecutorService e : new ExecutorService[] {RCConfigManager.getInstance().executor,
                    GeneralPatternConfigManager.getInstance().executor, RecognitionConfigManager.getInstance().executor,
                    GeneralRecognitionConfigManager.getInstance().executor}) {
                e.submit(() -> { }).get();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** A recognition token as the licence grants it: slot names and their four ints. */
    @SuppressWarnings("unchecked")
    public static RecognitionToken regions(Object... slotAndRect) throws Exception {
        RecognitionToken token = new RecognitionToken();
        Field slots = RecognitionToken.class.getDeclaredField("slots");
        Field rects = RecognitionToken.class.getDeclaredField("rects");
        slots.setAccessible(true);
        rects.setAccessible(true);
        for (int i = 0; i < slotAndRect.length; i += 2) {
            ((List<String>) slots.get(token)).add((String) slotAndRect[i]);
            ((List<int[]>) rects.get(token)).add((int[]) slotAndRect[i + 1]);
        }
        return token;
    }

    public static View child(View view, int... path) {
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i < 0 ? ((ViewGroup) view).getChildCount() + i : i);
        }
        return view;
    }

    /** Clicks item i of the floating-ball menu; returns the overlay service. */
    public static FloatingService menu(int i) {
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        FloatingMenuView menu = new FloatingMenuView(new ContextThemeWrapper(service, 2131886632));
        menu.setOnMenuClickListener(service.controller);
        menu.setMenuItemContext(new OverlayViewHandler(service.controller, 1)); // as ActionTask 9 builds it
        child(menu, 0, i).performClick();
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** Ball menu → mouse settings → the row of a recoil plugin (counted from the end). */
    public static NavigationPanel openSettingsRow(int row) {
        NavigationPanel nav = menu(2).controller.advancedSettings;
        child(nav.stack.peek(), row).performClick();
        return nav;
    }

    /** The overlay window of that type the service shows. */
    public static <T> T window(FloatingService service, Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** Measures, lays out and draws a view, so that its hit rects exist. */
    public static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = Math.max(view.getMeasuredWidth(), 600);
        int h = Math.max(view.getMeasuredHeight(), 600);
        view.layout(0, 0, w, h);
        view.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    public static void tap(View view, RectF r) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        ShadowLooper.idleMainLooper();
    }
}
