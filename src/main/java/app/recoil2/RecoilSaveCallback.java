package app.recoil2;

import app.config.LoadCallback;
import app.recoil.RecoilController;
import app.ui.UiUtils;

/**
 * Save result for RecoilActionListener. Mode 0 follows saving a scaled recoil value, and any other
 * mode follows clearing an override.
 */
public final class RecoilSaveCallback implements LoadCallback {
    public final int mode;
    public final  RecoilActionListener owner;

    public RecoilSaveCallback(RecoilActionListener owner, int mode){
        this.mode= mode;
        this.owner= owner;
    }

    @Override
    public final void onMessage(String text) {
        // Failures are only logged, and the controller is left untouched.
        switch (mode) {
            case 0:
                UiUtils.logMessage("Failed to save scaled recoil value: ", text, "RecoilControlModule");
                return;
            default:
                UiUtils.logMessage("Failed to save after clearing override: ", text, "RecoilControlModule");
        }
    }

    @Override
    public final void onDone() {
        // In both modes a successful save reloads the pattern of the attached controller. Nothing
        // happens if no controller is attached.
        switch (mode) {
            case 0:
                RecoilActionListener owner = this.owner;
                String string = owner.weaponName;

                RecoilController controller = owner.controller.recoilWorker;
                if (controller != null) {
                    controller.reloadPattern();
                    return;
                }
                return;
            default:
                RecoilActionListener owner1 = this.owner;
                String string1 = owner1.weaponName;

                RecoilController controller1 = owner1.controller.recoilWorker;
                if (controller1 != null) {
                    controller1.reloadPattern();
                    return;
                }
                return;
        }
    }
}
