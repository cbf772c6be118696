package app.activation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.bridge.AppBridgeHelper;
import app.settings3.ItemStatus;
import app.settings3.ShizukuFragment;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.shizuku.server.ShizukuService;
import rikka.shizuku.Shizuku;

/** The Shizuku setup screen, reached from the activation screen, with the Shizuku server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShizukuActivationTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIns.requireOnPath();
        // Shizuku's client keeps what the last server told it.
        Shizuku.onBinderReceived(null, "moe.heroman.eventtest");
        Field granted = Shizuku.class.getDeclaredField("permissionGranted");
        granted.setAccessible(true);
        granted.setBoolean(null, false);
        activity = StandIns.openActivation();
    }

    private ShizukuFragment open(boolean installed) {
        if (installed) {
            PackageInfo shizuku = new PackageInfo();
            shizuku.packageName = "moe.shizuku.privileged.api";
            shadowOf(activity.getPackageManager()).installPackage(shizuku);
        }
        StandIns.clickRow(activity, 3);
        return (ShizukuFragment) StandIns.top(activity);
    }

    private void clickStep(int step) {
        StandIns.clickStep(activity, R.id.container_items, R.id.btn_btn_item_1, step);
    }

    @Test
    public void grantThenStartRunsTheServiceThroughShizuku() throws Exception {
        ShizukuService server = ShizukuService.start(activity, false);
        server.allow = true;
        ShizukuFragment fragment = open(true);
        assertEquals(ItemStatus.DONE, fragment.statusMap.get(1));
        assertEquals(ItemStatus.NOT_DONE, fragment.statusMap.get(2));

        clickStep(2);
        assertEquals(activity.getString(R.string.shizuku_success), ShadowToast.getTextOfLatestToast());
        assertEquals(ItemStatus.DONE, fragment.statusMap.get(2));

        clickStep(3);
        ActivationManager manager = ActivationManager.getInstance();
        StandIns.await(() -> manager.state == 3);
        assertEquals(ItemStatus.DONE, fragment.statusMap.get(3));
        StandIns.awaitBinder();

        manager.cancel();
        StandIns.await(() -> AppBridgeHelper.getInstance().nativeBinder == null);
        assertEquals(ItemStatus.NOT_DONE, fragment.statusMap.get(3));
    }

    @Test
    public void withoutShizukuStep1OpensItsSiteAndStep3AsksForIt() {
        open(false);
        clickStep(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shizuku.rikka.app/", intent.getDataString());
        clickStep(3);
        assertEquals(activity.getString(R.string.shizuku_download_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionLeavesStep2UndoneAndStep3Refuses() {
        ShizukuService.start(activity, false).allow = false;
        ShizukuFragment fragment = open(true);
        clickStep(2);
        assertEquals(activity.getString(R.string.shizuku_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(ItemStatus.NOT_DONE, fragment.statusMap.get(2));
        clickStep(3);
        assertEquals(activity.getString(R.string.shizuku_not_running), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ActivationManager.getInstance().state);
    }

    @Test
    public void withoutTheShizukuServerTheChecksFail() {
        open(true);
        clickStep(2);
        assertEquals(activity.getString(R.string.shizuku_permission_check_failed), ShadowToast.getTextOfLatestToast());
        ActivationManager.getInstance().activateWithShizuku();
        assertEquals(activity.getString(R.string.activation_shizuku_not_running), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ActivationManager.getInstance().state);
    }
}
