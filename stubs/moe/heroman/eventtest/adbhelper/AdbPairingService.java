package moe.heroman.eventtest.adbhelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * AdbPairingService — stand-in for the foreground service that asks for the wireless-debugging
 * pairing code and pairs with the phone's adbd (ADB TLS pairing). There is no adbd here: the
 * service stops at once and pairing never succeeds.
 */
public final class AdbPairingService extends Service {

    /** Pairs with adbd on 127.0.0.1:port using code; here the service just stops. */
    public static void pair(AdbPairingService service, int port, String code) {
        service.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
