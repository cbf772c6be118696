package attachment.vision;

import org.opencv.core.Point;
import org.opencv.core.Size;

/** MatchResult — the best place one template matched in a frame: score, location and size. */
public final class MatchResult {
    public final double score;
    public final Point loc;
    public final Size size;
    public final Template template;

    public MatchResult(double score, Point loc, Size size, Template template) {
        this.score = score;
        this.loc = loc;
        this.size = size;
        this.template = template;
    }
}
