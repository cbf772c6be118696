package app.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A collection of curves. The curves field is a flat list of CurveData,
 * and scopeMaps holds eleven maps of attachment name to multiplier, one per scope index.
 */
public final class CurveTables {
    public final ArrayList<CurveData> curves;
    public final ArrayList<Map<String, Double>> scopeMaps;

    public CurveTables() {
        this.curves = new ArrayList<>();
        this.scopeMaps = new ArrayList<>();

        // Exactly eleven maps, so scope indices 0 to 10 are valid.
        for (int s = 0; s < 11; s++) {
            scopeMaps.add(new HashMap<>());
        }
    }

    // ── Search helpers ───────────────────────────────────────────────────────

    /**
     * Returns the curve whose scope/min/max/step/count all match, or null.
     */
    public final CurveData findCurve(int scope, int min, int max, int step, int count) {
        // Linear search. With duplicate parameter sets, the earliest curve in the list wins.
        for (CurveData curve : curves) {
            if (curve.scope == scope && curve.min == min && curve.max == max
                    && curve.step == step && curve.count == count) {
                return curve;
            }
        }
        return null;
    }

    /**
     * Returns the curve with min=val whose other parameters are all zero.
     * Returns null if no such curve exists.
     */
    public final CurveData findSimpleCurve(int val) {
        for (CurveData curve : curves) {
            // findSimpleCurve(5) matches only scope 0, min 5, max 0, step 0, count 0.
            if (curve.min == val && curve.scope == 0 && curve.max == 0 && curve.step == 0 && curve.count == 0) {
                return curve;
            }
        }
        return null;
    }

    /**
     * Returns the map for the given scope. Returns a new empty map without throwing for
     * out-of-range scope indices.
     */
    public final Map<String, Double> scopeMapFor(int scope) {
        if (scope < 0 || scope >= scopeMaps.size()) {
            // The fallback map is fresh and not stored, so anything put into it is lost.
            return new HashMap<>();
        }
        return scopeMaps.get(scope);
    }
}
