package app.recoil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.editor.EditorRequest;
import app.overlay.BoundaryMode;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.overlay3.GeneralPatternConfigManager;
import moe.heroman.eventtest.R;
import settings.SensitivitySettings;

/**
 * RecoilSliderOverlay — the general plugin's quick adjust, the twin of the PUBG RecoilOverlayView:
 * a slider (with - and +) for the start value of the current scope's curve; the whole curve scales
 * with it. Save stages the curve in the active general pattern and opens the curve editor on it;
 * close applies what was staged.
 */
public final class RecoilSliderOverlay extends DraggableWindowView {
    public static final float MAX = 800f;
    public String scopeKey = "";
    public ArrayList<String> conditions = new ArrayList<>();
    /** The curve as loaded; saving scales it by currentY0 / baseValue. */
    public ArrayList<double[]> points = new ArrayList<>();
    public float baseValue;
    public float currentY0;
    public OverlayBinding actionListener;
    private final float density;
    private final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final RectF minus = new RectF();
    private final RectF plus = new RectF();
    private final RectF save = new RectF();
    private final RectF close = new RectF();
    private boolean sliding;

    public RecoilSliderOverlay(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        panelPaint.setColor(Color.argb(240, 40, 40, 50));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        accentPaint.setColor(Color.argb(200, 76, 175, 80));
        setDraggable(true);
        setBoundaryMode(BoundaryMode.KEEP_IN_SCREEN);
        setWillNotDraw(false);
    }

    public void setOnActionListener(OverlayBinding listener) {
        actionListener = listener;
    }

    public int getDesiredWidth() {
        return (int) (222 * density);
    }

    public int getDesiredHeight() {
        return (int) (100 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = density;
        float pad = 10 * d;
        int w = getWidth();
        canvas.drawRoundRect(0, 0, w, getHeight(), 9 * d, 9 * d, panelPaint);
        String title = scopeKey + (conditions.isEmpty() ? "" : " \u00b7 " + String.join(", ", conditions));
        canvas.drawText(title, w / 2f, pad + 8 * d, textPaint);
        close.set(w - pad - 16 * d, pad / 2, w - pad, pad / 2 + 16 * d);
        canvas.drawText("\u00D7", close.centerX(), close.centerY() + 4 * d, textPaint);
        float rowY = 28 * d;
        float button = 20 * d;
        minus.set(pad, rowY, pad + button, rowY + button);
        plus.set(w - pad - button, rowY, w - pad, rowY + button);
        canvas.drawText("-", minus.centerX(), minus.centerY() + 4 * d, textPaint);
        canvas.drawText("+", plus.centerX(), plus.centerY() + 4 * d, textPaint);
        track.set(minus.right + 6 * d, rowY + button / 2 - 2 * d, plus.left - 6 * d, rowY + button / 2 + 2 * d);
        canvas.drawRoundRect(track, 2 * d, 2 * d, textPaint);
        canvas.drawCircle(thumbX(), track.centerY(), 7 * d, accentPaint);
        canvas.drawText(String.format(Locale.US, "%.1f", currentY0), w / 2f, rowY + button + 10 * d, textPaint);
        save.set(pad, getHeight() - pad - 22 * d, w - pad, getHeight() - pad);
        canvas.drawRoundRect(save, 4 * d, 4 * d, accentPaint);
        canvas.drawText(getContext().getString(R.string.overlay_btn_save), save.centerX(), save.centerY() + 3 * d,
                textPaint);
    }

    private float thumbX() {
        return track.left + track.width() * Math.min(1f, currentY0 / MAX);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(x - thumbX(), y - track.centerY()) <= 11 * density) {
                    sliding = true;
                    return true;
                }
                if (minus.contains(x, y) || plus.contains(x, y)) {
                    setY0(currentY0 + (plus.contains(x, y) ? 1 : -1));
                    return true;
                }
                if (save.contains(x, y) || close.contains(x, y)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (sliding) {
                    setY0(MAX * Math.max(0f, Math.min(1f, (x - track.left) / track.width())));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (sliding) {
                    sliding = false;
                    return true;
                }
                if (actionListener != null && save.contains(x, y)) {
                    saveCurve();
                    openEditor();
                } else if (actionListener != null && close.contains(x, y)) {
                    actionListener.controller.closeConfigPanel();
                }
                break;
            default:
                sliding = false;
        }
        return super.onTouchEvent(event);
    }

    private void setY0(float value) {
        currentY0 = Math.max(0f, Math.min(MAX, value));
        invalidate();
    }

    /** Opens the curve editor (ScopeChartView) on the pattern, where this panel stands. */
    private void openEditor() {
        GeneralRecognitionController controller = actionListener.controller;
        if (controller.patternPanel != null && controller.patternPanel.isAttached()) {
            return;
        }
        SensitivitySettings settings = actionListener.listener;
        HashMap<Integer, List<double[]>> curves = new HashMap<>();
        HashMap<Integer, Map<String, Double>> factors = new HashMap<>();
        for (int i = 0; i < SensitivitySettings.scopeCount; i++) {
            curves.put(i, settings.curves.get(SensitivitySettings.scopeName(i)));
            factors.put(i, settings.scopeCurves.get(SensitivitySettings.scopeName(i)));
        }
        ScopeChartView chart = new ScopeChartView(getContext());
        chart.setAllScopeDataPoints(curves);
        chart.setScopeCoefficients(factors);
        chart.setSelectedScopeIndex(Arrays.asList(SensitivitySettings.scopeModes).indexOf(scopeKey));
        chart.setOnEditorActionListener(actionListener);
        chart.setWindowManager(controller.windowManager);
        WindowManager.LayoutParams params = DraggableWindowView.createLayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams own = getLayoutParams();
        if (own != null) {
            params.x = own.x;
            params.y = own.y;
        }
        chart.setLayoutParams(params);
        controller.patternPanel = chart;
        OverlayWindowManager.getInstance().registerOverlay(new EditorRequest(OverlayType.GENERAL_PATTERN_EDITOR, chart));
        OverlayWindowManager.getInstance().requestShow(OverlayType.GENERAL_PATTERN_EDITOR);
    }

    /** Stages the scaled curve in the active general pattern; the controller follows it. */
    private void saveCurve() {
        double ratio = Math.abs(baseValue) < 1e-6 ? 1.0 : currentY0 / (double) baseValue;
        ArrayList<double[]> scaled = new ArrayList<>(points.size());
        for (double[] point : points) {
            scaled.add(new double[] {point[0], point[1] * ratio});
        }
        actionListener.listener.curves.put(scopeKey, scaled);
        GeneralPatternConfigManager.getInstance().stagePattern(actionListener.listener);
        GeneralRecognitionController controller = actionListener.controller;
        if (controller.scopeState != null) {
            controller.scopeState.reloadPattern();
        }
    }
}
