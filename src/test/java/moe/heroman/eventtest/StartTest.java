package moe.heroman.eventtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * The program's start: `mvn test -Dtest=StartTest` launches MainActivity, starts the overlay service
 * it asks for, and saves target/screenshots/main.png (the overlay has no window to show at start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void mainActivityStartsWithTheAppThemeAndShowsItsFirstScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertSame(activity.getApplication(), App.instance);
        assertNotNull(App.appContext);
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        assertEquals(R.style.Theme_TheRock, info.getThemeResource());
        assertNotNull(activity.findViewById(R.id.fragment_container));
        assertTrue(screenshot(activity.getWindow().getDecorView(), "main").length() > 0);

        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
        FloatingService service = Robolectric.buildService(FloatingService.class, started).create()
                .startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        assertSame(service, FloatingService.instance);
        assertNotNull(service.controller);
        // The overlay shows no window until a chosen game is in front.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            assertTrue(((WindowManager.LayoutParams) view.getLayoutParams()).type
                    != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }

    /** Draws a view into target/screenshots/NAME.png. */
    static File screenshot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
