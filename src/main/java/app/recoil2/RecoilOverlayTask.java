package app.recoil2;

import android.content.Context;
import android.util.Size;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import common.IndexedFunction;
import app.config.CurveData;
import app.config.CurveTables;
import app.config.ExportCallback;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.config.WeaponTable;
import app.editor.EditorRequest;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.ui2.DispatchHolder;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * Export callback that, once the remote config has been exported, builds, positions and registers
 * the quick-adjust recoil overlay for one weapon, mode, attachment and stance combination.
 */
public final class RecoilOverlayTask implements ExportCallback {
    public final int gripIndex;
    public final String hint;
    public final RecoilManager host;
    public final String itemId;
    public final int modeIndex;
    public final int scopeIndex;
    public final int slotIndex;
    public final int stanceIndex;
    public final int stockIndex;
    public final String title;

    public RecoilOverlayTask(RecoilManager host, String tag, String title, String hint, String itemId, int slotIndex, int modeIndex, int scopeIndex, int gripIndex, int stockIndex, int stanceIndex) {
        this.host = host;
        this.title = title;
        this.hint = hint;
        this.itemId = itemId;
        this.slotIndex = slotIndex;
        this.modeIndex = modeIndex;
        this.scopeIndex = scopeIndex;
        this.gripIndex = gripIndex;
        this.stockIndex = stockIndex;
        this.stanceIndex = stanceIndex;
    }

    @Override
    public final void onStart() {
        // Runs before the export result arrives, so the controller receives this message before
        // the overlay is built.
        FloatingService.showToast(this.host.context.getString(R.string.toast_login_to_save));
    }

    @Override
    public final void onExported(RemoteConfig config) {
        RecoilManager manager = this.host;
        RecoilBarView overlayView = manager.overlayView;
        Context context = manager.context;
        IndexedFunction appCtx = new IndexedFunction(5, config);

        int modeIndex = this.modeIndex;
        // The curve lookup and the listener use the normalized slot, while the track points and
        // the name lookup use the raw modeIndex.
        int slot = WeaponTable.normalizeSlot(modeIndex);
        int weaponSlot = this.slotIndex;
        CurveTables tables = config.getGroup(weaponSlot);
        int muzzleSlot = this.scopeIndex;
        int gripSlot = this.gripIndex;
        int stockSlot = this.stockIndex;
        int stanceSlot = this.stanceIndex;

        // A missing group or curve leaves curvePts null; overrideActive is true only when a
        // matching curve supplies points.
        CurveData curve = tables != null ? tables.findCurve(gripSlot, slot, muzzleSlot, stockSlot, stanceSlot) : null;
        List curvePts = curve != null ? curve.points : null;
        boolean overrideActive = curvePts != null;
        List trackPts = RecoilManager.collectTrackPoints(appCtx, weaponSlot, modeIndex, muzzleSlot, gripSlot, stockSlot, stanceSlot, curvePts);

        String name;
        // A negative or out-of-range modeIndex falls back to the generic name string, so the array
        // index never throws.
        if (modeIndex >= 0) {
            int[] nameRes = WeaponTable.nameResIds;
            name = modeIndex < nameRes.length ? context.getString(nameRes[modeIndex]) : context.getString(R.string.scope_none);
        } else {
            name = context.getString(R.string.scope_none);
        }

        // Tags are added in a fixed order (muzzle, grip, stock, stance), and there are at most
        // four. Only stock slot 1 and stance slots 1 and 2 produce a tag.
        ArrayList<String> tags = new ArrayList<>(4);
        String muzzle = WeaponTable.muzzleNameForSlot(muzzleSlot);
        if (muzzle != null) tags.add(muzzle);
        String grip = WeaponTable.gripNameForSlot(gripSlot);
        if (grip != null) tags.add(grip);
        String stockName = stockSlot == 1 ? "generalStock" : null;
        if (stockName != null) tags.add(stockName);
        String stance = stanceSlot == 1 ? "crouch" : stanceSlot == 2 ? "prone" : null;
        if (stance != null) tags.add(stance);

        // The overlay view is created once and reused, so later exports rebind the same instance.
        if (manager.recoilState == null)
            manager.recoilState = new RecoilOverlayView(context);
        RecoilOverlayView overlay = manager.recoilState;
        overlay.bind(this.itemId, name, tags, trackPts, overrideActive);

        overlay.setWindowManager(manager.windowManager);

        int targetWidth = overlay.getDesiredWidth();
        int targetHeight = overlay.getDesiredHeight();
        Size screen = DispatchHolder.getWindowHolder().getLandscapeSize();

        int startX, startY;
        WindowManager.LayoutParams overlayLp = overlayView.getLayoutParams();
        // With no layout params on the bar view, the overlay is centred on the landscape screen.
        // Otherwise it is centred under the bar with an 8dp gap: a bar at x=100 and 200px wide
        // with a 300px target gives startX=50, and density 2 gives a 16px gap.
        if (overlayLp == null) {
            startX = (screen.getWidth() - targetWidth) / 2;
            startY = (screen.getHeight() - targetHeight) / 2;
        } else {
            int overlayX = overlayLp.x;
            int overlayY = overlayLp.y;

            startX = overlayX + overlayView.getWidth() / 2 - targetWidth / 2;
            startY = overlayY + overlayView.getHeight() + (int) (context.getResources().getDisplayMetrics().density * 8f);
        }
        // The clamp keeps the overlay fully on screen: on a 2400px screen with a 300px target,
        // startX 2300 becomes 2100. A target larger than the screen pins the overlay to 0.
        startX = Math.max(0, Math.min(startX, screen.getWidth() - targetWidth));
        startY = Math.max(0, Math.min(startY, screen.getHeight() - targetHeight));

        int measuredW = targetWidth;
        int measuredH = targetHeight;
        WindowManager.LayoutParams lp = DraggableWindowView.createLayoutParams(measuredW, measuredH);
        lp.x = startX;
        lp.y = startY;
        overlay.setLayoutParams(lp);

        int resolvedSlot = WeaponTable.normalizeSlot(modeIndex);
        RCConfigManager cfgMgr = RCConfigManager.getInstance();
        String activeId = cfgMgr.activeConfigId;
        String activeUser = cfgMgr.userId;
        // Runs only when an active config id and user are set and match the pending pair.
        if (activeId != null && activeUser != null && cfgMgr.matchesPending(activeUser, activeId))
            NativeAuth.selectLoadout(cfgMgr.token, weaponSlot, gripSlot, resolvedSlot, muzzleSlot, stockSlot, stanceSlot);

        overlay.setOnActionListener(new RecoilActionListener(
                manager, config,
                weaponSlot, gripSlot, resolvedSlot, muzzleSlot, stockSlot, stanceSlot,
                this.itemId, modeIndex, this.title, this.hint, tags, name
        ));

        ControllerHolder holder = new ControllerHolder(manager);
        manager.magnifierState.holder = holder;

        OverlayWindowManager wm = OverlayWindowManager.getInstance();
        OverlayType type = OverlayType.PUBG_QUICK_ADJUST;
        // The overlay is registered only once, and every export still ends with a show request.
        if (wm.getOverlay(type) == null)
            wm.registerOverlay(new EditorRequest(type, manager.recoilState));
        wm.requestShow(type);
    }
}
