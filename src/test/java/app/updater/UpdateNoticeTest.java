package app.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SettingsStore;
import app.ui2.MainThreadTask;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;

/** The update check on start and its notice in the rounded dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

    @After
    public void forgetTheServer() {
        SettingsStore.getInstance().prefs.edit().remove("update_server").commit();
    }

    @Test
    public void startAsksTheUpdateServerAndOffersTheUpdateAfterTheNotice() throws Exception {
        try (UpdateServer server = new UpdateServer("{\"latestVersion\":\"26.1.0\",\"title\":\"Notice\","
                + "\"message\":\"Read me\",\"downloadUrl\":\"https://downloads.invalid/app.apk\"}")) {
            SettingsStore.getInstance().prefs.edit().putString("update_server", server.url()).commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            UpdateChecker.executor.submit(() -> { }).get();
            idle();
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(notice.isShowing());
            assertEquals("Notice", title(notice));
            assertTrue(notice.getWindow().getDecorView().getBackground() instanceof InsetDrawable);

            // a tap outside the rounded card closes the notice; the update is offered next
            long now = SystemClock.uptimeMillis();
            notice.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            idle();
            assertFalse(notice.isShowing());
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("26.1.0", title(update));
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent download = shadowOf(activity).getNextStartedActivity();
            assertEquals("https://downloads.invalid/app.apk", download.getDataString());
        }
    }

    @Test
    public void versionsCompareByNumberAndANoticeAloneOffersNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        show(activity, "26.0.3", "", "");
        show(activity, "26.0", "", "");
        show(activity, "", "", "");
        assertSame(before, ShadowDialog.getLatestDialog());

        show(activity, "26.0.10", "", "");
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("26.0.10", title(update));
        update.dismiss();

        show(activity, "25.9.9", "", "Maintenance tonight");
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.got_it), notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnreachableServerShowsNothing() throws Exception {
        UpdateServer server = new UpdateServer("{}");
        SettingsStore.getInstance().prefs.edit().putString("update_server", server.url()).commit();
        server.close();
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        UpdateChecker.executor.submit(() -> { }).get();
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private static void show(MainActivity activity, String latest, String title, String message) {
        new MainThreadTask(new WeakReference<>(activity), 20, new UpdateInfo(latest, title, message, "")).run();
        idle();
    }

    private static String title(AlertDialog dialog) {
        TextView title = dialog.findViewById(R.id.alertTitle);
        return title.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
