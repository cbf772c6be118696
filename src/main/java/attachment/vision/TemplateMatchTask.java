package attachment.vision;

import java.util.concurrent.Callable;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/** TemplateMatchTask — scores one template over an image: the best normalised correlation and where it lies. */
public final class TemplateMatchTask implements Callable {
    public final Mat image;
    public final Template template;

    public TemplateMatchTask(Mat image, Template template) {
        this.image = image;
        this.template = template;
    }

    /** Returns null when the template does not fit inside the image. */
    @Override
    public final Object call() {
        Mat templ = template.mat;
        if (templ.rows() > image.rows() || templ.cols() > image.cols()) {
            return null;
        }
        Mat result = new Mat();
        try {
            Imgproc.matchTemplate(image, templ, result, Imgproc.TM_CCOEFF_NORMED);
            Core.MinMaxLocResult best = Core.minMaxLoc(result);
            return new MatchResult(best.maxVal, best.maxLoc, templ.size(), template);
        } finally {
            result.release();
        }
    }
}
