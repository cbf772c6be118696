/*
 * Loads grayscale float templates from app assets and scores them against captured images by
 * normalized cross-correlation. loadTemplates fills the shared static template slots, calling
 * loadImage for each asset. matchScore and isAmmoPanel then read those statics, so templates must
 * be loaded before matching can find anything. The static threshold arrays are indexed by
 * tierIndex, and each array grows with the index, so higher tiers demand stronger evidence.
 */
package attachment.vision;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.core.Scalar;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public abstract class TemplateMatcher {
    /**
     * Returns the asset as a single-channel 32-bit float Mat, or null when the bitmap cannot be
     * decoded or any Exception occurs; the stream is closed on each exit path, and any other
     * Throwable is rethrown after closing.
     */
    public static Mat loadImage(AssetManager assetManager, String assetPath) {
        InputStream is = null;
        try {
            try {
                is = assetManager.open(assetPath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Forcing ARGB_8888 gives bitmapToMat a four-channel RGBA image.
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
                if (bmp == null) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception exception) {
                        }
                    }
                    return null;
                }
                Mat rgba = new Mat();
                Utils.bitmapToMat(bmp, rgba);
                Mat gray = new Mat();
                // Code 11 converts RGBA to gray and code 7 converts RGB to gray; images with fewer
                // than three channels are copied unchanged.
                if (rgba.channels() >= 3) {
                    Imgproc.cvtColor(rgba, gray, rgba.channels() == 4 ? 11 : 7);
                } else {
                    gray = rgba.clone();
                }
                rgba.release();
                bmp.recycle();
                // Type 5 is CV_32F; matchTemplate needs image and template of the same depth, and
                // the probes built elsewhere are float as well.
                gray.convertTo(gray, 5);
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception exception2) {
                    }
                }
                return gray;
            } catch (Exception e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception exception3) {
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception exception4) {
                }
            }
            throw th;
        }
    }

    /**
     * Returns the best TM_CCOEFF_NORMED score of the template anywhere in the image, between -1
     * and 1; both Mats must share a type, and a downscaled copy is used when the template would
     * not fit.
     */
    public static double matchScore(Mat grayImg, Mat grayTemplate) {
        Mat resized;
        boolean needsRelease = false;
        int imgH = grayImg.rows();
        int imgW = grayImg.cols();
        int tmplH = grayTemplate.rows();
        int tmplW = grayTemplate.cols();
        resized = grayTemplate;
        // Shrink the template to fit inside the image when it is larger.
        if (tmplH > imgH || tmplW > imgW) {
            needsRelease = true;
            // The smaller ratio keeps both sides inside the image: a 120x40 template on a 100x30
            // image gives min(0.75, 0.83) = 0.75 and a 90x30 copy.
            double scale = Math.min(((double) imgH) / ((double) tmplH), ((double) imgW) / ((double) tmplW));
            resized = new Mat();
            // Math.max(1, ...) stops a very thin template from shrinking to a zero-sized
            // dimension.
            Imgproc.resize(grayTemplate, resized, new Size((double) Math.max(1, (int) (((double) tmplW) * scale)), (double) Math.max(1, (int) (((double) tmplH) * scale))));
        }
        Mat result = new Mat();
        Imgproc.matchTemplate(grayImg, resized, result, Imgproc.TM_CCOEFF_NORMED);
        // Only the peak correlation is kept; its location is discarded.
        double maxVal = Core.minMaxLoc(result).maxVal;
        result.release();
        // Only the resized copy is released; the caller keeps ownership of grayTemplate.
        if (needsRelease) {
            resized.release();
        }
        return maxVal;
    }

    /**
     * Returns true when a three-channel BGR capture has at least 1000 strongly red-dominant
     * pixels, or failing that, when the zero glyph correlates at 0.9 or better inside a fixed
     * lower-left window.
     */
    public static boolean isAmmoPanel(Mat bgrCaptureBgr) {
        double r;
        List<Mat> channels = new ArrayList<>(3);
        Core.split(bgrCaptureBgr, channels);
        Mat blueChannel = new Mat();
        Mat greenChannel = new Mat();
        Mat redChannel = new Mat();
        // Channels are widened to 32-bit float so the subtractions below can go negative instead
        // of saturating at zero.
        channels.get(0).convertTo(blueChannel, 5);
        channels.get(1).convertTo(greenChannel, 5);
        channels.get(2).convertTo(redChannel, 5);
        for (Mat m : channels) {
            m.release();
        }
        Mat gbDiff = new Mat();
        Mat grDiff = new Mat();
        // Both differences subtract from red: gbDiff holds red minus green and grDiff holds red
        // minus blue.
        Core.subtract(redChannel, greenChannel, gbDiff);
        Core.subtract(redChannel, blueChannel, grDiff);
        Mat brightMask = new Mat();
        Mat gbDiffMask = new Mat();
        Mat grDiffMask = new Mat();
        Core.compare(redChannel, new Scalar(140.0d), brightMask, Core.CMP_GT);
        Core.compare(gbDiff, new Scalar(55.0d), gbDiffMask, Core.CMP_GT);
        Core.compare(grDiff, new Scalar(55.0d), grDiffMask, Core.CMP_GT);
        Mat whiteMask = new Mat();
        // A pixel counts only when red exceeds 140 and beats both green and blue by more than 55;
        // for example, (B,G,R) = (40, 60, 200) qualifies, while (150, 150, 200) fails because its
        // lead is only 50.
        Core.bitwise_and(brightMask, gbDiffMask, whiteMask);
        Core.bitwise_and(whiteMask, grDiffMask, whiteMask);
        int whitePixelCount = Core.countNonZero(whiteMask);
        blueChannel.release();
        greenChannel.release();
        redChannel.release();
        gbDiff.release();
        grDiff.release();
        brightMask.release();
        gbDiffMask.release();
        grDiffMask.release();
        whiteMask.release();
        // The colour count short-circuits the costlier template match.
        if (whitePixelCount >= 1000) {
            return true;
        }
        // Fall back to matching the zero glyph template in the lower-left area.
        Mat zeroGlyph = TemplateMatcher.zeroGlyphTemplate;
        if (zeroGlyph != null) {
            int w = bgrCaptureBgr.cols();
            int h = bgrCaptureBgr.rows();
            // The window is a fixed fraction of the frame, widened by 5 pixels on each side and
            // clamped to the frame; for a 400x120 capture it spans x 11..40 and y 68..115, a 29x47
            // window.
            int roiX = (int) Math.round(((double) w) * 0.03939393939393939d);
            int roiY = (int) Math.round(((double) h) * 0.6057692307692307d);
            int roiW = (int) Math.round(((double) w) * 0.048484848484848485d);
            int roiH = (int) Math.round(((double) h) * 0.3076923076923077d);
            int x1 = Math.max(0, roiX - 5);
            int y1 = Math.max(0, roiY - 5);
            int x2 = Math.min(w, roiX + roiW + 5);
            int y2 = Math.min(h, roiY + roiH + 5);
            // matchTemplate needs the window to be at least as large as the template, so a smaller
            // window scores -1 and can never reach 0.9.
            if (x2 - x1 < zeroGlyph.cols() || y2 - y1 < zeroGlyph.rows()) {
                r = -1.0;
            } else {
                List<Mat> bgrChannels = new ArrayList<>(3);
                Core.split(bgrCaptureBgr, bgrChannels);
                Mat blueColor = new Mat();
                // The per-pixel maximum over the three channels gives a brightness-like gray image
                // whatever the glyph's colour, which is then made float to match the glyph's type.
                Core.max(bgrChannels.get(0), bgrChannels.get(1), blueColor);
                Core.max(blueColor, bgrChannels.get(2), blueColor);
                blueColor.convertTo(blueColor, 5);
                for (Mat m2 : bgrChannels) {
                    m2.release();
                }
                // A Rect submatrix shares blueColor's data, so no pixels are copied.
                Mat roiMat = new Mat(blueColor, new Rect(x1, y1, x2 - x1, y2 - y1));
                Mat res = new Mat();
                Imgproc.matchTemplate(roiMat, zeroGlyph, res, Imgproc.TM_CCOEFF_NORMED);
                r = Core.minMaxLoc(res).maxVal;
                res.release();
                roiMat.release();
                blueColor.release();
            }
        } else {
            r = -1.0;
        }
        if (r >= 0.9d) {
            return true;
        }
        return false;
    }

    /**
     * Slot n holds the template whose asset file name starts its first digit run with n, for n
     * from 1 to 74; slot 0 and unfilled slots stay null, and volatile lets other threads see the
     * array once loadTemplates assigns it.
     */
    public static volatile Mat[] weaponTemplates;
    /**
     * Null until loadTemplates decodes the glyph asset; while it is null, isAmmoPanel skips the
     * glyph test.
     */
    public static volatile Mat zeroGlyphTemplate;
    public static final Pattern digitPattern = Pattern.compile("(\\d+)");
    public static final Size referenceSize = new Size(370.0d, 116.0d);
    /**
     * Selects column 0, 1 or 2 of each threshold array below; the default of 2 picks the largest,
     * strictest values.
     */
    public static volatile int tierIndex = 2;

    /**
     * OpenCV 8-bit HSV bounds, with hue on its 0 to 179 scale, used by WeaponRecognizer to count
     * panel-coloured pixels.
     */
    public static final Scalar hsvLower = new Scalar(18.0d, 170.0d, 140.0d);
    public static final Scalar hsvUpper = new Scalar(40.0d, 255.0d, 255.0d);

    /**
     * Pixel-count hysteresis: the panel must reach the enter value to be detected but only the
     * lower keep value to stay detected, e.g. 150 and 100 at tier 2.
     */
    public static final int[] enterThresholds = {110, 130, 150};
    public static final int[] keepThresholds = {70, 85, 100};

    /**
     * Correlation limits used by WeaponRecognizer: match for direct acceptance, ratio and
     * secondary for streak-confirmed acceptance, and margin for how far a new best must beat the
     * current weapon's score.
     */
    public static final double[] matchThresholds = {0.35d, 0.4d, 0.45d};
    public static final double[] ratioThresholds = {0.24d, 0.28d, 0.32d};
    public static final double[] secondaryThresholds = {0.06d, 0.07d, 0.08d};
    public static final double[] marginThresholds = {0.09d, 0.1d, 0.12d};

    /**
     * The body runs only while either static is still null, and synchronized stops concurrent
     * callers from loading at once; a call that finds the glyph missing rescans and replaces the
     * whole weapon array.
     */
    public static synchronized void loadTemplates(AssetManager assetManager) {
        if (TemplateMatcher.weaponTemplates == null || TemplateMatcher.zeroGlyphTemplate == null) {
            Mat[] templates = new Mat[75];
            try {
                // Listing failures and exceptions raised partway through are swallowed, so the
                // array is published with whatever slots were filled by then.
                String[] files = assetManager.list("weapon_assets");
                if (files != null) {
                    for (String fileName : files) {
                        if (fileName.toLowerCase().endsWith(".png")) {
                            int n = -1;
                            // The first digit run picks the slot, e.g. weapon_12.png fills slot
                            // 12; names without digits, with a number outside 1 to 74, or too long
                            // to parse are skipped, and a later file with the same number
                            // overwrites an earlier one.
                            Matcher matcher = TemplateMatcher.digitPattern.matcher(fileName);
                            if (matcher.find()) {
                                try {
                                    n = Integer.parseInt(matcher.group(1));
                                } catch (NumberFormatException e) {
                                }
                            }
                            if (n >= 1 && n <= 74) {
                                String fullPath = "weapon_assets/" + fileName;
                                Mat img = TemplateMatcher.loadImage(assetManager, fullPath);
                                // Undecodable or empty images leave the slot null, which matching
                                // treats as not loaded.
                                if (img != null && !img.empty()) {
                                    templates[n] = img;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e2) {
            }
            TemplateMatcher.weaponTemplates = templates;
            if (TemplateMatcher.zeroGlyphTemplate == null) {
                // A failed glyph load leaves the field null, so the next call repeats the whole
                // load.
                TemplateMatcher.zeroGlyphTemplate = TemplateMatcher.loadImage(assetManager, "ammo_templates/zero_glyph.png");
            }
            for (int i = 1; i < 75; i++) {
                Mat template = templates[i];
            }
            if (TemplateMatcher.zeroGlyphTemplate != null) {
                TemplateMatcher.zeroGlyphTemplate.cols();
                TemplateMatcher.zeroGlyphTemplate.rows();
            }
        }
    }
}
