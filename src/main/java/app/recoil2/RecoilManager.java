package app.recoil2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.WindowManager;

import nu.pattern.OpenCV;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.SettingsStore;
import app.config.CurveData;
import app.config.CurveTables;
import app.config.RCConfigManager;
import app.config.WeaponTable;
import app.core.ProfileInstallerHelper;
import app.core.RecoilModuleTask;
import app.overlay.DraggableWindowView;
import app.recoil.RecoilController;
import app.ui2.AttachmentSlot;
import app.ui2.RecognitionConfigManager;
import attachment.vision.AttachmentRecognizer;
import attachment.vision.MatchResult2;
import attachment.vision.ScopeRecognizer;
import attachment.vision.TemplateMatcher;
import attachment.vision.WeaponRecognizer;
import common.IndexedFunction;
import settings.SampleData;

/**
 * RecoilManager — the PUBG recoil module: while processing runs, a recognition cycle on its own
 * thread reads weapon, attachments, scope and posture from the screen into the tracker
 * (magnifierState) and makes the controller (recoilWorker) follow the matching curve. It also
 * keeps the HUD bar (a double tap opens the quick-adjust overlay), the quick-adjust overlay and the
 * pattern editor, and the aim, scope and magnification state fed by ScopeInputHandler.
 */
public final class RecoilManager {
    public final Context context;
    public final WindowManager windowManager;
    public final RecoilBarView overlayView;
    public RecoilOverlayView recoilState;
    public RecoilGraphView recognizerCache;
    /** The list window the pattern editor was opened from; dismissed after a save. */
    public DraggableWindowView listWindow;
    public final RecoilController recoilWorker = new RecoilController();
    public AttachmentTracker magnifierState;
    public final WeaponRecognizer slotOne = new WeaponRecognizer("slot1");
    public final WeaponRecognizer slotTwo = new WeaponRecognizer("slot2");
    public HandlerThread processingThread;
    public Handler processingHandler;
    /** Lives as long as the manager: the fire release's ControlTask runs on it with processing off too. */
    public final ExecutorService workerExecutor = Executors.newCachedThreadPool();
    private final RecognitionRunnable recognition = new RecognitionRunnable(this, 0);
    public volatile boolean running;
    public volatile boolean hideScheduled;
    public volatile boolean paused;
    public volatile boolean recoilPending;
    /** 0, 1, 2: recognise every 500, 250, 150 ms. */
    public int recognitionFrequency;
    /** 0: tapping the aim button toggles the scope; 1: the scope is open while it is held. */
    public int scopeMode;
    public boolean cancelRecoilRecoveryEnabled;
    public boolean horizontalRecoilEnabled;
    /** The scope node's region, and the union of the two magnification buttons. */
    public Rect horizontalRegion;
    public Rect mergedRegion;
    /** Re-polls recognition while fire is held with horizontal recoil on. */
    public final Runnable pendingPollTask = this::schedulePolling;
    /** Clears the aim state when processing is switched on. */
    public final Runnable resetTask = () -> {
        hideScheduled = false;
        paused = false;
        magnifierState.scoped = false;
        magnifierState.pushToView();
    };
    /** Pointer ids (touches) or key codes ScopeInputHandler tracks; -1 for none. */
    public int pendingX = -1;
    public int pendingY = -1;
    public int trackedTargetX = -1;
    public int trackedTargetY = -1;
    public int lastMagnificationState = -1;
    public Boolean cachedRecoilFlag;
    public final CurveRefresher refresher = recoilWorker::reloadPattern;
    public final QuickAdjustState state = new QuickAdjustState();

    /** The loadout the quick-adjust overlay edits; cleared when it closes. */
    public static final class QuickAdjustState {
        public RecoilActionListener current;
    }

    public RecoilManager(Context context) {
        this.context = context;
        windowManager = context.getSystemService(WindowManager.class);
        overlayView = new RecoilBarView(context);
        overlayView.doubleTapAction = this::openQuickAdjust;
        magnifierState = new AttachmentTracker(overlayView);
        ControllerHolder holder = new ControllerHolder(this);
        recoilWorker.owner = holder;
        magnifierState.holder = holder;
        SharedPreferences prefs = SettingsStore.getInstance().prefs;
        recognitionFrequency = prefs.getInt("recognition_frequency", 0);
        scopeMode = prefs.getInt("scope_mode", 0);
        cancelRecoilRecoveryEnabled = prefs.getBoolean("cancel_recoil_recovery_enabled", false);
        TemplateMatcher.tierIndex = Math.max(0, Math.min(2, prefs.getInt("weapon_recognition_threshold", 2)));
        AttachmentRecognizer.thresholdIndex = Math.max(0, Math.min(2, prefs.getInt("accessory_recognition_threshold", 2)));
        ScopeRecognizer.thresholdIndex = Math.max(0, Math.min(2, prefs.getInt("scope_recognition_threshold", 2)));
        overlayView.setCancelRecoilRecoveryEnabled(cancelRecoilRecoveryEnabled);
        int transparency = prefs.getInt("pubg_recoil_bar_transparency", 8);
        if (transparency >= 100) {
            overlayView.hideBar();
        } else {
            overlayView.setBarTransparency(transparency);
        }
    }

    public void startProcessing() {
        loadOpenCv();
        processingThread = new HandlerThread("RecoilControlModule");
        processingThread.start();
        processingHandler = new Handler(processingThread.getLooper());
        updateRegion();
        running = true;
        schedulePolling();
    }

    /** Loads OpenCV's native library: the APK's on a device, the one inside OpenCV's jar on a desktop JVM. */
    private static void loadOpenCv() {
        if ("Dalvik".equals(System.getProperty("java.vm.name"))) {
            System.loadLibrary("opencv_java4");
        } else {
            OpenCV.loadLocally();
        }
    }

    public void stopProcessing() {
        running = false;
        hideScheduled = false;
        recoilWorker.stop();
        if (processingThread != null) {
            processingHandler.removeCallbacksAndMessages(null);
            processingThread.quitSafely();
            processingThread = null;
            processingHandler = null;
        }
    }

    /** Runs a recognition cycle now; it then repeats at the recognition frequency. */
    public void schedulePolling() {
        if (processingHandler != null) {
            processingHandler.removeCallbacks(recognition);
            processingHandler.post(recognition);
        }
    }

    public void cancelPending() {
        if (processingHandler != null) {
            processingHandler.removeCallbacks(pendingPollTask);
        }
    }

    public ExecutorService getExecutor() {
        return workerExecutor;
    }

    /**
     * The aim button went down (true) or up. In hold mode the scope is open while it is held; in
     * tap mode each press toggles it, and an open scope is watched (RecognitionRunnable 1) until the
     * game closes it.
     */
    public void setRecoilActive(boolean active) {
        AttachmentTracker tracker = magnifierState;
        if (active) {
            hideScheduled = false;
            tracker.scoped = scopeMode == 1 || !tracker.scoped;
        } else if (scopeMode == 1) {
            tracker.scoped = false;
        } else if (tracker.scoped && processingHandler != null && !hideScheduled) {
            hideScheduled = true;
            processingHandler.post(new RecognitionRunnable(this, 1));
        }
        tracker.pushToView();
        tracker.refresh();
    }

    /** Selects the high (true) or low magnification of the current variable scope. */
    public void setMagnificationActive(boolean high) {
        AttachmentTracker tracker = magnifierState;
        if (tracker.isSixX()) {
            tracker.scope6xEnabled = high;
        } else if (tracker.isEightX()) {
            tracker.scope8xEnabled = high;
        } else {
            tracker.tacticalEnabled = high;
        }
        tracker.saveScopeFlags();
        tracker.pushToView();
        tracker.refresh();
    }

    /** The scope-switch button: the other magnification of the current scope. */
    public void toggleScope() {
        AttachmentTracker tracker = magnifierState;
        setMagnificationActive(!(tracker.isSixX() ? tracker.scope6xEnabled
                : tracker.isEightX() ? tracker.scope8xEnabled : tracker.tacticalEnabled));
    }

    public void setHorizontalRecoil(boolean enabled) {
        horizontalRecoilEnabled = enabled;
        if (!enabled) {
            cancelPending();
        }
    }

    /** The region horizontal recoil is tracked in. */
    public void submitTarget(Rect rect) {
        horizontalRegion = rect;
    }

    /** Re-reads the scope and magnification button regions of the active recognition config. */
    public void updateRegion() {
        RecognitionConfigManager manager = RecognitionConfigManager.getInstance();
        horizontalRegion = manager.getSlotRect(AttachmentSlot.SCOPE);
        Rect high = manager.getSlotRect(AttachmentSlot.SIGHT_2);
        Rect low = manager.getSlotRect(AttachmentSlot.LOW_MAGNIFICATION);
        if (high != null && low != null) {
            mergedRegion = new Rect(high);
            mergedRegion.union(low);
        } else {
            mergedRegion = high != null ? high : low;
        }
    }

    /**
     * Takes the two weapon-slot results of a cycle: the slots' weapons, and the slot whose marker
     * shows as the active one (the weapon in hand), whose scope toggles then apply.
     */
    public void updateMagnification(MatchResult2 left, MatchResult2 right) {
        AttachmentTracker tracker = magnifierState;
        if (left != null) {
            tracker.setSlotWeapon(1, left.weaponIndex > 0 ? WeaponNames.weaponNameOf(left.weaponIndex) : "unknown");
        }
        if (right != null) {
            tracker.setSlotWeapon(2, right.weaponIndex > 0 ? WeaponNames.weaponNameOf(right.weaponIndex) : "unknown");
        }
        int slot = left != null && left.found ? 1 : right != null && right.found ? 2 : tracker.activeSlot;
        if (slot != tracker.activeSlot) {
            tracker.saveScopeFlags();
            ScopeState flags = slot == 1 ? tracker.primaryFlags : slot == 2 ? tracker.secondaryFlags : null;
            if (flags != null) {
                tracker.scope6xEnabled = flags.enabled;
                tracker.scope8xEnabled = flags.active;
                tracker.tacticalEnabled = flags.visible;
            }
            tracker.lastSlot = tracker.activeSlot;
            tracker.activeSlot = slot;
        }
        tracker.weaponKey = slot == 1 ? tracker.primaryKey : slot == 2 ? tracker.secondaryKey : null;
        tracker.pushToView();
    }

    /** Recognises the weapon in a slot's screen region; null without a region or capture. */
    public MatchResult2 recognizeSlot(int slot, AttachmentSlot region, WeaponRecognizer recognizer) {
        Rect rect = RecognitionConfigManager.getInstance().getSlotRect(region);
        Bitmap capture = rect != null ? ProfileInstallerHelper.captureScreenRegion(rect) : null;
        if (capture == null) {
            return null;
        }
        Mat rgba = new Mat();
        Mat bgr = new Mat();
        try {
            Utils.bitmapToMat(capture, rgba);
            Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR);
            return recognizer.detectWeapon(bgr);
        } finally {
            rgba.release();
            bgr.release();
            capture.recycle();
        }
    }

    /** Opens the quick-adjust overlay on the curve of the current loadout (a double tap on the bar). */
    public void openQuickAdjust() {
        AttachmentTracker t = magnifierState;
        RCConfigManager.getInstance().exportConfig(new RecoilOverlayTask(this, null, null, null, t.weaponKey,
                WeaponTable.indexOfWeapon(t.weaponKey), t.getScopeId(), t.getMuzzleId(), t.getGripId(), t.getStockId(),
                t.getStanceId()));
    }

    /** Whether x, y lies in the circle inscribed in rect. */
    public static boolean isInsideCircle(Rect rect, int x, int y) {
        return rect != null && Math.hypot(x - rect.exactCenterX(), y - rect.exactCenterY())
                <= Math.min(rect.width(), rect.height()) / 2.0;
    }

    /**
     * The curve of a loadout: curve itself when the loadout has its own, else the scope's simple
     * curve of the weapon (tables) scaled by the loadout's attachment and stance factors.
     */
    public static List<double[]> collectTrackPoints(IndexedFunction tables, int weapon, int scope, int muzzle, int grip,
                                                    int stock, int stance, List curve) {
        if (curve != null) {
            return SampleData.scaleCurve(curve, 1.0);
        }
        CurveTables group = (CurveTables) tables.apply(weapon);
        int slot = WeaponTable.normalizeSlot(scope);
        CurveData simple = group != null ? group.findSimpleCurve(slot) : null;
        if (simple == null) {
            return new ArrayList<>();
        }
        return SampleData.scaleCurve(simple.points,
                RecoilModuleTask.computeMultiplier(group.scopeMapFor(slot), muzzle, grip, stock, stance));
    }
}
