package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import app.bridge.AppBridgeHelper;
import app.settings3.AdbSetupFragment;
import app.settings3.StepStatus;
import moe.heroman.eventtest.MainActivity;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.adbhelper.AdbPairingService;
import moe.heroman.eventtest.adbhelper.Adbd;

/**
 * The wireless-debugging screen, reached from the activation screen: pairing with the code
 * typed into the pairing service's notification, then the start over wireless debugging (adbd's
 * stand-in, TLS).
 */
@RunWith(RobolectricTestRunner.class)
public class WirelessActivationTest {
    private MainActivity activity;
    private Adbd adbd;
    private AdbSetupFragment fragment;

    @Before
    public void setUp() {
        StandIns.requireOnPath();
        activity = StandIns.openActivation();
        adbd = new Adbd(new File(activity.getCacheDir(), "adbd_key"));
        StandIns.clickRow(activity, 5);
        fragment = (AdbSetupFragment) StandIns.top(activity);
    }

    @After
    public void tearDown() {
        ActivationManager.getInstance().cancel();
        adbd.close();
    }

    private void clickStep(int step) {
        StandIns.clickStep(activity, R.id.steps_container, R.id.action_button, step);
    }

    /** Step 5 starts the pairing service; the phone announces its pairing port; the user types code. */
    private AdbPairingService pair(String code) throws Exception {
        clickStep(5);
        Intent start = shadowOf(activity.getApplication()).getAllStartedServices().stream()
                .filter(i -> "start".equals(i.getAction())).findFirst().orElseThrow();
        assertEquals(AdbPairingService.class.getName(), start.getComponent().getClassName());
        AdbPairingService service = Robolectric.buildService(AdbPairingService.class, start).create().startCommand(0, 1).get();
        StandIns.announce(Adbd.service("_adb-tls-pairing._tcp", adbd.pairing("482915")));
        Intent reply = new Intent(activity, AdbPairingService.class).setAction("reply");
        Bundle typed = new Bundle();
        typed.putCharSequence("code", code);
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("code").build()}, reply, typed);
        service.onStartCommand(reply, 0, 2);
        return service;
    }

    private String notificationText() {
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        return String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void pairedAppStartsTheServiceOverWirelessDebugging() throws Exception {
        pair("482915");
        StandIns.await(() -> notificationText().equals(activity.getString(R.string.pairing_success)));
        assertEquals(1, adbd.keys.size());

        // the phone announces its wireless-debugging port; the screen finds it and connects
        StandIns.announce(Adbd.service("_adb-tls-connect._tcp", adbd.listen(0, true)));
        StandIns.await(() -> fragment.stepStates.get(5) == StepStatus.DONE);
        assertEquals(activity.getString(R.string.adb_status_connected), fragment.statusText.getText().toString());

        clickStep(6);
        StandIns.await(() -> ActivationManager.getInstance().state == 3);
        StandIns.await(() -> fragment.stepStates.get(6) == StepStatus.DONE);
        StandIns.awaitBinder();

        ActivationManager.getInstance().cancel();
        StandIns.await(() -> AppBridgeHelper.getInstance().nativeBinder == null);
    }

    /** Another phone on the Wi-Fi announces its connect port, and this phone its own while the first still resolves. */
    @Test
    public void twoConnectServicesAnnouncedAtOnceAreEachResolved() throws Exception {
        pair("482915");
        StandIns.await(() -> notificationText().equals(activity.getString(R.string.pairing_success)));
        try (Adbd other = new Adbd(new File(activity.getCacheDir(), "other_adbd_key"))) {
            NsdServiceInfo first = Adbd.service("_adb-tls-connect._tcp", other.listen(0, true));
            first.setServiceName("adb-other");
            NsdServiceInfo second = Adbd.service("_adb-tls-connect._tcp", adbd.listen(0, true));
            ShadowNsdManager nsd = shadowOf(activity.getSystemService(NsdManager.class));
            for (NsdServiceInfo found : List.of(first, second)) {
                nsd.getDiscoveryListeners("_adb-tls-connect._tcp").forEach(listener -> listener.onServiceFound(found));
            }
            nsd.getResolveListeners(first).forEach(listener -> listener.onServiceResolved(first));
            StandIns.await(() -> fragment.statusText.getText().toString().equals(activity.getString(R.string.adb_status_not_paired)));
            nsd.getResolveListeners(second).forEach(listener -> listener.onServiceResolved(second));
            StandIns.await(() -> fragment.stepStates.get(5) == StepStatus.DONE);
        }
    }

    @Test
    public void wrongCodeDoesNotPairAndTheUnpairedStartFails() throws Exception {
        pair("111111");
        StandIns.await(() -> notificationText().equals(activity.getString(R.string.pairing_failed)));
        assertTrue(adbd.keys.isEmpty());

        ShadowSystemProperties.override("service.adb.tls.port", String.valueOf(adbd.listen(0, true)));
        fragment.checkPairingProgress();
        StandIns.await(() -> fragment.statusText.getText().toString().equals(activity.getString(R.string.adb_status_not_paired)));
        clickStep(6);
        StandIns.await(() -> ActivationManager.getInstance().state == 1);
        assertEquals("No wireless debugging connection found. Please pair and enable wireless debugging.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAWirelessPortStep6AsksForPairing() {
        clickStep(6);
        assertEquals(activity.getString(R.string.pairing_port_required), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ActivationManager.getInstance().state);
    }
}
