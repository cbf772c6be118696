package eventauth;

/** RecordListener — receives the licence session records (and errors) of LicenseSessionService. */
public interface RecordListener {
    void onRecord(SessionRecord record);

    default void onError(String message) {}
}
