/*
 * Scores one scope template against the shared binarized frame for recognizeScope, blending the
 * full-template score with the score of its head region, which the mask field holds.
 */
package attachment.vision;

import java.util.concurrent.Callable;

import org.opencv.core.Mat;

public final class TemplateMatchTask2 implements Callable {

    public final Mat image;
    public final Mat template;
    public final Mat mask;
    public final String templateName;

    public TemplateMatchTask2(final Mat image, final Mat template, final Mat mask, final String templateName) {
        this.image = image;
        this.template = template;
        this.mask = mask;
        this.templateName = templateName;
    }

    @Override
    public final Object call() {
        final Mat image = this.image;
        final double score1 = ScopeRecognizer.matchScore(image, this.template);
        final double score2 = ScopeRecognizer.matchScore(image, this.mask);
        // A digit anywhere in the name weights head versus full 0.7/0.3, otherwise 0.4/0.6: with a
        // full score of 0.5 and a head score of 0.8, 2x gets 0.71 and red_dot gets 0.62.
        int i = 0;
        while (true) {
            if (i < this.templateName.length()) {
                // 名称含数字时更看重头部分数
                if (Character.isDigit(this.templateName.charAt(i))) {
                    return new MatchScore(this.templateName, score1 * 0.3 + score2 * 0.7, score1, score2);
                }
                i++;
            } else {
                return new MatchScore(this.templateName, score1 * 0.6 + score2 * 0.4, score1, score2);
            }
        }
    }
}
