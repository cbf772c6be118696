package app.recoil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.config.CurveData;
import app.config.CurveTables;
import app.config.ExportCallback;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.config.WeaponTable;
import app.overlay3.Bundle2;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.PatternLoadCallback;
import app.recoil2.AttachmentTracker;
import app.recoil2.ControllerHolder;
import app.recoil2.Marker;
import app.recoil2.RecoilManager;
import app.ui2.SensitivityProfile;
import app.ui2.TaskRunnable;
import common.IndexedFunction;
import settings.SampleData;
import settings.SensitivitySettings;

/**
 * RecoilController — pulls the mouse down along the active recoil curve while fire is held. The
 * curve is a chain of samples (time in ms, speed per second) for the current loadout: for the PUBG
 * plugin (owner a ControllerHolder) from the RC pattern and the recognised weapon, attachments,
 * scope and posture; for the general plugin from the general pattern and the stateSupplier's
 * {scope, stance}. It is scaled by the active config's intensity, and plays only while the licence
 * has activated that config.
 */
public final class RecoilController implements ExportCallback, PatternLoadCallback {
    public volatile boolean running;
    /** The first sample of the curve for the current state. */
    public SampleData baseCurve;
    /** The sample the running curve has reached. */
    public SampleData activeCurve;
    /** Curve time of the running tick in ms, and the not yet sent part of the movement. */
    public long startTime;
    public double lastValue;
    public long tickCount;
    /**
     * The pull-down sent since fire was pressed, in px: each burst counts in its own array, so a
     * release gives back what its burst sent even once fire is pressed again.
     */
    public volatile int[] sentTotal = new int[1];
    public Marker owner;
    public IntArraySupplier stateSupplier;
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> ticking;

    /** Fire pressed: follow the curve from its start, one TaskRunnable tick every 20 ms. */
    public synchronized void start() {
        running = true;
        startTime = 0;
        lastValue = 0;
        sentTotal = new int[1];
        activeCurve = baseCurve;
        if (ticking == null) {
            ticking = executor.scheduleAtFixedRate(new TaskRunnable(29, this), 0, 20, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        running = false;
        if (ticking != null) {
            ticking.cancel(false);
            ticking = null;
        }
        activeCurve = baseCurve;
        pushCurrentValue();
    }

    /** Shows the current curve speed on the plugin's bar. */
    public void pushCurrentValue() {
        SampleData sample;
        synchronized (this) {
            sample = running ? activeCurve : baseCurve;
        }
        float value = sample != null ? (float) sample.weight : 0f;
        if (owner instanceof ClickActionHandler) {
            ((ClickActionHandler) owner).owner.overlayView.setRecoilValue(value);
        } else if (owner instanceof ControllerHolder && ((ControllerHolder) owner).controller.overlayView != null) {
            ((ControllerHolder) owner).controller.overlayView.setRecoilValue(value);
        }
    }

    /**
     * Loads the curve for the current state again, after the pattern or the state changed; the
     * result arrives on the main thread.
     */
    public void reloadPattern() {
        if (owner instanceof ControllerHolder) {
            RCConfigManager.getInstance().exportConfig(this);
        } else {
            GeneralPatternConfigManager.getInstance().loadActivePattern(this);
        }
    }

    @Override
    public void onStart() {}

    @Override
    public void onExported(RemoteConfig config) {
        AttachmentTracker tracker = ((ControllerHolder) owner).controller.magnifierState;
        int weapon = WeaponTable.indexOfWeapon(tracker.weaponKey);
        CurveTables tables = weapon >= 0 ? config.getGroup(weapon) : null;
        RCConfigManager manager = RCConfigManager.getInstance();
        // Curves play only from a config the licence activated (its token bound to it).
        if (tables == null || !manager.matchesPending(manager.userId, manager.activeConfigId)) {
            setCurve(null, 1.0);
            return;
        }
        int scope = tracker.getScopeId();
        int grip = tracker.getGripId();
        int muzzle = tracker.getMuzzleId();
        int stock = tracker.getStockId();
        int stance = tracker.getStanceId();
        CurveData curve = tables.findCurve(grip, WeaponTable.normalizeSlot(scope), muzzle, stock, stance);
        List<double[]> points = RecoilManager.collectTrackPoints(new IndexedFunction(5, config), weapon, scope,
                muzzle, grip, stock, stance, curve != null ? curve.points : null);
        SensitivityProfile profile = manager.findConfig(manager.activeConfigId);
        setCurve(points, profile != null ? profile.intensityMultiplier : 1.0);
    }

    @Override
    public void onPatternLoaded(SensitivitySettings settings) {
        GeneralPatternConfigManager manager = GeneralPatternConfigManager.getInstance();
        if (!manager.isActive()) {
            setCurve(null, 1.0);
            return;
        }
        int[] state = stateSupplier != null ? stateSupplier.get() : new int[2];
        String scope = SensitivitySettings.scopeModes[state[0]];
        Double stanceFactor = state[1] > 0
                ? settings.scopeCurves.get(scope).get(SensitivitySettings.stances[state[1] - 1]) : null;
        Bundle2 config = manager.findConfig(manager.activeConfigId);
        double scale = (stanceFactor != null ? stanceFactor : 1.0)
                * (config != null ? config.intensityMultiplier : 1.0);
        setCurve(settings.curves.get(scope), scale);
    }

    @Override
    public void onReady() {
        setCurve(null, 1.0);
    }

    /** Builds the sample chain from points (x = ms, y = speed); a running curve is kept until stop. */
    private void setCurve(List<double[]> points, double scale) {
        SampleData head = null;
        SampleData tail = null;
        if (points != null) {
            for (double[] point : points) {
                SampleData sample = new SampleData();
                sample.timestamp = (long) point[0];
                sample.weight = point[1] * scale;
                if (head == null) {
                    head = sample;
                } else {
                    tail.payload = sample;
                }
                tail = sample;
            }
        }
        synchronized (this) {
            baseCurve = head;
            if (!running) {
                activeCurve = head;
            }
        }
        if (!running) {
            pushCurrentValue();
        }
    }
}
