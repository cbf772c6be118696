package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.activation.ActivationManager;
import app.bridge.SettingsStore;
import app.pager.PatternPagerAdapter;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.LicenseSessionService;

/** The main activity's home and settings pages and the game picker. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void installTwoGamesAndASystemApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        install("com.game.b", "Beta Racer", 0);
        install("com.game.a", "Alpha Quest", 0);
        install("com.android.tool", "System Tool", ApplicationInfo.FLAG_SYSTEM);
    }

    @Test
    public void homePageListsTheFavouritesAndChecksBeforeLaunching() throws Exception {
        prefs("game_selection").edit().putStringSet("selected_games", Set.of("com.game.a")).commit();
        ShadowEnvironment.addExternalDir("sdcard"); // Robolectric has none
        GameSelectFragment home = adapter().editorPage;
        waitForLicenceExecutor();
        RecyclerView list = (RecyclerView) home.getView();
        assertEquals(List.of("Alpha Quest"), titles(list));

        list.getChildAt(0).performClick();
        waitForLicenceExecutor();
        assertEquals(app.getString(R.string.toast_permissions_required), ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        list.getChildAt(0).performClick();
        waitForLicenceExecutor();
        assertEquals(app.getString(R.string.toast_activate_first), ShadowToast.getTextOfLatestToast());

        // behind the activated touch service, the licence check: its stand-in refuses
        ActivationManager.getInstance().state = 3;
        list.getChildAt(0).performClick();
        waitForLicenceExecutor();
        assertEquals(app.getString(R.string.toast_license_unsupported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ActivationManager.getInstance().state = 0;
    }

    @Test
    public void settingsPageShowsTheDeviceAndTheLastModeAndItsButtonsWork() throws Exception {
        app.getSharedPreferences("touch_activation", 0).edit().putString("last_successful_mode", "SHIZUKU").commit();
        SettingsFragment settings = openSettings();
        assertEquals(1, ((Spinner) settings.getView().findViewById(R.id.spinner_mode_selector)).getSelectedItemPosition());
        String device = text(settings, R.id.tv_tv_device_info);
        assertTrue(device, device.contains("Android ") && device.contains("(API 35)"));
        TextView hwid = settings.getView().findViewById(R.id.tv_tv_hwid);
        for (int i = 0; i < 2000 && hwid.getText().toString().contains("…"); i++) {
            Thread.sleep(5);
            idle();
        }
        assertFalse(hwid.getText().toString().contains("…"));

        File cached = new File(app.getCacheDir(), "a/b.bin");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.getView().findViewById(R.id.btn_btn_clear_cache).performClick();
        assertFalse(cached.exists());

        settings.getView().findViewById(R.id.btn_btn_touch_configs).performClick();
        idle();
        assertTrue(top() instanceof ActivationFragment);
        activity.popFragment();
        idle();
        assertNull(top());
    }

    @Test
    public void aTapOnTheActivationScreensBlankAreaDoesNotReachThePageBeneath() {
        openSettings().getView().findViewById(R.id.btn_btn_touch_configs).performClick();
        idle();
        // the activation screen's side margin, over the home page's button to the games page
        View navigation = activity.findViewById(R.id.bottom_navigation);
        int[] at = new int[2];
        navigation.getLocationInWindow(at);
        float x = top().requireView().getPaddingLeft() / 2f, y = at[1] + navigation.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(1, activity.pager.getCurrentItem());
    }

    @Test
    public void forceTouchCompatIsStoredAndTheAppEndsToApplyIt() {
        SettingsFragment settings = openSettings();
        ((Switch) settings.getView().findViewById(R.id.switch_force_touch_compat)).performClick();
        assertTrue(SettingsStore.getInstance().prefs.getBoolean("force_touch_compat_mode", false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        SettingsStore.getInstance().prefs.edit().clear().commit();
    }

    @Test
    public void gamePickerSavesTheChosenGamesForTheHomePage() throws Exception {
        openSettings().getView().findViewById(R.id.btn_btn_foreground_app_list).performClick();
        idle();
        GameSelectionFragment picker = (GameSelectionFragment) top();
        picker.executor.submit(() -> { }).get();
        idle();
        RecyclerView list = picker.gameList;
        // launchable apps but not the system one, by label
        assertEquals(List.of("Alpha Quest", "Beta Racer", "EventTest"), titles(list));
        list.getChildAt(1).findViewById(R.id.btn_action).performClick();
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        list.getChildAt(0).findViewById(R.id.btn_action).performClick(); // and unfavourite again
        picker.confirmButton.performClick();
        idle();
        assertEquals(Set.of("com.game.b"), prefs("game_selection").getStringSet("selected_games", null));
        assertEquals(app.getString(R.string.game_selection_saved), ShadowToast.getTextOfLatestToast());
        assertNull(top());

        // back on the home page, the favourites are read again
        activity.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.nav_games);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForLicenceExecutor();
        assertEquals(List.of("Beta Racer"), titles((RecyclerView) adapter().editorPage.getView()));
        prefs("game_selection").edit().clear().commit();
    }

    private PatternPagerAdapter adapter() {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        return (PatternPagerAdapter) activity.pager.getAdapter();
    }

    private SettingsFragment openSettings() {
        adapter();
        activity.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.nav_settings);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return adapter().recoilPage;
    }

    private androidx.fragment.app.Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void install(String pkg, String label, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private android.content.SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.game_title)).getText().toString());
        }
        return titles;
    }

    private static String text(SettingsFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void waitForLicenceExecutor() throws Exception {
        LicenseSessionService.getInstance().executor.submit(() -> { }).get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
