/*
 * Holds a timestamp, weight and payload; scaleCurve copies {x, y} points, scaling only y.
 */
package settings;

import java.util.ArrayList;
import java.util.List;

public final class SampleData {
    public long timestamp;
    public double weight;
    public Object payload;

    public static ArrayList scaleCurve(List list, double d) {
        ArrayList arrayList = new ArrayList(list.size());
        for (double[] dArr : (List<double[]>) list) {
            // Input arrays stay untouched: {2, 50} scaled by 0.5 becomes a new {2, 25}.
            arrayList.add(new double[]{dArr[0], dArr[1] * d});
        }
        return arrayList;
    }
}
