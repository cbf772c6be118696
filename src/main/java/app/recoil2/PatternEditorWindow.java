/*
 * Export callback that builds and shows the floating recoil-pattern editor for one weapon
 * selection once a RemoteConfig arrives. The constructor fixes the selection and a preferred
 * position, and onStart only reports progress. onExported creates a RecoilGraphView and keeps it
 * in host.recognizerCache. It fills the view with the weapon's curve and scope parameters, places
 * it on screen and hands it to OverlayWindowManager.
 */
package app.recoil2;

import android.content.Context;
import android.util.Size;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.CurveData;
import app.config.CurveTables;
import app.config.ExportCallback;
import app.config.RemoteConfig;
import app.config.WeaponTable;
import app.core.RecoilModuleTask;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.editor.EditorRequest;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;
import settings.SampleData;

public final class PatternEditorWindow implements ExportCallback {

    public final RecoilManager host;
    public final String weaponId;
    public final int attachmentIndex;
    public final int level;
    public final int range;
    public final int mode;
    public final int zoom;
    public final ArrayList conditions;
    public final int posX;
    public final int posY;

    public PatternEditorWindow(RecoilManager host, String weaponId, int attachmentIndex,
                     int level, int range, int mode, int zoom,
                     String tableVersion, String baseFovMap,
                     java.util.ArrayList conditions,
                     int posX, int posY) {
        this.host = host;
        this.weaponId = weaponId;
        this.attachmentIndex = attachmentIndex;
        this.level = level;
        this.range = range;
        this.mode = mode;
        this.zoom = zoom;
        this.conditions = conditions;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final void onStart() {
        FloatingService.instance.dispatchToController(host.context.getString(R.string.extracting_preset));
    }

    @Override
    public final void onExported(RemoteConfig config) {
        // Returns early while a cached editor is still attached, so a second export does not open
        // a second editor.
        if (host.recognizerCache != null && host.recognizerCache.isAttached()) return;
        Context ctx = host.context;

        // An index outside nameResIds, e.g. -1, falls back to the default name.
        int weaponNameRes = attachmentIndex >= 0 && attachmentIndex < WeaponTable.nameResIds.length
            ? WeaponTable.nameResIds[attachmentIndex] : R.string.pubg_name_default;
        String weaponLabel = ctx.getString(weaponNameRes);

        RecoilGraphView graphView = new RecoilGraphView(ctx);
        host.recognizerCache = graphView;
        graphView.weaponId = weaponId != null ? weaponId : "";
        graphView.weaponLabel = weaponLabel == null ? "" : weaponLabel;
        graphView.invalidate();
        host.recognizerCache.setWeaponId(weaponId);
        host.recognizerCache.setCurrentConditions(conditions);
        host.recognizerCache.setScopeSwitchLocked(true);

        // Load curve data for the selected weapon
        int idx = WeaponTable.indexOfWeapon(weaponId);
        int slot = WeaponTable.normalizeSlot(attachmentIndex);
        // Slots 0 to 6 keep their value, 9 and 10 share type 7, and any other slot becomes 0; e.g.
        // slot 10 gives 7, and SCOPE_IDS[7] then keys both maps below.
        int scopeType = (slot >= 0 && slot <= 6) ? slot : (slot == 9 || slot == 10) ? 7 : 0;
        int scopeIdx = RecoilGraphView.SCOPE_IDS[scopeType];

        // For an empty or unknown weapon id, neither the points nor the scope parameters are set
        // on the view.
        if (weaponId != null && !weaponId.isEmpty() && idx >= 0) {
            CurveTables tables = config.getGroup(idx);

            // Build scopeDataPoints for recoil graph editor, as [x, y] pairs
            HashMap<Integer, List<double[]>> scopeDataPoints = new HashMap<>();
            if (tables != null) {
                List<double[]> sampledPoints;
                // If the curve matching the full selection is missing or empty, the slot's simple
                // curve is scaled by the computed multiplier instead; it is left unscaled when the
                // multiplier is within 0.0001 of 1.
                CurveData heavy = tables.findCurve(range, slot, level, mode, zoom);
                if (heavy != null && !heavy.points.isEmpty()) {
                    sampledPoints = heavy.points;
                } else {
                    CurveData raw = tables.findSimpleCurve(slot);
                    if (raw != null && !raw.points.isEmpty()) {
                        Map<String, Double> scopeMap = tables.scopeMapFor(slot);
                        double mult = RecoilModuleTask.computeMultiplier(scopeMap, level, range, mode, zoom);
                        sampledPoints = Math.abs(mult - 1.0) < 0.0001 ? raw.points
                                : SampleData.scaleCurve(raw.points, mult);
                    } else {
                        sampledPoints = null;
                    }
                }

                if (sampledPoints != null) {
                    int count = sampledPoints.size();
                    ArrayList<double[]> pts = new ArrayList<>(count);
                    // Copies the first two values of each point into new arrays, so changes to
                    // these arrays do not reach the lists inside config.
                    for (double[] point : sampledPoints) pts.add(new double[]{point[0], point[1]});
                    scopeDataPoints.put(scopeIdx, pts);
                }
            }
            host.recognizerCache.setAllScopeDataPoints(scopeDataPoints);

            // Scope parameters for the selected slot
            if (tables != null) {
                HashMap<Integer, java.util.Map<String, Double>> scopeParams = new HashMap<>();
                java.util.Map<String, Double> params = tables.scopeMapFor(slot);
                java.util.HashMap<String, Double> paramsCopy = new java.util.HashMap<>(params);
                scopeParams.put(scopeIdx, paramsCopy);
                host.recognizerCache.setScopeAdjustments(scopeParams);
            }
        }

        host.recognizerCache.setWindowManager(host.windowManager);

        // 300 by 280 dp in pixels, e.g. 900 by 840 at density 3.0, used only to centre and clamp
        // the window.
        float density = ctx.getResources().getDisplayMetrics().density;
        int totalW = (int) (300 * density);
        int totalH = (int) (280 * density);

        int offset = host.recognizerCache.getMainContentOffset();
        Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();

        int centerX = (screen.getWidth() - totalW) / 2;
        int centerY = (screen.getHeight() - totalH) / 2;
        // The stored position is used only when both coordinates are non-negative; otherwise the
        // window is centred.
        int startX = posX >= 0 && posY >= 0 ? posX : centerX;
        int startY = posX >= 0 && posY >= 0 ? posY : centerY;

        // X is shifted left by the content offset and clamped to [-offset, width - totalW]; e.g.
        // width 2400, totalW 900, offset 60, posX 2000 gives 1940, cut to 1500.
        startX = Math.max(-offset, Math.min(startX - offset, screen.getWidth() - totalW));
        startY = Math.max(0, Math.min(startY, screen.getHeight() - totalH));

        WindowManager.LayoutParams params = DraggableWindowView.createLayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        );
        params.x = startX;
        params.y = startY;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        host.recognizerCache.setLayoutParams(params);

        // The handler receives the same config, weapon index, scope key and selection that filled
        // the graph.
        host.recognizerCache.setOnEditorActionListener(new GraphActionHandler(host, config, idx, scopeIdx, range, slot, level, mode, zoom));

        host.recognizerCache.setSelectedScopeIndex(scopeType);

        OverlayWindowManager owm = OverlayWindowManager.getInstance();
        owm.registerOverlay(new EditorRequest(
            OverlayType.PUBG_PATTERN_EDITOR,
            host.recognizerCache));
        owm.requestShow(OverlayType.PUBG_PATTERN_EDITOR);
    }
}
