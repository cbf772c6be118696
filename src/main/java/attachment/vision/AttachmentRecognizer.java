/*
 * Recognizes which muzzle, grip or stock attachment an image crop shows, using grayscale template
 * matching against PNG templates loaded from assets. loadTemplates fills the three volatile
 * template arrays once through loadTemplateDir. recognizeAttachment shrinks and blurs a crop the
 * same way the templates were prepared, findBestMatch scores every fitting template in parallel on
 * the shared executor, and classifyAttachment turns the best score into a Config. The static maps
 * supply display names and, through supportsSlot, per-gun slot flags, while hasDarkEdges and
 * isDarkRegion test small pixel patches for dark, nearly gray color.
 */
package attachment.vision;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.opencv.core.Point;
import org.opencv.core.Size;
import geom.vector.TaggedValue;
import app.util.ColorUtil;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public abstract class AttachmentRecognizer {

    /**
     * The template arrays stay null until loadTemplates runs, and volatile lets other threads see
     * them once they are assigned. thresholdIndex picks the minimum passing score, so index 2
     * requires 0.7. The cached pool is shared by every findBestMatch call.
     */
    public static volatile Template[] muzzleTemplates,
            gripTemplates, stockTemplates; public static final double[] thresholds = {
        0.55, 0.62, 0.7
    }; public static volatile int thresholdIndex = 2; public static final ExecutorService executor = Executors.newCachedThreadPool(); public static volatile boolean loaded = false;
    /**
     * muzzleNames is keyed by the subtype values that muzzleTypes produces, while gripNames and
     * stockNames are keyed by whole template names such as grip-vertical.
     */
    public static final HashMap muzzleNames = new HashMap();
    public static final HashMap gripNames = new HashMap();
    public static final HashMap stockNames = new HashMap();
    /**
     * Maps a muzzle template name without its extension to its subtype, which loadTemplateDir
     * stores as the tag; names not listed here keep the tag none.
     */
    public static final HashMap muzzleTypes = new HashMap();
    public static final HashMap gunSlotSupport;

    static {

        // Each name map has one key mapped to 无, the same text classifyAttachment falls back to
        // when a lookup misses.
        AttachmentRecognizer.muzzleNames.put("suppressor", "消音器");
        AttachmentRecognizer.muzzleNames.put("flash-hider", "消焰器");
        AttachmentRecognizer.muzzleNames.put("compensator", "补偿器");
        AttachmentRecognizer.muzzleNames.put("choke", "收束器");
        AttachmentRecognizer.muzzleNames.put("duckbill", "鸭嘴枪口");
        AttachmentRecognizer.muzzleNames.put("none", "无");

        AttachmentRecognizer.muzzleTypes.put("muzzle-suppressor-smg", "suppressor");
        AttachmentRecognizer.muzzleTypes.put("muzzle-suppressor-rifle", "suppressor");
        AttachmentRecognizer.muzzleTypes.put("muzzle-suppressor-sniper", "suppressor");
        AttachmentRecognizer.muzzleTypes.put("muzzle-flash-hider-smg", "flash-hider");
        AttachmentRecognizer.muzzleTypes.put("muzzle-flash-hider-rifle", "flash-hider");
        AttachmentRecognizer.muzzleTypes.put("muzzle-flash-hider-sniper", "flash-hider");
        AttachmentRecognizer.muzzleTypes.put("muzzle-compensator-smg", "compensator");
        AttachmentRecognizer.muzzleTypes.put("muzzle-compensator-rifle", "compensator");
        AttachmentRecognizer.muzzleTypes.put("muzzle-compensator-sniper", "compensator");
        AttachmentRecognizer.muzzleTypes.put("muzzle-choke-shotgun", "choke");
        AttachmentRecognizer.muzzleTypes.put("muzzle-duckbill-shotgun", "duckbill");
        AttachmentRecognizer.muzzleTypes.put("muzzle-none", "none");

        AttachmentRecognizer.gripNames.put("grip-vertical", "垂直握把");
        AttachmentRecognizer.gripNames.put("grip-angled", "直角前握把");
        AttachmentRecognizer.gripNames.put("grip-half", "半截式握把");
        AttachmentRecognizer.gripNames.put("grip-thumb", "拇指握把");
        AttachmentRecognizer.gripNames.put("grip-lightweight", "轻型握把");
        AttachmentRecognizer.gripNames.put("grip-laser-sight", "激光瞄准器");
        AttachmentRecognizer.gripNames.put("grip-none", "无");

        AttachmentRecognizer.stockNames.put("stock-tactical", "战术枪托");
        AttachmentRecognizer.stockNames.put("stock-cheek-pad", "托腮板");
        AttachmentRecognizer.stockNames.put("stock-bullet-loops", "子弹袋");
        AttachmentRecognizer.stockNames.put("stock-bump", "撞火枪托");
        AttachmentRecognizer.stockNames.put("stock-uzi", "UZI枪托");
        AttachmentRecognizer.stockNames.put("stock-none", "无");

        // Each gun id maps to three 0/1 flags indexed by slot and read by supportsSlot; 1 marks a
        // supported slot, so an all-zero entry rejects every slot.
        gunSlotSupport = new HashMap();
        gunSlotSupport.put("awm", new int[]{1, 0, 1});
        gunSlotSupport.put("m24", new int[]{1, 0, 1});
        gunSlotSupport.put("mosin_nagant", new int[]{1, 0, 1});
        gunSlotSupport.put("kar98k", new int[]{1, 0, 1});
        gunSlotSupport.put("mk14", new int[]{1, 0, 1});
        gunSlotSupport.put("sks", new int[]{1, 1, 1});
        gunSlotSupport.put("slr", new int[]{1, 0, 1});
        gunSlotSupport.put("mk12", new int[]{1, 1, 0});
        gunSlotSupport.put("qbu", new int[]{1, 0, 0});
        gunSlotSupport.put("mini14", new int[]{1, 0, 0});
        gunSlotSupport.put("m417", new int[]{1, 1, 1});
        gunSlotSupport.put("mk20_h", new int[]{1, 1, 1});
        gunSlotSupport.put("m200", new int[]{1, 0, 0});
        gunSlotSupport.put("svd", new int[]{1, 0, 1});
        gunSlotSupport.put("m1_garand", new int[]{1, 0, 1});
        gunSlotSupport.put("m338", new int[]{1, 0, 1});
        gunSlotSupport.put("as50", new int[]{1, 0, 1});
        gunSlotSupport.put("amr", new int[]{0, 0, 0});
        gunSlotSupport.put("groza", new int[]{1, 0, 0});
        gunSlotSupport.put("mk47", new int[]{1, 1, 1});
        gunSlotSupport.put("m762", new int[]{1, 1, 0});
        gunSlotSupport.put("akm", new int[]{1, 0, 0});
        gunSlotSupport.put("aug", new int[]{1, 1, 0});
        gunSlotSupport.put("g36c", new int[]{1, 1, 0});
        gunSlotSupport.put("qbz", new int[]{1, 1, 0});
        gunSlotSupport.put("m416", new int[]{1, 1, 1});
        gunSlotSupport.put("scar_l", new int[]{1, 1, 0});
        gunSlotSupport.put("m16a4", new int[]{1, 0, 1});
        gunSlotSupport.put("ac_val", new int[]{0, 1, 0});
        gunSlotSupport.put("honey_badger", new int[]{1, 0, 0});
        gunSlotSupport.put("ace32", new int[]{1, 1, 1});
        gunSlotSupport.put("famas", new int[]{1, 0, 0});
        gunSlotSupport.put("aks_74u", new int[]{1, 0, 0});
        gunSlotSupport.put("arx", new int[]{1, 1, 0});
        gunSlotSupport.put("vector", new int[]{1, 1, 1});
        gunSlotSupport.put("mp5k", new int[]{1, 1, 1});
        gunSlotSupport.put("bizon", new int[]{1, 0, 0});
        gunSlotSupport.put("uzi", new int[]{1, 0, 1});
        gunSlotSupport.put("p90", new int[]{1, 1, 0});
        gunSlotSupport.put("thompson", new int[]{1, 1, 0});
        gunSlotSupport.put("ump45", new int[]{1, 1, 0});
        gunSlotSupport.put("js9", new int[]{1, 0, 0});
        gunSlotSupport.put("mp7", new int[]{0, 0, 0});
        gunSlotSupport.put("dbs", new int[]{0, 0, 0});
        gunSlotSupport.put("s12k", new int[]{1, 0, 0});
        gunSlotSupport.put("s1897", new int[]{1, 0, 1});
        gunSlotSupport.put("s686", new int[]{1, 0, 1});
        gunSlotSupport.put("spas_12", new int[]{1, 0, 1});
        gunSlotSupport.put("aa12_g", new int[]{1, 0, 0});
        gunSlotSupport.put("pkm", new int[]{1, 1, 1});
        gunSlotSupport.put("m249", new int[]{0, 0, 1});
        gunSlotSupport.put("mg3", new int[]{0, 0, 0});
        gunSlotSupport.put("dp_28", new int[]{0, 0, 0});
        gunSlotSupport.put("mg_36", new int[]{1, 0, 0});
        gunSlotSupport.put("vss", new int[]{0, 0, 1});
        gunSlotSupport.put("win94", new int[]{0, 0, 1});
        gunSlotSupport.put("explosive_bow", new int[]{0, 0, 1});
        gunSlotSupport.put("crossbow", new int[]{0, 1, 0});
        gunSlotSupport.put("tactical_crossbow", new int[]{0, 1, 0});
        gunSlotSupport.put("riot_shield", new int[]{0, 0, 0});
        gunSlotSupport.put("compound_bow_fire", new int[]{0, 0, 0});
        gunSlotSupport.put("mortar", new int[]{0, 0, 0});
        gunSlotSupport.put("desert_eagle", new int[]{0, 1, 0});
        gunSlotSupport.put("tmp_9", new int[]{1, 0, 0});
        gunSlotSupport.put("skorpion", new int[]{1, 1, 1});
        gunSlotSupport.put("sawed_off", new int[]{1, 0, 0});
        gunSlotSupport.put("r45", new int[]{0, 1, 0});
        gunSlotSupport.put("p18c", new int[]{1, 1, 0});
        gunSlotSupport.put("r1895", new int[]{1, 0, 0});
        gunSlotSupport.put("dual_python", new int[]{0, 0, 0});
        gunSlotSupport.put("p1911", new int[]{1, 1, 0});
        gunSlotSupport.put("p92", new int[]{1, 1, 0});
        gunSlotSupport.put("f57", new int[]{1, 1, 0});
        gunSlotSupport.put("mg_97", new int[]{1, 1, 0});
    }

    /**
     * A score at or above the active threshold gives enabled, level 1, the template's name and
     * path, and a display name; anything else, including a null match, gives disabled, level 2 and
     * 无. With thresholdIndex 2, a score of 0.68 fails against 0.7 and returns level 2.
     */
    public static Config classifyAttachment(int slot, TaggedValue bestMatch) {
        String name;
        double threshold = thresholds[thresholdIndex];
        Config result = new Config();
        name = "无";
        if (bestMatch != null) {
            double score = bestMatch.value;
            if (score >= threshold) {
                result.enabled = true;
                result.level = 1;
                Template template = (Template) bestMatch.tag;
                result.name = template.name;
                result.label = template.path;
                // Type code 0 looks up muzzle names by template.path, while 1 and 2 look up grip
                // and stock names by template.name; any other code, or a key missing from its map,
                // leaves 无.
                int typeCode = ColorUtil.ordinal(slot);
                if (typeCode != 0) {
                    if (typeCode == 1) {
                        name = (String) AttachmentRecognizer.gripNames.get(template.name);
                        if (name == null) {
                            name = "无";
                        }
                    } else if (typeCode == 2) {
                        name = (String) AttachmentRecognizer.stockNames.get(template.name);
                        if (name == null) {
                            name = "无";
                        }
                    }
                } else {
                    name = (String) AttachmentRecognizer.muzzleNames.get(template.path);
                    if (name == null) {
                        name = "无";
                    }
                }
                result.placeholder = name;
                return result;
            }
        }

        result.enabled = false;
        result.level = 2;
        result.placeholder = "无";
        return result;
    }

    /**
     * With no templates it returns level 3, so callers can tell that case from a failed match at
     * level 2. Otherwise the crop is shrunk to 130 by 130 with area interpolation (code 3), made
     * single-channel and median blurred, so any template larger than 130 in either dimension is
     * skipped by findBestMatch.
     */
    public static Config recognizeAttachment(Bitmap input, int slot, Template[] templates) {
        Mat resized;
        if (templates == null || templates.length == 0) {
            Config config = new Config();
            config.level = 3;
            config.enabled = false;
            config.placeholder = "无";
            return config;
        } else {
            Mat source = new Mat();
            Mat queryImage = null;
            try {
                Utils.bitmapToMat(input, source);
                resized = new Mat();
                Imgproc.resize(source, resized, new Size(130.0D, 130.0D), 0, 0, 3);
                Mat gray = new Mat();
                // Code 11 converts RGBA, the four-channel layout bitmapToMat gives, and code 6
                // treats three channels as BGR; any other count is copied as it is.
                if (resized.channels() == 4) {
                    Imgproc.cvtColor(resized, gray, 11);
                } else if (resized.channels() == 3) {
                    Imgproc.cvtColor(resized, gray, 6);
                } else {
                    gray = resized.clone();
                }

                Imgproc.medianBlur(gray, gray, 3);
                // resized can be freed here because gray is a separate Mat in every branch,
                // including the clone.
                resized.release();
                // 预处理完成后才交给 finally 释放
                queryImage = gray;
                return classifyAttachment(slot, findBestMatch(queryImage, templates));
            } finally {
                source.release();
                if (queryImage != null) {
                    queryImage.release();
                }
            }
        }
    }

    /**
     * synchronized together with the loaded flag keeps concurrent callers from loading twice. Type
     * codes 1, 2 and 3 go through ColorUtil.ordinal in loadTemplateDir to choose how templates are
     * tagged. A missing or unreadable directory gives an empty array, not null, so the length
     * reads below still work.
     */
    public static synchronized void loadTemplates(AssetManager assetManager) {
        if (!loaded) {
            muzzleTemplates = loadTemplateDir(assetManager, "muzzle_templates", 1);
            gripTemplates = loadTemplateDir(assetManager, "grip_templates", 2);
            stockTemplates = loadTemplateDir(assetManager, "stock_templates", 3);
            loaded = true;
            int muzzleCount = muzzleTemplates.length;
            int gripCount = gripTemplates.length;
            int stockCount = stockTemplates.length;
        }
    }

    /**
     * Returns true only when two patches near the right edge are both dark: 3 columns by 4 rows
     * starting 5 pixels from the right and 5 from the top, and 3 by 3 starting 10 rows from the
     * bottom. For a 100 by 50 bitmap, that is columns 95 to 97 with rows 5 to 8 and rows 40 to 42.
     * The size check keeps both patches inside the bitmap and apart, and the 12-int buffer fits
     * the larger patch.
     */
    public static boolean hasDarkEdges(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width >= 8 && height >= 19) {
            int[] pixels = new int[3 * 4];
            if (isDarkRegion(bitmap, width - 3 - 2, 5, 4, pixels) && isDarkRegion(bitmap, width - 3 - 2, height - 4 - 6, 3, pixels)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads a 3-pixel-wide block with stride 3, so pixels must hold 3 * numRows ints. Only the red
     * (bits 16 to 23) and green (bits 8 to 15) channels are averaged. Red 60 with green 50 counts
     * as dark, while red 65 with green 40 fails on a difference of 25.
     */
    public static boolean isDarkRegion(Bitmap bitmap, int startX, int startY, int numRows, int[] pixels) {
        bitmap.getPixels(pixels, 0, 3, startX, startY, 3, numRows);
        int numPixels = 3 * numRows;

        long luminanceSum = 0L;
        long accSum = 0L;

        for (int idx = 0; idx < numPixels; ++idx) {
            int pixel = pixels[idx];
            luminanceSum += (long) (pixel >> 16 & 255);
            accSum += (long) (pixel >> 8 & 255);
        }

        double avgLuminance = (double) luminanceSum / (double) numPixels;
        double avgAcc = (double) accSum / (double) numPixels;
        return avgLuminance < 70.0D && avgAcc < 70.0D && Math.abs(avgLuminance - avgAcc) < 13.0D;
    }


    /**
     * Code 0 maps the name through muzzleTypes, so muzzle-suppressor-rifle.png is tagged
     * suppressor. Codes 1 and 2 reuse the name, and unmatched names or other codes keep none.
     * Files that fail to read are logged and skipped. A listing failure is logged and yields an
     * empty array, never null.
     */
    public static Template[] loadTemplateDir(AssetManager assetManager, String subDir, int classType) {
        ArrayList templateList = new ArrayList();

        try {
            String[] filenames = assetManager.list(subDir);
            if (filenames == null || filenames.length == 0) {
                return new Template[0];
            }

            for (String filename : filenames) {
                if (filename.toLowerCase().endsWith(".png")) {
                    int dotIndex = filename.lastIndexOf('.');
                    // A name whose only dot is its first character, such as .png, is kept whole.
                    String namePart = dotIndex > 0 ? filename.substring(0, dotIndex) : filename;
                    String tag = "none";
                    int typeCode = ColorUtil.ordinal(classType);

                    switch (typeCode) {
                        case 0:
                            String subType = (String) AttachmentRecognizer.muzzleTypes.get(namePart);
                            if (subType != null) {
                                tag = subType;
                            }
                            break;
                        case 1:
                        case 2:
                            tag = namePart;
                            break;
                    }

                    String assetPath = subDir + "/" + filename;
                    Bitmap bitmap = null;

                    InputStream stream = null;
                    try {
                        stream = assetManager.open(assetPath);
                        bitmap = BitmapFactory.decodeStream(stream);
                    } catch (IOException e) {
                        Log.e("AccessoryVision", "readBitmap " + assetPath, e);
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    if (bitmap != null) {
                        Mat matOriginal = new Mat();
                        Utils.bitmapToMat(bitmap, matOriginal);
                        bitmap.recycle();

                        Mat matTemp = new Mat();
                        // This matches the channel handling and 3 by 3 median blur that
                        // recognizeAttachment applies to crops, so both sides of a match are
                        // prepared alike.
                        if (matOriginal.channels() == 4) {
                            Imgproc.cvtColor(matOriginal, matTemp, 11);
                        } else if (matOriginal.channels() == 3) {
                            Imgproc.cvtColor(matOriginal, matTemp, 6);
                        } else {
                            matTemp = matOriginal.clone();
                        }

                        Imgproc.medianBlur(matTemp, matTemp, 3);
                        matOriginal.release();

                        templateList.add(new Template(namePart, tag, matTemp));
                    }
                }
            }
        } catch (IOException e) {
            Log.e("AccessoryVision", "Error listing assets/" + subDir, e);
        }

        return (Template[]) templateList.toArray(new Template[0]);
    }

    /**
     * Returns null when image.empty() is true or no template qualifies. Templates larger than the
     * image in i() or c() are never submitted.
     */
    public static TaggedValue findBestMatch(Mat image, Template[] templates) {
        if (image.empty()) {
            return null;
        }
        // Only templates no larger than the image in both dimensions are submitted, and every task
        // reads the same image Mat, so the caller must keep it alive until this returns; templates
        // itself must not be null.
        ArrayList futures = new ArrayList(templates.length);
        for (Template template : templates) {
            if (template != null) {
                Mat templateMat = template.mat;
                if (templateMat.rows() <= image.rows() && templateMat.cols() <= image.cols()) {
                    TemplateMatchTask task = new TemplateMatchTask(image, template);
                    futures.add(AttachmentRecognizer.executor.submit(task));
                }
            }
        }

        // Futures are awaited in submission order, and a result replaces the best only with a
        // strictly higher score, so ties keep the earlier template. An interrupt restores the
        // thread's flag and returns the best found so far.
        TaggedValue best = null;
        for (Object fut : futures) {
            Future future = (Future) fut;
            try {
                MatchResult result = (MatchResult) future.get();
                if (result != null && (best == null || result.score > best.value)) {
                    Point loc = result.loc;
                    Size size = result.size;
                    TaggedValue newBest = new TaggedValue();
                    newBest.tag = result.template;
                    newBest.value = result.score;
                    best = newBest;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            } catch (ExecutionException e) {
                // 单个模板失败时跳过
            }
        }
        return best;
    }

    /**
     * Null or unknown ids are refused, ids absent from gunSlotSupport are allowed, and listed ids
     * use their flag. For akm, {1, 0, 0}, slot 0 gives true and slot 1 gives false. For listed
     * guns, slot must be 0 to 2, otherwise the index throws.
     */
    public static boolean supportsSlot(int slot, String gunId) {
        if (gunId == null || "unknown".equals(gunId)) {
            return false;
        }
        int[] supportArray = (int[]) AttachmentRecognizer.gunSlotSupport.get(gunId);
        return supportArray == null || supportArray[slot] == 1;
    }
}
