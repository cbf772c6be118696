/*
 * Orders Integer positions into the shared scores array by descending score, so sorting positions
 * gives best-first order without moving the scores.
 */
package attachment.vision;

import java.util.Comparator;

public final class ScoreComparator implements Comparator {
    public final double[] scores;

    public ScoreComparator(double[] scores) {
        this.scores = scores;
    }

    @Override
    public final int compare(Object leftObj, Object rightObj) {
        int left = ((Integer) leftObj).intValue();
        int right = ((Integer) rightObj).intValue();
        return Double.compare(this.scores[right], this.scores[left]);
    }
}
