/*
 * Carries a template name and its combined score; the constructor takes two further scores but
 * keeps neither.
 */
package attachment.vision;

public final class MatchScore {
    public final double matchScore;
    public final String templateName;

    public MatchScore(String str, double matchScore, double secondScore, double thirdScore) {
        this.templateName = str;
        this.matchScore = matchScore;
    }
}
