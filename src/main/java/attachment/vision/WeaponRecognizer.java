/*
 * Tracks which weapon a captured BGR frame shows, one frame per call, and keeps its decision in
 * instance fields between calls. detectWeapon first tests a colour panel in the top-left corner
 * with hysteresis. It then builds a cleaned grayscale probe and either confirms the current weapon
 * against that weapon's own template or scores every template loaded by TemplateMatcher. A new
 * weapon is adopted through applyMatch either at once, on a strong and well-separated score, or
 * after several consecutive frames of a weaker one. Calls on one instance must be serialized,
 * since each call reads and writes these unsynchronized fields.
 */
package attachment.vision;

import java.util.Arrays;
import java.util.Locale;

import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.CvType;
import org.opencv.core.Size;
import org.opencv.core.Scalar;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class WeaponRecognizer {
    public WeaponRecognizer(String name) {
    }

    public static void logValue(double value) {
        String.format(Locale.US, "%.3f", value);
    }

    /**
     * Commits detection.bestId as the current weapon and clears the pending candidate and both
     * streak counters, so the next frame begins with the continuity check against the new weapon.
     */
    public final void applyMatch(DetectionResult detection, double primaryScore, double secondaryScore) {

        logValue(detection.bestScore);
        logValue(primaryScore);
        logValue(secondaryScore);
        this.currentWeapon = detection.bestId;
        this.candidateWeapon = -1;
        this.candidateStreak = 0;
        this.missStreak = 0;
    }

    /**
     * Returns found=false with the last committed weapon when the panel colour test fails, and
     * found=true with the weapon after this frame's update otherwise; no new weapon can be adopted
     * until templates are loaded.
     */
    public final MatchResult2 detectWeapon(Mat frame) {
        int maskHeight;
        Size refSize = TemplateMatcher.referenceSize;



        int frameHeight = frame.rows();
        int frameWidth = frame.cols();
        // The top-left probe area scales with the frame and is at least 1x1; a 640x360 frame gives
        // a 43x78 area.
        int panelHeight = Math.max(1, (int) Math.round(0.21551724137931033d * frameHeight));
        int panelWidth = Math.max(1, (int) Math.round(0.06756756756756757d * frameWidth));

        Mat panelRegion = new Mat(frame, new Rect(0, 0, panelWidth, panelHeight));
        Mat panelHsv = new Mat();
        // Code 40 converts BGR to HSV, so the frame is expected in BGR order.
        Imgproc.cvtColor(panelRegion, panelHsv, 40);
        Mat colorMask = new Mat();
        Core.inRange(panelHsv, TemplateMatcher.hsvLower, TemplateMatcher.hsvUpper, colorMask);
        int colorPixels = Core.countNonZero(colorMask);
        panelRegion.release();
        panelHsv.release();
        colorMask.release();
        // A lower threshold applies while the panel was already detected in the previous frame.
        int threshold = this.wasDetected ? TemplateMatcher.keepThresholds[TemplateMatcher.tierIndex] : TemplateMatcher.enterThresholds[TemplateMatcher.tierIndex];
        // At tier 2, an undetected panel needs 150 matching pixels, and after that 100 keep it
        // detected; a count of 120 therefore keeps a detection but cannot start one.
        this.wasDetected = colorPixels >= threshold;
        if (!this.wasDetected) {
            // Losing the panel drops any pending candidate and the miss count but keeps
            // currentWeapon, which is reported with found=false.
            this.candidateWeapon = -1;
            this.candidateStreak = 0;
            this.missStreak = 0;
            return new MatchResult2(this.currentWeapon, false);
        }

        Mat masked = new Mat();
        // Code 6 converts BGR to gray, and type 5 makes it 32-bit float for the mean fill and for
        // matching against float templates.
        Imgproc.cvtColor(frame, masked, 6);
        masked.convertTo(masked, 5);
        int maskWidth = masked.cols();
        maskHeight = masked.rows();
        // Mask out the corner panels and a 5 px border before taking the mean.
        Mat exclusion = new Mat(maskHeight, maskWidth, CvType.CV_8UC1, new Scalar(255.0d));
        // Bottom-left block, 27% of the width by 39% of the height; on a 640x360 frame it masks x
        // 0..173 and y 220..360.
        int panelW = (int) Math.round(maskWidth * 0.27d);
        panelHeight = (int) Math.round(maskHeight * 0.39d);
        Imgproc.rectangle(exclusion, new Point((double) 0, (double) (maskHeight - panelHeight)), new Point((double) panelW, (double) maskHeight), new Scalar(0.0d), Imgproc.FILLED);
        panelWidth = (int) Math.round(maskWidth * 0.06756756756756757d);
        panelHeight = (int) Math.round(maskHeight * 0.21551724137931033d);
        Imgproc.rectangle(exclusion, new Point((double) 0, (double) 0), new Point((double) panelWidth, (double) panelHeight), new Scalar(0.0d), Imgproc.FILLED);
        Imgproc.rectangle(exclusion, new Point((double) 0, (double) 0), new Point((double) maskWidth, (double) 5), new Scalar(0.0d), Imgproc.FILLED);
        Imgproc.rectangle(exclusion, new Point((double) 0, (double) (maskHeight - 5)), new Point((double) maskWidth, (double) maskHeight), new Scalar(0.0d), Imgproc.FILLED);
        Imgproc.rectangle(exclusion, new Point((double) 0, (double) 0), new Point((double) 5, (double) maskHeight), new Scalar(0.0d), Imgproc.FILLED);
        Imgproc.rectangle(exclusion, new Point((double) (maskWidth - 5), (double) 0), new Point((double) maskWidth, (double) maskHeight), new Scalar(0.0d), Imgproc.FILLED);
        // Masked-out pixels are overwritten with the mean of the remaining pixels, so the excluded
        // areas become flat and produce gradient edges only at their boundaries.
        double maskedMean = Core.mean(masked, exclusion).val[0];
        Mat inverse = new Mat();
        Core.bitwise_not(exclusion, inverse);
        masked.setTo(new Scalar(maskedMean), inverse);
        exclusion.release();
        inverse.release();

        Mat blurImg = new Mat();
        // Type 0 converts back to 8-bit, which the Otsu threshold below requires.
        masked.convertTo(blurImg, 0);
        Size gradKernelSize = new Size(3.0d, 3.0d);
        Mat gradKernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, gradKernelSize);
        Mat gradImg = new Mat();
        // Operation 4 is the morphological gradient, which highlights edges within each 3x3
        // neighbourhood.
        Imgproc.morphologyEx(blurImg, gradImg, 4, gradKernel);
        Mat binary = new Mat();
        // Type 8 applies Otsu's method, which picks the threshold itself, so the 0 passed in is
        // ignored.
        Imgproc.threshold(gradImg, binary, 0.0d, 255, 8);
        Mat closeKernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(9.0d, 9.0d));
        // Operation 3 is a closing with a 9x9 square, which joins nearby edge fragments into solid
        // blobs.
        Imgproc.morphologyEx(binary, binary, 3, closeKernel);
        Mat labels = new Mat();
        Mat stats = new Mat();
        Mat centroids = new Mat();
        // Label 0 is the background, so a count of 1 or less means no foreground blob.
        int components = Imgproc.connectedComponentsWithStats(binary, labels, stats, centroids);
        Mat cleaned = new Mat(binary.size(), CvType.CV_8UC1, new Scalar(0.0d));
        if (components > 1) {
            int i;
            int[] statsData = new int[((int) stats.total())];
            stats.get(0, 0, statsData);
            // keepMask is indexed by label, and only labels with at least MIN_COMPONENT_AREA
            // pixels are marked.
            boolean[] keepMask = new boolean[components];
            boolean hasLarge = false;
            // Keep only components whose area (5th stats column) is large enough.
            for (i = 1; i < components; i++) {
                if (statsData[(i * 5) + 4] >= WeaponRecognizer.MIN_COMPONENT_AREA) {
                    keepMask[i] = true;
                    hasLarge = true;
                }
            }
            if (hasLarge) {
                int totalPixels = (int) labels.total();
                int[] labelData = new int[totalPixels];
                labels.get(0, 0, labelData);
                byte[] outMask = new byte[totalPixels];
                // Labels are read in row-major order and written back as a 0/255 byte mask of the
                // kept components.
                for (i = 0; i < totalPixels; i++) {
                    int label = labelData[i];
                    if (label > 0 && keepMask[label]) {
                        outMask[i] = (byte) 255;
                    }
                }
                cleaned.put(0, 0, outMask);
            } else {
                // With no blob large enough, the whole binary image is kept rather than an empty
                // mask.
                Imgproc.threshold(binary, cleaned, 0.0d, 255, 0);
            }
        } else {
            // Thresholding at 0 with type 0 turns every nonzero pixel into 255, copying the binary
            // image.
            Imgproc.threshold(binary, cleaned, 0.0d, 255, 0);
        }
        blurImg.release();
        gradKernel.release();
        gradImg.release();
        binary.release();
        closeKernel.release();
        labels.release();
        stats.release();
        centroids.release();

        Mat weaponProbe = masked.clone();
        // Pixels outside the kept blobs are replaced by the mean of the pixels inside them,
        // leaving the blob outlines as the main structure to match; an empty mask leaves the probe
        // equal to masked.
        if (Core.countNonZero(cleaned) > 0) {
            double cleanedMean = Core.mean(masked, cleaned).val[0];
            Mat cleanedInverse = new Mat();
            Core.bitwise_not(cleaned, cleanedInverse);
            weaponProbe.setTo(new Scalar(cleanedMean), cleanedInverse);
            cleanedInverse.release();
        }

        int previousWeapon = this.currentWeapon;
        recognition:
        {
            // Keep the current weapon without a full search while its template still matches.
            if (previousWeapon > 0 && this.candidateStreak == 0) {
                // This check is skipped while a candidate is pending, so a candidate's streak is
                // counted from full searches only.
                Mat[] templates = TemplateMatcher.weaponTemplates;
                Mat templateImg = (templates == null || previousWeapon < 1 || previousWeapon >= templates.length) ? null : templates[previousWeapon];

                double score;
                if (templateImg != null) {
                    score = TemplateMatcher.matchScore(weaponProbe, templateImg);
                } else {
                    // A missing template slot scores -1, which always falls through to the full
                    // search.
                    score = -1.0d;
                }

                // Tier 2 example: a score of 0.7 keeps the weapon and clears missStreak; a score
                // of 0.5 keeps it for three frames, and on the fourth such frame missStreak resets
                // and a full search runs; a score below 0.45 sends the frame straight to the full
                // search.
                if (score >= TemplateMatcher.matchThresholds[TemplateMatcher.tierIndex]) {
                    if (score >= WeaponRecognizer.CONTINUITY_FAST_EXIT) {
                        this.missStreak = 0;
                        break recognition;
                    }
                    this.missStreak++;
                    if (this.missStreak < WeaponRecognizer.CONTINUITY_MISS_LIMIT) {
                        break recognition;
                    }
                    this.missStreak = 0;
                }
            }

            // Score every loaded template and sort the candidates best first.
            Mat[] templates = TemplateMatcher.weaponTemplates;
            DetectionResult detection;
            if (templates == null) {
                detection = new DetectionResult(-1, -1.0d, new int[0], new double[0]);
            } else {
                int loadedCount = 0;
                // Two passes: the first sizes the arrays to the loaded slots, and the second fills
                // ids with slot numbers and scores with their correlations.
                for (int i = 1; i < templates.length; i++) {
                    if (templates[i] != null) {
                        loadedCount++;
                    }
                }
                int[] ids = new int[loadedCount];
                double[] scores = new double[loadedCount];
                int idx = 0;
                for (int i = 1; i < templates.length; i++) {
                    Mat tmpl = templates[i];
                    if (tmpl != null) {
                        ids[idx] = i;
                        scores[idx] = TemplateMatcher.matchScore(weaponProbe, tmpl);
                        idx++;
                    }
                }
                Integer[] sortIndices = new Integer[loadedCount];
                for (int i = 0; i < loadedCount; i++) {
                    sortIndices[i] = Integer.valueOf(i);
                }
                // Sorting positions rather than scores keeps each id paired with its score; e.g.
                // scores [0.3, 0.8, 0.5] give the order 1, 2, 0.
                Arrays.sort(sortIndices, new ScoreComparator(scores));
                int[] sortedIds = new int[loadedCount];
                double[] sortedScores = new double[loadedCount];
                for (int i = 0; i < loadedCount; i++) {
                    int orig = sortIndices[i].intValue();
                    sortedIds[i] = ids[orig];
                    sortedScores[i] = scores[orig];
                }
                if (loadedCount > 0) {
                    detection = new DetectionResult(sortedIds[0], sortedScores[0], sortedIds, sortedScores);
                } else {
                    detection = new DetectionResult(-1, -1.0d, sortedIds, sortedScores);
                }
            }

            // bestId is -1 only when no template is loaded; the current weapon and missStreak are
            // then left unchanged.
            if (detection.bestId <= 0) {
                this.candidateWeapon = -1;
                this.candidateStreak = 0;
            } else if (detection.bestId == this.currentWeapon) {
                // Re-detecting the current weapon confirms it and clears all pending state.
                this.candidateWeapon = -1;
                this.candidateStreak = 0;
                this.missStreak = 0;
            } else {
                // The current weapon's score stays 0 when no weapon is set or its template is not
                // loaded.
                double currentScore = 0.0d;
                if (this.currentWeapon > 0) {
                    for (int i = 0; i < detection.ids.length; i++) {
                        if (detection.ids[i] == this.currentWeapon) {
                            currentScore = detection.scores[i];
                            break;
                        }
                    }
                }

                double secondBest;
                if (detection.scores.length > 1) {
                    // secondBest holds the gap between the best and runner-up scores, or the best
                    // score itself when only one template is loaded.
                    secondBest = detection.bestScore - detection.scores[1];
                } else {
                    secondBest = detection.bestScore;
                }

                // An immediate switch at tier 2 needs a best score of at least 0.45 and, when a
                // weapon is already set, a lead of at least 0.12 over that weapon's score: a best
                // of 0.55 against a current 0.40 switches, but against 0.48 it does not.
                if (detection.bestScore >= TemplateMatcher.matchThresholds[TemplateMatcher.tierIndex] && (this.currentWeapon <= 0 || detection.bestScore - currentScore >= TemplateMatcher.marginThresholds[TemplateMatcher.tierIndex])) {
                    applyMatch(detection, currentScore, secondBest);
                } else if (detection.bestScore >= TemplateMatcher.ratioThresholds[TemplateMatcher.tierIndex] && secondBest >= TemplateMatcher.secondaryThresholds[TemplateMatcher.tierIndex]) {
                    // A weaker match must repeat over several frames before it is accepted.
                    if (detection.bestId == this.candidateWeapon) {
                        this.candidateStreak++;
                    } else {
                        this.candidateWeapon = detection.bestId;
                        this.candidateStreak = 1;
                    }

                    if (this.candidateStreak >= WeaponRecognizer.CANDIDATE_CONFIRM_STREAK) {
                        applyMatch(detection, currentScore, secondBest);
                    } else {
                        logValue(detection.bestScore);
                        logValue(secondBest);
                        logValue(currentScore);
                    }
                } else {
                    // The score is too weak or too ambiguous, so the pending candidate is dropped.
                    this.candidateWeapon = -1;
                    this.candidateStreak = 0;

                    long now = System.currentTimeMillis();
                    // Diagnostics in this branch are throttled to at most one per second through
                    // lastLogTime.
                    if (now - this.lastLogTime >= 1000) {
                        this.lastLogTime = now;

                        logValue(detection.bestScore);
                        logValue(secondBest);
                        logValue(currentScore);
                    }
                }
            }
        }

        // Both the continuity exit and the full search reach this point, so the probe and blob
        // mask are released on either path.
        weaponProbe.release();
        cleaned.release();

        TemplateMatcher.isAmmoPanel(frame);
        masked.release();

        return new MatchResult2(this.currentWeapon, true);
    }

    /**
     * Last committed weapon slot, -1 until the first match; it survives panel loss.
     */
    public int currentWeapon = -1;
    /**
     * Id awaiting confirmation; candidateStreak counts the consecutive full searches it has won,
     * and a value of 0 enables the continuity check.
     */
    public int candidateWeapon = -1;
    public int candidateStreak = 0;
    /**
     * Counts consecutive continuity checks that scored between the match threshold and
     * CONTINUITY_FAST_EXIT.
     */
    public int missStreak = 0;
    /**
     * Panel state from the previous frame, which chooses between the enter and keep thresholds.
     */
    public boolean wasDetected = false;

    public long lastLogTime = 0L;

    private static final int CANDIDATE_CONFIRM_STREAK = 3;
    private static final int CONTINUITY_MISS_LIMIT = 4;
    private static final double CONTINUITY_FAST_EXIT = 0.6d;
    /**
     * Connected components with fewer pixels than this are dropped from the probe mask.
     */
    private static final int MIN_COMPONENT_AREA = 40;
}
