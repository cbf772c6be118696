/*
 * Builds an about page from three label and value rows: the app name, then this package's version
 * name and version code, both read from the package manager. If the lookup fails, the version code
 * falls back to 0 and the version name to "Unknown".
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import moe.heroman.eventtest.R;

public final class AboutPanel extends SettingsPanel {
    public AboutPanel(Context ctx) {
        super(ctx);
        String versionName = getVersionName();
        int versionCode = getVersionCode();
        LinearLayout row1 = createInfoRow(getContext().getString(R.string.about_app_name), getContext().getString(R.string.app_name));
        LinearLayout row2 = createInfoRow(getContext().getString(R.string.about_version_name), versionName);
        LinearLayout row3 = createInfoRow(getContext().getString(R.string.about_version_code), String.valueOf(versionCode));
        // -1 and -2 make each row full width with wrap-content height. The same params object is
        // passed for all three rows.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1, -2);
        addView(row1, params);
        addView(row2, params);
        addView(row3, params);
    }

    private int getVersionCode() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
            return 0;
        }
    }

    /**
     * Returns "Unknown" both when the package is not found and when the package has no version
     * name, so this method never returns null.
     */
    private String getVersionName() {
        try {
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            return versionName != null ? versionName : "Unknown";
        } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
            return "Unknown";
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.about);
    }
}
