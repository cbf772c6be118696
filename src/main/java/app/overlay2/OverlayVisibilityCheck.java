package app.overlay2;

import android.view.View;

import java.util.function.BooleanSupplier;

/**
 * Checks whether overlay views are added to the window.
 */
public final class OverlayVisibilityCheck implements BooleanSupplier {

    public final int type;
    public final OverlayController controller;

    /**
     * Constructor.
     *
     * @param controller parent overlay controller.
     * @param checkType type to check.
     */
    public OverlayVisibilityCheck(OverlayController controller, int checkType) {
        type = checkType;
        this.controller = controller;
    }

    @Override
    public boolean getAsBoolean() {
        // Type 0 relies on the flag kept by OverlayRunnable, while other types count a view as
        // added while it has a parent. Any type other than 0 or 1 checks the position editor.
        switch (type) {
            case 0:
                return controller.mappingOverlayAdded;
            case 1:
                View view = controller.configSwitch;
                return view != null && view.getParent() != null;
            default:
                View overlayEditorView = controller.macroPositionEditor;
                return overlayEditorView != null && overlayEditorView.getParent() != null;
        }
    }
}
