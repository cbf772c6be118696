package app.ui2;

import java.util.function.BooleanSupplier;

import app.overlay3.BundlePickerView;
import app.overlay3.FloatingPanelView;
import app.recoil2.RecoilManager;

/**
 * BooleanSupplier over one owner; {@code kind} selects the check.
 * Kinds 0-3 tell whether the view is attached, any other kind reads the magnifier state.
 */
public final class BooleanCheck implements BooleanSupplier {
    public final Object target;
    public final int kind;

    /**
     * Argument order is kind then target, the reverse of the other classes in this package.
     */
    public BooleanCheck(int kind, Object target) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        switch (kind) {
            case 0: return ((ConfigPanelView) target).getParent() != null;
            case 1: return ((ConfigDialog) target).getParent() != null;
            case 2: return ((FloatingPanelView) target).getParent() != null;
            case 3: return ((BundlePickerView) target).getParent() != null;
            // Any kind outside 0-3, negative included, lands here and needs a RecoilManager
            // target.
            default: return ((RecoilManager) target).magnifierState.enabled;
        }
    }
}
