package moe.heroman.eventtest.auth;

import android.os.Handler;
import android.os.Looper;

import app.settings3.UiTask;
import eventauth.SessionRecord;

/**
 * AuthSession — stand-in for the licence session that the licence server grants once a session
 * key is activated; its records and errors reach LicenseSessionService's listeners on the main
 * thread. There is no server here: the session never has an expiry.
 */
public final class AuthSession {

    /** The current session record: none granted. */
    public static SessionRecord snapshot() {
        return new SessionRecord(0L);
    }

    public void notifyListeners(SessionRecord record) {
        new Handler(Looper.getMainLooper()).post(new UiTask(LicenseSessionService.getInstance().listeners, 27, record));
    }

    public void notifyError(String message) {
        new Handler(Looper.getMainLooper()).post(new UiTask(LicenseSessionService.getInstance().listeners, 26, message));
    }
}
