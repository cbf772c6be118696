package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import app.bridge.AppBridgeHelper;
import app.settings3.DeveloperOptionsFragment;
import app.settings3.SetupState;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.adbhelper.Adbd;

/** The developer-options screen, reached from the activation screen, starts the service over wired ADB (adbd's stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AdbActivationTest {
    private MainActivity activity;
    private Adbd adbd;

    @Before
    public void setUp() {
        StandIns.requireOnPath();
        activity = StandIns.openActivation();
        adbd = new Adbd(new File(activity.getCacheDir(), "adbd_key"));
        Settings.Global.putInt(activity.getContentResolver(), "development_settings_enabled", 1);
        Settings.Global.putInt(activity.getContentResolver(), "adb_enabled", 1);
    }

    @After
    public void tearDown() {
        ActivationManager.getInstance().cancel();
        adbd.close();
    }

    private DeveloperOptionsFragment open(int port) {
        if (port > 0) {
            ShadowSystemProperties.override("service.adb.tcp.port", String.valueOf(port));
        }
        StandIns.clickRow(activity, 4);
        return (DeveloperOptionsFragment) StandIns.top(activity);
    }

    private void clickStep(int step) {
        StandIns.clickStep(activity, R.id.steps_container, R.id.action_button, step);
    }

    @Test
    public void withTheAdbPortStep4StartsTheServiceOverAdb() throws Exception {
        int port = adbd.listen(0, false);
        DeveloperOptionsFragment fragment = open(port);
        assertEquals(SetupState.DONE, fragment.stateByStep.get(1));
        assertEquals(SetupState.DONE, fragment.stateByStep.get(2));
        assertEquals(activity.getString(R.string.dev_car_connected, port), fragment.statusText.getText().toString());
        assertEquals(port, ActivationManager.getInstance().lastPort);

        clickStep(4);
        StandIns.await(() -> ActivationManager.getInstance().state == 3);
        assertEquals(SetupState.DONE, fragment.stateByStep.get(4));
        StandIns.awaitBinder();
        // The user allowed the app's key on the phone.
        assertEquals(1, adbd.keys.size());

        ActivationManager.getInstance().cancel();
        StandIns.await(() -> AppBridgeHelper.getInstance().nativeBinder == null);
        assertEquals(SetupState.NOT_DONE, fragment.stateByStep.get(4));
    }

    @Test
    public void withoutAPortStep4AsksForIt() {
        open(-1);
        clickStep(4);
        assertEquals(activity.getString(R.string.adb_port_required), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ActivationManager.getInstance().state);
    }

    @Test
    public void stepsSpeakOfUsbDebuggingNotWireless() {
        ViewGroup steps = open(-1).requireView().findViewById(R.id.steps_container);
        assertEquals("开启 USB 调试", ((TextView) steps.getChildAt(1).findViewById(R.id.step_title)).getText().toString());
        // step 3's info icon: the help for waiting for the wired ADB connection
        steps.getChildAt(2).findViewById(R.id.info_button).performClick();
        String help = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(help, help.contains("adb tcpip") && !help.contains("无线"));
    }

    @Test
    public void whenThePhoneRefusesTheKeyTheStartFails() throws Exception {
        adbd.allowNewKeys = false;
        open(adbd.listen(0, false));
        clickStep(4);
        StandIns.await(() -> ActivationManager.getInstance().state == 1);
        assertEquals("ADB activation failed: cannot reach adbd or resolve the package path", ShadowToast.getTextOfLatestToast());
    }
}
