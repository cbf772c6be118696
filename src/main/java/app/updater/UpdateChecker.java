package app.updater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.bridge.SettingsStore;
import app.ui2.MainThreadTask;
import dialog.RoundedAlertDialog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** UpdateChecker — the app-update notice: version comparison and the dialog offering the download. */
public final class UpdateChecker {
    public static final OkHttpClient httpClient = new OkHttpClient();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private UpdateChecker() {}

    /**
     * Asks the update server (the "update_server" setting; none set, no check) off the main thread;
     * its answer {latestVersion, title, message, downloadUrl} goes to the activity as MainThreadTask 20.
     */
    public static void check(Activity activity) {
        String url = SettingsStore.getInstance().prefs.getString("update_server", null);
        if (url == null) {
            return;
        }
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        executor.execute(() -> {
            try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                UpdateInfo info = new UpdateInfo(json.optString("latestVersion"), json.optString("title"),
                        json.optString("message"), json.optString("downloadUrl"));
                new Handler(Looper.getMainLooper()).post(new MainThreadTask(activityRef, 20, info));
            } catch (Exception e) {
                Log.w("UpdateChecker", "Update check failed", e);
            }
        });
    }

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
