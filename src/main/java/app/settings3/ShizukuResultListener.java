/*
 * Receives Shizuku permission results for ShizukuFragment and updates step 2: a grant marks it
 * DONE, anything else NOT_DONE, and each case ends with a short toast.
 */
package app.settings3;

import android.widget.Toast;

import moe.heroman.eventtest.R;
import rikka.shizuku.Shizuku;

public final class ShizukuResultListener implements Shizuku.OnRequestPermissionResultListener {
    /**
     * Fragment whose statusMap and step-2 button are updated and whose context shows the toast.
     */
    public final ShizukuFragment host;

    public ShizukuResultListener(ShizukuFragment shizukuFragment) {
        this.host = shizukuFragment;
    }

    @Override
    public final void onRequestPermissionResult(int requestCode, int grantResult) {
        // Results for any other request code are ignored. A grantResult of 0 equals
        // PackageManager.PERMISSION_GRANTED.
        if (requestCode == 1001) {
            ShizukuFragment shizukuFragment = this.host;
            if (grantResult == 0) {
                shizukuFragment.statusMap.put(2, ItemStatus.DONE);
                shizukuFragment.setButtonStatus(2, shizukuFragment.getString(R.string.shizuku_step2_action));
                Toast.makeText(shizukuFragment.getContext(), shizukuFragment.getString(R.string.shizuku_success), Toast.LENGTH_SHORT).show();
                return;
            }
            shizukuFragment.statusMap.put(2, ItemStatus.NOT_DONE);
            shizukuFragment.setButtonStatus(2, shizukuFragment.getString(R.string.shizuku_step2_action));
            Toast.makeText(shizukuFragment.getContext(), shizukuFragment.getString(R.string.shizuku_denied), Toast.LENGTH_SHORT).show();
        }
    }
}
