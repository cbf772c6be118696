package app.activation;

import androidx.fragment.app.Fragment;
import androidx.profileinstaller.ProfileInstaller;

import app.popup.PendingTask;
import app.settings3.AdbCallbacks;


import javax.net.ssl.SSLProtocolException;

import moe.heroman.eventtest.adbhelper.AdbClient;
import moe.heroman.eventtest.adbhelper.AdbKey;
import moe.heroman.eventtest.adbhelper.AdbPairingService;

public final class WirelessTask implements Runnable {

    /**
     * Field meanings depend on kind. 0 probes the wireless connection, 1 pairs with the code in
     * payload, and any other value passes port and payload to the diagnostics callback.
     */
    public final Object owner;
    public final int port;
    public final int kind;
    public final Object payload;

    public WirelessTask(Object owner, int port, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.port = port;
        this.payload = payload;
    }

    public WirelessTask(WirelessActivator wirelessActivator, AdbCallbacks o, int port) {
        kind = 0;
        owner = wirelessActivator;
        payload = o;
        this.port = port;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // 3 means no usable port or a failed connection, 1 means connected, and 2 means
                // the device is not paired.
                int status = 3;
                WirelessActivator wirelessActivator = (WirelessActivator) owner;
                AdbCallbacks callbacks = (AdbCallbacks) payload;
                // Uses AdbPort.wireless() when it is positive. Otherwise it falls back to the port
                // given at construction.
                int actualPort = AdbPort.wireless();
                if (actualPort <= 0) {
                    actualPort = this.port;
                }

                if (actualPort > 0) {
                    try {
                        AdbKey adbKey = new AdbKey();
                        // Only a successful connect is tested, and the client closes right away.
                        try (AdbClient client = new AdbClient("127.0.0.1", actualPort, adbKey)) {
                            client.connect();
                        }
                        status = 1;
                    } catch (SSLProtocolException e) {
                        status = 2;// 设备未配对
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                Fragment fragment = callbacks.fragment;
                // The result is dropped if the fragment has no activity or is not added. Otherwise
                // it is posted to the UI thread.
                if (fragment.getActivity() != null && fragment.isAdded()) {
                    fragment.getActivity().runOnUiThread(
                            new PendingTask(fragment, status, 4)
                    );
                }
                break;
            case 1:
                AdbPairingService pairingService = (AdbPairingService) owner;
                String code = (String) payload;
                // Runs on whatever thread runs this task.
                AdbPairingService.pair(pairingService, port, code);
                break;
            default:
                ProfileInstaller.DiagnosticsCallback holder = (ProfileInstaller.DiagnosticsCallback) owner;
                Object obj = payload;
                holder.onResultReceived(this.port, obj);
                break;
        }
    }
}
