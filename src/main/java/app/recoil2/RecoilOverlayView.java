package app.recoil2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.overlay.BoundaryMode;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.config.CurveData;
import app.config.CurveTables;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.recoil.EventMessage;
import attachment.vision.WeaponNames;
import common.IndexedFunction;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.NativeAuth;
import moe.heroman.eventtest.floatingservice.FloatingService;
import app.util.MathUtil;

/**
 * PUBG 压枪快捷调整浮窗视图。
 */
public final class RecoilOverlayView extends DraggableWindowView {

    public static final float Y0_MIN = 0f;
    public static final float Y0_MAX = 800f;

    public final Paint backgroundPaint;
    public final Paint titlePaint;
    public final Paint subtitlePaint;
    public final Paint trackPaint;
    public final Paint trackFillPaint;
    public final Paint thumbPaint;
    public final Paint buttonBgPaint;
    public final Paint buttonTextPaint;
    public final Paint closeTextPaint;
    public final Paint saveBgPaint;
    public final Paint saveTextPaint;
    public final Paint removeBgPaint;
    public final Paint valueTextPaint;

    public final float density;

    // State
    public String weaponId = "";
    public String scopeKey = "";
    public String attachmentsText = "";
    public float baseY0 = 0f;
    public float y0Value = 0f;
    public boolean hasOverrideData = false;

    // Touch
    public final RectF sliderTrack = new RectF();
    public final RectF minusButton = new RectF();
    public final RectF plusButton = new RectF();
    public final RectF saveButton = new RectF();
    public final RectF removeButton = new RectF();
    public final RectF closeButton = new RectF();
    public final RectF headerRect = new RectF();
    public boolean sliderDragging = false;
    public boolean panelDragging = false;
    public float dragStartRawX, dragStartRawY;
    public int dragStartWindowX, dragStartWindowY;

    // Track data for save/remove
    public ArrayList<double[]> dataPoints;
    public RecoilActionListener actionListener;

    public RecoilOverlayView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.argb(240, 40, 40, 50));
        backgroundPaint.setStyle(Paint.Style.FILL);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(10f * density);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setTextAlign(Paint.Align.LEFT);

        subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setColor(Color.argb(180, 255, 255, 255));
        subtitlePaint.setTextSize(8f * density);
        subtitlePaint.setTextAlign(Paint.Align.LEFT);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackFillPaint = MathUtil.styleAndCreate(trackPaint, Color.argb(100, 255, 255, 255), Paint.Style.FILL, 1);
        thumbPaint = MathUtil.styleAndCreate(trackFillPaint, Color.argb(200, 76, 175, 80), Paint.Style.FILL, 1);
        saveBgPaint = MathUtil.styleAndCreate(thumbPaint, Color.WHITE, Paint.Style.FILL, 1);
        saveTextPaint = MathUtil.styleAndCreate(saveBgPaint, Color.argb(200, 60, 60, 80), Paint.Style.FILL, 1);
        saveTextPaint.setColor(Color.WHITE);
        saveTextPaint.setTextSize(9f * density);
        saveTextPaint.setTextAlign(Paint.Align.CENTER);

        buttonBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonTextPaint = MathUtil.styleAndCreate(buttonBgPaint, Color.argb(180, 80, 80, 100), Paint.Style.FILL, 1);
        buttonTextPaint.setColor(Color.WHITE);
        buttonTextPaint.setTextSize(12f * density);
        buttonTextPaint.setTextAlign(Paint.Align.CENTER);
        buttonTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        closeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        closeTextPaint.setColor(Color.WHITE);
        closeTextPaint.setTextSize(12f * density);
        closeTextPaint.setTextAlign(Paint.Align.CENTER);
        closeTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setColor(Color.argb(200, 76, 175, 80));
        valueTextPaint.setTextSize(10f * density);
        valueTextPaint.setTextAlign(Paint.Align.CENTER);
        valueTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        removeBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        removeBgPaint.setColor(Color.argb(200, 180, 60, 60));
        removeBgPaint.setStyle(Paint.Style.FILL);

        setDraggable(false);
        setBoundaryMode(BoundaryMode.KEEP_IN_SCREEN);
        setWillNotDraw(false);
    }

    public void setOnActionListener(RecoilActionListener l) { this.actionListener = l; }

    public int getDesiredWidth() { return (int) (222 * density); }
    public int getDesiredHeight() { return (int) (115 * density); }

    public String getWeaponId() { return weaponId; }
    public String getScopeKey() { return scopeKey; }
    public float getCurrentY0() { return y0Value; }

    public final void bind(String weaponId, String scopeKey, ArrayList<String> attachments, List<double[]> points, boolean hasOverrideData) {
        this.weaponId = weaponId;
        this.scopeKey = scopeKey;
        this.hasOverrideData = hasOverrideData;

        // Attachment text
        if (!attachments.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < attachments.size(); i++) {
                if (i > 0) sb.append(", ");
                String name = attachments.get(i);
                Context context = getContext();
                // Map known attachment/stance keys to localized labels
                switch (name) {
                    case "horizontalGrip":
                        name = context.getString(R.string.attachment_horizontal_grip);
                        break;
                    case "crouch":
                        name = context.getString(R.string.stance_crouch);
                        break;
                    case "halfGrip":
                        name = context.getString(R.string.attachment_half_grip);
                        break;
                    case "verticalGrip":
                        name = context.getString(R.string.attachment_vertical_grip);
                        break;
                    case "prone":
                        name = context.getString(R.string.stance_prone);
                        break;
                    case "lightGrip":
                        name = context.getString(R.string.attachment_light_grip);
                        break;
                    case "suppressorMuzzle":
                        name = context.getString(R.string.attachment_suppressor);
                        break;
                    case "compensatorMuzzle":
                        name = context.getString(R.string.attachment_compensator);
                        break;
                    case "thumbGrip":
                        name = context.getString(R.string.attachment_thumb_grip);
                        break;
                    case "generalStock":
                        name = context.getString(R.string.attachment_stock);
                        break;
                    case "flashHidderMuzzle":
                        name = context.getString(R.string.attachment_flash_hider);
                        break;
                    case "laserGrip":
                        name = context.getString(R.string.attachment_laser);
                        break;
                    default:
                        break;
                }
                sb.append(name);
            }
            attachmentsText = sb.toString();
        } else {
            attachmentsText = "";
        }

        // Copy points
        dataPoints = new ArrayList<>();
        for (double[] p : points) dataPoints.add(new double[]{p[0], p[1]});

        // y0
        if (!points.isEmpty()) {
            baseY0 = (float) points.get(0)[1];
            y0Value = baseY0;
        } else {
            baseY0 = 0f;
            y0Value = 0f;
        }

        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float d = density;
        float pad = 10f * d;

        RectF bg = new RectF(0, 0, w, h);
        canvas.drawRoundRect(bg, 9f * d, 9f * d, backgroundPaint);

        // Header
        float headerH = 24f * d;
        headerRect.set(0, 0, w, headerH);
        String headerTitle = attachment.vision.WeaponNames.lookupWeaponName(weaponId) + " - " + scopeKey;

        canvas.drawText(headerTitle, pad, pad + 10f * d, titlePaint);
        if (!attachmentsText.isEmpty()) {
            canvas.drawText(attachmentsText, pad, pad + 21f * d, subtitlePaint);
        }

        // Close button
        float closeSz = 16f * d;
        float closeX = w - pad - closeSz;
        float closeY = pad / 2f;
        closeButton.set(closeX, closeY, closeX + closeSz, closeY + closeSz);
        canvas.drawText("\u00D7", closeButton.centerX(), closeButton.centerY() + 4f * d, closeTextPaint);

        // Slider row
        float sliderY = headerH + 14f * d;
        float btnSz = 20f * d;
        float sliderLeft = pad + btnSz + 6f * d;
        float sliderRight = w - pad - btnSz - 6f * d;

        // Minus button
        minusButton.set(pad, sliderY, pad + btnSz, sliderY + btnSz);
        canvas.drawRoundRect(minusButton, 4f * d, 4f * d, buttonBgPaint);
        canvas.drawText("-", minusButton.centerX(), minusButton.centerY() + 4f * d, buttonTextPaint);

        // Plus button
        plusButton.set(w - pad - btnSz, sliderY, w - pad, sliderY + btnSz);
        canvas.drawRoundRect(plusButton, 4f * d, 4f * d, buttonBgPaint);
        canvas.drawText("+", plusButton.centerX(), plusButton.centerY() + 4f * d, buttonTextPaint);

        // Slider track
        float trackY = sliderY + btnSz / 2f;
        float trackH = 4f * d;
        sliderTrack.set(sliderLeft, trackY - trackH / 2f, sliderRight, trackY + trackH / 2f);
        canvas.drawRoundRect(sliderTrack, 2f * d, 2f * d, trackPaint);

        // Fill
        float fillRight = sliderLeft + (sliderRight - sliderLeft) * (y0Value / Y0_MAX);
        canvas.drawRoundRect(new RectF(sliderLeft, trackY - trackH / 2f, fillRight, trackY + trackH / 2f),
                2f * d, 2f * d, trackFillPaint);

        // Thumb
        canvas.drawCircle(fillRight, trackY, 7f * d, thumbPaint);

        // Value label
        String valText = String.format(Locale.US, "%.1f", y0Value);
        canvas.drawText(valText, w / 2f, sliderY + btnSz + 10f * d, valueTextPaint);

        // Save / Remove buttons
        float actionY = h - pad - 24f * d;
        float btnH = 24f * d;
        float btnGap = 6f * d;
        float contentW = w - pad * 2f;
        int colCount = hasOverrideData ? 2 : 1;
        float colW = (contentW - btnGap * (colCount - 1)) / colCount;

        saveButton.set(pad, actionY, pad + colW, actionY + btnH);
        canvas.drawRoundRect(saveButton, 4f * d, 4f * d, saveBgPaint);
        String saveLabel = getContext().getString(R.string.overlay_btn_save);
        canvas.drawText(saveLabel, saveButton.centerX(), saveButton.centerY() + 3f * d, saveTextPaint);

        if (hasOverrideData) {
            float removeX = pad + colW + btnGap;
            removeButton.set(removeX, actionY, removeX + colW, actionY + btnH);
            canvas.drawRoundRect(removeButton, 4f * d, 4f * d, removeBgPaint);
            String removeLabel = getContext().getString(R.string.overlay_btn_remove);
            canvas.drawText(removeLabel, removeButton.centerX(), removeButton.centerY() + 3f * d, saveTextPaint);
        } else {
            removeButton.setEmpty();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Check thumb first
                float thumbX = sliderTrack.left + sliderTrack.width() * (y0Value / Y0_MAX);
                float thumbY = sliderTrack.centerY();
                float hitRadius = 11f * density;
                if (Math.hypot(x - thumbX, y - thumbY) <= hitRadius) {
                    sliderDragging = true;
                    return true;
                }
                if (minusButton.contains(x, y)) {
                    setY0Value(y0Value - 1f);
                    return true;
                }
                if (plusButton.contains(x, y)) {
                    setY0Value(y0Value + 1f);
                    return true;
                }
                if (headerRect.contains(x, y) && !closeButton.contains(x, y)) {
                    panelDragging = true;
                    dragStartRawX = ev.getRawX();
                    dragStartRawY = ev.getRawY();
                    if (layoutParams != null) {
                        dragStartWindowX = layoutParams.x;
                        dragStartWindowY = layoutParams.y;
                    }
                    return true;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (sliderDragging) {
                    float ratio = Math.max(0f, Math.min(1f,
                            (x - sliderTrack.left) / sliderTrack.width()));
                    setY0Value(Y0_MIN + ratio * (Y0_MAX - Y0_MIN));
                    return true;
                }
                if (panelDragging && layoutParams != null && windowManager != null) {
                    float rawDx = ev.getRawX() - dragStartRawX;
                    float rawDy = ev.getRawY() - dragStartRawY;
                    moveTo(
                            dragStartWindowX + (int) rawDx,
                            dragStartWindowY + (int) rawDy
                    );
                    return true;
                }
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = sliderDragging;
                boolean wasPanelDragging = panelDragging;
                sliderDragging = false;
                panelDragging = false;
                if (wasDragging || wasPanelDragging) return true;

                if (closeButton.contains(x, y)) {
                    if (actionListener != null) {
                        RecoilManager controller = actionListener.controller;
                        if (controller.recoilState != null) {
                            RCConfigManager.getInstance().commitPending(new EventMessage(10));
                            controller.state.current = null;
                            OverlayWindowManager windows = OverlayWindowManager.getInstance();
                            OverlayType type = OverlayType.PUBG_QUICK_ADJUST;
                            windows.requestToggle(type);
                            OverlayWindowManager.getInstance().unregisterOverlay(type);
                            controller.recoilState = null;
                            return true;
                        }
                    }
                    return true;
                }
                if (saveButton.contains(x, y)) {
                    if (actionListener != null) {
                        RecoilActionListener action = actionListener;
                        RecoilManager controller = action.controller;
                        WindowManager.LayoutParams params = controller.recoilState.getLayoutParams();
                        int windowX = params != null ? params.x : -1;
                        int windowY = params != null ? params.y : -1;
                        controller.state.current = null;
                        DraggableWindowView dialog = controller.recognizerCache;
                        if (dialog != null && dialog.isShowing()) {
                            return true;
                        }
                        RCConfigManager manager = RCConfigManager.getInstance();
                        // Saving needs an authorized session, otherwise show a hint
                        if (manager.token != null && manager.activeConfigId != null) {
                            RCConfigManager.getInstance().exportConfig(new PatternEditorWindow(controller,
                                    action.weaponId, action.scopeIndex, action.posture, action.magnification,
                                    action.bulletLevel, action.fireMode, action.weaponName, action.scopeName,
                                    action.attachments, windowX, windowY));
                            return true;
                        }
                        FloatingService.showToast(controller.context.getString(R.string.toast_login_to_save));
                        return true;
                    }
                    return true;
                }
                if (hasOverrideData && removeButton.contains(x, y)) {
                    if (actionListener != null) {
                        RecoilActionListener action = actionListener;
                        RecoilManager controller = action.controller;
                        RCConfigManager manager = RCConfigManager.getInstance();
                        RemoteConfig config = action.config;
                        CurveTables tables = config.getGroup(action.weaponIndex);
                        if (tables == null) {
                            return true;
                        }
                        tables.curves.removeIf(new CurveKeyMatcher(action.magnification, action.stance,
                                action.posture, action.bulletLevel, action.fireMode));
                        controller.recoilState.setHasOverrideData(false);
                        List<double[]> points = RecoilManager.collectTrackPoints(new IndexedFunction(5, config),
                                action.weaponIndex, action.scopeIndex, action.posture, action.magnification,
                                action.bulletLevel, action.fireMode, null);
                        controller.recoilState.bind(action.weaponId, action.scopeKey, action.attachments, points, false);
                        String token = manager.activeConfigId;
                        if (token != null) {
                            String account = manager.userId;
                            if (account != null && manager.matchesPending(account, token)
                                    && NativeAuth.clearStartValue(manager.token) == 0) {
                                manager.pendingSnapshot = config;
                                String appliedAccount = manager.userId;
                                manager.pendingUserId = appliedAccount;
                                String appliedToken = manager.activeConfigId;
                                manager.pendingConfigId = appliedToken;
                                manager.hasPending = true;
                                if (appliedToken != null && appliedAccount != null
                                        && manager.matchesPending(appliedAccount, appliedToken)) {
                                    NativeAuth.selectLoadout(manager.token, action.weaponIndex, action.magnification,
                                            action.stance, action.posture, action.bulletLevel, action.fireMode);
                                }
                                CurveRefresher refresher = controller.refresher;
                                if (refresher != null) {
                                    refresher.refresh();
                                    return true;
                                }
                                return true;
                            }
                        }
                        manager.applyConfig(config, new RecoilSaveCallback(action, 1));
                        return true;
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            }
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** 设置顶点值并同步 track 数据 */
    private void setY0Value(float value) {
        value = Math.max(Y0_MIN, Math.min(Y0_MAX, value));
        if (Math.abs(value - y0Value) < 0.001f) return;
        y0Value = value;
        invalidate();

        if (actionListener != null && dataPoints != null && !dataPoints.isEmpty()) {
            double ratio = Math.abs(baseY0) < 1e-6f ? 1.0 : (double) value / (double) baseY0;
            ArrayList<double[]> updated = new ArrayList<>(dataPoints.size());
            for (int i = 0; i < dataPoints.size(); i++) {
                double[] p = dataPoints.get(i);
                double updatedY = (i == 0) ? value : p[1] * ratio;
                updated.add(new double[]{p[0], updatedY});
            }

            // Store the scaled curve as override data and apply it natively when the session is valid
            RecoilActionListener action = actionListener;
            RecoilManager controller = action.controller;
            RCConfigManager manager = RCConfigManager.getInstance();
            RemoteConfig config = action.config;
            CurveTables tables = config.getGroup(action.weaponIndex);
            if (tables != null) {
                CurveData data = tables.findCurve(action.magnification, action.stance, action.posture,
                        action.bulletLevel, action.fireMode);
                if (data != null) {
                    data.points = updated;
                } else {
                    tables.curves.add(new CurveData(action.magnification, action.stance, action.posture,
                            action.bulletLevel, action.fireMode, updated));
                    controller.recoilState.setHasOverrideData(true);
                }
                double newY0 = value;
                String token = manager.activeConfigId;
                if (token != null) {
                    String account = manager.userId;
                    if (account != null && manager.matchesPending(account, token)
                            && NativeAuth.setStartValue(manager.token, newY0) == 0) {
                        manager.pendingSnapshot = config;
                        manager.pendingUserId = manager.userId;
                        manager.pendingConfigId = manager.activeConfigId;
                        manager.hasPending = true;
                        CurveRefresher refresher = controller.refresher;
                        if (refresher != null) {
                            refresher.refresh();
                            return;
                        }
                        return;
                    }
                }
                manager.applyConfig(config, new RecoilSaveCallback(action, 0));
            }
        }
    }

    public void setHasOverrideData(boolean hasOverrideData) {
        this.hasOverrideData = hasOverrideData;
        invalidate();
    }
}
