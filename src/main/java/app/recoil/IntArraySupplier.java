package app.recoil;

/**
 * IntArraySupplier — the general recognition state the recoil curve is chosen by: {scope (0
 * unscoped, 1 scoped), stance (0 standing, 1 crouch, 2 prone)} of the controller's buttons.
 */
public final class IntArraySupplier {
    public final int kind;
    public final GeneralRecognitionController controller;

    public IntArraySupplier(int kind, GeneralRecognitionController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    public final int[] get() {
        // The crouch button toggles recognizing, the prone button editing, the scope toggle quickAdjust.
        return new int[]{controller.quickAdjust ? 1 : 0, controller.recognizing ? 1 : controller.editing ? 2 : 0};
    }
}
