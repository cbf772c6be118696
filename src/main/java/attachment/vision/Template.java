package attachment.vision;

import org.opencv.core.Mat;

/** Template — one attachment template image with its name and tag. */
public final class Template {
    public final String name;
    public final String path;
    public final Mat mat;

    public Template(String name, String path, Mat mat) {
        this.name = name;
        this.path = path;
        this.mat = mat;
    }
}
