/*
 * Identifies the scope type in a bitmap by matching it against grayscale templates from
 * assets/scope_templates. The first recognizeScope call loads every *_template.png under the class
 * lock, storing each full template plus a head cut from its left 40%. Each call resizes the bitmap
 * to 220 by 220, binarizes it with preprocessFrame and runs one TemplateMatchTask2 per template on
 * the shared executor. It keeps the highest blended score and reports the name only when that
 * score reaches the active threshold.
 */
package attachment.vision;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.opencv.core.Rect;
import org.opencv.core.CvType;
import org.opencv.core.Size;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 倍镜/瞄准镜类型识别器（模板匹配）。
 */
public abstract class ScopeRecognizer {

    /* ================= 可配置参数 ================= */

    // 匹配阈值（针对组合分数）
    public final static double[] thresholds = {0.45, 0.52, 0.60};
    /**
     * Index 2 sets 0.60 as the minimum combined score for a positive result.
     */
    public volatile static int thresholdIndex = 2; // 当前采用最高档阈值

    // 输入图像缩放到的尺寸
    public final static Size templateSize = new Size(220, 220);

    /* ================= 资产与数据结构 ================= */
    // 存放模板与局部头部区域
    public final static HashMap scopeTemplates = new HashMap();
    /**
     * Both maps are filled together under the same keys, and recognizeScope finds each template's
     * head by its key.
     */
    public final static HashMap scopeHeads = new HashMap();

    // 模板匹配线程池
    public final static ExecutorService executor = Executors.newCachedThreadPool();
    public volatile static boolean loaded = false;

    public static final HashMap scopeNames = new HashMap();

    static {
        scopeNames.put("2x", "2倍");
        scopeNames.put("3x", "3倍");
        scopeNames.put("4x", "4倍");
        scopeNames.put("6x", "6倍");
        scopeNames.put("8x", "8倍");
        scopeNames.put("red_dot", "红点");
        scopeNames.put("holographic", "全息");
        scopeNames.put("tactical", "战术");
    }

    /* ================= 主流程 ================= */
    public static ScopeResult recognizeScope(Context context, Bitmap bitmap) {
        // If loading throws, loaded stays false and the next call retries, overwriting any keys
        // already stored.
        synchronized (ScopeRecognizer.class) {
            if (loaded) {
                // 已被其他线程加载
            } else {
                AssetManager assetManager = context.getAssets();
                try {
                    String[] assets = assetManager.list("scope_templates");
                    if (assets == null || assets.length == 0) {
                        throw new IllegalStateException("模板目录为空: assets/scope_templates");
                    }
                    Arrays.sort(assets);
                    int count = 0;
                    for (String asset : assets) {
                        if (asset.endsWith("_template.png")) {
                            // For example, 4x_template.png becomes key 4x.
                            String key = asset.substring(0, asset.length() - "_template.png".length());
                            String assetPath = "scope_templates/" + asset;
                            Mat raw = loadScopeTemplate(assetManager, assetPath);
                            if (!raw.empty()) {
                                scopeTemplates.put(key, raw);
                                // 取模板前 40% 部分作为头部模板
                                int headWidth = Math.max(1, Math.min((int) Math.round(raw.cols() * 0.4), raw.cols()));
                                Mat head = new Mat(raw, new Rect(0, 0, headWidth, raw.rows())).clone();
                                scopeHeads.put(key, head);
                                count++;
                            }
                        }
                    }
                    if (count == 0) {
                        throw new IllegalStateException("未找到任何 *_template.png 于 assets/scope_templates");
                    }
                    loaded = true;
                } catch (IOException e) {
                    throw new RuntimeException("读取 assets 模板失败: " + e.getMessage(), e);
                }
            }
        }

        Mat original = new Mat();
        Utils.bitmapToMat(bitmap, original);
        try {
            // 预处理：统一到模板尺寸
            Mat resized = new Mat();
            // Linear interpolation (code 1); templates are not resized, so one larger than 220 in
            // either dimension scores -1 in matchScore.
            Imgproc.resize(original, resized, templateSize, 0, 0, 1);

            Mat frame = preprocessFrame(resized);
            resized.release();

            // 并发匹配每个模板
            ArrayList futures = new ArrayList();
            Iterator it = scopeTemplates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = (String) entry.getKey();
                Mat template = (Mat) entry.getValue();
                Mat head = (Mat) scopeHeads.get(name);
                TemplateMatchTask2 task = new TemplateMatchTask2(frame, template, head, name);
                Future future = executor.submit(task);
                futures.add(future);
            }
            ArrayList list = new ArrayList();
            String bestName = null;
            double bestCombined = -1.0;
            Iterator it2 = futures.iterator();
            // Every future is awaited before frame is released below, since each task reads it.
            // bestCombined starts at -1, and a too-large template scores exactly -1, so it can
            // never win. Ties keep the first entry in map iteration order, and failed tasks are
            // left out.
            while (true) {
                if (!it2.hasNext())
                    break;
                Future future = (Future) it2.next();
                try {
                    MatchScore ms = (MatchScore) future.get();
                    list.add(ms);
                    double combined = ms.matchScore;
                    if (combined > bestCombined) {
                        bestCombined = combined;
                        bestName = ms.templateName;
                    }
                } catch (InterruptedException ignored) {
                } catch (ExecutionException ignored) {
                }
            }

            frame.release();
            list.sort(Comparator.comparingDouble((MatchScore ms) -> ms.matchScore).reversed());
            List top5 = list.subList(0, Math.min(5, list.size()));
            // With thresholdIndex 2, a best score of 0.58 gives a disabled result with a null
            // name.
            boolean enabled = bestCombined >= thresholds[thresholdIndex] && bestName != null;
            return new ScopeResult(enabled, enabled ? bestName : null);

        } finally {
            original.release();
        }

    }

    // 加载 assets 模板并转换为灰度 Mat。
    public static Mat loadScopeTemplate(AssetManager assetManager, String path) throws IOException {
        // A bitmap that fails to decode yields an empty Mat, which the loader skips; the stream is
        // closed either way.
        InputStream in = assetManager.open(path);
        try {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (bmp == null) {
                return new Mat();
            }
            Mat original = new Mat();
            Utils.bitmapToMat(bmp, original);
            Mat gray = new Mat();
            int ch = original.channels();
            // Code 11 converts RGBA, and code 7 treats three channels as RGB.
            if (ch == 4) {
                Imgproc.cvtColor(original, gray, 11);
            } else if (ch == 3) {
                Imgproc.cvtColor(original, gray, 7);
            } else {
                gray = original.clone();
            }
            original.release();
            return gray;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /* ================= 内部：每模板匹配分数 ================= */

    // 返回模板在图像上的最高匹配分数；模板大于图像时返回 -1。
    public static double matchScore(Mat image, Mat template) {
        // One score per placement gives a grid of (rows - template rows + 1) by (cols - template
        // cols + 1); a 220 by 220 image with a 200-row, 180-column template gives 21 by 41. The
        // float result (type 5) holds values in [-1, 1], and its maximum is returned.
        int resRows = image.rows() - template.rows() + 1;
        int resCols = image.cols() - template.cols() + 1;
        if (resRows <= 0 || resCols <= 0) {
            return -1.0;
        }
        Mat result = new Mat(resRows, resCols, 5);
        try {
            Imgproc.matchTemplate(image, template, result, Imgproc.TM_CCOEFF_NORMED);
            return Core.minMaxLoc(result).maxVal;
        } finally {
            result.release();
        }
    }
    /* ================= 预处理与工具 ================= */

    public static Mat morphKernel = null;

    // 对缩放后的输入图像做灰度化、二值化与形态学处理
    public static Mat preprocessFrame(Mat src) {
        Mat gray = new Mat();
        int ch = src.channels();
        if (ch == 4) {
            // bitmapToMat gives RGBA, as for the templates
            Imgproc.cvtColor(src, gray, 11);
        } else if (ch == 3) {
            Imgproc.cvtColor(src, gray, 6);
        } else {
            gray = src.clone();
        }

        Mat edges = new Mat();
        // Type 0 is binary: gray values above 150 become 255 and the rest become 0.
        Imgproc.threshold(gray, edges, 150, 255, 0);

        if (morphKernel == null) {
            morphKernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2.0, 2.0));
        }

        // Operation 3 is a closing with the 2 by 2 kernel, which fills small dark gaps between
        // white pixels.
        Imgproc.morphologyEx(edges, edges, 3, morphKernel);

        // gray is freed here, but src stays owned by the caller.
        gray.release();

        // Converts the output to CvType.CV_8UC1 whenever it differs, so every frame leaves
        // with the same type.
        if (edges.type() != CvType.CV_8UC1) {
            Mat out = new Mat();
            edges.convertTo(out, CvType.CV_8UC1);
            edges.release();
            return out;
        }
        return edges;
    }

}
