package app.overlay2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Function;

/**
 * Creates a fresh empty collection. Kind 0 makes a HashSet, so duplicates collapse. Any other kind
 * makes an ArrayList.
 */
public final class CollectionFactory implements Function {
    @Override
    public Object apply(Object t) {
        switch (this.kind) {
            case 0:
                // The key is only cast. A non-OverlayType argument throws ClassCastException under
                // kind 0.
                OverlayType key = (OverlayType) t;
                return new HashSet<>();
            default:
                return new ArrayList<>();
        }
    }

    public final int kind;

    public CollectionFactory(int kind) {
        this.kind = kind;
    }

}
