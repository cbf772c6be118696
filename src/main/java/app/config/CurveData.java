package app.config;

import java.util.ArrayList;
import java.util.List;

/**
 * CurveData — a single curve: five integer parameters plus its list of
 * (x, y) point pairs.
 */
public final class CurveData {
    public int scope;
    public int min;
    public int max;
    public int step;
    public int count;
    public List<double[]> points;

    /** Default constructor (no args). */
    public CurveData() {
    }

    /** Full constructor — stores scalar params and deep-copies point pairs. */
    public CurveData(int scope, int min, int max, int step, int count, List<double[]> posPoints) {
        this.scope = scope;
        this.min = min;
        this.max = max;
        this.step = step;
        this.count = count;
        // Each pair is copied, so later changes to the caller's arrays do not reach this curve.
        // Only the first two values are kept, and a shorter pair throws.
        this.points = new ArrayList<>(posPoints.size());
        for (double[] pair : posPoints) {
            this.points.add(new double[]{pair[0], pair[1]});
        }
    }
}
