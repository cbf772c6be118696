/*
 * Predicate chosen by type: 0 and 1 match instances of the two plugin classes, and any other type
 * matches WeakReferences whose referent is gone.
 */
package app.overlay2;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

import app.recoil.GeneralRecoilPlugin;
import app.recoil2.PubgPlugin;

/**
 * Filter to check instance of elements in stream.
 */
public final class OverlayTypeFilter implements Predicate {

    public final int type;

    public OverlayTypeFilter(int type) {
        this.type = type;
    }

    @Override
    public boolean test(Object object) {
        switch (type) {
            case 0:
                return object instanceof PubgPlugin;
            case 1:
                return object instanceof GeneralRecoilPlugin;
            default:
                // The cast is unchecked, so with these types every tested object must be a
                // WeakReference.
                return ((WeakReference) object).get() == null;
        }
    }
}
