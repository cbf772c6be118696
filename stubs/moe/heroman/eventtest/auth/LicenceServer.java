package moe.heroman.eventtest.auth;

/**
 * LicenceServer — stand-in for the licence and entitlement server behind the app's bundled native
 * library. There is no server here: every request is refused.
 */
public final class LicenceServer {

    public static final String REFUSED = "Licence server unavailable";

    private LicenceServer() {}

    /** Whether the licence entitles namespace ns to item (a config guid or a node type): never. */
    public static boolean entitled(String ns, String item) {
        return false;
    }

    /** Activates a licence/session key: refused. */
    public static boolean activate(String key) {
        return false;
    }
}
