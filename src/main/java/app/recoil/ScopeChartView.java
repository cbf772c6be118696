/*
 * Draws and edits a floating chart of value-over-time curves, kept per scope name as lists of
 * {seconds, value} points limited to 0–20 s and 0–1000. onDraw lays out the buttons, sliders and
 * plot bounds and stores them in fields, and onTouchEvent hit-tests against those stored
 * rectangles, so a touch only means something after at least one draw. Edits change currentPoints,
 * which is the same list object held in scopeDataPoints for the selected scope, and then call
 * recomputeAxisRange to refit the visible window before redrawing. Save converts every curve to
 * milliseconds and hands it, with the per-scope coefficient maps, to the pattern manager through
 * the bound edit listener.
 */
package app.recoil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.overlay.BoundaryMode;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.overlay3.GeneralPatternConfigManager;
import app.task.TaskHolder;
import app.ui2.ActionTask;
import app.core.ProfileInstallerHelper;
import app.util.MathUtil;
import moe.heroman.eventtest.R;
import settings.SensitivitySettings;

public final class ScopeChartView extends DraggableWindowView {
    /**
     * Position i labels scope i, both in the selector and in the dropdown rows.
     */
    public static final int[] SCOPE_LABEL_IDS = {R.string.scope_hip, R.string.scope_ads};
    /**
     * Clipboard shared by every instance of this view. Copy fills it with fresh arrays taken from
     * the current curve, and paste copies them back out, so the clipboard and a curve never share
     * point arrays. It stays null until the first copy.
     */
    public static ArrayList COPIED_POINTS = null;
    public Item editListener;
    public float touchDownRawX;
    public float touchDownRawY;
    public int startWindowX;
    public int startWindowY;
    /**
     * If set, detachFromWindow removes it from uiHandler so that it cannot run after the window is
     * gone.
     */
    public ActionTask pendingRunnable;
    /**
     * Plot bounds in view pixels. Each onDraw writes them, and the pixel/data converters and the
     * touch code read them, so those conversions follow the layout of the last frame drawn.
     */
    public int plotLeft;
    public int plotTop;
    public int plotRight;
    public int plotBottom;
    public int plotWidth;
    public int plotHeight;
    /**
     * Holds 0 or 1; setSelectedScopeIndex rejects anything else.
     */
    public int selectedScopeIndex = 0;
    public boolean scopeMenuOpen = false;
    /**
     * When true, the selector shows no chevron and ignores taps, so the scope cannot be changed
     * from the chart.
     */
    public boolean scopeSwitchLocked = false;
    public final int hoveredScopeIndex = -1;
    /**
     * Maps a scope name to a list of double[]{seconds, value}. The list for the selected scope is
     * the same object as currentPoints, which is why edits made through currentPoints are what
     * save reads back.
     */
    public final HashMap scopeDataPoints = new HashMap<>();
    /**
     * Maps a scope mode to a map from coefficient name to Double. The constructor seeds crouch and
     * prone at 1.0, and save copies these maps out by scope index.
     */
    public final HashMap scopeCoefficients = new HashMap<>();
    /**
     * Visible data window. recomputeAxisRange and the handle drags keep xMax - xMin at 1 s or more
     * and yMax - yMin at 10 or more, so dataXToPixel and dataYToPixel never divide by zero.
     */
    public float xMin = 0.0f;
    public float yMin = 0.0f;
    public float xMax = 1.0f;
    public float yMax = 10.0f;
    /**
     * Set when the user drags the matching slider handle. While either flag of an axis is set,
     * recomputeAxisRange shows the dragged window for that axis instead of fitting it to the
     * points; no method here clears them.
     */
    public boolean xMinDragged = false;
    public boolean yMinDragged = false;
    public boolean xMaxDragged = false;
    public boolean yMaxDragged = false;
    /**
     * Last window chosen by dragging. recomputeAxisRange may widen these values to keep a dragged
     * point in view.
     */
    public float dragXMin = 0.0f;
    public float dragYMin = 0.0f;
    public float dragXMax = 1.0f;
    public float dragYMax = 10.0f;
    public final RectF xRangeBarRect = new RectF();
    public final RectF yRangeBarRect = new RectF();
    /**
     * Range handle being dragged: 0 is x max, 1 is y max, 2 is x min, 3 is y min, and -1 means
     * none. It is set on a down over a slider and cleared on up or cancel.
     */
    public int activeHandle = -1;
    /**
     * Index into currentPoints in list order, not sorted order; -1 means nothing is selected.
     * Scope switches, removals, resets, clears and pastes set it back to -1.
     */
    public int selectedPointIndex = -1;
    public boolean pointDragging = false;
    /**
     * True while a touch that started on the header strip is moving the whole window.
     */
    public boolean panelDragging = false;
    /**
     * Time of the previous down that reached the tap check. Two such downs less than 300 ms apart
     * inside the plot add a point, and the value is then zeroed so that a third quick tap starts a
     * new pair.
     */
    public long lastTapTime = 0L;
    /**
     * Preview band state. onDraw shades the plot from the start of the time axis up to
     * previewValue seconds when previewValue is above zero and either flag is set.
     * detachFromWindow resets all three.
     */
    public volatile boolean previewActive = false;
    public long lastUpdateTime = 0L;
    public float previewValue = 0.0f;
    public boolean previewHeld = false;
    /**
     * Bound to the main looper; in this class it serves to cancel pendingRunnable on detach.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final RectF editPatternRect = new RectF();
    public final RectF saveRect = new RectF();
    public final RectF clearRect = new RectF();
    public final RectF overlayButtonRect = new RectF();
    public final RectF addButtonRect = new RectF();
    public final RectF removeButtonRect = new RectF();
    public final RectF resetButtonRect = new RectF();
    public final RectF expandButtonRect = new RectF();
    public final RectF chartRect = new RectF();
    public final RectF scopeSelectorRect = new RectF();
    public final RectF scopeListRect = new RectF();
    /**
     * One touch rectangle per dropdown row, given bounds only while the list is drawn.
     */
    public final RectF[] scopeOptionRects = new RectF[2];
    /**
     * When true, the view widens by adjustPanelWidth and shows the fine-adjust panel to the right
     * of the chart. The crop button and setAdjustPanelExpanded toggle it, and both request a new
     * layout because the measured width changes.
     */
    public boolean adjustPanelExpanded = false;
    /**
     * Index of the chosen step row: 0, 1 or 2 give a step of 0.1, 1 or 10 through
     * getSelectedStepValue.
     */
    public int stepMode = 1;
    /**
     * When set, the selected point's time cannot be changed by the arrows or by dragging; only its
     * value moves.
     */
    public boolean pointLocked = false;
    public final RectF panelTopRect = new RectF();
    public final RectF upRect = new RectF();
    public final RectF downRect = new RectF();
    public final RectF leftRect = new RectF();
    public final RectF rightRect = new RectF();
    /**
     * Touch rows for the three step choices, laid out by drawAdjustPanel.
     */
    public final RectF[] stepRects = new RectF[3];
    public final RectF lockRect = new RectF();
    public final RectF copyRect = new RectF();
    public final RectF pasteRect = new RectF();
    /**
     * Pressed flags for the four arrows. They only pick the pressed colour for an arm, and every
     * up or cancel clears them.
     */
    public boolean upPressed = false;
    public boolean downPressed = false;
    public boolean leftPressed = false;
    public boolean rightPressed = false;
    /**
     * Lock mode. While true, every touch is swallowed except an up on the lock button, which turns
     * lock mode off again.
     */
    public boolean overlayActive = false;
    /**
     * The sizes below are dp values scaled by display density and truncated to whole pixels. For
     * example, at density 2.0 the chart is 472 × 620 px and the adjust panel adds 164 px.
     */
    public final float density = getContext().getResources().getDisplayMetrics().density;
    public final int chartWidth = (int) (236.0f * this.density);
    public final int chartHeight = (int) (310.0f * this.density);
    public final int headerHeight = (int) (32.0f * this.density);
    public final int smallGap = (int) (9.0f * this.density);
    public final int buttonSize = (int) (27.0f * this.density);
    public final int padding = (int) (6.0f * this.density);
    /**
     * Several sizes alias earlier ones. Changing smallGap also changes cornerRadius and gap,
     * changing padding also changes selectedPointRadius and cursorRadius, and changing buttonSize
     * also changes the dropdown row height scopeRowGap.
     */
    public final int cornerRadius = this.smallGap;
    public final float pointRadius = (int) (4.0f * this.density);
    /**
     * Touch radius for grabbing a point, much larger than the drawn 4 dp dot so a finger can pick
     * it.
     */
    public final float hitRadius = (int) (15.0f * this.density);
    public final float selectedPointRadius = this.padding;
    public final int scopeRowHeight = (int) (24.0f * this.density);
    public final int gap = this.cornerRadius;
    public final int scopeRowGap = this.buttonSize;
    public final int adjustPanelWidth = (int) (82.0f * this.density);
    public final int adjustButtonSize = (int) (66.0f * this.density);
    public final int arrowWidth = (int) (22.0f * this.density);
    public final int arrowHeight = this.arrowWidth;
    public final int optionRowHeight = (int) (19.0f * this.density);
    public final int toggleRowHeight = (int) (13.0f * this.density);
    public final int leftInset = this.headerHeight;
    public final int panelSpacing = (int) (30.0f * this.density);
    public final int gapSmall = (int) (7.0f * this.density);
    public final int gapTiny = this.gapSmall;
    public final int separatorWidth = (int) (3.0f * this.density);
    public final int cursorRadius = this.padding;
    /**
     * ContextCompat.getDrawable may return null, so the draw code checks each icon before using
     * it.
     */
    public final Drawable clearIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_clear);
    public final Drawable upIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_arrow_up);
    public final Drawable downIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_arrow_down_shooting);
    public final Drawable leftIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_arrow_left);
    public final Drawable rightIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_arrow_right);
    /**
     * Points of the selected scope, taken from scopeDataPoints by reference. It is reassigned
     * whenever the scope changes or all curves are replaced.
     */
    public List currentPoints;
    public final Paint backgroundPaint;
    public final Paint headerFillPaint;
    public final Paint headerTextPaint;
    public final Paint borderPaint;
    public final Paint gridLinePaint;
    public final Paint axisLabelPaint;
    public final Paint curvePaint;
    public final Paint pointPaint;
    public final Paint selectedPointPaint;
    public final Paint buttonPaint;
    public final Paint buttonTextPaint;
    public final Paint outlinePaint;
    public final Paint panelPaint;
    public final Paint panelTextPaint;
    public final Paint scopeBackgroundPaint;
    public final Paint scopeSelectedPaint;
    public final Paint scopeHeaderPaint;
    public final Paint scopeLabelPaint;
    public final Paint sliderTrackPaint;
    public final Paint sliderFillPaint;
    public final Paint sliderThumbPaint;

    /**
     * Builds the per-scope defaults and then the paints. Each scope starts with crouch and prone
     * coefficients of 1.0 and a two-point curve from 50 at 0 s to 80 at 1 s, which is the same
     * curve the clear button restores.
     */
    public ScopeChartView(Context context) {
        super(context);
        ViewConfiguration.get(context).getScaledTouchSlop();
        // Rectangles are allocated once, and each draw only rewrites their bounds, so the touch
        // code can read them without null checks.
        for (int i = 0; i < 2; i++) {
            this.scopeOptionRects[i] = new RectF();
        }
        for (int i = 0; i < 3; i++) {
            this.stepRects[i] = new RectF();
        }
        Double one = 1.0;
        String[] scopeModes = SensitivitySettings.scopeModes;
        for (int i = 0; i < 2; i++) {
            String mode = scopeModes[i];
            HashMap coefficients = new HashMap<>();
            coefficients.put("crouch", one);
            coefficients.put("prone", one);
            this.scopeCoefficients.put(mode, coefficients);
        }
        HashMap dataPoints = this.scopeDataPoints;
        for (int i = 0; i < 2; i++) {
            String scopeName = SensitivitySettings.scopeName(i);
            ArrayList defaultPoints = new ArrayList<>();
            // Points are double[]{seconds, value}.
            defaultPoints.add(new double[]{0.0, 50.0});
            defaultPoints.add(new double[]{1.0, 80.0});
            dataPoints.put(scopeName, defaultPoints);
        }
        // currentPoints now aliases the list stored for scope 0 inside scopeDataPoints.
        this.currentPoints = (List) dataPoints.get(SensitivitySettings.scopeName(this.selectedScopeIndex));
        // Paint(1) sets the anti-alias flag.
        this.backgroundPaint = new Paint(1);
        this.backgroundPaint.setColor(Color.argb(250, 35, 35, 40));
        Paint.Style fill = Paint.Style.FILL;
        this.backgroundPaint.setStyle(fill);
        this.headerFillPaint = new Paint(1);
        this.headerTextPaint = MathUtil.styleAndCreate(this.headerFillPaint, Color.argb(255, 50, 50, 55), fill, 1);
        this.headerTextPaint.setColor(-1);
        this.headerTextPaint.setTextSize((int) (this.density * 9.0f));
        Paint.Align center = Paint.Align.CENTER;
        this.headerTextPaint.setTextAlign(center);
        this.borderPaint = new Paint(1);
        this.gridLinePaint = MathUtil.styleAndCreate(this.borderPaint, Color.argb(255, 25, 25, 30), fill, 1);
        this.gridLinePaint.setColor(Color.argb(60, 100, 100, 100));
        Paint.Style stroke = Paint.Style.STROKE;
        this.gridLinePaint.setStyle(stroke);
        this.gridLinePaint.setStrokeWidth((int) (this.density * 0.5f));
        this.axisLabelPaint = new Paint(1);
        this.axisLabelPaint.setColor(Color.argb(200, 200, 200, 200));
        this.axisLabelPaint.setTextSize((int) (this.density * 7.0f));
        Paint greyTextPaint = new Paint(1);
        greyTextPaint.setColor(Color.argb(150, 180, 180, 180));
        greyTextPaint.setTextSize((int) (this.density * 8.0f));
        this.curvePaint = new Paint(1);
        this.curvePaint.setColor(Color.argb(255, 76, 175, 80));
        this.curvePaint.setStyle(stroke);
        this.curvePaint.setStrokeWidth((int) (this.density * 2.0f));
        this.curvePaint.setStrokeCap(Paint.Cap.ROUND);
        this.curvePaint.setStrokeJoin(Paint.Join.ROUND);
        this.pointPaint = new Paint(1);
        this.selectedPointPaint = MathUtil.styleAndCreate(this.pointPaint, Color.argb(255, 129, 199, 132), fill, 1);
        this.selectedPointPaint.setColor(Color.argb(255, 255, 193, 7));
        this.selectedPointPaint.setStyle(fill);
        Paint whiteStrokePaint = new Paint(1);
        whiteStrokePaint.setColor(-1);
        whiteStrokePaint.setStyle(stroke);
        whiteStrokePaint.setStrokeWidth((int) (this.density * 2.0f));
        this.buttonPaint = new Paint(1);
        this.buttonPaint.setStyle(fill);
        this.buttonTextPaint = new Paint(1);
        this.buttonTextPaint.setColor(-1);
        this.buttonTextPaint.setTextSize((int) (this.density * 9.0f));
        this.buttonTextPaint.setTextAlign(center);
        this.outlinePaint = new Paint(1);
        this.outlinePaint.setStyle(stroke);
        this.outlinePaint.setStrokeWidth((int) (1.0f * this.density));
        this.panelPaint = new Paint(1);
        this.panelTextPaint = MathUtil.styleAndCreate(this.panelPaint, Color.argb(255, 45, 45, 50), fill, 1);
        this.panelTextPaint.setColor(-1);
        this.panelTextPaint.setTextSize((int) (this.density * 8.0f));
        this.panelTextPaint.setTextAlign(center);
        this.scopeBackgroundPaint = new Paint(1);
        this.scopeSelectedPaint = MathUtil.styleAndCreate(this.scopeBackgroundPaint, Color.argb(250, 50, 50, 55), fill, 1);
        this.scopeHeaderPaint = MathUtil.styleAndCreate(this.scopeSelectedPaint, Color.argb(255, 0, 150, 136), fill, 1);
        this.scopeLabelPaint = MathUtil.styleAndCreate(this.scopeHeaderPaint, Color.argb(250, 35, 35, 40), fill, 1);
        this.scopeLabelPaint.setColor(Color.argb(200, 200, 200, 200));
        this.scopeLabelPaint.setTextSize((int) (this.density * 8.0f));
        this.scopeLabelPaint.setTextAlign(Paint.Align.LEFT);
        this.sliderTrackPaint = new Paint(1);
        this.sliderFillPaint = MathUtil.styleAndCreate(this.sliderTrackPaint, Color.argb(100, 100, 100, 100), fill, 1);
        this.sliderThumbPaint = MathUtil.styleAndCreate(this.sliderFillPaint, Color.argb(255, 76, 175, 80), fill, 1);
        Paint shadePaint = MathUtil.styleAndCreate(this.sliderThumbPaint, -1, fill, 1);
        shadePaint.setColor(Color.argb(220, 40, 40, 45));
        shadePaint.setStyle(fill);
        Paint smallTextPaint = new Paint(1);
        smallTextPaint.setColor(-1);
        smallTextPaint.setTextSize((int) (7.0f * this.density));
        smallTextPaint.setTextAlign(center);
        Paint greenTintPaint = new Paint(1);
        greenTintPaint.setColor(Color.argb(40, 76, 175, 80));
        greenTintPaint.setStyle(fill);
        // Window moves are handled in onTouchEvent from header touches, through moveTo.
        setDraggable(false);
        setBoundaryMode(BoundaryMode.KEEP_IN_SCREEN);
        // Clears the will-not-draw flag so that onDraw is called for this view.
        setWillNotDraw(false);
    }

    /**
     * Step for the arrow pad: mode 0 gives 0.1, mode 2 gives 10, and any other mode gives 1. Up
     * and down move the value by this amount, while left and right move the time by a tenth of it,
     * so 0.01, 0.1 or 1 s.
     */
    private float getSelectedStepValue() {
        int mode = this.stepMode;
        if (mode == 0) {
            return 0.1f;
        }
        return mode != 2 ? 1.0f : 10.0f;
    }

    @Override
    public final void detachFromWindow() {
        // Preview state is reset before the window goes away, so a later attach does not show a
        // stale band.
        this.previewActive = false;
        this.previewValue = 0.0f;
        this.previewHeld = false;
        ActionTask actionTask = this.pendingRunnable;
        if (actionTask != null) {
            this.uiHandler.removeCallbacks(actionTask);
        }
        invalidate();
        super.detachFromWindow();
    }

    public int getSelectedScopeIndex() {
        return this.selectedScopeIndex;
    }

    public int getTotalWidth() {
        // Same width that onMeasure reports, for example 236 dp + 82 dp = 318 dp with the adjust
        // panel open.
        return this.chartWidth + (this.adjustPanelExpanded ? this.adjustPanelWidth : 0);
    }

    /**
     * Adds a point at a touch position given in view pixels. The position is converted through the
     * current window and clamped to 0–20 s and 0–1000, and the new point becomes the selection.
     */
    public final void addPoint(float touchX, float touchY) {
        float dataX = pixelToDataX(touchX);
        float dataY = pixelToDataY(touchY);
        if (this.currentPoints == null) {
            this.currentPoints = new ArrayList<>();
            this.scopeDataPoints.put(SensitivitySettings.scopeName(this.selectedScopeIndex), this.currentPoints);
        }
        // insertAt ends one past the last point whose time is below the new one. With times 0 and
        // 1 and a dataX of 0.5, insertAt is 1, so a list already ordered by time stays ordered. A
        // new point with an equal time goes before the existing one.
        int insertAt = 0;
        for (int i = 0; i < this.currentPoints.size(); i++) {
            if (((double[]) this.currentPoints.get(i))[0] < dataX) {
                insertAt = i + 1;
            }
        }
        this.currentPoints.add(insertAt, new double[]{dataX, dataY});
        this.selectedPointIndex = insertAt;
        // Refits without following the selection, so windows chosen by dragging stay as they were.
        recomputeAxisRange(false);
        invalidate();
    }

    /**
     * Moves the selected point in time by delta seconds. Locked points and the first-sorted point
     * are left alone. The result stays 0.01 s away from its list neighbours and within 0–20 s:
     * with neighbours at 1.0 and 2.0, a nudge to 2.5 stops at 1.99.
     */
    public final void nudgeSelectedPointX(float delta) {
        if (this.selectedPointIndex < 0 || this.currentPoints == null || this.pointLocked || isSelectedPointFirst()) {
            return;
        }
        double[] point = (double[]) this.currentPoints.get(this.selectedPointIndex);
        double movedX = point[0] + delta;
        int index = this.selectedPointIndex;
        double lower = index > 0 ? ((double[]) this.currentPoints.get(index - 1))[0] + 0.01d : 0.0d;
        double upper = this.selectedPointIndex < this.currentPoints.size() - 1
                ? ((double[]) this.currentPoints.get(this.selectedPointIndex + 1))[0] - 0.01d : 20.0d;
        point[0] = Math.max(lower, Math.min(upper, movedX));
        recomputeAxisRange(false);
        invalidate();
    }

    /**
     * Moves the selected point's value by delta, clamped to 0–1000. Unlike the time nudge, it
     * ignores the lock and the first point.
     */
    public final void nudgeSelectedPointY(float delta) {
        int index = this.selectedPointIndex;
        if (index < 0 || this.currentPoints == null) {
            return;
        }
        double[] point = (double[]) this.currentPoints.get(index);
        point[1] = Math.max(0.0d, Math.min(1000.0d, point[1] + delta));
        recomputeAxisRange(false);
        invalidate();
    }

    /**
     * Linear map from seconds to x pixels over the visible window. With xMin 0, xMax 2, plotLeft
     * 40 and plotWidth 200, 0.5 s lands at 40 + 0.25 × 200 = 90. Times outside the window map
     * outside the plot.
     */
    public final float dataXToPixel(float seconds) {
        return this.plotLeft + (((seconds - this.xMin) / (this.xMax - this.xMin)) * this.plotWidth);
    }

    /**
     * Same mapping for values, with y flipped so larger values sit higher: yMin maps to plotBottom
     * and yMax to plotTop.
     */
    public final float dataYToPixel(float value) {
        return this.plotBottom - (((value - this.yMin) / (this.yMax - this.yMin)) * this.plotHeight);
    }

    /**
     * Paints the window in a fixed order: background and header, scope selector, plot frame,
     * preview band, grid and labels, the two range sliders, the curve, the bottom buttons, the
     * adjust panel, and finally the open scope list so it covers the chart. Almost every hit
     * rectangle onTouchEvent reads is set here or in drawAdjustPanel, so layout changes must keep
     * drawing and hit areas in step.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        int[] labelIds = SCOPE_LABEL_IDS;
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // With the adjust panel open, the chart keeps its own width and the panel occupies the
        // strip to its right, starting at chartRightPx.
        int chartRightPx = this.adjustPanelExpanded ? width - this.adjustPanelWidth : width;
        float chartRight = chartRightPx;
        float radius = this.cornerRadius;
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, chartRight, height), radius, radius, this.backgroundPaint);
        // chartRect covers only the header strip. onTouchEvent starts a window drag from touches
        // inside it that miss the header buttons.
        this.chartRect.set(0.0f, 0.0f, chartRight, this.headerHeight);
        Path headerPath = new Path();
        float headerRadius = this.cornerRadius;
        Path.Direction direction = Path.Direction.CW;
        // Radius pairs go top-left, top-right, bottom-right, bottom-left, so only the top corners
        // are rounded and the header sits flush on the body.
        headerPath.addRoundRect(0.0f, 0.0f, chartRight, this.headerHeight, new float[]{headerRadius, headerRadius, headerRadius, headerRadius, 0.0f, 0.0f, 0.0f, 0.0f}, direction);
        canvas.drawPath(headerPath, this.headerFillPaint);
        Paint titlePaint = this.headerTextPaint;
        // Header buttons are 27 dp squares centred vertically in the 32 dp header, with add and
        // remove on the left and reset and crop on the right, 3 dp apart.
        int headerButtonSize = (int) (27.0f * this.density);
        int headerButtonInset = (int) (6.0f * this.density);
        int headerButtonTop = (this.headerHeight - headerButtonSize) / 2;
        float inset = headerButtonInset;
        float top = headerButtonTop;
        int addRight = headerButtonInset + headerButtonSize;
        float bottom = headerButtonTop + headerButtonSize;
        this.addButtonRect.set(inset, top, addRight, bottom);
        this.buttonPaint.setColor(Color.argb(255, 76, 175, 80));
        RectF addRect = this.addButtonRect;
        canvas.drawRoundRect(addRect, inset, inset, this.buttonPaint);
        float largeTextSize = (int) (15.0f * this.density);
        this.buttonTextPaint.setTextSize(largeTextSize);
        // The glyph is drawn at the rect's centre shifted down by a fixed 4 dp so it sits near the
        // middle of the button.
        float textOffset = (int) (4.0f * this.density);
        canvas.drawText("+", addRect.centerX(), addRect.centerY() + textOffset, this.buttonTextPaint);
        float normalTextSize = (int) (9.0f * this.density);
        this.buttonTextPaint.setTextSize(normalTextSize);
        int spacing = (int) (3.0f * this.density);
        int removeLeft = addRight + spacing;
        this.removeButtonRect.set(removeLeft, top, removeLeft + headerButtonSize, bottom);
        boolean canRemove;
        // Removal is offered only with a selected point, more than one point, and a selection that
        // is not the first-sorted point. The same test gates the tap in onTouchEvent.
        if (this.selectedPointIndex >= 0 && this.currentPoints != null && this.currentPoints.size() > 1) {
            canRemove = !isSelectedPointFirst();
        } else {
            canRemove = false;
        }
        this.buttonPaint.setColor(!canRemove ? Color.argb(255, 80, 80, 85) : Color.argb(255, 244, 67, 54));
        RectF removeRect = this.removeButtonRect;
        canvas.drawRoundRect(removeRect, inset, inset, this.buttonPaint);
        this.buttonTextPaint.setColor(canRemove ? -1 : Color.argb(100, 255, 255, 255));
        this.buttonTextPaint.setTextSize(largeTextSize);
        canvas.drawText("\u2212", removeRect.centerX(), removeRect.centerY() + textOffset, this.buttonTextPaint);
        this.buttonTextPaint.setTextSize(normalTextSize);
        this.buttonTextPaint.setColor(-1);
        int expandRight = chartRightPx - headerButtonInset;
        this.expandButtonRect.set(expandRight - headerButtonSize, top, expandRight, bottom);
        this.buttonPaint.setColor(this.adjustPanelExpanded ? Color.argb(255, 156, 39, 176) : Color.argb(255, 120, 80, 150));
        RectF expandRect = this.expandButtonRect;
        canvas.drawRoundRect(expandRect, inset, inset, this.buttonPaint);
        Drawable cropIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_crop);
        if (cropIcon != null) {
            int iconInset = (int) (5.0f * this.density);
            cropIcon.setBounds((int) expandRect.left + iconInset, (int) expandRect.top + iconInset, (int) expandRect.right - iconInset, (int) expandRect.bottom - iconInset);
            cropIcon.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            cropIcon.draw(canvas);
        }
        int resetLeft = expandRight - (headerButtonSize * 2) - spacing;
        this.resetButtonRect.set(resetLeft, top, resetLeft + headerButtonSize, bottom);
        boolean hasPoints = this.currentPoints != null && !this.currentPoints.isEmpty();
        this.buttonPaint.setColor(!hasPoints ? Color.argb(255, 80, 80, 85) : Color.argb(255, 255, 152, 0));
        RectF resetRect = this.resetButtonRect;
        canvas.drawRoundRect(resetRect, inset, inset, this.buttonPaint);
        if (this.clearIcon != null) {
            int iconInset = (int) (5.0f * this.density);
            this.clearIcon.setBounds((int) resetRect.left + iconInset, (int) resetRect.top + iconInset, (int) resetRect.right - iconInset, (int) resetRect.bottom - iconInset);
            this.clearIcon.setColorFilter(hasPoints ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            this.clearIcon.draw(canvas);
        }
        String defaultTitle = getContext().getString(R.string.general_curve_title);
        GeneralPatternConfigManager patternManager = GeneralPatternConfigManager.getInstance();
        // The title is the active pattern config's name when the manager is active and finds that
        // config, and the string resource otherwise.
        String title = patternManager.isActive()
                && patternManager.findConfig(patternManager.activeConfigId) != null
                ? patternManager.findConfig(patternManager.activeConfigId).name
                : defaultTitle;
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        // Subtracting half of ascent + descent from the header's midline centres the text's glyph
        // box vertically. The selector, the dropdown rows and the panel title use the same
        // formula.
        float titleBaseline = (this.headerHeight / 2.0f) - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, chartRight / 2.0f, titleBaseline, titlePaint);
        float selectorTop = this.headerHeight + this.gap;
        int selLeftPx = this.smallGap;
        int selTopPx = (int) selectorTop;
        int selRightPx = chartRightPx - selLeftPx;
        Paint labelPaint = this.panelTextPaint;
        int selectorInnerWidth = selRightPx - selLeftPx;
        int selHeight = this.scopeRowHeight;
        int halfRow = selHeight / 2;
        float selLeft = selLeftPx;
        float selTop = selTopPx;
        float selRight = selRightPx;
        float selBottom = selTopPx + selHeight;
        RectF selectorBounds = new RectF(selLeft, selTop, selRight, selBottom);
        // While the list is open, the selector rounds only its top corners and uses the list's
        // background, so the selector and the list read as one shape.
        if (this.scopeMenuOpen) {
            Path selectorPath = new Path();
            float rowRadius = halfRow;
            selectorPath.addRoundRect(selectorBounds, new float[]{rowRadius, rowRadius, rowRadius, rowRadius, 0.0f, 0.0f, 0.0f, 0.0f}, direction);
            canvas.drawPath(selectorPath, this.scopeBackgroundPaint);
        } else {
            float rowRadius = halfRow;
            canvas.drawRoundRect(selectorBounds, rowRadius, rowRadius, this.panelPaint);
        }
        this.scopeSelectorRect.set(selLeft, selTop, selRight, selBottom);
        Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
        float selCenterY = (selHeight / 2.0f) + selTop;
        float labelBaseline = selCenterY - ((labelMetrics.ascent + labelMetrics.descent) / 2.0f);
        labelPaint.setColor(-1);
        canvas.drawText(getContext().getString(labelIds[this.selectedScopeIndex]), selectorInnerWidth / 2.0f + selLeft, labelBaseline, labelPaint);
        // The chevron is hidden when switching is locked. It points up while the list is open and
        // down while it is closed, spanning half of chevronSize to each side and a quarter above
        // and below the row centre.
        if (!this.scopeSwitchLocked) {
            int chevronSize = (int) (6.0f * this.density);
            float chevronX = selRightPx - (int) (16.0f * this.density);
            Path chevronPath = new Path();
            float half = chevronSize / 2.0f;
            float quarter = chevronSize / 4.0f;
            if (this.scopeMenuOpen) {
                float baseY = selCenterY + quarter;
                chevronPath.moveTo(chevronX - half, baseY);
                chevronPath.lineTo(chevronX, selCenterY - quarter);
                chevronPath.lineTo(chevronX + half, baseY);
            } else {
                float baseY = selCenterY - quarter;
                chevronPath.moveTo(chevronX - half, baseY);
                chevronPath.lineTo(chevronX, selCenterY + quarter);
                chevronPath.lineTo(chevronX + half, baseY);
            }
            Paint chevronPaint = new Paint(1);
            chevronPaint.setColor(-1);
            chevronPaint.setStyle(Paint.Style.STROKE);
            chevronPaint.setStrokeWidth((int) (2.0f * this.density));
            chevronPaint.setStrokeCap(Paint.Cap.ROUND);
            chevronPaint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(chevronPath, chevronPaint);
        }
        // Vertical layout from the bottom up. buttonRowsTop is the top of the two bottom button
        // rows, and axisAreaBottom sits a further 3 dp + 4 dp above that.
        int plotAreaTop = (int) (this.scopeRowHeight + selectorTop + this.gap);
        int buttonRowsTop = height - (this.buttonSize * 2) - (this.padding * 2);
        int axisAreaBottom = buttonRowsTop - ((int) (3.0f * this.density)) - ((int) (this.density * 4.0f));
        int plotLeftPx = this.leftInset + this.smallGap;
        this.plotLeft = plotLeftPx;
        int plotTopPx = plotAreaTop + this.gapSmall;
        this.plotTop = plotTopPx;
        int plotRightPx = chartRightPx - this.smallGap - this.gapTiny;
        this.plotRight = plotRightPx;
        // The 30 dp strip below the plot holds the tick labels, the axis title and the time
        // slider. At density 1 with a height of 310 this gives plotBottom 207, plotLeft 41 and,
        // with the panel closed, plotRight 220.
        int plotBottomPx = axisAreaBottom - this.panelSpacing;
        this.plotBottom = plotBottomPx;
        this.plotWidth = plotRightPx - plotLeftPx;
        this.plotHeight = plotBottomPx - plotTopPx;
        canvas.drawRect(plotLeftPx, plotTopPx, plotRightPx, plotBottomPx, this.borderPaint);
        // The band is skipped when previewValue is zero or below, and it is clamped to the plot's
        // left and right edges, so a value beyond the window fills to the edge.
        if (!(this.previewValue <= 0.0f) && (this.previewActive || this.previewHeld)) {
            float previewStartX = dataXToPixel(Math.max(0.0f, this.xMin));
            float previewEndX = dataXToPixel(this.previewValue);
            float bandLeft = Math.max(previewStartX, this.plotLeft);
            float bandRight = Math.min(previewEndX, this.plotRight);
            if (!(bandRight <= bandLeft)) {
                Paint previewPaint = new Paint(1);
                previewPaint.setColor(Color.argb(80, 76, 175, 80));
                previewPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(bandLeft, this.plotTop, bandRight, this.plotBottom, previewPaint);
            }
        }
        Paint gridPaint = this.gridLinePaint;
        float density = this.density;
        Paint axisPaint = this.axisLabelPaint;
        // Six vertical lines split the plot into five equal columns, each labelled with its time
        // to one decimal. For a window of 0–1.1 s the labels read 0.0s, 0.2s, 0.4s, 0.7s, 0.9s and
        // 1.1s.
        for (int i = 0; i <= 5; i++) {
            float fraction = i;
            float divisions = 5;
            float gridX = fraction / divisions * this.plotWidth + this.plotLeft;
            canvas.drawLine(gridX, this.plotTop, gridX, this.plotBottom, gridPaint);
            float tickSeconds = (this.xMax - this.xMin) * fraction / divisions + this.xMin;
            canvas.drawText(String.format(Locale.US, "%.1fs", tickSeconds), gridX, this.plotBottom + ((int) (12.0f * density)), axisPaint);
        }
        // Six horizontal lines, labelled with whole values right-aligned just left of the plot.
        // For a window of 45–88 they read 45, 54, 62, 71, 79 and 88.
        for (int i = 0; i <= 5; i++) {
            float fraction = i;
            float divisions = 5;
            float gridY = this.plotBottom - fraction / divisions * this.plotHeight;
            canvas.drawLine(this.plotLeft, gridY, this.plotRight, gridY, gridPaint);
            float tickValue = (this.yMax - this.yMin) * fraction / divisions + this.yMin;
            String label = String.format(Locale.US, "%.0f", tickValue);
            // The shared label paint is switched to right alignment for each y label and then back
            // to centre, because the x labels and the axis titles rely on centre alignment.
            axisPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label, this.plotLeft - ((int) (4.0f * density)), gridY + ((int) (3.0f * density)), axisPaint);
            axisPaint.setTextAlign(Paint.Align.CENTER);
        }
        axisPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.axis_time) + " (s)", (this.plotLeft + this.plotRight) / 2.0f, this.plotBottom + ((int) (22.0f * density)), axisPaint);
        // The y-axis title is drawn rotated a quarter turn counter-clockwise about its own anchor,
        // and save and restore keep the rotation from reaching later drawing.
        canvas.save();
        float yTitleX = this.smallGap + ((int) (8.0f * density));
        float yTitleY = (this.plotTop + this.plotBottom) / 2.0f;
        canvas.rotate(-90.0f, yTitleX, yTitleY);
        canvas.drawText(getContext().getString(R.string.axis_value), yTitleX, yTitleY + ((int) (density * 4.0f)), axisPaint);
        canvas.restore();
        // Horizontal slider for the visible time range
        int sliderY = axisAreaBottom - (int) (this.density * 6.0f);
        int trackLeft = this.plotLeft;
        int trackRight = this.plotRight;
        float trackLength = trackRight - trackLeft;
        int thumb = this.cursorRadius;
        int thumbDiameter = thumb * 2;
        // The touch rectangle extends one thumb radius past each end of the track and one diameter
        // above and below it, so thumbs at the ends stay easy to grab. onTouchEvent removes that
        // radius again to recover the track.
        this.xRangeBarRect.set(trackLeft - thumb, sliderY - thumbDiameter, trackRight + thumb, thumbDiameter + sliderY);
        float trackStart = trackLeft;
        float centerY = sliderY;
        float halfThickness = this.separatorWidth / 2.0f;
        float trackTop = centerY - halfThickness;
        float trackBottom = halfThickness + centerY;
        canvas.drawRoundRect(new RectF(trackStart, trackTop, trackRight, trackBottom), halfThickness, halfThickness, this.sliderTrackPaint);
        // The time slider always spans the full 0–20 s range, so the thumbs sit at xMin/20 and
        // xMax/20 of the track. A 180 px track with a 0–1.1 s window puts them 0 and 9.9 px from
        // its start.
        float minThumbX = (this.xMin / 20.0f) * trackLength + trackStart;
        float maxThumbX = (this.xMax / 20.0f) * trackLength + trackStart;
        canvas.drawRoundRect(new RectF(minThumbX, trackTop, maxThumbX, trackBottom), halfThickness, halfThickness, this.sliderFillPaint);
        float thumbRadius = thumb;
        canvas.drawCircle(minThumbX, centerY, thumbRadius, this.sliderThumbPaint);
        canvas.drawCircle(maxThumbX, centerY, thumbRadius, this.sliderThumbPaint);
        // Vertical slider for the visible value range
        int sliderX = this.smallGap + (int) (this.density * 6.0f);
        int verticalTop = this.plotTop;
        int verticalBottom = this.plotBottom;
        float verticalLength = verticalBottom - verticalTop;
        int verticalThumb = this.cursorRadius;
        int verticalDiameter = verticalThumb * 2;
        // Its hit rectangle adds one radius above and below the track and one diameter on each
        // side.
        this.yRangeBarRect.set(sliderX - verticalDiameter, verticalTop - verticalThumb, verticalDiameter + sliderX, verticalBottom + verticalThumb);
        float trackCenterX = sliderX;
        float verticalHalf = this.separatorWidth / 2.0f;
        float verticalTrackLeft = trackCenterX - verticalHalf;
        float verticalTrackRight = verticalHalf + trackCenterX;
        float verticalTrackBottom = verticalBottom;
        canvas.drawRoundRect(new RectF(verticalTrackLeft, verticalTop, verticalTrackRight, verticalTrackBottom), verticalHalf, verticalHalf, this.sliderTrackPaint);
        // The value slider spans 0–1000 from bottom to top. With a 45–88 window on a 126 px track,
        // the thumbs sit 5.67 and 11.09 px above its bottom.
        float minThumbY = verticalTrackBottom - this.yMin / 1000.0f * verticalLength;
        float maxThumbY = verticalTrackBottom - this.yMax / 1000.0f * verticalLength;
        canvas.drawRoundRect(new RectF(verticalTrackLeft, maxThumbY, verticalTrackRight, minThumbY), verticalHalf, verticalHalf, this.sliderFillPaint);
        float verticalThumbRadius = verticalThumb;
        canvas.drawCircle(trackCenterX, minThumbY, verticalThumbRadius, this.sliderThumbPaint);
        canvas.drawCircle(trackCenterX, maxThumbY, verticalThumbRadius, this.sliderThumbPaint);
        canvas.save();
        // Curve and points are clipped to the plot, so anything outside the visible window is
        // hidden instead of being drawn over the axes and sliders.
        canvas.clipRect(this.plotLeft, this.plotTop, this.plotRight, this.plotBottom);
        if (this.currentPoints != null && !this.currentPoints.isEmpty()) {
            // The line is drawn through a sorted copy keyed by ValueExtractor(2), so the stored
            // order of currentPoints, and the indices that refer to it, stay untouched.
            ArrayList sorted = new ArrayList<>(this.currentPoints);
            Collections.sort(sorted, Comparator.comparingDouble(new ValueExtractor(2)));
            Path curvePath = new Path();
            boolean first = true;
            int size = sorted.size();
            for (int i = 0; i < size; i++) {
                double[] point = (double[]) sorted.get(i);
                float pointX = dataXToPixel((float) point[0]);
                float pointY = dataYToPixel((float) point[1]);
                if (first) {
                    curvePath.moveTo(pointX, pointY);
                    first = false;
                    continue;
                }
                curvePath.lineTo(pointX, pointY);
            }
            canvas.drawPath(curvePath, this.curvePaint);
            // Dots are drawn in list order so that i matches selectedPointIndex; the selected dot
            // is larger and uses the highlight paint.
            for (int i = 0; i < this.currentPoints.size(); i++) {
                double[] point = (double[]) this.currentPoints.get(i);
                float pointX = dataXToPixel((float) point[0]);
                float pointY = dataYToPixel((float) point[1]);
                if (i == this.selectedPointIndex) {
                    canvas.drawCircle(pointX, pointY, this.selectedPointRadius, this.selectedPointPaint);
                } else {
                    canvas.drawCircle(pointX, pointY, this.pointRadius, this.pointPaint);
                }
            }
        }
        canvas.restore();
        Paint buttonText = this.buttonTextPaint;
        Paint buttonFill = this.buttonPaint;
        float buttonGap = (int) (3.0f * this.density);
        float buttonRadius = (int) (this.density * 4.0f);
        // Two equal columns fill the width inside the 6 dp padding with a 3 dp gutter, in two rows
        // above the bottom edge: lock and clear on top, close and save below.
        float columnWidth = (chartRightPx - (this.padding * 2) - buttonGap) / 2.0f;
        float lowerTop = height - this.buttonSize - this.padding;
        float buttonHeight = this.buttonSize;
        float upperTop = lowerTop - buttonHeight - buttonGap;
        float leftColLeft = this.padding;
        float leftColRight = leftColLeft + columnWidth;
        float upperBottom = upperTop + buttonHeight;
        RectF overlayButton = this.overlayButtonRect;
        overlayButton.set(leftColLeft, upperTop, leftColRight, upperBottom);
        buttonFill.setColor(this.overlayActive ? Color.argb(255, 76, 175, 80) : Color.argb(255, 96, 125, 139));
        canvas.drawRoundRect(overlayButton, buttonRadius, buttonRadius, buttonFill);
        // Each label is drawn at the button's centre plus the 4 dp corner radius, which serves as
        // the baseline shift.
        canvas.drawText(getContext().getString(this.overlayActive ? R.string.unlock : R.string.lock), overlayButton.centerX(), overlayButton.centerY() + buttonRadius, buttonText);
        float rightColLeft = leftColRight + buttonGap;
        float rightColRight = rightColLeft + columnWidth;
        RectF clearButton = this.clearRect;
        clearButton.set(rightColLeft, upperTop, rightColRight, upperBottom);
        buttonFill.setColor(Color.argb(255, 255, 152, 0));
        canvas.drawRoundRect(clearButton, buttonRadius, buttonRadius, buttonFill);
        canvas.drawText(getContext().getString(R.string.clear), clearButton.centerX(), clearButton.centerY() + buttonRadius, buttonText);
        float lowerBottom = lowerTop + buttonHeight;
        RectF editButton = this.editPatternRect;
        editButton.set(leftColLeft, lowerTop, leftColRight, lowerBottom);
        buttonFill.setColor(Color.argb(255, 60, 60, 65));
        canvas.drawRoundRect(editButton, buttonRadius, buttonRadius, buttonFill);
        this.outlinePaint.setColor(Color.argb(100, 150, 150, 150));
        canvas.drawRoundRect(editButton, buttonRadius, buttonRadius, this.outlinePaint);
        canvas.drawText(getContext().getString(R.string.graph_close), editButton.centerX(), editButton.centerY() + buttonRadius, buttonText);
        RectF saveButton = this.saveRect;
        saveButton.set(rightColLeft, lowerTop, rightColRight, lowerBottom);
        buttonFill.setColor(Color.argb(255, 76, 175, 80));
        canvas.drawRoundRect(saveButton, buttonRadius, buttonRadius, buttonFill);
        canvas.drawText(getContext().getString(R.string.chart_save), saveButton.centerX(), saveButton.centerY() + buttonRadius, buttonText);
        // The panel is drawn after the chart, and its hit rectangles get their bounds in the same
        // pass.
        if (this.adjustPanelExpanded) {
            drawAdjustPanel(canvas, chartRightPx, height);
        }
        // Drawn last so the list overlays the plot and sliders beneath it.
        if (this.scopeMenuOpen && !this.scopeSwitchLocked) {
            int listLeftPx = this.smallGap;
            int listTop = (int) (selectorTop + this.scopeRowHeight);
            int listRightPx = chartRightPx - listLeftPx;
            Paint dividerPaint = this.gridLinePaint;
            Paint optionPaint = this.panelTextPaint;
            Paint highlightPaint = this.scopeSelectedPaint;
            int listWidth = listRightPx - listLeftPx;
            int rowSize = this.scopeRowGap;
            float dp = this.density;
            RectF listRect = this.scopeListRect;
            float listLeft = listLeftPx;
            float listRight = listRightPx;
            // The list hangs under the selector as two rows of scopeRowGap, the 27 dp button size,
            // with only its bottom corners rounded.
            listRect.set(listLeft, listTop, listRight, rowSize * 2 + listTop);
            Path listPath = new Path();
            float listRadius = (int) (8.0f * dp);
            listPath.addRoundRect(listRect, new float[]{0.0f, 0.0f, 0.0f, 0.0f, listRadius, listRadius, listRadius, listRadius}, Path.Direction.CW);
            canvas.drawPath(listPath, this.scopeBackgroundPaint);
            for (int option = 0; option < 2; option++) {
                float optionTop = option * rowSize + listTop;
                float optionHeight = rowSize;
                float optionBottom = optionTop + optionHeight;
                this.scopeOptionRects[option].set(listLeft, optionTop, listRight, optionBottom);
                if (option == this.selectedScopeIndex) {
                    int horizontalInset = (int) (4.0f * dp);
                    float verticalInset = (int) (2.0f * dp);
                    RectF highlight = new RectF(listLeftPx + horizontalInset, optionTop + verticalInset, listRightPx - horizontalInset, optionBottom - verticalInset);
                    float highlightRadius = horizontalInset;
                    canvas.drawRoundRect(highlight, highlightRadius, highlightRadius, highlightPaint);
                } else if (option == this.hoveredScopeIndex) {
                    int horizontalInset = (int) (4.0f * dp);
                    float verticalInset = (int) (2.0f * dp);
                    RectF highlight = new RectF(listLeftPx + horizontalInset, optionTop + verticalInset, listRightPx - horizontalInset, optionBottom - verticalInset);
                    highlightPaint.setAlpha(100);
                    float highlightRadius = horizontalInset;
                    canvas.drawRoundRect(highlight, highlightRadius, highlightRadius, highlightPaint);
                    highlightPaint.setAlpha(255);
                }
                String optionLabel = getContext().getString(labelIds[option]);
                Paint.FontMetrics optionMetrics = optionPaint.getFontMetrics();
                float optionBaseline = optionHeight / 2.0f + optionTop - ((optionMetrics.ascent + optionMetrics.descent) / 2.0f);
                optionPaint.setColor(option == this.selectedScopeIndex ? -1 : Color.argb(200, 220, 220, 220));
                canvas.drawText(optionLabel, listWidth / 2.0f + listLeft, optionBaseline, optionPaint);
                // A divider is drawn only under the first of the two rows.
                if (option < 1) {
                    dividerPaint.setColor(Color.argb(40, 100, 100, 100));
                    int dividerInset = (int) (12.0f * dp);
                    canvas.drawLine(listLeftPx + dividerInset, optionBottom, listRightPx - dividerInset, optionBottom, dividerPaint);
                }
            }
        }
    }

    /**
     * Ignores the parent's measure specs and always asks for the fixed chart size, plus the panel
     * width when the panel is expanded.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.chartWidth + (this.adjustPanelExpanded ? this.adjustPanelWidth : 0), this.chartHeight);
    }

    /**
     * Handles each touch by action. A down hit-tests in a fixed priority: adjust panel, open scope
     * list, selector, range sliders, points, then the header or the double-tap check. A move
     * continues whatever the down started, and an up or cancel ends drags or fires the chart's
     * buttons, using the rectangles from the last draw.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // In lock mode the view consumes everything, so nothing below can change the curve until
        // an up lands on the unlock button.
        if (this.overlayActive) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && this.overlayButtonRect.contains(x, y)) {
                this.overlayActive = false;
                invalidate();
                return true;
            }
            return true;
        }
        // Action codes: 0 is down, 1 is up, 2 is move and 3 is cancel.
        switch (motionEvent.getActionMasked()) {
            case 0:
                // Panel controls respond only while the panel is shown.
                if (this.adjustPanelExpanded) {
                    if (this.upRect.contains(x, y) && this.selectedPointIndex >= 0) {
                        this.upPressed = true;
                        nudgeSelectedPointY(getSelectedStepValue());
                        invalidate();
                        return true;
                    }
                    if (this.downRect.contains(x, y) && this.selectedPointIndex >= 0) {
                        this.downPressed = true;
                        nudgeSelectedPointY(-getSelectedStepValue());
                        invalidate();
                        return true;
                    }
                    // Left and right obey the same guards that grey them out in drawAdjustPanel: a
                    // selected point that is neither locked nor the first-sorted one. The time
                    // step is a tenth of the value step.
                    if (this.leftRect.contains(x, y) && this.selectedPointIndex >= 0 && !this.pointLocked && !isSelectedPointFirst()) {
                        this.leftPressed = true;
                        nudgeSelectedPointX((-getSelectedStepValue()) * 0.1f);
                        invalidate();
                        return true;
                    }
                    if (this.rightRect.contains(x, y) && this.selectedPointIndex >= 0 && !this.pointLocked && !isSelectedPointFirst()) {
                        this.rightPressed = true;
                        nudgeSelectedPointX(getSelectedStepValue() * 0.1f);
                        invalidate();
                        return true;
                    }
                    // Tapping a step row changes the step only when a point is selected, matching
                    // the dimmed rows shown when none is.
                    for (int step = 0; step < 3; step++) {
                        if (this.stepRects[step].contains(x, y) && this.selectedPointIndex >= 0) {
                            this.stepMode = step;
                            invalidate();
                            return true;
                        }
                    }
                    // The first-sorted point cannot have its lock toggled, since its time is fixed
                    // anyway.
                    if (this.lockRect.contains(x, y) && this.selectedPointIndex >= 0 && !isSelectedPointFirst()) {
                        this.pointLocked = !this.pointLocked;
                        invalidate();
                        return true;
                    }
                    // Copy stores fresh arrays, so later edits to this curve do not change the
                    // clipboard.
                    if (this.copyRect.contains(x, y) && this.currentPoints != null && !this.currentPoints.isEmpty()) {
                        COPIED_POINTS = new ArrayList<>();
                        for (double[] point : (List<double[]>) this.currentPoints) {
                            COPIED_POINTS.add(new double[]{point[0], point[1]});
                        }
                        invalidate();
                        return true;
                    }
                    // Paste replaces the contents of the existing list rather than the list
                    // itself, so scopeDataPoints sees the pasted curve. It clears the selection
                    // because the old indices no longer apply.
                    if (this.pasteRect.contains(x, y) && COPIED_POINTS != null && !COPIED_POINTS.isEmpty()) {
                        this.currentPoints.clear();
                        ArrayList copied = COPIED_POINTS;
                        int size = copied.size();
                        for (int i = 0; i < size; i++) {
                            double[] point = (double[]) copied.get(i);
                            this.currentPoints.add(new double[]{point[0], point[1]});
                        }
                        this.selectedPointIndex = -1;
                        recomputeAxisRange(false);
                        invalidate();
                        return true;
                    }
                }
                // A tap on a row switches the scope and closes the list.
                if (this.scopeMenuOpen && !this.scopeSwitchLocked) {
                    for (int option = 0; option < 2; option++) {
                        if (this.scopeOptionRects[option].contains(x, y)) {
                            setSelectedScopeIndex(option);
                            this.scopeMenuOpen = false;
                            invalidate();
                            return true;
                        }
                    }
                    // The list closes without consuming the event, so that same touch can still
                    // reach the chart. A touch on the selector only closes the list.
                    this.scopeMenuOpen = false;
                    invalidate();
                    if (this.scopeSelectorRect.contains(x, y)) {
                        return true;
                    }
                }
                // With the list closed, the selector toggles it open.
                if (this.scopeSelectorRect.contains(x, y) && !this.scopeSwitchLocked) {
                    this.scopeMenuOpen = !this.scopeMenuOpen;
                    invalidate();
                    return true;
                }
                // The handle nearer to the touch is taken, and on a tie the max handle wins.
                // Nothing is redrawn yet, because values only change on move.
                if (this.xRangeBarRect.contains(x, y)) {
                    // trackStart and trackLength rebuild the drawn track from the padded hit
                    // rectangle, so the thumb positions here match those in onDraw.
                    float trackStart = this.xRangeBarRect.left + this.cursorRadius;
                    float trackLength = (this.xRangeBarRect.right - this.cursorRadius) - trackStart;
                    float minThumbX = trackStart + ((this.xMin / 20.0f) * trackLength);
                    float maxThumbX = trackStart + ((this.xMax / 20.0f) * trackLength);
                    if (Math.abs(x - minThumbX) < Math.abs(x - maxThumbX)) {
                        this.activeHandle = 2;
                        return true;
                    }
                    this.activeHandle = 0;
                    return true;
                }
                // Same choice for the value slider, measured upward from the bottom of its track.
                if (this.yRangeBarRect.contains(x, y)) {
                    float trackBottom = this.yRangeBarRect.bottom - this.cursorRadius;
                    float trackLength = trackBottom - (this.yRangeBarRect.top + this.cursorRadius);
                    float minThumbY = trackBottom - ((this.yMin / 1000.0f) * trackLength);
                    float maxThumbY = trackBottom - ((this.yMax / 1000.0f) * trackLength);
                    if (Math.abs(y - minThumbY) < Math.abs(y - maxThumbY)) {
                        this.activeHandle = 3;
                        return true;
                    }
                    this.activeHandle = 1;
                    return true;
                }
                // The first point in list order within hitRadius of the touch is selected and
                // starts a point drag.
                int hitIndex = -1;
                if (this.currentPoints != null) {
                    for (int i = 0; i < this.currentPoints.size(); i++) {
                        double[] point = (double[]) this.currentPoints.get(i);
                        if (Math.hypot(x - dataXToPixel((float) point[0]), y - dataYToPixel((float) point[1])) <= this.hitRadius) {
                            hitIndex = i;
                            break;
                        }
                    }
                }
                if (hitIndex >= 0) {
                    this.selectedPointIndex = hitIndex;
                    this.pointDragging = true;
                    double[] point = (double[]) this.currentPoints.get(hitIndex);
                    double pointX = point[0];
                    double pointY = point[1];
                    invalidate();
                    return true;
                }
                // Touches outside the header strip, or on a header button, go to the double-tap
                // check; the buttons themselves act on release. Only a touch on the header's empty
                // area reaches the window drag below.
                if (!this.chartRect.contains(x, y) || this.addButtonRect.contains(x, y) || this.removeButtonRect.contains(x, y)
                        || this.resetButtonRect.contains(x, y) || this.expandButtonRect.contains(x, y)) {
                    long now = System.currentTimeMillis();
                    // A second down within 300 ms of the previous one, inside the plot, adds a
                    // point there. Resetting lastTapTime to 0 keeps a third quick tap from adding
                    // another.
                    if (now - this.lastTapTime < 300L && x >= this.plotLeft && x <= this.plotRight
                            && y >= this.plotTop && y <= this.plotBottom) {
                        addPoint(x, y);
                        this.lastTapTime = 0L;
                        return true;
                    }
                    this.lastTapTime = now;
                    return true;
                }
                this.panelDragging = true;
                // Raw screen coordinates are used because the window moves under the finger, which
                // would shift coordinates measured relative to the view.
                this.touchDownRawX = motionEvent.getRawX();
                this.touchDownRawY = motionEvent.getRawY();
                WindowManager.LayoutParams params = this.layoutParams;
                // Without layout params, the start position keeps its previous values.
                if (params != null) {
                    this.startWindowX = params.x;
                    this.startWindowY = params.y;
                }
                return true;
            case 1:
            case 3:
                // A release that ends a drag is consumed here, so it cannot also fire a button it
                // happens to land on.
                boolean wasDragging = this.pointDragging || this.panelDragging || this.activeHandle >= 0;
                this.pointDragging = false;
                this.panelDragging = false;
                this.upPressed = false;
                this.downPressed = false;
                this.leftPressed = false;
                this.rightPressed = false;
                this.activeHandle = -1;
                if (wasDragging) {
                    invalidate();
                    return true;
                }
                // Buttons fire on a release inside their rectangles, checked in this order. A tap
                // that matches none of them goes to the base class.
                if (this.overlayButtonRect.contains(x, y)) {
                    this.overlayActive = true;
                    invalidate();
                    return true;
                }
                if (this.editPatternRect.contains(x, y)) {
                    Item scopeEditListener = this.editListener;
                    // The listener is cast to OverlayBinding, so any other Item would
                    // throw ClassCastException here and in the save path.
                    if (scopeEditListener != null) {
                        GeneralRecognitionController generalRecognitionController = ((OverlayBinding) scopeEditListener).controller;
                        // Only when the controller has a pattern panel does this button toggle the
                        // pattern editor overlay, unregister it and forget the panel; otherwise
                        // the tap is just consumed.
                        if (generalRecognitionController.patternPanel != null) {
                            OverlayWindowManager overlayWindowManager = OverlayWindowManager.getInstance();
                            OverlayType overlayType = OverlayType.GENERAL_PATTERN_EDITOR;
                            overlayWindowManager.requestToggle(overlayType);
                            OverlayWindowManager.getInstance().unregisterOverlay(overlayType);
                            generalRecognitionController.patternPanel = null;
                            return true;
                        }
                    }
                    return true;
                }
                // With points present, the new point goes 0.5 s after the last list entry, capped
                // at 20 s, at the same value. It is passed as pixels and converted back by
                // addPoint, which applies the 0–20 s and 0–1000 clamps again. An empty curve gets
                // a point at 0.5 s with value 50.
                if (this.addButtonRect.contains(x, y)) {
                    if (this.currentPoints != null && !this.currentPoints.isEmpty()) {
                        List list = this.currentPoints;
                        double[] lastPoint = (double[]) list.get(list.size() - 1);
                        addPoint(dataXToPixel(Math.min(((float) lastPoint[0]) + 0.5f, 20.0f)), dataYToPixel((float) lastPoint[1]));
                        return true;
                    }
                    addPoint(dataXToPixel(0.5f), dataYToPixel(50.0f));
                    return true;
                }
                if (this.removeButtonRect.contains(x, y)) {
                    boolean canRemove;
                    // Same condition that draws the button as enabled in onDraw; the inner test
                    // repeats the bounds before removing by index.
                    if (this.selectedPointIndex >= 0 && this.currentPoints != null && this.currentPoints.size() > 1) {
                        canRemove = !isSelectedPointFirst();
                    } else {
                        canRemove = false;
                    }
                    if (canRemove) {
                        if (this.currentPoints != null && this.selectedPointIndex >= 0
                                && this.selectedPointIndex < this.currentPoints.size() && this.currentPoints.size() > 1) {
                            this.currentPoints.remove(this.selectedPointIndex);
                            this.selectedPointIndex = -1;
                            recomputeAxisRange(false);
                            invalidate();
                            return true;
                        }
                        return true;
                    }
                }
                // Reset leaves exactly one point at 0 s with value 0, reusing the existing array
                // when there is only one.
                if (this.resetButtonRect.contains(x, y)) {
                    if (this.currentPoints != null) {
                        if (this.currentPoints.size() == 1) {
                            double[] onlyPoint = (double[]) this.currentPoints.get(0);
                            onlyPoint[0] = 0.0d;
                            onlyPoint[1] = 0.0d;
                        } else {
                            this.currentPoints.clear();
                            this.currentPoints.add(new double[]{0.0d, 0.0d});
                        }
                        this.selectedPointIndex = -1;
                        recomputeAxisRange(false);
                        invalidate();
                        return true;
                    }
                    return true;
                }
                // Toggling the panel changes the measured width, so a layout pass is requested as
                // well as a redraw.
                if (this.expandButtonRect.contains(x, y)) {
                    this.adjustPanelExpanded = !this.adjustPanelExpanded;
                    requestLayout();
                    invalidate();
                    return true;
                }
                if (this.saveRect.contains(x, y)) {
                    // Nothing is saved without an edit listener, and nothing is written to the
                    // settings unless the pattern manager is active.
                    if (this.editListener != null) {
                        // Curves are handed over with times in milliseconds
                        HashMap curvesByIndex = new HashMap<>();
                        for (Map.Entry curveEntry : (Set<Map.Entry>) this.scopeDataPoints.entrySet()) {
                            String scopeName = (String) curveEntry.getKey();
                            // Looks up the map key among the first two
                            // SensitivitySettings.scopeModes. A name matching neither falls back
                            // to index 0.
                            int scopeIndex = 0;
                            while (true) {
                                String[] scopeModes = SensitivitySettings.scopeModes;
                                if (scopeIndex >= 2) {
                                    scopeIndex = 0;
                                    break;
                                }
                                if (scopeModes[scopeIndex].equals(scopeName)) {
                                    break;
                                }
                                scopeIndex++;
                            }
                            ArrayList curve = new ArrayList<>();
                            for (double[] point : (List<double[]>) curveEntry.getValue()) {
                                // Each point is copied, so the handed-over curve shares no arrays
                                // with the chart. For example, a point at 1.5 s is handed over at
                                // 1500.
                                curve.add(new double[]{point[0] * 1000.0d, point[1]});
                            }
                            curvesByIndex.put(scopeIndex, curve);
                        }
                        HashMap coefficientsByIndex = new HashMap<>();
                        for (Map.Entry coefficientEntry : (Set<Map.Entry>) this.scopeCoefficients.entrySet()) {
                            String scopeName = (String) coefficientEntry.getKey();
                            int scopeIndex = 0;
                            while (true) {
                                String[] scopeModes = SensitivitySettings.scopeModes;
                                if (scopeIndex >= 2) {
                                    scopeIndex = 0;
                                    break;
                                }
                                if (scopeModes[scopeIndex].equals(scopeName)) {
                                    break;
                                }
                                scopeIndex++;
                            }
                            // Coefficient maps are copied, so the settings never hold the chart's
                            // own maps.
                            coefficientsByIndex.put(scopeIndex, new HashMap<>((Map) coefficientEntry.getValue()));
                        }
                        OverlayBinding overlayBinding = (OverlayBinding) this.editListener;
                        GeneralPatternConfigManager patternManager = GeneralPatternConfigManager.getInstance();
                        if (!patternManager.isActive()) {
                            return true;
                        }
                        // Curves are written into the listener's settings object under the name
                        // SensitivitySettings.scopeName gives each index, replacing any curve
                        // already stored under that name.
                        SensitivitySettings sensitivitySettings = overlayBinding.listener;
                        for (Map.Entry curveEntry : (Set<Map.Entry>) curvesByIndex.entrySet()) {
                            String scopeName = SensitivitySettings.scopeName((Integer) curveEntry.getKey());
                            List curve = (List) curveEntry.getValue();
                            sensitivitySettings.curves.put(scopeName, curve);
                        }
                        HashMap coefficientsByName = new HashMap<>();
                        for (Map.Entry coefficientEntry : (Set<Map.Entry>) coefficientsByIndex.entrySet()) {
                            coefficientsByName.put(SensitivitySettings.scopeName((Integer) coefficientEntry.getKey()), new HashMap<>((Map) coefficientEntry.getValue()));
                        }
                        // scopeCurves is replaced as a whole, so only the coefficient maps
                        // collected from this chart remain in it.
                        sensitivitySettings.scopeCurves = new HashMap<>();
                        for (Map.Entry coefficientEntry : (Set<Map.Entry>) coefficientsByName.entrySet()) {
                            sensitivitySettings.scopeCurves.put((String) coefficientEntry.getKey(), new HashMap<>((Map) coefficientEntry.getValue()));
                        }
                        // If stagePattern returns true, the recognition state reloads its pattern
                        // before the staged pattern is applied. Otherwise the settings go through
                        // saveActivePattern with a task bound to the listener.
                        if (patternManager.stagePattern(sensitivitySettings)) {
                            if (overlayBinding.controller.scopeState != null) {
                                overlayBinding.controller.scopeState.reloadPattern();
                            }
                            patternManager.applyPendingPattern(new ProfileInstallerHelper(28));
                            return true;
                        }
                        patternManager.saveActivePattern(sensitivitySettings, new TaskHolder(20, overlayBinding));
                        return true;
                    }
                    return true;
                }
                // Clear restores the two default points from the constructor and keeps the same
                // list object.
                if (this.clearRect.contains(x, y)) {
                    if (this.currentPoints != null) {
                        this.currentPoints.clear();
                        this.currentPoints.add(new double[]{0.0d, 50.0d});
                        this.currentPoints.add(new double[]{1.0d, 80.0d});
                        this.selectedPointIndex = -1;
                        recomputeAxisRange(false);
                        invalidate();
                        return true;
                    }
                    return true;
                }
                return super.onTouchEvent(motionEvent);
            case 2:
                // While a point is dragged, its value follows the finger in every case. Its time
                // follows only when the point is unlocked and not first in the sorted copy.
                if (this.pointDragging) {
                    int index = this.selectedPointIndex;
                    if (index >= 0) {
                        if (this.currentPoints != null && index < this.currentPoints.size()) {
                            float dataY = pixelToDataY(y);
                            double[] point = (double[]) this.currentPoints.get(index);
                            // Neighbours are found in a sorted copy by identity, since indexOf
                            // compares double[] by reference. The time is clamped 0.01 s inside
                            // its sorted neighbours, with 20 s as the cap after the last one.
                            ArrayList sorted = new ArrayList<>(this.currentPoints);
                            Collections.sort(sorted, Comparator.comparingDouble(new ValueExtractor(0)));
                            if (sorted.indexOf(point) != 0 && !this.pointLocked) {
                                float dataX = pixelToDataX(x);
                                int sortedIndex = sorted.indexOf(point);
                                float clamped = Math.max(sortedIndex > 0 ? ((float) ((double[]) sorted.get(sortedIndex - 1))[0]) + 0.01f : 0.01f,
                                        Math.min(sortedIndex < sorted.size() - 1 ? ((float) ((double[]) sorted.get(sortedIndex + 1))[0]) - 0.01f : 20.0f, dataX));
                                ((double[]) this.currentPoints.get(index))[0] = clamped;
                            }
                            ((double[]) this.currentPoints.get(index))[1] = Math.max(0.0f, Math.min(1000.0f, dataY));
                            // Passing true lets a manually chosen window grow to keep the dragged
                            // point in view.
                            recomputeAxisRange(true);
                            invalidate();
                            return true;
                        }
                        return true;
                    }
                }
                // The window is placed at its start position plus the finger's total raw movement
                // since the down, recomputed from the start each time so rounding does not build
                // up.
                if (this.panelDragging && this.layoutParams != null && this.windowManager != null) {
                    moveTo(this.startWindowX + ((int) (motionEvent.getRawX() - this.touchDownRawX)),
                            this.startWindowY + ((int) (motionEvent.getRawY() - this.touchDownRawY)));
                    return true;
                }
                // Handle drags map the finger's position along the track to 0–20 s or 0–1000,
                // clamped to the track ends. Max handles stay at least 1 s or 10 above the min and
                // no lower than 1 s or 10, and min handles stay that far below the max. Dragging x
                // max to a quarter of the track with xMin 0 gives 5 s.
                int handle = this.activeHandle;
                if (handle >= 0) {
                    float xTrackStart = this.xRangeBarRect.left + this.cursorRadius;
                    float xTrackEnd = this.xRangeBarRect.right - this.cursorRadius;
                    float yTrackTop = this.yRangeBarRect.top + this.cursorRadius;
                    float yTrackBottom = this.yRangeBarRect.bottom - this.cursorRadius;
                    if (handle == 0) {
                        float value = Math.max(0.0f, Math.min(1.0f, (x - xTrackStart) / (xTrackEnd - xTrackStart))) * 20.0f;
                        this.xMax = this.dragXMax = Math.max(Math.max(this.xMin + 1.0f, 1.0f), Math.min(20.0f, value));
                        this.xMaxDragged = true;
                    } else if (handle == 1) {
                        float value = Math.max(0.0f, Math.min(1.0f, (yTrackBottom - y) / (yTrackBottom - yTrackTop))) * 1000.0f;
                        this.yMax = this.dragYMax = Math.max(Math.max(this.yMin + 10.0f, 10.0f), Math.min(1000.0f, value));
                        this.yMaxDragged = true;
                    } else if (handle == 2) {
                        float value = Math.max(0.0f, Math.min(1.0f, (x - xTrackStart) / (xTrackEnd - xTrackStart))) * 20.0f;
                        this.xMin = this.dragXMin = Math.max(0.0f, Math.min(this.xMax - 1.0f, value));
                        this.xMinDragged = true;
                    } else if (handle == 3) {
                        float value = Math.max(0.0f, Math.min(1.0f, (yTrackBottom - y) / (yTrackBottom - yTrackTop))) * 1000.0f;
                        this.yMin = this.dragYMin = Math.max(0.0f, Math.min(this.yMax - 10.0f, value));
                        this.yMinDragged = true;
                    }
                    invalidate();
                    return true;
                }
                return super.onTouchEvent(motionEvent);
            default:
                return super.onTouchEvent(motionEvent);
        }
    }

    /**
     * Draws the fine-adjust panel between x = left and left + adjustPanelWidth at full height
     * panelHeight. It also lays out the arrow, step, lock, copy and paste hit rectangles used by
     * onTouchEvent.
     */
    public final void drawAdjustPanel(Canvas canvas, int left, int panelHeight) {
        int right = left + this.adjustPanelWidth;
        float panelLeft = left;
        float panelRight = right;
        float panelBottom = panelHeight;
        float radius = this.cornerRadius;
        // The panel background is a full-height rounded rect in the scope header paint, with its
        // own title centred above it.
        canvas.drawRoundRect(new RectF(panelLeft, 0.0f, panelRight, panelBottom), radius, radius, this.scopeHeaderPaint);
        String title = getContext().getString(R.string.adjust_heading);
        Paint titlePaint = this.headerTextPaint;
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        int header = this.headerHeight;
        float titleBaseline = (header / 2.0f) - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
        int horizontalSum = left + right;
        canvas.drawText(title, horizontalSum / 2.0f, titleBaseline, titlePaint);
        Paint gridPaint = this.gridLinePaint;
        gridPaint.setColor(Color.argb(40, 100, 100, 100));
        canvas.drawLine(panelLeft, 0.0f, panelLeft, panelBottom, gridPaint);
        gridPaint.setColor(Color.argb(60, 100, 100, 100));
        float headerBottom = header;
        canvas.drawLine(panelLeft, headerBottom, panelRight, headerBottom, gridPaint);
        // hasSelection means a point is selected. canMoveX means its x may also change. The
        // greyed-out states here mirror the guards in onTouchEvent.
        boolean hasSelection = this.selectedPointIndex >= 0;
        boolean canMoveX = hasSelection && !this.pointLocked && !isSelectedPointFirst();
        float density = this.density;
        // The arrow pad is a square of adjustButtonSize, centred horizontally and placed 8 dp
        // below the header.
        int margin = (int) (8.0f * density);
        int padTopPx = header + margin;
        int centerX = horizontalSum / 2;
        int padSize = this.adjustButtonSize;
        int halfPad = padSize / 2;
        int padLeftPx = centerX - halfPad;
        float padLeft = padLeftPx;
        float padTop = padTopPx;
        float padRight = padLeftPx + padSize;
        int padBottomPx = padTopPx + padSize;
        float padBottom = padBottomPx;
        this.panelTopRect.set(padLeft, padTop, padRight, padBottom);
        int padCenterYPx = halfPad + padTopPx;
        float padCenterX = centerX;
        float halfArrowWidth = this.arrowWidth / 2.0f;
        float columnLeft = padCenterX - halfArrowWidth;
        float columnRight = halfArrowWidth + padCenterX;
        float padCenterY = padCenterYPx;
        float halfArrowHeight = this.arrowHeight / 2.0f;
        // Up and down hit areas run from the pad's edge to within half an arrow of its centre, and
        // left and right do the same, so the centre square presses nothing. At density 2 the pad
        // is 132 px, and each arm's hit area is 44 px deep and 44 px wide.
        this.upRect.set(columnLeft, padTop, columnRight, padCenterY - halfArrowHeight);
        this.downRect.set(columnLeft, halfArrowHeight + padCenterY, columnRight, padBottom);
        float rowTop = padCenterY - halfArrowWidth;
        float rowBottom = halfArrowWidth + padCenterY;
        this.leftRect.set(padLeft, rowTop, padCenterX - halfArrowHeight, rowBottom);
        this.rightRect.set(halfArrowHeight + padCenterX, rowTop, padRight, rowBottom);
        int activeColor = Color.argb(255, 76, 175, 80);
        int pressedColor = Color.argb(255, 60, 130, 70);
        int disabledColor = Color.argb(255, 60, 60, 65);
        float halfPadSize = padSize / 2.0f;
        float armTop = padCenterY - halfPadSize;
        float armLeft = padCenterX - halfPadSize;
        float armRight = halfPadSize + padCenterX;
        float armBottom = halfPadSize + padCenterY;
        Paint buttonFill = this.buttonPaint;
        // Each arm is drawn as a rounded cap plus a plain rect joining it to the centre square,
        // which gives a cross with rounded ends. Up and down take the disabled colour without a
        // selection; left and right also do so when canMoveX is false.
        buttonFill.setColor(!hasSelection ? disabledColor : activeColor);
        canvas.drawRect(new RectF(columnLeft, rowTop, columnRight, rowBottom), buttonFill);
        buttonFill.setColor(!hasSelection ? disabledColor : this.upPressed ? pressedColor : activeColor);
        float capLength = margin * 2;
        float capRadius = margin;
        canvas.drawRoundRect(new RectF(columnLeft, armTop, columnRight, armTop + capLength), capRadius, capRadius, buttonFill);
        canvas.drawRect(columnLeft, armTop + capRadius, columnRight, rowTop, buttonFill);
        buttonFill.setColor(!hasSelection ? disabledColor : this.downPressed ? pressedColor : activeColor);
        canvas.drawRoundRect(new RectF(columnLeft, armBottom - capLength, columnRight, armBottom), capRadius, capRadius, buttonFill);
        canvas.drawRect(columnLeft, rowBottom, columnRight, armBottom - capRadius, buttonFill);
        buttonFill.setColor(!canMoveX ? disabledColor : this.leftPressed ? pressedColor : activeColor);
        canvas.drawRoundRect(new RectF(armLeft, rowTop, armLeft + capLength, rowBottom), capRadius, capRadius, buttonFill);
        canvas.drawRect(armLeft + capRadius, rowTop, columnLeft, rowBottom, buttonFill);
        buttonFill.setColor(!canMoveX ? disabledColor : this.rightPressed ? pressedColor : activeColor);
        canvas.drawRoundRect(new RectF(armRight - capLength, rowTop, armRight, rowBottom), capRadius, capRadius, buttonFill);
        canvas.drawRect(columnRight, rowTop, armRight - capRadius, rowBottom, buttonFill);
        // Icons are 14 dp, placed 6 dp in from each arm's outer end and tinted white or dimmed to
        // match their arm.
        int iconSize = (int) (14.0f * density);
        int iconInset = (int) (6.0f * density);
        Drawable upArrow = this.upIcon;
        if (upArrow != null) {
            int halfIcon = iconSize / 2;
            int iconY = (int) ((iconSize / 2.0f) + (armTop + iconInset));
            upArrow.setBounds(centerX - halfIcon, iconY - halfIcon, centerX + halfIcon, iconY + halfIcon);
            upArrow.setColorFilter(hasSelection ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            upArrow.draw(canvas);
        }
        Drawable downArrow = this.downIcon;
        if (downArrow != null) {
            int iconY = (int) (armBottom - iconInset - (iconSize / 2.0f));
            int halfIcon = iconSize / 2;
            downArrow.setBounds(centerX - halfIcon, iconY - halfIcon, centerX + halfIcon, iconY + halfIcon);
            downArrow.setColorFilter(hasSelection ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            downArrow.draw(canvas);
        }
        Drawable leftArrow = this.leftIcon;
        if (leftArrow != null) {
            int iconX = (int) ((iconSize / 2.0f) + (armLeft + iconInset));
            int halfIcon = iconSize / 2;
            leftArrow.setBounds(iconX - halfIcon, padCenterYPx - halfIcon, iconX + halfIcon, padCenterYPx + halfIcon);
            leftArrow.setColorFilter(canMoveX ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            leftArrow.draw(canvas);
        }
        Drawable rightArrow = this.rightIcon;
        if (rightArrow != null) {
            int iconX = (int) (armRight - iconInset - (iconSize / 2.0f));
            int halfIcon = iconSize / 2;
            rightArrow.setBounds(iconX - halfIcon, padCenterYPx - halfIcon, iconX + halfIcon, padCenterYPx + halfIcon);
            rightArrow.setColorFilter(canMoveX ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            rightArrow.draw(canvas);
        }
        int textOffset = (int) (12.0f * density);
        int stepLabelTop = padBottomPx + textOffset;
        String stepLabel = getContext().getString(R.string.step_label);
        Paint labelPaint = this.scopeLabelPaint;
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAlpha(hasSelection ? 200 : 80);
        int textLeftPx = left + margin;
        float textLeft = textLeftPx;
        canvas.drawText(stepLabel, textLeft, textOffset + stepLabelTop, labelPaint);
        labelPaint.setAlpha(200);
        String[] stepLabels = {getContext().getString(R.string.step_small), getContext().getString(R.string.step_medium), getContext().getString(R.string.step_large)};
        int stepRowsTop = stepLabelTop + ((int) (20.0f * density));
        int rowHeight = this.optionRowHeight;
        // Each step row spans the whole panel width for touch. It shows a ring that is filled when
        // that row is the current step and a point is selected.
        for (int step = 0; step < 3; step++) {
            int stepRowTop = step * rowHeight + stepRowsTop;
            int stepRowCenter = rowHeight / 2 + stepRowTop;
            this.stepRects[step].set(panelLeft, stepRowTop, panelRight, stepRowTop + rowHeight);
            Paint radioPaint = new Paint(1);
            radioPaint.setStyle(Paint.Style.STROKE);
            radioPaint.setStrokeWidth((int) (2.0f * density));
            radioPaint.setColor(!hasSelection ? Color.argb(80, 100, 100, 100) : this.stepMode == step ? Color.argb(255, 76, 175, 80) : Color.argb(150, 150, 150, 150));
            float radioSize = iconSize;
            float radioRadius = radioSize / 2.0f;
            float radioX = textLeft + radioRadius;
            float radioY = stepRowCenter;
            canvas.drawCircle(radioX, radioY, radioRadius, radioPaint);
            if (this.stepMode == step && hasSelection) {
                radioPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(radioX, radioY, radioSize / 3.0f, radioPaint);
            }
            labelPaint.setTextAlign(Paint.Align.LEFT);
            labelPaint.setAlpha(hasSelection ? 200 : 80);
            canvas.drawText(stepLabels[step], textLeftPx + iconSize + margin, stepRowCenter + ((int) (4.0f * density)), labelPaint);
            labelPaint.setAlpha(200);
        }
        // The lock row's hit rectangle reaches 4 dp above and below the box and spans the panel
        // width.
        int lockTop = rowHeight * 3 + stepRowsTop + margin;
        int boxSize = this.toggleRowHeight;
        int lockCenterY = boxSize / 2 + lockTop;
        int spacing = (int) (4.0f * density);
        int lockBottom = lockTop + boxSize;
        this.lockRect.set(panelLeft, lockTop - spacing, panelRight, lockBottom + spacing);
        boolean isFirst = isSelectedPointFirst();
        // The box shows a check for a locked point and for the first-sorted point, whose time
        // cannot change. For the first-sorted point it is drawn dimmed, because its lock cannot be
        // toggled.
        boolean showCheck = this.pointLocked || isFirst;
        boolean lockEnabled = hasSelection && !isFirst;
        Paint boxPaint = new Paint(1);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth((int) (2.0f * density));
        boxPaint.setColor(!hasSelection ? Color.argb(80, 100, 100, 100) : isFirst ? Color.argb(80, 100, 100, 100) : this.pointLocked ? Color.argb(255, 76, 175, 80) : Color.argb(150, 150, 150, 150));
        int boxRight = textLeftPx + boxSize;
        float boxRadius = (int) (3.0f * density);
        canvas.drawRoundRect(new RectF(textLeft, lockTop, boxRight, lockBottom), boxRadius, boxRadius, boxPaint);
        if (showCheck && hasSelection) {
            boxPaint.setStrokeWidth((int) (2.5f * density));
            boxPaint.setStrokeCap(Paint.Cap.ROUND);
            boxPaint.setStrokeJoin(Paint.Join.ROUND);
            Path checkPath = new Path();
            checkPath.moveTo(textLeftPx + spacing, lockCenterY);
            checkPath.lineTo((boxSize / 2.0f) + textLeft - ((int) (1.0f * density)), lockBottom - spacing);
            checkPath.lineTo(boxRight - spacing, lockTop + spacing);
            canvas.drawPath(checkPath, boxPaint);
        }
        String lockLabel = getContext().getString(R.string.vertical_only);
        labelPaint.setAlpha(lockEnabled ? 200 : 80);
        canvas.drawText(lockLabel, boxRight + margin, lockCenterY + spacing, labelPaint);
        labelPaint.setAlpha(200);
        // Copy and paste share the width left after a 16 dp gap and a 4 dp gap. At 82 dp that is
        // 31 dp each, with copy starting 8 dp in and paste starting 4 dp after it.
        int buttonsGap = (int) (16.0f * density);
        int buttonsTopPx = lockBottom + buttonsGap;
        int buttonWidth = (right - left - buttonsGap - spacing) / 2;
        int buttonHeight = (int) (24.0f * density);
        float buttonsTop = buttonsTopPx;
        int copyRight = textLeftPx + buttonWidth;
        float buttonsBottom = buttonsTopPx + buttonHeight;
        RectF copy = this.copyRect;
        copy.set(textLeft, buttonsTop, copyRight, buttonsBottom);
        boolean hasPoints = this.currentPoints != null && !this.currentPoints.isEmpty();
        buttonFill.setColor(!hasPoints ? Color.argb(255, 80, 80, 85) : Color.argb(255, 33, 150, 243));
        float buttonRadius = iconInset;
        canvas.drawRoundRect(copy, buttonRadius, buttonRadius, buttonFill);
        Paint buttonText = this.buttonTextPaint;
        buttonText.setColor(hasPoints ? -1 : Color.argb(100, 255, 255, 255));
        // Button text is set to 8 dp here (capRadius reuses the margin) and back to 9 dp at the
        // end, because this paint is shared with onDraw's buttons.
        buttonText.setTextSize(capRadius);
        Paint.FontMetrics buttonMetrics = buttonText.getFontMetrics();
        float buttonBaseline = (buttonHeight / 2.0f) + buttonsTop - ((buttonMetrics.ascent + buttonMetrics.descent) / 2.0f);
        canvas.drawText(getContext().getString(R.string.copy), copy.centerX(), buttonBaseline, buttonText);
        int pasteLeft = copyRight + spacing;
        RectF paste = this.pasteRect;
        paste.set(pasteLeft, buttonsTop, pasteLeft + buttonWidth, buttonsBottom);
        // Paste is shown as enabled only when the shared clipboard holds points, which may have
        // been copied in another instance.
        boolean hasCopied = COPIED_POINTS != null && !COPIED_POINTS.isEmpty();
        buttonFill.setColor(!hasCopied ? Color.argb(255, 80, 80, 85) : Color.argb(255, 76, 175, 80));
        canvas.drawRoundRect(paste, buttonRadius, buttonRadius, buttonFill);
        buttonText.setColor(hasCopied ? -1 : Color.argb(100, 255, 255, 255));
        canvas.drawText(getContext().getString(R.string.paste_curve), paste.centerX(), buttonBaseline, buttonText);
        buttonText.setTextSize((int) (9.0f * density));
    }

    /**
     * Returns true when the selected point is the first entry after sorting a copy with
     * ValueExtractor(1); indexOf finds the same array, since arrays compare by identity. This
     * point acts as the curve's anchor: its time cannot be nudged, its lock cannot be toggled, and
     * it cannot be removed. Returns false when there is no valid selection.
     */
    public final boolean isSelectedPointFirst() {
        int index = this.selectedPointIndex;
        if (index >= 0 && this.currentPoints != null && index < this.currentPoints.size()) {
            double[] selected = (double[]) this.currentPoints.get(this.selectedPointIndex);
            ArrayList sorted = new ArrayList<>(this.currentPoints);
            Collections.sort(sorted, Comparator.comparingDouble(new ValueExtractor(1)));
            if (sorted.indexOf(selected) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inverse of dataXToPixel, then clamped to 0–20 s. A pixel past the plot's right edge still
     * yields a time beyond xMax, up to that cap.
     */
    public final float pixelToDataX(float pixelX) {
        float fraction = (pixelX - this.plotLeft) / this.plotWidth;
        return Math.max(0.0f, Math.min(20.0f, (this.xMax - this.xMin) * fraction + this.xMin));
    }

    /**
     * Inverse of dataYToPixel, clamped to 0–1000.
     */
    public final float pixelToDataY(float pixelY) {
        float fraction = (this.plotBottom - pixelY) / this.plotHeight;
        return Math.max(0.0f, Math.min(1000.0f, (this.yMax - this.yMin) * fraction + this.yMin));
    }

    /**
     * Does nothing when the state is unchanged, which avoids a needless relayout.
     */
    public void setAdjustPanelExpanded(boolean expanded) {
        if (this.adjustPanelExpanded != expanded) {
            this.adjustPanelExpanded = expanded;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Replaces the curve for each scope index in the map, dividing incoming times by 1000 (the
     * inverse of save's conversion). Scopes missing from the map keep their curves, and null is
     * ignored. currentPoints is read again afterwards because the selected scope's list may now be
     * a new object.
     */
    public void setAllScopeDataPoints(Map<Integer, List<double[]>> curvesByScope) {
        if (curvesByScope == null) {
            return;
        }
        for (Map.Entry<Integer, List<double[]>> entry : curvesByScope.entrySet()) {
            String scopeName = SensitivitySettings.scopeName(entry.getKey().intValue());
            ArrayList curve = new ArrayList<>();
            for (double[] point : entry.getValue()) {
                curve.add(new double[]{point[0] / 1000.0d, point[1]});
            }
            this.scopeDataPoints.put(scopeName, curve);
        }
        this.currentPoints = (List) this.scopeDataPoints.get(SensitivitySettings.scopeName(this.selectedScopeIndex));
        recomputeAxisRange(false);
        invalidate();
    }

    public void setCurrentConditions(List<String> conditions) {
    }

    public void setOnEditorActionListener(Item scopeEditListener) {
        this.editListener = scopeEditListener;
    }

    /**
     * Copies each incoming coefficient map under its scope name, replacing that scope's map.
     * Scopes missing from the argument keep theirs, and null is ignored.
     */
    public void setScopeCoefficients(Map<Integer, Map<String, Double>> coefficientsByScope) {
        if (coefficientsByScope == null) {
            return;
        }
        for (Map.Entry<Integer, Map<String, Double>> entry : coefficientsByScope.entrySet()) {
            String scopeName = SensitivitySettings.scopeName(entry.getKey().intValue());
            HashMap coefficients = new HashMap<>(entry.getValue());
            this.scopeCoefficients.put(scopeName, coefficients);
        }
        invalidate();
    }

    public void setScopeSwitchLocked(boolean locked) {
        this.scopeSwitchLocked = locked;
    }

    /**
     * Ignores indices outside 0–1 and the current index. Otherwise it points currentPoints at that
     * scope's list, drops the selection and refits the window.
     */
    public void setSelectedScopeIndex(int index) {
        if (index < 0 || index >= 2 || index == this.selectedScopeIndex) {
            return;
        }
        this.selectedScopeIndex = index;
        this.currentPoints = (List) this.scopeDataPoints.get(SensitivitySettings.scopeName(index));
        this.selectedPointIndex = -1;
        recomputeAxisRange(false);
        invalidate();
    }

    /**
     * Fits the visible window to the current points with a 10% margin: minima are multiplied by
     * 0.9 and maxima by 1.1, limited to 0–20 s and 0–1000, with widths of at least 1 s and 10.
     * Points (0, 50) and (1, 80) give 0–1.1 s and 45–88. An empty or null list leaves the
     * sentinels in place, giving 0–1 s and 0–10.
     */
    public final void recomputeAxisRange(boolean followSelection) {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = 0.0f;
        float maxY = 0.0f;
        if (this.currentPoints != null) {
            for (double[] point : (List<double[]>) this.currentPoints) {
                minX = Math.min(minX, (float) point[0]);
                minY = Math.min(minY, (float) point[1]);
                maxX = Math.max(maxX, (float) point[0]);
                maxY = Math.max(maxY, (float) point[1]);
            }
        }
        float lowestY = minY == Float.MAX_VALUE ? 0.0f : minY;
        float fitXMin = Math.max(0.0f, (minX == Float.MAX_VALUE ? 0.0f : minX) * 0.9f);
        float fitYMin = Math.max(0.0f, lowestY * 0.9f);
        float fitXMax = Math.min(20.0f, Math.max(1.0f, maxX * 1.1f));
        float fitYMax = Math.min(1000.0f, Math.max(10.0f, maxY * 1.1f));
        if (fitXMax - fitXMin < 1.0f) {
            fitXMax = fitXMin + 1.0f;
        }
        if (fitYMax - fitYMin < 10.0f) {
            fitYMax = fitYMin + 10.0f;
        }
        if (followSelection && this.selectedPointIndex >= 0 && this.currentPoints != null && this.selectedPointIndex < this.currentPoints.size()) {
            // Manually dragged ranges only grow to keep the selected point visible
            double[] selected = (double[]) this.currentPoints.get(this.selectedPointIndex);
            float selectedX = (float) selected[0];
            float selectedY = (float) selected[1];
            // An axis with neither handle dragged takes the fitted window.
            if (!this.xMaxDragged && !this.xMinDragged) {
                this.xMax = fitXMax;
                this.xMin = fitXMin;
            } else {
                // For example, with a dragged window of 0–5 s and the point pulled to 6 s,
                // dragXMax becomes 6.6 s. The min side widens downward in the same way.
                float paddedXMax = selectedX * 1.1f;
                if (paddedXMax > this.dragXMax) {
                    this.dragXMax = Math.min(20.0f, paddedXMax);
                }
                float paddedXMin = selectedX * 0.9f;
                if (paddedXMin < this.dragXMin && selectedX >= 0.0f) {
                    this.dragXMin = Math.max(0.0f, paddedXMin);
                }
                this.xMax = this.dragXMax;
                this.xMin = this.dragXMin;
            }
            if (!this.yMaxDragged && !this.yMinDragged) {
                this.yMax = fitYMax;
                this.yMin = fitYMin;
            } else {
                float paddedYMax = 1.1f * selectedY;
                if (paddedYMax > this.dragYMax) {
                    this.dragYMax = Math.min(1000.0f, paddedYMax);
                }
                float paddedYMin = selectedY * 0.9f;
                if (paddedYMin < this.dragYMin && selectedY >= 0.0f) {
                    this.dragYMin = Math.max(0.0f, paddedYMin);
                }
                this.yMax = this.dragYMax;
                this.yMin = this.dragYMin;
            }
        } else {
            if (!this.xMaxDragged && !this.xMinDragged) {
                this.xMax = fitXMax;
                this.xMin = fitXMin;
            } else {
                this.xMax = this.dragXMax;
                this.xMin = this.dragXMin;
            }
            if (!this.yMaxDragged && !this.yMinDragged) {
                this.yMax = fitYMax;
                this.yMin = fitYMin;
            } else {
                this.yMax = this.dragYMax;
                this.yMin = this.dragYMin;
            }
        }
        // Final guard so the window keeps its minimum width when the drag values are closer than
        // that. For example, xMin 4.5 with xMax 5 becomes xMax 5.5.
        if (this.xMax - this.xMin < 1.0f) {
            this.xMax = this.xMin + 1.0f;
        }
        if (this.yMax - this.yMin < 10.0f) {
            this.yMax = this.yMin + 10.0f;
        }
    }
}
