package app.updater;

/** UpdateInfo — what the update check found: the latest version, a notice (title, message; "" for none) and where to get the update. */
public final class UpdateInfo {
    public final String latestVersion;
    public final String title;
    public final String message;
    public final String downloadUrl;

    public UpdateInfo(String latestVersion, String title, String message, String downloadUrl) {
        this.latestVersion = latestVersion;
        this.title = title;
        this.message = message;
        this.downloadUrl = downloadUrl;
    }
}
