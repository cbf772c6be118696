package attachment.vision;

/**
 * DetectionResult — the weapon templates scored against a frame, best first; bestId -1 when none
 * matched.
 */
public final class DetectionResult {
    public final int bestId;
    public final double bestScore;
    public final int[] ids;
    public final double[] scores;

    public DetectionResult(int bestId, double bestScore, int[] ids, double[] scores) {
        this.bestId = bestId;
        this.bestScore = bestScore;
        this.ids = ids;
        this.scores = scores;
    }
}
