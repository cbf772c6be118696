package moe.heroman.eventtest.auth;

/**
 * AuthManager — stand-in for the licence authorisation that decides whether the floating ball may
 * be shown, held with the licence server. There is no server here: nothing is ever authorised.
 */
public final class AuthManager {
    private AuthManager() {}

    /** Asks the server for the current authorisation; there is none to ask. */
    public static void refresh() {
    }

    public static boolean isAuthorized() {
        return false;
    }
}
