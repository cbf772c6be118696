package app.updater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import dialog.RoundedAlertDialog;
import okhttp3.OkHttpClient;

/** UpdateChecker — the app-update notice: version comparison and the dialog offering the download. */
public final class UpdateChecker {
    public static final OkHttpClient httpClient = new OkHttpClient();

    private UpdateChecker() {}

    /** Splits "26.0.3" into {26, 0, 3}; a part without digits counts as 0. */
    public static int[] parseVersionParts(String version) {
        String[] parts = version.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String digits = parts[i].replaceAll("\\D", "");
            numbers[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return numbers;
    }

    /** Offers the latest version; the positive button opens its download page. */
    public static void showUpdateDialog(Activity activity, UpdateInfo info) {
        RoundedAlertDialog dialog = new RoundedAlertDialog(activity);
        dialog.setTitle(info.latestVersion);
        dialog.setPositiveButton(android.R.string.ok, (d, which) ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl))));
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show();
    }
}
