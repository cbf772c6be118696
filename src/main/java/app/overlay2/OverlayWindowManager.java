/*
 * Keeps a registry of overlay windows keyed by type and tracks which are visible, in the order
 * they were shown. Show, hide and toggle requests are queued and drained one at a time on the main
 * looper. Links between types cascade shows and hides, and reference counts decide when an overlay
 * released by another becomes visible again. After each request, visibility rules hide or restore
 * the ball and HUD overlays according to flags on the visible overlays.
 */
package app.overlay2;

import app.ui2.TaskRunnable;
import app.ui2.MainThreadTask;
import input.keys.PointerOverlay;
import app.util.ColorUtil;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public final class OverlayWindowManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile OverlayWindowManager instance;
    /**
     * Registered overlays, one per type; a type registered again replaces the old element.
     */
    public final LinkedHashMap<OverlayType, OverlayElement> overlays = new LinkedHashMap<>();
    /**
     * Kept in step with visibleSet; showOverlay moves a type to the end, so the last entry is the
     * most recently shown.
     */
    public final ArrayList<OverlayType> visibleOrder = new ArrayList<>();
    public final HashSet<OverlayType> visibleSet = new HashSet<>();
    /**
     * FIFO queue of pending requests, guarded by its own monitor in both enqueue and drainQueue.
     */
    public final ArrayDeque<OverlayKey> requestQueue = new ArrayDeque<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a drain task is posted or running; it is read and written only under the
     * requestQueue lock, so at most one drain is scheduled at a time.
     */
    public boolean dispatching = false;
    /**
     * Consulted by isHudAllowed; while it is null no HUD type is allowed.
     */
    public Predicate<String> overlayHelper;
    public final ArrayList<OverlayLink> overlayLinks = new ArrayList<>();
    /**
     * Keyed by the overlay that was shown, holding the link sources it counted; hideOverlay,
     * registerOverlay and unregisterOverlay remove the entry and release each source once.
     */
    public final HashMap<OverlayType, Set<OverlayType>> dependentsByParent = new HashMap<>();
    /**
     * Number of distinct shown overlays currently holding each source; an entry is removed rather
     * than left at zero.
     */
    public final HashMap<OverlayType, Integer> refCounts = new HashMap<>();
    /**
     * Weak references per event; entries are pruned and checked in notifyListeners.
     */
    public final EnumMap<OverlayEvent, List<WeakReference<?>>> listenersByEvent =
            new EnumMap<>(OverlayEvent.class);
    /**
     * When false, applyVisibilityRules hides the ball and its menu even if no overlay asks for it.
     */
    public boolean ballEnabled = true;
    public boolean hudHidden = false;
    /**
     * HUD overlays that were visible when the HUD was hidden, replayed when it is restored.
     */
    public final EnumSet<OverlayType> hiddenByHud = EnumSet.noneOf(OverlayType.class);

    /**
     * At most one of these is visible at a time, apart from counted declared parents of the one
     * being shown.
     */
    public static final EnumSet<OverlayType> configOverlays = EnumSet.of(
            OverlayType.CONFIG_SWITCH,
            OverlayType.MAPPING_EDITOR,
            OverlayType.NODE_SETTINGS,
            OverlayType.MACRO_ACTION_EDITOR,
            OverlayType.MACRO_POSITION_EDITOR,
            OverlayType.PUBG_RECOGNITION_CONFIG,
            OverlayType.PUBG_PATTERN_CONFIG,
            OverlayType.GENERAL_RECOGNITION_CONFIG,
            OverlayType.GENERAL_PATTERN_CONFIG,
            OverlayType.PUBG_RECOGNITION_CONTROL,
            OverlayType.GENERAL_RECOGNITION_CONTROL
    );

    /**
     * Hidden as a group while any visible overlay carries the HIDE_HUD flag.
     */
    public static final EnumSet<OverlayType> hudOverlays = EnumSet.of(
            OverlayType.HUD_GENERAL,
            OverlayType.HUD_PUBG,
            OverlayType.MAPPING_OVERLAY,
            OverlayType.PUBG_PATTERN_EDITOR,
            OverlayType.GENERAL_PATTERN_EDITOR,
            OverlayType.PUBG_QUICK_ADJUST,
            OverlayType.GENERAL_QUICK_ADJUST
    );

    /**
     * Links are scanned in list order wherever they are used, so this order decides the order of
     * cascaded shows and hides.
     */
    public OverlayWindowManager() {
        this.overlayLinks.add(OverlayLink.of(OverlayType.MACRO_ACTION_EDITOR, OverlayType.MACRO_POSITION_EDITOR));
        this.overlayLinks.add(OverlayLink.of(OverlayType.MAPPING_EDITOR, OverlayType.NODE_SETTINGS));
        this.overlayLinks.add(OverlayLink.of(OverlayType.NODE_SETTINGS, OverlayType.MACRO_ACTION_EDITOR));
        this.overlayLinks.add(new OverlayLink(OverlayType.MAPPING_EDITOR, OverlayType.MAPPING_TOOLBAR, 2, 2, 1));
        this.overlayLinks.add(new OverlayLink(OverlayType.PUBG_QUICK_ADJUST, OverlayType.PUBG_PATTERN_EDITOR, 1, 2, 2));
        this.overlayLinks.add(new OverlayLink(OverlayType.GENERAL_QUICK_ADJUST, OverlayType.GENERAL_PATTERN_EDITOR, 1, 2, 2));
        this.overlayLinks.add(OverlayLink.of(OverlayType.PUBG_RECOGNITION_CONTROL, OverlayType.PUBG_RECOGNITION_CONFIG));
        this.overlayLinks.add(OverlayLink.of(OverlayType.GENERAL_RECOGNITION_CONTROL, OverlayType.GENERAL_RECOGNITION_CONFIG));
    }

    public static OverlayWindowManager getInstance() {
        if (instance == null) {
            synchronized (OverlayWindowManager.class) {
                if (instance == null) {
                    instance = new OverlayWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static drain loop posted by enqueue: each request is taken under the queue lock but handled
     * outside it, so handlers can enqueue more requests without blocking, and a failing request is
     * logged without stopping the rest.
     */
    public static void drainQueue(OverlayWindowManager instance) {
        try {
            while (true) {
                OverlayKey request;
                // Clearing dispatching in the same critical section that sees the queue empty
                // means a concurrent enqueue either lands before the poll or finds dispatching
                // false and posts a new task.
                synchronized (instance.requestQueue) {
                    request = instance.requestQueue.poll();
                    if (request == null) {
                        instance.dispatching = false;
                        return;
                    }
                }
                try {
                    instance.handleRequest(request);
                } catch (Exception e) {
                    Log.e("OverlayWindowManager", "Error processing request for overlay: "
                            + request.type, e);
                }
            }
        } finally {
            // Reschedule if requests arrived after the queue was seen empty.
            synchronized (instance.requestQueue) {
                if (!instance.requestQueue.isEmpty() && !instance.dispatching) {
                    instance.dispatching = true;
                    instance.mainHandler.post(new TaskRunnable(18, instance));
                }
            }
        }
    }

    /**
     * Runs after each request and each unregister. It first drops stale entries, then derives the
     * ball and HUD state from the flags of the overlays still visible, using the raw
     * showInternal/hideInternal, which skip reference counts and listener events.
     */
    public final void applyVisibilityRules() {
        boolean hideHudByOthers = false;
        boolean hideBallByOthers = false;

        // Iterates a copy because entries are removed from visibleSet inside the loop.
        for (OverlayType type : new HashSet<>(this.visibleSet)) {
            OverlayElement overlay = this.overlays.get(type);
            if (overlay == null) {
                this.visibleSet.remove(type);
                this.visibleOrder.remove(type);
            } else if (!overlay.isVisible()) {
                this.visibleSet.remove(type);
                this.visibleOrder.remove(type);
            } else {
                Set<OverlayFlag> states = overlay.getStates();
                if (states.contains(OverlayFlag.HIDE_BALL)) {
                    hideBallByOthers = true;
                }
                if (states.contains(OverlayFlag.HIDE_HUD)) {
                    hideHudByOthers = true;
                }
            }
        }

        OverlayType ballType = OverlayType.BALL;
        OverlayElement ballEl = this.overlays.get(ballType);
        OverlayType ballMenuType = OverlayType.BALL_MENU;
        OverlayElement ballMenuEl = this.overlays.get(ballMenuType);

        // The ball menu is only hidden here; when the ball comes back only the ball itself is
        // shown.
        if (hideBallByOthers || !this.ballEnabled) {
            if (ballEl != null && this.visibleSet.contains(ballType)) hideInternal(ballType);
            if (ballMenuEl != null && this.visibleSet.contains(ballMenuType)) hideInternal(ballMenuType);
        } else if (ballEl != null && !this.visibleSet.contains(ballType)) {
            showInternal(ballType);
        }

        // The previous value decides whether the recorded set is reset on entry and whether HUD
        // overlays are restored from the record or shown fresh.
        boolean wasHudHidden = this.hudHidden;

        // Example: when a visible overlay with HIDE_HUD appears while HUD_PUBG and MAPPING_OVERLAY
        // are visible, both are recorded and hidden; once no overlay has the flag, MAPPING_OVERLAY
        // comes back, and HUD_PUBG only if isHudAllowed passes.
        if (hideHudByOthers) {
            if (!wasHudHidden) {
                this.hiddenByHud.clear();
                this.hudHidden = true;
            }
            // Remember which HUD overlays were visible so they can be restored later.
            for (OverlayType type : hudOverlays) {
                if (this.visibleSet.contains(type)) {
                    this.hiddenByHud.add(type);
                }
            }
            // Recording happens in a separate pass first, so hiding one type cannot remove a later
            // type from visibleSet before it has been recorded.
            for (OverlayType hudType : hudOverlays) {
                if (this.visibleSet.contains(hudType)) {
                    hideInternal(hudType);
                }
            }
            notifyListeners(OverlayEvent.HUD_VISIBILITY_CHANGED);
        } else {
            OverlayType GENERAL = OverlayType.HUD_GENERAL;
            OverlayType PUBG = OverlayType.HUD_PUBG;

            if (wasHudHidden) {
                for (OverlayType overlayType : this.hiddenByHud) {
                    if (overlayType == PUBG || overlayType == GENERAL) {
                        if (isHudAllowed(overlayType)) {
                            showInternal(overlayType);
                        }
                    } else {
                        showInternal(overlayType);
                    }
                }
                this.hiddenByHud.clear();
                this.hudHidden = false;
            } else {
                // With no recorded state, each HUD type is shown on every pass where it is
                // allowed; showInternal ignores types that are already visible.
                if (isHudAllowed(PUBG)) {
                    showInternal(PUBG);
                }
                if (isHudAllowed(GENERAL)) {
                    showInternal(GENERAL);
                }
            }
            notifyListeners(OverlayEvent.HUD_VISIBILITY_CHANGED);
        }

        // Runs after all show and hide calls of this pass; a failure is only logged.
        try {
            PointerOverlay.getInstance().flush();
        } catch (Exception e) {
            Log.e("OverlayWindowManager", "Error pinning virtual mouse to top", e);
        }
    }

    /**
     * Prunes entries under the lock and copies the survivors, so the liveness check runs without
     * holding the lock.
     */
    public final void notifyListeners(OverlayEvent event) {
        List<WeakReference<?>> listenersCopy;
        synchronized (this.listenersByEvent) {
            List<WeakReference<?>> listeners = this.listenersByEvent.get(event);
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            listeners.removeIf(new OverlayTypeFilter(2));
            listenersCopy = new ArrayList<>(listeners);
        }

        boolean anyAlive = false;
        for (WeakReference<?> ref : listenersCopy) {
            if (ref.get() != null) {
                anyAlive = true;
                break;
            }
        }
        // No listener type is ever created, so a live entry cannot be cast to one.
        if (anyAlive) {
            throw new ClassCastException();
        }
    }

    /**
     * Requests run later on the main looper, never within this call, and in the order they were
     * enqueued.
     */
    public final void enqueue(OverlayKey request) {
        synchronized (this.requestQueue) {
            this.requestQueue.offer(request);
            if (!this.dispatching) {
                this.dispatching = true;
                this.mainHandler.post(new TaskRunnable(18, this));
            }
        }
    }

    /**
     * Locks the same monitor as registration, so the lookup never sees a map being changed by
     * registerOverlay or unregisterOverlay.
     */
    public final OverlayElement getOverlay(OverlayType type) {
        synchronized (this.overlays) {
            return this.overlays.get(type);
        }
    }

    /**
     * Hides, through hideOverlay, each visible target of a link from sourceType whose cascade
     * value is 1; hideOverlay in turn calls this for the target, so hiding cascades along chains
     * of links.
     */
    public final void showDependents(OverlayType sourceType) {
        for (OverlayLink link : this.overlayLinks) {
            if (link.from == sourceType && link.cascade == 1) {
                OverlayType targetType = link.to;
                OverlayElement target = this.overlays.get(targetType);
                if (target != null && this.visibleSet.contains(targetType)) {
                    hideOverlay(targetType, target);
                }
            }
        }
    }

    /**
     * Raw hide used by the visibility rules: no reference release and no listener event, but
     * linked cascade targets are still hidden. The type is removed from the visible sets only if
     * hide() succeeds.
     */
    public final void hideInternal(OverlayType type) {
        OverlayElement overlay = this.overlays.get(type);
        if (overlay == null || !this.visibleSet.contains(type)) {
            return;
        }
        try {
            overlay.hide();
            this.visibleSet.remove(type);
            this.visibleOrder.remove(type);
            showDependents(type);
        } catch (Exception e) {
            Log.e("OverlayWindowManager", "Error in hideInternal: " + type, e);
        }
    }

    /**
     * Full hide: releases the sources this overlay held, drops it from the visible sets before
     * calling hide(), so even a failing hide leaves it counted as hidden, then cascades and
     * notifies.
     */
    public final void hideOverlay(OverlayType type, OverlayElement overlay) {
        if (!this.visibleSet.contains(type)) {
            return;
        }

        // Release the overlays this one suppressed; show those no longer held by anything.
        Set<OverlayType> deps = this.dependentsByParent.remove(type);
        if (deps != null && !deps.isEmpty()) {
            for (OverlayType dep : deps) {
                Integer count = this.refCounts.get(dep);
                if (count == null || count <= 0) {
                    continue;
                }
                // Example: a source held by two overlays has count 2; hiding the first leaves 1
                // and the source stays as it is; hiding the second reaches 0, removes the entry
                // and shows the source again.
                Integer newCount = count - 1;
                if (newCount == 0) {
                    this.refCounts.remove(dep);
                    OverlayElement depOverlay = this.overlays.get(dep);
                    if (depOverlay != null) {
                        showOverlay(dep, depOverlay);
                    }
                } else {
                    this.refCounts.put(dep, newCount);
                }
            }
        }

        this.visibleSet.remove(type);
        this.visibleOrder.remove(type);

        try {
            overlay.hide();
            showDependents(type);
        } catch (Exception e) {
            Log.e("OverlayWindowManager", "Error hiding overlay: " + type, e);
        }
        notifyListeners(OverlayEvent.OVERLAY_STATE_CHANGED);
    }

    /**
     * Entry point for one queued request; an unregistered type is ignored without running the
     * visibility rules.
     */
    public final void handleRequest(OverlayKey request) {
        OverlayElement overlay;
        synchronized (this.overlays) {
            overlay = this.overlays.get(request.type);
        }
        if (overlay == null) {
            return;
        }

        // ColorUtil.ordinal maps the slot to 0 show, 1 hide or 2 toggle (slots 1, 2, 3). Any other
        // value changes nothing, but the visibility rules below still run.
        switch (ColorUtil.ordinal(request.slot)) {
            case 0:
                showOverlay(request.type, overlay);
                break;
            case 1:
                hideOverlay(request.type, overlay);
                break;
            case 2:
                if (this.visibleSet.contains(request.type)) {
                    hideOverlay(request.type, overlay);
                } else {
                    showOverlay(request.type, overlay);
                }
                break;
        }

        applyVisibilityRules();
    }

    /**
     * Full show: makes the type visible, shows cascade targets, then records which link sources
     * this overlay holds and notifies listeners. A type already visible returns at once, which
     * also ends cascade cycles.
     */
    public final void showOverlay(OverlayType type, OverlayElement overlay) {
        ArrayList<OverlayType> list = this.visibleOrder;
        HashSet<OverlayType> set = this.visibleSet;

        if (set.contains(type)) {
            return;
        }

        // Config overlays are mutually exclusive, except for declared parents of this one.
        if (configOverlays.contains(type)) {
            Set<OverlayType> declaredParents = new HashSet<>();
            for (OverlayLink link : this.overlayLinks) {
                if (link.to == type && link.mode == 1 && link.counted == 1) {
                    declaredParents.add(link.from);
                }
            }

            // Hiding one config overlay can release sources and show them again, so the sweep
            // repeats until a full pass hides nothing. For example, showing NODE_SETTINGS hides a
            // visible CONFIG_SWITCH, since no link starts from CONFIG_SWITCH.
            boolean changed;
            do {
                changed = false;
                for (OverlayType configType : configOverlays) {
                    if (configType != type
                            && !declaredParents.contains(configType)
                            && this.visibleSet.contains(configType)) {
                        OverlayElement el = this.overlays.get(configType);
                        if (el != null) {
                            hideOverlay(configType, el);
                            changed = true;
                        }
                    }
                }
            } while (changed);
        }

        // The type is added to the visible sets only after show() succeeds; on failure the method
        // returns before any reference counting or notification.
        try {
            overlay.show();
            set.add(type);
            list.remove(type);
            list.add(type);

            for (OverlayLink link : this.overlayLinks) {
                if (link.from == type && link.cascade == 1) {
                    OverlayType targetType = link.to;
                    OverlayElement target = this.overlays.get(targetType);
                    if (target != null && !set.contains(targetType)) {
                        showOverlay(targetType, target);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("OverlayWindowManager", "Error showing overlay: " + type, e);
            return;
        }

        // For each link into this type with mode 1 whose source is registered, a counted link
        // records the source once per shown overlay; the set insert guards against counting the
        // same source twice.
        for (OverlayLink link : this.overlayLinks) {
            if (link.to == type && link.mode == 1) {
                OverlayType parentType = link.from;
                if (this.overlays.get(parentType) != null) {
                    if (link.counted == 1) {
                        boolean inserted = this.dependentsByParent
                                .computeIfAbsent(type, new CollectionFactory(0))
                                .add(parentType);
                        if (inserted) {
                            this.refCounts.compute(parentType, new CountMerger(0));
                        }
                    }
                    // When the source is visible, a main-thread task carrying its type is posted
                    // rather than run here, so it executes after this show finishes.
                    if (this.visibleSet.contains(parentType)) {
                        this.mainHandler.post(
                                new MainThreadTask(this, 23, parentType));
                    }
                }
            }
        }
        notifyListeners(OverlayEvent.OVERLAY_STATE_CHANGED);
    }

    /**
     * Registers or replaces the element for its type; the new element is not shown. Replacing
     * releases the sources the old one held, shows those no longer held and not already visible,
     * then hides and destroys the old element.
     */
    public final void registerOverlay(OverlayElement overlay) {
        synchronized (this.overlays) {
            OverlayType type = overlay.getId();
            if (this.overlays.containsKey(type)) {
                OverlayElement old = this.overlays.remove(type);
                if (old != null) {
                    this.visibleSet.remove(type);
                    this.visibleOrder.remove(type);
                    Set<OverlayType> deps = this.dependentsByParent.remove(type);
                    if (deps != null) {
                        for (OverlayType dep : deps) {
                            Integer count = this.refCounts.get(dep);
                            if (count == null || count <= 0) {
                                continue;
                            }
                            if (count == 1) {
                                this.refCounts.remove(dep);
                                OverlayElement depOverlay = this.overlays.get(dep);
                                if (depOverlay != null && !this.visibleSet.contains(dep)) {
                                    showOverlay(dep, depOverlay);
                                }
                            } else {
                                this.refCounts.put(dep, count - 1);
                            }
                        }
                    }
                    // Hide and destroy are guarded separately, so destroy still runs when hide
                    // throws.
                    try {
                        old.hide();
                    } catch (Exception e) {
                        Log.e("OverlayWindowManager", "Error hiding old overlay during replace: " + type, e);
                    }
                    try {
                        old.destroy();
                    } catch (Exception e) {
                        Log.e("OverlayWindowManager", "Error destroying old overlay during replace: " + type, e);
                    }
                }
            }
            // A replaced type is no longer in the visible sets at this point, so a later show
            // request shows the new element.
            this.overlays.put(type, overlay);
        }
    }

    /**
     * Removing an unknown type does nothing. Otherwise reference release and visible-set cleanup
     * happen under the overlays lock, and the element is hidden and destroyed afterwards, each
     * step logged separately if it fails.
     */
    public final void unregisterOverlay(OverlayType type) {
        OverlayElement removed;
        ArrayList<OverlayType> reappear = new ArrayList<>();
        ArrayList<OverlayElement> reappearEls = new ArrayList<>();
        synchronized (this.overlays) {
            removed = this.overlays.remove(type);
            if (removed != null) {
                Set<OverlayType> deps = this.dependentsByParent.remove(type);
                if (deps != null) {
                    for (OverlayType dep : deps) {
                        Integer count = this.refCounts.get(dep);
                        if (count == null || count <= 0) {
                            continue;
                        }
                        Integer newCount = count - 1;
                        if (newCount == 0) {
                            this.refCounts.remove(dep);
                            OverlayElement depOverlay = this.overlays.get(dep);
                            if (depOverlay != null && !this.visibleSet.contains(dep)) {
                                reappear.add(dep);
                                reappearEls.add(depOverlay);
                            }
                        } else {
                            this.refCounts.put(dep, newCount);
                        }
                    }
                }
                this.visibleSet.remove(type);
                this.visibleOrder.remove(type);
                notifyListeners(OverlayEvent.OVERLAY_STATE_CHANGED);
            }
        }

        // Show released overlays outside the lock.
        for (int i = 0; i < reappear.size(); i++) {
            showOverlay(reappear.get(i), reappearEls.get(i));
        }

        // The visibility rules run last, so ball and HUD state reflect the overlay being gone.
        if (removed != null) {
            try {
                removed.hide();
            } catch (Exception e) {
                Log.e("OverlayWindowManager", "Error hiding overlay during unregister: " + type, e);
            }
            try {
                removed.destroy();
            } catch (Exception e) {
                Log.e("OverlayWindowManager", "Error destroying overlay during unregister: " + type, e);
            }
            applyVisibilityRules();
        }
    }

    /**
     * The three request methods differ only in the slot passed with the type: 3 toggle, 1 show, 2
     * hide.
     */
    public final void requestToggle(OverlayType type) {
        enqueue(new OverlayKey(type, 3));
    }

    public final void requestShow(OverlayType type) {
        enqueue(new OverlayKey(type, 1));
    }

    public final void requestHide(OverlayType type) {
        enqueue(new OverlayKey(type, 2));
    }

    /**
     * Only HUD_PUBG and HUD_GENERAL can be allowed; the answer comes from the helper predicate
     * tested with a fixed key for each.
     */
    public final boolean isHudAllowed(OverlayType type) {
        if (this.overlayHelper == null) {
            return false;
        }
        if (type == OverlayType.HUD_PUBG) {
            return this.overlayHelper.test("pubg");
        }
        if (type == OverlayType.HUD_GENERAL) {
            return this.overlayHelper.test("general");
        }
        return false;
    }

    /**
     * Raw show used by the visibility rules: no config exclusion, cascades, reference counts or
     * listener events. The type is appended to visibleOrder only after show() succeeds.
     */
    public final void showInternal(OverlayType type) {
        OverlayElement overlay = this.overlays.get(type);
        if (overlay == null || this.visibleSet.contains(type)) {
            return;
        }
        try {
            overlay.show();
            this.visibleSet.add(type);
            this.visibleOrder.add(type);
        } catch (Exception e) {
            Log.e("OverlayWindowManager", "Error in showInternal: " + type, e);
        }
    }
}
