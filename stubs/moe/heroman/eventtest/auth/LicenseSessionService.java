package moe.heroman.eventtest.auth;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eventauth.RecordListener;

/**
 * LicenseSessionService — stand-in for the licence session held with the licence server: it
 * would deliver session records to the listeners, take the running game's heartbeat and say
 * whether this device's licence is valid. There is no server here: no record ever arrives and
 * the licence is never valid.
 */
public final class LicenseSessionService {
    public static LicenseSessionService instance;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<RecordListener> listeners = new ArrayList<>();

    public static synchronized LicenseSessionService getInstance() {
        if (instance == null) {
            instance = new LicenseSessionService();
        }
        return instance;
    }

    /** Whether the licence is valid for this device: refused. */
    public static boolean isSupported() {
        return false;
    }

    public final synchronized void addListener(RecordListener listener) {
        listeners.add(listener);
    }

    /** Reports the running game (null: none) to the server; there is none to report to. */
    public final void updateHeartbeat(String label) {
    }
}
