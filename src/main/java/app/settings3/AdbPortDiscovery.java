package app.settings3;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.lifecycle.Observer;

/**
 * AdbPortDiscovery — a port the phone announces over mDNS (the wireless-debugging _adb-tls-connect._tcp,
 * or the pairing port's _adb-tls-pairing._tcp that AdbPairingService finds): a resolved port goes to
 * the observer, and a lost service as -1.
 */
public final class AdbPortDiscovery implements NsdManager.DiscoveryListener, NsdManager.ResolveListener {
    public final NsdManager nsd;
    public final Observer<Integer> observer;

    public AdbPortDiscovery(NsdManager nsd, Observer<Integer> observer) {
        this.nsd = nsd;
        this.observer = observer;
    }

    @Override
    public void onServiceFound(NsdServiceInfo info) {
        // Each found service gets a listener of its own: NsdManager refuses one still in use, as it is
        // while a service found before (another phone's) still resolves.
        nsd.resolveService(info, new AdbPortDiscovery(nsd, observer));
    }

    @Override
    public void onServiceResolved(NsdServiceInfo info) {
        observer.onChanged(info.getPort());
    }

    @Override
    public void onServiceLost(NsdServiceInfo info) {
        observer.onChanged(-1);
    }

    @Override
    public void onResolveFailed(NsdServiceInfo info, int errorCode) {
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }
}
