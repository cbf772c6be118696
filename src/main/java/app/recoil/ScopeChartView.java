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
import settings.SensitivitySettings;

/**
 * Floating overlay window that edits one curve per scope, with two scopes in all. Each curve point
 * is a double[]{seconds, value}. Seconds are held to 0–20 and values to 0–1000. The visible axis
 * range fits itself to the points until one of the range sliders has been dragged.
 */
public final class ScopeChartView extends DraggableWindowView {
    /**
     * Indexed by selectedScopeIndex and by the option row index, so its length must stay in step
     * with the fixed count of 2 used in the loops below.
     */
    public static final int[] SCOPE_LABEL_IDS = {2131820716, 2131820715};
    /**
     * Static, so a copied curve outlives this view and can be pasted into the other scope. It
     * always holds fresh arrays, never the live point arrays.
     */
    public static ArrayList COPIED_POINTS = null;
    public Item editListener;
    public float touchDownRawX;
    public float touchDownRawY;
    public int startWindowX;
    public int startWindowY;
    public ActionTask pendingRunnable;
    public int plotLeft;
    public int plotTop;
    public int plotRight;
    public int plotBottom;
    public int plotWidth;
    public int plotHeight;
    /**
     * Only 0 or 1; setSelectedScopeIndex rejects any other value.
     */
    public int selectedScopeIndex = 0;
    public boolean scopeMenuOpen = false;
    public boolean scopeSwitchLocked = false;
    public final int hoveredScopeIndex = -1;
    /**
     * Keyed by SensitivitySettings.scopeName(i). currentPoints is the same list object as the
     * entry for the selected scope, so editing currentPoints edits the stored curve in place.
     */
    public final HashMap scopeDataPoints = new HashMap<>();
    /**
     * Keyed by the SensitivitySettings.scopeModes strings. Each entry maps "crouch" and "prone" to
     * a Double.
     */
    public final HashMap scopeCoefficients = new HashMap<>();
    /**
     * Visible data range of the plot. After recomputeAxisRange, xMax - xMin is at least 1 and yMax
     * - yMin is at least 10, which keeps the pixel conversions from dividing by zero.
     */
    public float xMin = 0.0f;
    public float yMin = 0.0f;
    public float xMax = 1.0f;
    public float yMax = 10.0f;
    /**
     * No code shown here ever clears these flags. Once an axis has a dragged handle, it keeps
     * using the drag* values instead of auto-fitting.
     */
    public boolean xMinDragged = false;
    public boolean yMinDragged = false;
    public boolean xMaxDragged = false;
    public boolean yMaxDragged = false;
    public float dragXMin = 0.0f;
    public float dragYMin = 0.0f;
    public float dragXMax = 1.0f;
    public float dragYMax = 10.0f;
    public final RectF xRangeBarRect = new RectF();
    public final RectF yRangeBarRect = new RectF();
    /**
     * 0 = x max thumb, 1 = y max thumb, 2 = x min thumb, 3 = y min thumb, -1 = none.
     */
    public int activeHandle = -1;
    /**
     * Index into currentPoints, or -1 for no selection. It is reset to -1 whenever the list is
     * replaced, cleared or shortened by removal.
     */
    public int selectedPointIndex = -1;
    public boolean pointDragging = false;
    public boolean panelDragging = false;
    /**
     * Time of the previous tap outside the plot's point hits. A second tap within 300 ms inside
     * the plot adds a point.
     */
    public long lastTapTime = 0L;
    /**
     * Volatile so that a write made on another thread is visible to onDraw on the main thread.
     */
    public volatile boolean previewActive = false;
    public long lastUpdateTime = 0L;
    public float previewValue = 0.0f;
    public boolean previewHeld = false;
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
    public final RectF[] scopeOptionRects = new RectF[2];
    public boolean adjustPanelExpanded = false;
    /**
     * 0, 1 or 2, which getSelectedStepValue turns into 0.1, 1 or 10.
     */
    public int stepMode = 1;
    public boolean pointLocked = false;
    public final RectF panelTopRect = new RectF();
    public final RectF upRect = new RectF();
    public final RectF downRect = new RectF();
    public final RectF leftRect = new RectF();
    public final RectF rightRect = new RectF();
    public final RectF[] stepRects = new RectF[3];
    public final RectF lockRect = new RectF();
    public final RectF copyRect = new RectF();
    public final RectF pasteRect = new RectF();
    public boolean upPressed = false;
    public boolean downPressed = false;
    public boolean leftPressed = false;
    public boolean rightPressed = false;
    public boolean overlayActive = false;
    /**
     * Read once at construction, so every dp size below is fixed for the life of the view.
     */
    public final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Fixed window size of 236 × 310 dp. At density 2 that is 472 × 620 px. onMeasure adds
     * adjustPanelWidth to the width while the panel is open.
     */
    public final int chartWidth = (int) (236.0f * this.density);
    public final int chartHeight = (int) (310.0f * this.density);
    public final int headerHeight = (int) (32.0f * this.density);
    public final int smallGap = (int) (9.0f * this.density);
    public final int buttonSize = (int) (27.0f * this.density);
    public final int padding = (int) (6.0f * this.density);
    /**
     * Several sizes below are aliases of others: cornerRadius and gap follow smallGap, scopeRowGap
     * follows buttonSize, and leftInset follows headerHeight. Changing one base size moves all of
     * its aliases.
     */
    public final int cornerRadius = this.smallGap;
    /**
     * Truncated to whole pixels before widening to float, so point sizes snap to integers.
     */
    public final float pointRadius = (int) (4.0f * this.density);
    /**
     * Finger tolerance for picking a point, measured as straight-line pixel distance from the
     * point's centre.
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
    public final Drawable clearIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_clear);
    public final Drawable upIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_arrow_up);
    public final Drawable downIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_arrow_down_shooting);
    public final Drawable leftIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_arrow_left);
    public final Drawable rightIcon = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_arrow_right);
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

    public ScopeChartView(Context context) {
        super(context);
        ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; i < 2; i++) {
            this.scopeOptionRects[i] = new RectF();
        }
        for (int i = 0; i < 3; i++) {
            this.stepRects[i] = new RectF();
        }
        Double one = 1.0;
        String[] scopeModes = SensitivitySettings.scopeModes;
        // Every scope mode starts with both coefficients at 1.0. Sharing the one Double instance
        // is harmless because Double is immutable.
        for (int i = 0; i < 2; i++) {
            String mode = scopeModes[i];
            HashMap coefficients = new HashMap<>();
            coefficients.put("crouch", one);
            coefficients.put("prone", one);
            this.scopeCoefficients.put(mode, coefficients);
        }
        HashMap dataPoints = this.scopeDataPoints;
        // Default curve for each scope: (0 s, 50) and (1 s, 80). The clear button restores exactly
        // these two points.
        for (int i = 0; i < 2; i++) {
            String scopeName = SensitivitySettings.scopeName(i);
            ArrayList defaultPoints = new ArrayList<>();
            defaultPoints.add(new double[]{0.0, 50.0});
            defaultPoints.add(new double[]{1.0, 80.0});
            dataPoints.put(scopeName, defaultPoints);
        }
        // Must run after the defaults are stored, so that currentPoints points at the live list
        // rather than at null.
        this.currentPoints = (List) dataPoints.get(SensitivitySettings.scopeName(this.selectedScopeIndex));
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
        Paint paint = new Paint(1);
        paint.setColor(Color.argb(150, 180, 180, 180));
        paint.setTextSize((int) (this.density * 8.0f));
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
        Paint paint2 = new Paint(1);
        paint2.setColor(-1);
        paint2.setStyle(stroke);
        paint2.setStrokeWidth((int) (this.density * 2.0f));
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
        Paint paint3 = MathUtil.styleAndCreate(this.sliderThumbPaint, -1, fill, 1);
        paint3.setColor(Color.argb(220, 40, 40, 45));
        paint3.setStyle(fill);
        Paint paint4 = new Paint(1);
        paint4.setColor(-1);
        paint4.setTextSize((int) (7.0f * this.density));
        paint4.setTextAlign(center);
        Paint paint5 = new Paint(1);
        paint5.setColor(Color.argb(40, 76, 175, 80));
        paint5.setStyle(fill);
        // Base-class dragging is turned off because onTouchEvent moves the window itself, and only
        // from the header background.
        setDraggable(false);
        setBoundaryMode(BoundaryMode.KEEP_IN_SCREEN);
        setWillNotDraw(false);
    }

    /**
     * Maps stepMode 0 to 0.1 and 2 to 10. Any other value, including the default 1, gives 1.
     */
    private float getSelectedStepValue() {
        int i = this.stepMode;
        if (i == 0) {
            return 0.1f;
        }
        return i != 2 ? 1.0f : 10.0f;
    }

    /**
     * Clears the preview state and cancels the queued runnable so that it cannot run after the
     * window is gone.
     */
    @Override
    public final void detachFromWindow() {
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

    /**
     * Must match the width used in onMeasure.
     */
    public int getTotalWidth() {
        return this.chartWidth + (this.adjustPanelExpanded ? this.adjustPanelWidth : 0);
    }

    /**
     * Adds a point at a touch position, converted to data units and clamped to the 0–20 s and
     * 0–1000 ranges. The new point becomes the selection.
     */
    public final void addPoint(float f, float f2) {
        float fPixelToDataX = pixelToDataX(f);
        float fPixelToDataY = pixelToDataY(f2);
        // If the selected scope has no list yet, one is created and registered under the scope
        // name, so that later saves include it.
        if (this.currentPoints == null) {
            this.currentPoints = new ArrayList<>();
            this.scopeDataPoints.put(SensitivitySettings.scopeName(this.selectedScopeIndex), this.currentPoints);
        }
        // Inserts just after the last point whose x is strictly smaller. Given x values 0, 1 and
        // 2, a new x of 1.5 lands at index 2, and a new x of 1 lands at index 1, ahead of the
        // existing 1. An x-ordered list therefore stays ordered.
        int i = 0;
        for (int i2 = 0; i2 < this.currentPoints.size(); i2++) {
            if (((double[]) this.currentPoints.get(i2))[0] < fPixelToDataX) {
                i = i2 + 1;
            }
        }
        this.currentPoints.add(i, new double[]{fPixelToDataX, fPixelToDataY});
        this.selectedPointIndex = i;
        recomputeAxisRange(false);
        invalidate();
    }

    /**
     * Moves the selected point along x without letting it reach its neighbours by list index.
     * Ignored when nothing is selected, when the point is locked, or when it is the first point.
     */
    public final void nudgeSelectedPointX(float f) {
        if (this.selectedPointIndex < 0 || this.currentPoints == null || this.pointLocked || isSelectedPointFirst()) {
            return;
        }
        double[] dArr = (double[]) this.currentPoints.get(this.selectedPointIndex);
        double d = dArr[0] + f;
        int index = this.selectedPointIndex;
        // Keeps 0.01 s clear of each neighbour, with 0 as the floor and 20 as the ceiling at the
        // ends. With neighbours at 1.0 and 2.0 the point stays within 1.01–1.99.
        double lower = index > 0 ? ((double[]) this.currentPoints.get(index - 1))[0] + 0.01d : 0.0d;
        double upper = this.selectedPointIndex < this.currentPoints.size() - 1
                ? ((double[]) this.currentPoints.get(this.selectedPointIndex + 1))[0] - 0.01d : 20.0d;
        dArr[0] = Math.max(lower, Math.min(upper, d));
        recomputeAxisRange(false);
        invalidate();
    }

    /**
     * Vertical nudges ignore pointLocked, because the lock only holds x. The value is clamped to
     * 0–1000.
     */
    public final void nudgeSelectedPointY(float f) {
        int i = this.selectedPointIndex;
        if (i < 0 || this.currentPoints == null) {
            return;
        }
        double[] dArr = (double[]) this.currentPoints.get(i);
        dArr[1] = Math.max(0.0d, Math.min(1000.0d, dArr[1] + f));
        recomputeAxisRange(false);
        invalidate();
    }

    /**
     * Linear map from seconds to pixels. With xMin 0, xMax 2, plotLeft 50 and plotWidth 200, an
     * input of 0.5 gives 100.
     */
    public final float dataXToPixel(float f) {
        return this.plotLeft + (((f - this.xMin) / (this.xMax - this.xMin)) * this.plotWidth);
    }

    /**
     * Subtracts from plotBottom because screen y grows downward while values grow upward.
     */
    public final float dataYToPixel(float f) {
        return this.plotBottom - (((f - this.yMin) / (this.yMax - this.yMin)) * this.plotHeight);
    }

    /**
     * Besides drawing, this lays out plotLeft/Top/Right/Bottom and every hit rectangle that
     * onTouchEvent tests. Until the first draw, those rectangles are empty and the plot bounds are
     * zero.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        int[] labelIds = SCOPE_LABEL_IDS;
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Right edge of the chart part. While the adjust panel is open, it takes the rightmost
        // adjustPanelWidth pixels.
        int i = this.adjustPanelExpanded ? width - this.adjustPanelWidth : width;
        float chartRight = i;
        float radius = this.cornerRadius;
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, chartRight, height), radius, radius, this.backgroundPaint);
        this.chartRect.set(0.0f, 0.0f, chartRight, this.headerHeight);
        Path path = new Path();
        float f2 = this.cornerRadius;
        Path.Direction direction = Path.Direction.CW;
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top corners of the header are rounded.
        path.addRoundRect(0.0f, 0.0f, chartRight, this.headerHeight, new float[]{f2, f2, f2, f2, 0.0f, 0.0f, 0.0f, 0.0f}, direction);
        canvas.drawPath(path, this.headerFillPaint);
        Paint paint = this.headerTextPaint;
        // Header buttons are 27 dp squares centred vertically in the 32 dp header, leaving (32 −
        // 27) / 2 = 2.5 dp above each, truncated to whole pixels.
        int iC = (int) (27.0f * this.density);
        int iC2 = (int) (6.0f * this.density);
        int i4 = (this.headerHeight - iC) / 2;
        float inset = iC2;
        float top = i4;
        int addRight = iC2 + iC;
        float bottom = i4 + iC;
        this.addButtonRect.set(inset, top, addRight, bottom);
        this.buttonPaint.setColor(Color.argb(255, 76, 175, 80));
        RectF rectF = this.addButtonRect;
        canvas.drawRoundRect(rectF, inset, inset, this.buttonPaint);
        float largeTextSize = (int) (15.0f * this.density);
        this.buttonTextPaint.setTextSize(largeTextSize);
        float textOffset = (int) (4.0f * this.density);
        canvas.drawText("+", rectF.centerX(), rectF.centerY() + textOffset, this.buttonTextPaint);
        float normalTextSize = (int) (9.0f * this.density);
        this.buttonTextPaint.setTextSize(normalTextSize);
        int spacing = (int) (3.0f * this.density);
        int i5 = addRight + spacing;
        this.removeButtonRect.set(i5, top, i5 + iC, bottom);
        boolean canRemove;
        // Removal is allowed only with a selection, more than one point, and a selected point that
        // is not the first. The ACTION_UP handler applies the same test, and the two must stay in
        // step.
        if (this.selectedPointIndex >= 0 && this.currentPoints != null && this.currentPoints.size() > 1) {
            canRemove = !isSelectedPointFirst();
        } else {
            canRemove = false;
        }
        this.buttonPaint.setColor(!canRemove ? Color.argb(255, 80, 80, 85) : Color.argb(255, 244, 67, 54));
        RectF rectF2 = this.removeButtonRect;
        canvas.drawRoundRect(rectF2, inset, inset, this.buttonPaint);
        this.buttonTextPaint.setColor(canRemove ? -1 : Color.argb(100, 255, 255, 255));
        this.buttonTextPaint.setTextSize(largeTextSize);
        canvas.drawText("\u2212", rectF2.centerX(), rectF2.centerY() + textOffset, this.buttonTextPaint);
        this.buttonTextPaint.setTextSize(normalTextSize);
        this.buttonTextPaint.setColor(-1);
        // The expand button sits 6 dp in from the chart's right edge.
        int i6 = i - iC2;
        this.expandButtonRect.set(i6 - iC, top, i6, bottom);
        this.buttonPaint.setColor(this.adjustPanelExpanded ? Color.argb(255, 156, 39, 176) : Color.argb(255, 120, 80, 150));
        RectF rectF3 = this.expandButtonRect;
        canvas.drawRoundRect(rectF3, inset, inset, this.buttonPaint);
        Drawable drawableB = ContextCompat.getDrawable(getContext(), moe.heroman.eventtest.R.drawable.ic_crop);
        if (drawableB != null) {
            int i8 = (int) (5.0f * this.density);
            drawableB.setBounds((int) rectF3.left + i8, (int) rectF3.top + i8, (int) rectF3.right - i8, (int) rectF3.bottom - i8);
            drawableB.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            drawableB.draw(canvas);
        }
        // The reset button sits one button width plus one 3 dp gap to the left of the expand
        // button.
        int i10 = i6 - (iC * 2) - spacing;
        this.resetButtonRect.set(i10, top, i10 + iC, bottom);
        boolean hasPoints = this.currentPoints != null && !this.currentPoints.isEmpty();
        this.buttonPaint.setColor(!hasPoints ? Color.argb(255, 80, 80, 85) : Color.argb(255, 255, 152, 0));
        RectF rectF4 = this.resetButtonRect;
        canvas.drawRoundRect(rectF4, inset, inset, this.buttonPaint);
        if (this.clearIcon != null) {
            int i11 = (int) (5.0f * this.density);
            this.clearIcon.setBounds((int) rectF4.left + i11, (int) rectF4.top + i11, (int) rectF4.right - i11, (int) rectF4.bottom - i11);
            this.clearIcon.setColorFilter(hasPoints ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            this.clearIcon.draw(canvas);
        }
        String string = getContext().getString(2131820690);
        GeneralPatternConfigManager generalPatternConfigManagerGetInstance = GeneralPatternConfigManager.getInstance();
        // The title shows the active general pattern's name when one is active and found, and the
        // default string otherwise.
        String str = generalPatternConfigManagerGetInstance.isActive()
                && generalPatternConfigManagerGetInstance.findConfig(generalPatternConfigManagerGetInstance.activeConfigId) != null
                ? generalPatternConfigManagerGetInstance.findConfig(generalPatternConfigManagerGetInstance.activeConfigId).name
                : string;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Baseline that centres the text vertically. ascent is negative, so subtracting (ascent +
        // descent) / 2 moves the baseline below the midline.
        float f3 = (this.headerHeight / 2.0f) - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(str, chartRight / 2.0f, f3, paint);
        float selectorTop = this.headerHeight + this.gap;
        int i14 = this.smallGap;
        int i13 = (int) selectorTop;
        int i15 = i - i14;
        Paint labelPaint = this.panelTextPaint;
        int selectorInnerWidth = i15 - i14;
        int i16 = this.scopeRowHeight;
        int halfRow = i16 / 2;
        float selLeft = i14;
        float selTop = i13;
        float selRight = i15;
        float selBottom = i13 + i16;
        RectF rectF5 = new RectF(selLeft, selTop, selRight, selBottom);
        if (this.scopeMenuOpen) {
            Path path2 = new Path();
            float f4 = halfRow;
            path2.addRoundRect(rectF5, new float[]{f4, f4, f4, f4, 0.0f, 0.0f, 0.0f, 0.0f}, direction);
            canvas.drawPath(path2, this.scopeBackgroundPaint);
        } else {
            float f4 = halfRow;
            canvas.drawRoundRect(rectF5, f4, f4, this.panelPaint);
        }
        this.scopeSelectorRect.set(selLeft, selTop, selRight, selBottom);
        Paint.FontMetrics fontMetrics2 = labelPaint.getFontMetrics();
        float f5 = (i16 / 2.0f) + selTop;
        float f6 = f5 - ((fontMetrics2.ascent + fontMetrics2.descent) / 2.0f);
        labelPaint.setColor(-1);
        canvas.drawText(getContext().getString(labelIds[this.selectedScopeIndex]), selectorInnerWidth / 2.0f + selLeft, f6, labelPaint);
        // The chevron is hidden while switching is locked. It points up while the list is open and
        // down while it is closed.
        if (!this.scopeSwitchLocked) {
            int i17 = (int) (6.0f * this.density);
            float f7 = i15 - (int) (16.0f * this.density);
            Path path3 = new Path();
            float half = i17 / 2.0f;
            float quarter = i17 / 4.0f;
            if (this.scopeMenuOpen) {
                float baseY = f5 + quarter;
                path3.moveTo(f7 - half, baseY);
                path3.lineTo(f7, f5 - quarter);
                path3.lineTo(f7 + half, baseY);
            } else {
                float baseY = f5 - quarter;
                path3.moveTo(f7 - half, baseY);
                path3.lineTo(f7, f5 + quarter);
                path3.lineTo(f7 + half, baseY);
            }
            Paint paint2 = new Paint(1);
            paint2.setColor(-1);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth((int) (2.0f * this.density));
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(path3, paint2);
        }
        // Vertical layout from the bottom up. i19 is the top of the two bottom button rows, and
        // i20 sits a further 3 dp + 4 dp above that.
        int i18 = (int) (this.scopeRowHeight + selectorTop + this.gap);
        int i19 = height - (this.buttonSize * 2) - (this.padding * 2);
        int i20 = i19 - ((int) (3.0f * this.density)) - ((int) (this.density * 4.0f));
        // The left margin of leftInset plus smallGap leaves room for the y labels, the rotated y
        // title and the vertical range slider.
        int i21 = this.leftInset + this.smallGap;
        this.plotLeft = i21;
        int i22 = i18 + this.gapSmall;
        this.plotTop = i22;
        int i23 = i - this.smallGap - this.gapTiny;
        this.plotRight = i23;
        // panelSpacing (30 dp) under the plot holds the x tick labels, the x title and the
        // horizontal range slider.
        int i24 = i20 - this.panelSpacing;
        this.plotBottom = i24;
        this.plotWidth = i23 - i21;
        this.plotHeight = i24 - i22;
        canvas.drawRect(i21, i22, i23, i24, this.borderPaint);
        // Shades the band from max(0, xMin) up to previewValue, clipped to the plot. It is drawn
        // only for a positive value while the preview is active or held.
        if (!(this.previewValue <= 0.0f) && (this.previewActive || this.previewHeld)) {
            float fDataXToPixel = dataXToPixel(Math.max(0.0f, this.xMin));
            float fDataXToPixel2 = dataXToPixel(this.previewValue);
            float fMax2 = Math.max(fDataXToPixel, this.plotLeft);
            float fMin = Math.min(fDataXToPixel2, this.plotRight);
            if (!(fMin <= fMax2)) {
                Paint paint3 = new Paint(1);
                paint3.setColor(Color.argb(80, 76, 175, 80));
                paint3.setStyle(Paint.Style.FILL);
                canvas.drawRect(fMax2, this.plotTop, fMin, this.plotBottom, paint3);
            }
        }
        Paint paint4 = this.gridLinePaint;
        float f9 = this.density;
        Paint paint5 = this.axisLabelPaint;
        // Six grid lines at fifths of the plot. With xMin 0 and xMax 2 the labels read 0.0s, 0.4s,
        // 0.8s, 1.2s, 1.6s and 2.0s.
        for (int i25 = 0; i25 <= 5; i25++) {
            float fraction = i25;
            float divisions = 5;
            float f10 = fraction / divisions * this.plotWidth + this.plotLeft;
            canvas.drawLine(f10, this.plotTop, f10, this.plotBottom, paint4);
            float f11 = (this.xMax - this.xMin) * fraction / divisions + this.xMin;
            canvas.drawText(String.format(Locale.US, "%.1fs", f11), f10, this.plotBottom + ((int) (12.0f * f9)), paint5);
        }
        for (int i26 = 0; i26 <= 5; i26++) {
            float fraction = i26;
            float divisions = 5;
            float f12 = this.plotBottom - fraction / divisions * this.plotHeight;
            canvas.drawLine(this.plotLeft, f12, this.plotRight, f12, paint4);
            float f13 = (this.yMax - this.yMin) * fraction / divisions + this.yMin;
            String label = String.format(Locale.US, "%.0f", f13);
            // The y labels are right-aligned against the plot, and the alignment is reset to
            // CENTER afterwards because the x labels share this paint.
            paint5.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label, this.plotLeft - ((int) (4.0f * f9)), f12 + ((int) (3.0f * f9)), paint5);
            paint5.setTextAlign(Paint.Align.CENTER);
        }
        paint5.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(2131820995) + " (s)", (this.plotLeft + this.plotRight) / 2.0f, this.plotBottom + ((int) (22.0f * f9)), paint5);
        canvas.save();
        float f14 = this.smallGap + ((int) (8.0f * f9));
        float f15 = (this.plotTop + this.plotBottom) / 2.0f;
        // Rotates by −90° around the label anchor so the y title reads bottom to top. The
        // save/restore pair undoes the rotation.
        canvas.rotate(-90.0f, f14, f15);
        canvas.drawText(getContext().getString(2131820994), f14, f15 + ((int) (f9 * 4.0f)), paint5);
        canvas.restore();
        // Horizontal slider for the visible time range
        int sliderY = i20 - (int) (this.density * 6.0f);
        int trackLeft = this.plotLeft;
        int trackRight = this.plotRight;
        float f18 = trackRight - trackLeft;
        int thumb = this.cursorRadius;
        int thumbDiameter = thumb * 2;
        // The touch rectangle extends one thumb radius past each track end and two radii above and
        // below. onTouchEvent recovers the track ends by subtracting cursorRadius, so both places
        // must use the same inset.
        this.xRangeBarRect.set(trackLeft - thumb, sliderY - thumbDiameter, trackRight + thumb, thumbDiameter + sliderY);
        float f16 = trackLeft;
        float centerY = sliderY;
        float halfThickness = this.separatorWidth / 2.0f;
        float trackTop = centerY - halfThickness;
        float trackBottom = halfThickness + centerY;
        canvas.drawRoundRect(new RectF(f16, trackTop, trackRight, trackBottom), halfThickness, halfThickness, this.sliderTrackPaint);
        // The thumbs map the whole 0–20 s domain rather than the visible range. With xMin 2, xMax
        // 10 and a 200 px track, the thumbs sit 20 px and 100 px from the left end.
        float f19 = (this.xMin / 20.0f) * f18 + f16;
        float f20 = (this.xMax / 20.0f) * f18 + f16;
        canvas.drawRoundRect(new RectF(f19, trackTop, f20, trackBottom), halfThickness, halfThickness, this.sliderFillPaint);
        float thumbRadius = thumb;
        canvas.drawCircle(f19, centerY, thumbRadius, this.sliderThumbPaint);
        canvas.drawCircle(f20, centerY, thumbRadius, this.sliderThumbPaint);
        // Vertical slider for the visible value range
        int sliderX = this.smallGap + (int) (this.density * 6.0f);
        int verticalTop = this.plotTop;
        int verticalBottom = this.plotBottom;
        float verticalLength = verticalBottom - verticalTop;
        int verticalThumb = this.cursorRadius;
        int verticalDiameter = verticalThumb * 2;
        // Same scheme on the vertical track, over the whole 0–1000 range.
        this.yRangeBarRect.set(sliderX - verticalDiameter, verticalTop - verticalThumb, verticalDiameter + sliderX, verticalBottom + verticalThumb);
        float trackCenterX = sliderX;
        float verticalHalf = this.separatorWidth / 2.0f;
        float verticalTrackLeft = trackCenterX - verticalHalf;
        float verticalTrackRight = verticalHalf + trackCenterX;
        float verticalTrackBottom = verticalBottom;
        canvas.drawRoundRect(new RectF(verticalTrackLeft, verticalTop, verticalTrackRight, verticalTrackBottom), verticalHalf, verticalHalf, this.sliderTrackPaint);
        // The track is inverted, so value 0 sits at the bottom and 1000 at the top.
        float minThumbY = verticalTrackBottom - this.yMin / 1000.0f * verticalLength;
        float maxThumbY = verticalTrackBottom - this.yMax / 1000.0f * verticalLength;
        canvas.drawRoundRect(new RectF(verticalTrackLeft, maxThumbY, verticalTrackRight, minThumbY), verticalHalf, verticalHalf, this.sliderFillPaint);
        float verticalThumbRadius = verticalThumb;
        canvas.drawCircle(trackCenterX, minThumbY, verticalThumbRadius, this.sliderThumbPaint);
        canvas.drawCircle(trackCenterX, maxThumbY, verticalThumbRadius, this.sliderThumbPaint);
        canvas.save();
        // The clip stops curve parts outside the visible range from drawing over the axes and
        // labels. It is undone by the restore after the points.
        canvas.clipRect(this.plotLeft, this.plotTop, this.plotRight, this.plotBottom);
        if (this.currentPoints != null && !this.currentPoints.isEmpty()) {
            // The curve path is built from a sorted copy so the stored list order is left
            // untouched.
            ArrayList arrayList = new ArrayList<>(this.currentPoints);
            Collections.sort(arrayList, Comparator.comparingDouble(new ValueExtractor(2)));
            Path path4 = new Path();
            boolean z = true;
            int size = arrayList.size();
            for (int i29 = 0; i29 < size; i29++) {
                double[] dArr = (double[]) arrayList.get(i29);
                float fDataXToPixel3 = dataXToPixel((float) dArr[0]);
                float fDataYToPixel = dataYToPixel((float) dArr[1]);
                if (z) {
                    path4.moveTo(fDataXToPixel3, fDataYToPixel);
                    z = false;
                    continue;
                }
                path4.lineTo(fDataXToPixel3, fDataYToPixel);
            }
            canvas.drawPath(path4, this.curvePaint);
            // The dots come from the original list so that the loop index matches
            // selectedPointIndex.
            for (int i30 = 0; i30 < this.currentPoints.size(); i30++) {
                double[] dArr2 = (double[]) this.currentPoints.get(i30);
                float fDataXToPixel4 = dataXToPixel((float) dArr2[0]);
                float fDataYToPixel2 = dataYToPixel((float) dArr2[1]);
                if (i30 == this.selectedPointIndex) {
                    canvas.drawCircle(fDataXToPixel4, fDataYToPixel2, this.selectedPointRadius, this.selectedPointPaint);
                } else {
                    canvas.drawCircle(fDataXToPixel4, fDataYToPixel2, this.pointRadius, this.pointPaint);
                }
            }
        }
        canvas.restore();
        Paint paint6 = this.buttonTextPaint;
        Paint paint7 = this.buttonPaint;
        float f21 = (int) (3.0f * this.density);
        float f22 = (int) (this.density * 4.0f);
        // The bottom buttons form two equal columns across the chart width, less two paddings and
        // a 3 dp gap. The lower row ends one padding above the bottom, and the upper row sits 3 dp
        // above it.
        float f23 = (i - (this.padding * 2) - f21) / 2.0f;
        float f24 = height - this.buttonSize - this.padding;
        float buttonHeight = this.buttonSize;
        float f25 = f24 - buttonHeight - f21;
        float f26 = this.padding;
        float f27 = f26 + f23;
        float f30 = f25 + buttonHeight;
        RectF rectF9 = this.overlayButtonRect;
        rectF9.set(f26, f25, f27, f30);
        paint7.setColor(this.overlayActive ? Color.argb(255, 76, 175, 80) : Color.argb(255, 96, 125, 139));
        canvas.drawRoundRect(rectF9, f22, f22, paint7);
        canvas.drawText(getContext().getString(this.overlayActive ? 2131821011 : 2131821010), rectF9.centerX(), rectF9.centerY() + f22, paint6);
        float f28 = f27 + f21;
        float f29 = f28 + f23;
        RectF rectF10 = this.clearRect;
        rectF10.set(f28, f25, f29, f30);
        paint7.setColor(Color.argb(255, 255, 152, 0));
        canvas.drawRoundRect(rectF10, f22, f22, paint7);
        canvas.drawText(getContext().getString(2131821041), rectF10.centerX(), rectF10.centerY() + f22, paint6);
        float lowerBottom = f24 + buttonHeight;
        RectF rectF11 = this.editPatternRect;
        rectF11.set(f26, f24, f27, lowerBottom);
        paint7.setColor(Color.argb(255, 60, 60, 65));
        canvas.drawRoundRect(rectF11, f22, f22, paint7);
        this.outlinePaint.setColor(Color.argb(100, 150, 150, 150));
        canvas.drawRoundRect(rectF11, f22, f22, this.outlinePaint);
        canvas.drawText(getContext().getString(2131820668), rectF11.centerX(), rectF11.centerY() + f22, paint6);
        RectF rectF13 = this.saveRect;
        rectF13.set(f28, f24, f29, lowerBottom);
        paint7.setColor(Color.argb(255, 76, 175, 80));
        canvas.drawRoundRect(rectF13, f22, f22, paint7);
        canvas.drawText(getContext().getString(2131820606), rectF13.centerX(), rectF13.centerY() + f22, paint6);
        // Drawn after the chart, into the strip to the right of the chart edge.
        if (this.adjustPanelExpanded) {
            drawAdjustPanel(canvas, i, height);
        }
        // Drawn last so the open scope list covers the plot beneath it.
        if (this.scopeMenuOpen && !this.scopeSwitchLocked) {
            int i32 = this.smallGap;
            int i33 = (int) (selectorTop + this.scopeRowHeight);
            int i34 = i - i32;
            Paint paint8 = this.gridLinePaint;
            Paint paint9 = this.panelTextPaint;
            Paint paint10 = this.scopeSelectedPaint;
            int i35 = i34 - i32;
            int i36 = this.scopeRowGap;
            float f31 = this.density;
            RectF rectF14 = this.scopeListRect;
            float listLeft = i32;
            float listRight = i34;
            // The list is two rows high, each row being scopeRowGap (an alias of buttonSize).
            rectF14.set(listLeft, i33, listRight, i36 * 2 + i33);
            Path path5 = new Path();
            float iC3 = (int) (8.0f * f31);
            // Only the bottom corners are rounded, so the list joins the selector, whose bottom
            // corners are square while the list is open.
            path5.addRoundRect(rectF14, new float[]{0.0f, 0.0f, 0.0f, 0.0f, iC3, iC3, iC3, iC3}, Path.Direction.CW);
            canvas.drawPath(path5, this.scopeBackgroundPaint);
            for (int i37 = 0; i37 < 2; i37++) {
                float f32 = i37 * i36 + i33;
                float optionHeight = i36;
                float optionBottom = f32 + optionHeight;
                this.scopeOptionRects[i37].set(listLeft, f32, listRight, optionBottom);
                if (i37 == this.selectedScopeIndex) {
                    int horizontalInset = (int) (4.0f * f31);
                    float verticalInset = (int) (2.0f * f31);
                    RectF highlight = new RectF(i32 + horizontalInset, f32 + verticalInset, i34 - horizontalInset, optionBottom - verticalInset);
                    float highlightRadius = horizontalInset;
                    canvas.drawRoundRect(highlight, highlightRadius, highlightRadius, paint10);
                } else if (i37 == this.hoveredScopeIndex) {
                    int horizontalInset = (int) (4.0f * f31);
                    float verticalInset = (int) (2.0f * f31);
                    RectF highlight = new RectF(i32 + horizontalInset, f32 + verticalInset, i34 - horizontalInset, optionBottom - verticalInset);
                    paint10.setAlpha(100);
                    float highlightRadius = horizontalInset;
                    canvas.drawRoundRect(highlight, highlightRadius, highlightRadius, paint10);
                    paint10.setAlpha(255);
                }
                String string2 = getContext().getString(labelIds[i37]);
                Paint.FontMetrics fontMetrics3 = paint9.getFontMetrics();
                float f33 = optionHeight / 2.0f + f32 - ((fontMetrics3.ascent + fontMetrics3.descent) / 2.0f);
                paint9.setColor(i37 == this.selectedScopeIndex ? -1 : Color.argb(200, 220, 220, 220));
                canvas.drawText(string2, i35 / 2.0f + listLeft, f33, paint9);
                // A divider is drawn only between the two rows, not after the last one.
                if (i37 < 1) {
                    paint8.setColor(Color.argb(40, 100, 100, 100));
                    int iC4 = (int) (12.0f * f31);
                    canvas.drawLine(i32 + iC4, optionBottom, i34 - iC4, optionBottom, paint8);
                }
            }
        }
    }

    /**
     * The measure specs are ignored. The size depends only on whether the adjust panel is open.
     */
    @Override
    public final void onMeasure(int i, int i2) {
        setMeasuredDimension(this.chartWidth + (this.adjustPanelExpanded ? this.adjustPanelWidth : 0), this.chartHeight);
    }

    /**
     * Action codes: 0 down, 1 up, 2 move, 3 cancel. Controls are tested in a fixed order, and the
     * first hit consumes the event.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // While the overlay mode is on, every event is consumed. Only an up inside the overlay
        // button turns the mode off.
        if (this.overlayActive) {
            if (motionEvent.getActionMasked() == 1 && this.overlayButtonRect.contains(x, y)) {
                this.overlayActive = false;
                invalidate();
                return true;
            }
            return true;
        }
        // Button actions fire on up or cancel, not on down. Down handles the adjust panel, the
        // scope list, range thumbs, picking points, double taps and the start of a window drag.
        switch (motionEvent.getActionMasked()) {
            case 0:
                // The panel controls are tested first so they win over anything drawn beneath
                // them. The arrows and the step choice need a selected point.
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
                    // A horizontal step is one tenth of the vertical one, so 0.1, 1 and 10 become
                    // 0.01 s, 0.1 s and 1 s. The guards match those in nudgeSelectedPointX and the
                    // greyed-out drawing.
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
                    for (int i6 = 0; i6 < 3; i6++) {
                        if (this.stepRects[i6].contains(x, y) && this.selectedPointIndex >= 0) {
                            this.stepMode = i6;
                            invalidate();
                            return true;
                        }
                    }
                    if (this.lockRect.contains(x, y) && this.selectedPointIndex >= 0 && !isSelectedPointFirst()) {
                        this.pointLocked = !this.pointLocked;
                        invalidate();
                        return true;
                    }
                    // Copy makes new arrays, so later edits to the curve leave the copied points
                    // unchanged.
                    if (this.copyRect.contains(x, y) && this.currentPoints != null && !this.currentPoints.isEmpty()) {
                        COPIED_POINTS = new ArrayList<>();
                        for (double[] dArr : (List<double[]>) this.currentPoints) {
                            COPIED_POINTS.add(new double[]{dArr[0], dArr[1]});
                        }
                        invalidate();
                        return true;
                    }
                    // Paste also copies each array, so pasting the same points twice gives two
                    // independent curves. The old selection is dropped because its index no longer
                    // applies.
                    if (this.pasteRect.contains(x, y) && COPIED_POINTS != null && !COPIED_POINTS.isEmpty()) {
                        this.currentPoints.clear();
                        ArrayList copied = COPIED_POINTS;
                        int size = copied.size();
                        for (int i7 = 0; i7 < size; i7++) {
                            double[] dArr = (double[]) copied.get(i7);
                            this.currentPoints.add(new double[]{dArr[0], dArr[1]});
                        }
                        this.selectedPointIndex = -1;
                        recomputeAxisRange(false);
                        invalidate();
                        return true;
                    }
                }
                // Any down while the list is open closes it. A down on an option also switches
                // scope; anywhere else it falls through to the checks below.
                if (this.scopeMenuOpen && !this.scopeSwitchLocked) {
                    for (int i7 = 0; i7 < 2; i7++) {
                        if (this.scopeOptionRects[i7].contains(x, y)) {
                            setSelectedScopeIndex(i7);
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
                if (this.scopeSelectorRect.contains(x, y) && !this.scopeSwitchLocked) {
                    this.scopeMenuOpen = !this.scopeMenuOpen;
                    invalidate();
                    return true;
                }
                // Picks the nearer thumb. A tie goes to the max thumb (0).
                if (this.xRangeBarRect.contains(x, y)) {
                    float f = this.xRangeBarRect.left + this.cursorRadius;
                    float f2 = (this.xRangeBarRect.right - this.cursorRadius) - f;
                    float f3 = f + ((this.xMin / 20.0f) * f2);
                    float f4 = f + ((this.xMax / 20.0f) * f2);
                    if (Math.abs(x - f3) < Math.abs(x - f4)) {
                        this.activeHandle = 2;
                        return true;
                    }
                    this.activeHandle = 0;
                    return true;
                }
                // Same choice for the vertical slider. A tie goes to the max thumb (1).
                if (this.yRangeBarRect.contains(x, y)) {
                    float f5 = this.yRangeBarRect.bottom - this.cursorRadius;
                    float f6 = f5 - (this.yRangeBarRect.top + this.cursorRadius);
                    float f7 = f5 - ((this.yMin / 1000.0f) * f6);
                    float f8 = f5 - ((this.yMax / 1000.0f) * f6);
                    if (Math.abs(y - f7) < Math.abs(y - f8)) {
                        this.activeHandle = 3;
                        return true;
                    }
                    this.activeHandle = 1;
                    return true;
                }
                // The first point in list order within hitRadius wins, even if a later point is
                // closer.
                int i8 = -1;
                if (this.currentPoints != null) {
                    for (int i9 = 0; i9 < this.currentPoints.size(); i9++) {
                        double[] dArr2 = (double[]) this.currentPoints.get(i9);
                        if (Math.hypot(x - dataXToPixel((float) dArr2[0]), y - dataYToPixel((float) dArr2[1])) <= this.hitRadius) {
                            i8 = i9;
                            break;
                        }
                    }
                }
                if (i8 >= 0) {
                    this.selectedPointIndex = i8;
                    this.pointDragging = true;
                    double[] dArr3 = (double[]) this.currentPoints.get(i8);
                    double d = dArr3[0];
                    double d2 = dArr3[1];
                    invalidate();
                    return true;
                }
                // A touch outside the header, or on a header button, is tap handling. A touch on
                // the header background starts a window drag.
                if (!this.chartRect.contains(x, y) || this.addButtonRect.contains(x, y) || this.removeButtonRect.contains(x, y)
                        || this.resetButtonRect.contains(x, y) || this.expandButtonRect.contains(x, y)) {
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    // A double tap adds a point only if the second tap lands inside the plot
                    // bounds.
                    if (jCurrentTimeMillis - this.lastTapTime < 300L && x >= this.plotLeft && x <= this.plotRight
                            && y >= this.plotTop && y <= this.plotBottom) {
                        addPoint(x, y);
                        // Resetting to 0 stops a third quick tap from counting as another double
                        // tap.
                        this.lastTapTime = 0L;
                        return true;
                    }
                    this.lastTapTime = jCurrentTimeMillis;
                    return true;
                }
                // Records the raw screen position and the window position. Moves are applied as
                // offsets from these, not as deltas between moves.
                this.panelDragging = true;
                this.touchDownRawX = motionEvent.getRawX();
                this.touchDownRawY = motionEvent.getRawY();
                WindowManager.LayoutParams params = this.layoutParams;
                if (params != null) {
                    this.startWindowX = params.x;
                    this.startWindowY = params.y;
                }
                return true;
            // Up and cancel share this path, so a cancel inside a button also triggers that
            // button.
            case 1:
            case 3:
                boolean z = this.pointDragging || this.panelDragging || this.activeHandle >= 0;
                this.pointDragging = false;
                this.panelDragging = false;
                this.upPressed = false;
                this.downPressed = false;
                this.leftPressed = false;
                this.rightPressed = false;
                this.activeHandle = -1;
                // The up that ends a drag only ends it, so releasing over a button does not press
                // it.
                if (z) {
                    invalidate();
                    return true;
                }
                if (this.overlayButtonRect.contains(x, y)) {
                    this.overlayActive = true;
                    invalidate();
                    return true;
                }
                // Closes the pattern editor overlay if one is open.
                if (this.editPatternRect.contains(x, y)) {
                    Item scopeEditListener = this.editListener;
                    // The listener is cast to OverlayBinding, so any other Item would
                    // throw ClassCastException here and in the save path.
                    if (scopeEditListener != null) {
                        GeneralRecognitionController generalRecognitionController = ((OverlayBinding) scopeEditListener).controller;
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
                // Adds a point 0.5 s after the last point in list order, capped at 20 s, at the
                // same value. With no points it adds (0.5 s, 50). The round trip through pixels
                // clamps the point to the axis ranges.
                if (this.addButtonRect.contains(x, y)) {
                    if (this.currentPoints != null && !this.currentPoints.isEmpty()) {
                        List list = this.currentPoints;
                        double[] dArr4 = (double[]) list.get(list.size() - 1);
                        addPoint(dataXToPixel(Math.min(((float) dArr4[0]) + 0.5f, 20.0f)), dataYToPixel((float) dArr4[1]));
                        return true;
                    }
                    // Only reached when the list is empty.
                    addPoint(dataXToPixel(0.5f), dataYToPixel(50.0f));
                    return true;
                }
                if (this.removeButtonRect.contains(x, y)) {
                    boolean canRemove;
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
                // Leaves a single point at (0, 0). When exactly one point exists, that array is
                // reused instead of replaced.
                if (this.resetButtonRect.contains(x, y)) {
                    if (this.currentPoints != null) {
                        if (this.currentPoints.size() == 1) {
                            double[] dArr5 = (double[]) this.currentPoints.get(0);
                            dArr5[0] = 0.0d;
                            dArr5[1] = 0.0d;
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
                // requestLayout is needed because onMeasure reports a different width while the
                // panel is open.
                if (this.expandButtonRect.contains(x, y)) {
                    this.adjustPanelExpanded = !this.adjustPanelExpanded;
                    requestLayout();
                    invalidate();
                    return true;
                }
                // Nothing is handed over without an edit listener, nor when no general pattern is
                // active.
                if (this.saveRect.contains(x, y)) {
                    if (this.editListener != null) {
                        // Curves are handed over with times in milliseconds
                        HashMap map = new HashMap<>();
                        // Each curve's time is converted from seconds to milliseconds on the way
                        // out, so 1.5 s becomes 1500. setAllScopeDataPoints divides by 1000 on the
                        // way back in.
                        for (Map.Entry entry : (Set<Map.Entry>) this.scopeDataPoints.entrySet()) {
                            String str = (String) entry.getKey();
                            int i10 = 0;
                            while (true) {
                                String[] strArr = SensitivitySettings.scopeModes;
                                // The scope name is matched against
                                // SensitivitySettings.scopeModes. A name with no match is stored
                                // under index 0.
                                if (i10 >= 2) {
                                    i10 = 0;
                                    break;
                                }
                                if (strArr[i10].equals(str)) {
                                    break;
                                }
                                i10++;
                            }
                            ArrayList arrayList = new ArrayList<>();
                            for (double[] dArr6 : (List<double[]>) entry.getValue()) {
                                arrayList.add(new double[]{dArr6[0] * 1000.0d, dArr6[1]});
                            }
                            map.put(i10, arrayList);
                        }
                        HashMap map2 = new HashMap<>();
                        for (Map.Entry entry2 : (Set<Map.Entry>) this.scopeCoefficients.entrySet()) {
                            String str2 = (String) entry2.getKey();
                            int i11 = 0;
                            while (true) {
                                String[] strArr2 = SensitivitySettings.scopeModes;
                                if (i11 >= 2) {
                                    i11 = 0;
                                    break;
                                }
                                if (strArr2[i11].equals(str2)) {
                                    break;
                                }
                                i11++;
                            }
                            map2.put(i11, new HashMap<>((Map) entry2.getValue()));
                        }
                        OverlayBinding overlayBinding = (OverlayBinding) this.editListener;
                        GeneralPatternConfigManager generalPatternConfigManagerGetInstance = GeneralPatternConfigManager.getInstance();
                        // The curves and coefficients are only written into the settings while a
                        // general pattern is active.
                        if (!generalPatternConfigManagerGetInstance.isActive()) {
                            return true;
                        }
                        SensitivitySettings sensitivitySettings = overlayBinding.listener;
                        for (Map.Entry entry3 : (Set<Map.Entry>) map.entrySet()) {
                            String strScopeName = SensitivitySettings.scopeName((Integer) entry3.getKey());
                            List list2 = (List) entry3.getValue();
                            sensitivitySettings.curves.put(strScopeName, list2);
                        }
                        HashMap map3 = new HashMap<>();
                        for (Map.Entry entry4 : (Set<Map.Entry>) map2.entrySet()) {
                            map3.put(SensitivitySettings.scopeName((Integer) entry4.getKey()), new HashMap<>((Map) entry4.getValue()));
                        }
                        // scopeCurves is replaced wholesale with fresh copies rather than merged
                        // with earlier entries.
                        sensitivitySettings.scopeCurves = new HashMap<>();
                        for (Map.Entry entry5 : (Set<Map.Entry>) map3.entrySet()) {
                            sensitivitySettings.scopeCurves.put((String) entry5.getKey(), new HashMap<>((Map) entry5.getValue()));
                        }
                        // If stagePattern returns true, the scope state is told about the save and
                        // the pending pattern is applied. Otherwise the active pattern is saved
                        // directly.
                        if (generalPatternConfigManagerGetInstance.stagePattern(sensitivitySettings)) {
                            if (overlayBinding.controller.scopeState != null) {
                                overlayBinding.controller.scopeState.reloadPattern();
                            }
                            generalPatternConfigManagerGetInstance.applyPendingPattern(new ProfileInstallerHelper(28));
                            return true;
                        }
                        generalPatternConfigManagerGetInstance.saveActivePattern(sensitivitySettings, new TaskHolder(20, overlayBinding));
                        return true;
                    }
                    return true;
                }
                // Restores the same two default points the constructor creates for every scope.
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
                // An up that hit no control goes to the base class.
                return super.onTouchEvent(motionEvent);
            case 2:
                // While dragging a point, y always follows the finger, clamped to 0–1000.
                if (this.pointDragging) {
                    int index = this.selectedPointIndex;
                    if (index >= 0) {
                        if (this.currentPoints != null && index < this.currentPoints.size()) {
                            float fPixelToDataY = pixelToDataY(y);
                            double[] dArr7 = (double[]) this.currentPoints.get(index);
                            ArrayList arrayList2 = new ArrayList<>(this.currentPoints);
                            Collections.sort(arrayList2, Comparator.comparingDouble(new ValueExtractor(0)));
                            // x moves only when the point is unlocked and is not the first entry
                            // of the sorted copy. indexOf finds the live array because arrays
                            // compare by identity.
                            if (arrayList2.indexOf(dArr7) != 0 && !this.pointLocked) {
                                float fPixelToDataX = pixelToDataX(x);
                                int iIndexOf = arrayList2.indexOf(dArr7);
                                // Keeps 0.01 s clear of the sorted neighbours, with 20 s as the
                                // ceiling. With neighbours at 1.0 and 2.0 the point stays within
                                // 1.01–1.99.
                                float clamped = Math.max(iIndexOf > 0 ? ((float) ((double[]) arrayList2.get(iIndexOf - 1))[0]) + 0.01f : 0.01f,
                                        Math.min(iIndexOf < arrayList2.size() - 1 ? ((float) ((double[]) arrayList2.get(iIndexOf + 1))[0]) - 0.01f : 20.0f, fPixelToDataX));
                                ((double[]) this.currentPoints.get(index))[0] = clamped;
                            }
                            ((double[]) this.currentPoints.get(index))[1] = Math.max(0.0f, Math.min(1000.0f, fPixelToDataY));
                            // Passing true lets a manually set range grow to keep the dragged
                            // point in view.
                            recomputeAxisRange(true);
                            invalidate();
                            return true;
                        }
                        return true;
                    }
                }
                // Moves the window by the finger's total travel since the down event, which avoids
                // rounding drift between moves.
                if (this.panelDragging && this.layoutParams != null && this.windowManager != null) {
                    moveTo(this.startWindowX + ((int) (motionEvent.getRawX() - this.touchDownRawX)),
                            this.startWindowY + ((int) (motionEvent.getRawY() - this.touchDownRawY)));
                    return true;
                }
                // Maps the finger position along the track to a 0–1 fraction, clamped, and then to
                // 0–20 s or 0–1000. On a 200 px track, a finger 100 px from the left end gives 10
                // s.
                int handle = this.activeHandle;
                if (handle >= 0) {
                    float f9 = this.xRangeBarRect.left + this.cursorRadius;
                    float f10 = this.xRangeBarRect.right - this.cursorRadius;
                    float f11 = this.yRangeBarRect.top + this.cursorRadius;
                    float f12 = this.yRangeBarRect.bottom - this.cursorRadius;
                    if (handle == 0) {
                        // The max thumbs stay at least 1 s (or 10) above the min and never below 1
                        // (or 10).
                        float value = Math.max(0.0f, Math.min(1.0f, (x - f9) / (f10 - f9))) * 20.0f;
                        // With xMin 5 and the finger at 2 s, xMax becomes max(6, 2) = 6. The value
                        // is written to both the live and the drag copy so recomputeAxisRange
                        // keeps it.
                        this.xMax = this.dragXMax = Math.max(Math.max(this.xMin + 1.0f, 1.0f), Math.min(20.0f, value));
                        this.xMaxDragged = true;
                    } else if (handle == 1) {
                        float value = Math.max(0.0f, Math.min(1.0f, (f12 - y) / (f12 - f11))) * 1000.0f;
                        this.yMax = this.dragYMax = Math.max(Math.max(this.yMin + 10.0f, 10.0f), Math.min(1000.0f, value));
                        this.yMaxDragged = true;
                    } else if (handle == 2) {
                        float value = Math.max(0.0f, Math.min(1.0f, (x - f9) / (f10 - f9))) * 20.0f;
                        // The min thumbs stay at least 1 s (or 10) below the current max and never
                        // below 0.
                        this.xMin = this.dragXMin = Math.max(0.0f, Math.min(this.xMax - 1.0f, value));
                        this.xMinDragged = true;
                    } else if (handle == 3) {
                        float value = Math.max(0.0f, Math.min(1.0f, (f12 - y) / (f12 - f11))) * 1000.0f;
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
     * Draws the fine-adjust panel between x = i and i + adjustPanelWidth at full height i2. It
     * also lays out the arrow, step, lock, copy and paste hit rectangles used by onTouchEvent.
     */
    public final void drawAdjustPanel(Canvas canvas, int i, int i2) {
        int right = i + this.adjustPanelWidth;
        float panelLeft = i;
        float panelRight = right;
        float panelBottom = i2;
        float radius = this.cornerRadius;
        canvas.drawRoundRect(new RectF(panelLeft, 0.0f, panelRight, panelBottom), radius, radius, this.scopeHeaderPaint);
        String string = getContext().getString(2131820992);
        Paint paint = this.headerTextPaint;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int header = this.headerHeight;
        float f = (header / 2.0f) - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
        int horizontalSum = i + right;
        canvas.drawText(string, horizontalSum / 2.0f, f, paint);
        Paint gridPaint = this.gridLinePaint;
        gridPaint.setColor(Color.argb(40, 100, 100, 100));
        canvas.drawLine(panelLeft, 0.0f, panelLeft, panelBottom, gridPaint);
        gridPaint.setColor(Color.argb(60, 100, 100, 100));
        float headerBottom = header;
        canvas.drawLine(panelLeft, headerBottom, panelRight, headerBottom, gridPaint);
        // z means a point is selected. z2 means its x may also change. The greyed-out states here
        // mirror the guards in onTouchEvent.
        boolean z = this.selectedPointIndex >= 0;
        boolean z2 = z && !this.pointLocked && !isSelectedPointFirst();
        float density = this.density;
        int iC = (int) (8.0f * density);
        int i3 = header + iC;
        int centerX = horizontalSum / 2;
        int padSize = this.adjustButtonSize;
        int halfPad = padSize / 2;
        int padLeftPx = centerX - halfPad;
        float padLeft = padLeftPx;
        float padTop = i3;
        float padRight = padLeftPx + padSize;
        int padBottomPx = i3 + padSize;
        float padBottom = padBottomPx;
        this.panelTopRect.set(padLeft, padTop, padRight, padBottom);
        int padCenterYPx = halfPad + i3;
        float padCenterX = centerX;
        float halfArrowWidth = this.arrowWidth / 2.0f;
        float columnLeft = padCenterX - halfArrowWidth;
        float columnRight = halfArrowWidth + padCenterX;
        float padCenterY = padCenterYPx;
        float halfArrowHeight = this.arrowHeight / 2.0f;
        // Each arrow's hit rectangle runs from the pad edge to the 22 dp centre square. The centre
        // square itself has no action.
        this.upRect.set(columnLeft, padTop, columnRight, padCenterY - halfArrowHeight);
        this.downRect.set(columnLeft, halfArrowHeight + padCenterY, columnRight, padBottom);
        float rowTop = padCenterY - halfArrowWidth;
        float rowBottom = halfArrowWidth + padCenterY;
        this.leftRect.set(padLeft, rowTop, padCenterX - halfArrowHeight, rowBottom);
        this.rightRect.set(halfArrowHeight + padCenterX, rowTop, padRight, rowBottom);
        int iArgb = Color.argb(255, 76, 175, 80);
        int iArgb2 = Color.argb(255, 60, 130, 70);
        int iArgb3 = Color.argb(255, 60, 60, 65);
        float halfPadSize = padSize / 2.0f;
        float armTop = padCenterY - halfPadSize;
        float armLeft = padCenterX - halfPadSize;
        float armRight = halfPadSize + padCenterX;
        float armBottom = halfPadSize + padCenterY;
        Paint buttonFill = this.buttonPaint;
        buttonFill.setColor(!z ? iArgb3 : iArgb);
        canvas.drawRect(new RectF(columnLeft, rowTop, columnRight, rowBottom), buttonFill);
        buttonFill.setColor(!z ? iArgb3 : this.upPressed ? iArgb2 : iArgb);
        float capLength = iC * 2;
        float capRadius = iC;
        // Each arm is a rounded cap (8 dp radius) plus a plain rectangle filling to the centre, so
        // only the outer end looks rounded.
        canvas.drawRoundRect(new RectF(columnLeft, armTop, columnRight, armTop + capLength), capRadius, capRadius, buttonFill);
        canvas.drawRect(columnLeft, armTop + capRadius, columnRight, rowTop, buttonFill);
        buttonFill.setColor(!z ? iArgb3 : this.downPressed ? iArgb2 : iArgb);
        canvas.drawRoundRect(new RectF(columnLeft, armBottom - capLength, columnRight, armBottom), capRadius, capRadius, buttonFill);
        canvas.drawRect(columnLeft, rowBottom, columnRight, armBottom - capRadius, buttonFill);
        buttonFill.setColor(!z2 ? iArgb3 : this.leftPressed ? iArgb2 : iArgb);
        canvas.drawRoundRect(new RectF(armLeft, rowTop, armLeft + capLength, rowBottom), capRadius, capRadius, buttonFill);
        canvas.drawRect(armLeft + capRadius, rowTop, columnLeft, rowBottom, buttonFill);
        buttonFill.setColor(!z2 ? iArgb3 : this.rightPressed ? iArgb2 : iArgb);
        canvas.drawRoundRect(new RectF(armRight - capLength, rowTop, armRight, rowBottom), capRadius, capRadius, buttonFill);
        canvas.drawRect(columnRight, rowTop, armRight - capRadius, rowBottom, buttonFill);
        int iC2 = (int) (14.0f * density);
        int iC3 = (int) (6.0f * density);
        Drawable drawable = this.upIcon;
        if (drawable != null) {
            int i4 = iC2 / 2;
            int i5 = (int) ((iC2 / 2.0f) + (armTop + iC3));
            drawable.setBounds(centerX - i4, i5 - i4, centerX + i4, i5 + i4);
            drawable.setColorFilter(z ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            drawable.draw(canvas);
        }
        Drawable drawable2 = this.downIcon;
        if (drawable2 != null) {
            int i6 = (int) (armBottom - iC3 - (iC2 / 2.0f));
            int i7 = iC2 / 2;
            drawable2.setBounds(centerX - i7, i6 - i7, centerX + i7, i6 + i7);
            drawable2.setColorFilter(z ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            drawable2.draw(canvas);
        }
        Drawable drawable3 = this.leftIcon;
        if (drawable3 != null) {
            int i8 = (int) ((iC2 / 2.0f) + (armLeft + iC3));
            int i10 = iC2 / 2;
            drawable3.setBounds(i8 - i10, padCenterYPx - i10, i8 + i10, padCenterYPx + i10);
            drawable3.setColorFilter(z2 ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            drawable3.draw(canvas);
        }
        Drawable drawable4 = this.rightIcon;
        if (drawable4 != null) {
            int i11 = (int) (armRight - iC3 - (iC2 / 2.0f));
            int i13 = iC2 / 2;
            drawable4.setBounds(i11 - i13, padCenterYPx - i13, i11 + i13, padCenterYPx + i13);
            drawable4.setColorFilter(z2 ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            drawable4.draw(canvas);
        }
        int textOffset = (int) (12.0f * density);
        int iC4 = padBottomPx + textOffset;
        String stepLabel = getContext().getString(2131821058);
        Paint paint2 = this.scopeLabelPaint;
        paint2.setTextAlign(Paint.Align.LEFT);
        paint2.setAlpha(z ? 200 : 80);
        int iC5 = i + iC;
        float textLeft = iC5;
        canvas.drawText(stepLabel, textLeft, textOffset + iC4, paint2);
        paint2.setAlpha(200);
        String[] strArr = {getContext().getString(2131821059), getContext().getString(2131821060), getContext().getString(2131821061)};
        int iC6 = iC4 + ((int) (20.0f * density));
        int rowHeight = this.optionRowHeight;
        // Each step row is hit-tested across the full panel width, not just the radio circle.
        for (int i14 = 0; i14 < 3; i14++) {
            int i15 = i14 * rowHeight + iC6;
            int i16 = rowHeight / 2 + i15;
            this.stepRects[i14].set(panelLeft, i15, panelRight, i15 + rowHeight);
            Paint paint3 = new Paint(1);
            paint3.setStyle(Paint.Style.STROKE);
            paint3.setStrokeWidth((int) (2.0f * density));
            paint3.setColor(!z ? Color.argb(80, 100, 100, 100) : this.stepMode == i14 ? Color.argb(255, 76, 175, 80) : Color.argb(150, 150, 150, 150));
            float f2 = iC2;
            float radioRadius = f2 / 2.0f;
            float radioX = textLeft + radioRadius;
            float radioY = i16;
            canvas.drawCircle(radioX, radioY, radioRadius, paint3);
            if (this.stepMode == i14 && z) {
                paint3.setStyle(Paint.Style.FILL);
                canvas.drawCircle(radioX, radioY, f2 / 3.0f, paint3);
            }
            paint2.setTextAlign(Paint.Align.LEFT);
            paint2.setAlpha(z ? 200 : 80);
            canvas.drawText(strArr[i14], iC5 + iC2 + iC, i16 + ((int) (4.0f * density)), paint2);
            paint2.setAlpha(200);
        }
        // The lock row's hit area extends 4 dp above and below the check box.
        int iC7 = rowHeight * 3 + iC6 + iC;
        int boxSize = this.toggleRowHeight;
        int i17 = boxSize / 2 + iC7;
        int iC8 = (int) (4.0f * density);
        int lockBottom = iC7 + boxSize;
        this.lockRect.set(panelLeft, iC7 - iC8, panelRight, lockBottom + iC8);
        boolean zIsSelectedPointFirst = isSelectedPointFirst();
        // The check mark shows while locked, and for the first point, whose x never moves. It is
        // drawn only with a selection.
        boolean z3 = this.pointLocked || zIsSelectedPointFirst;
        boolean z4 = z && !zIsSelectedPointFirst;
        Paint paint4 = new Paint(1);
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setStrokeWidth((int) (2.0f * density));
        paint4.setColor(!z ? Color.argb(80, 100, 100, 100) : zIsSelectedPointFirst ? Color.argb(80, 100, 100, 100) : this.pointLocked ? Color.argb(255, 76, 175, 80) : Color.argb(150, 150, 150, 150));
        int boxRight = iC5 + boxSize;
        float boxRadius = (int) (3.0f * density);
        canvas.drawRoundRect(new RectF(textLeft, iC7, boxRight, lockBottom), boxRadius, boxRadius, paint4);
        if (z3 && z) {
            paint4.setStrokeWidth((int) (2.5f * density));
            paint4.setStrokeCap(Paint.Cap.ROUND);
            paint4.setStrokeJoin(Paint.Join.ROUND);
            Path path = new Path();
            path.moveTo(iC5 + iC8, i17);
            path.lineTo((boxSize / 2.0f) + textLeft - ((int) (1.0f * density)), lockBottom - iC8);
            path.lineTo(boxRight - iC8, iC7 + iC8);
            canvas.drawPath(path, paint4);
        }
        String lockLabel = getContext().getString(2131821014);
        paint2.setAlpha(z4 ? 200 : 80);
        canvas.drawText(lockLabel, boxRight + iC, i17 + iC8, paint2);
        paint2.setAlpha(200);
        int iC9 = (int) (16.0f * density);
        int i18 = lockBottom + iC9;
        // Copy and paste split the panel width less 16 dp and a 4 dp gap between them. At density
        // 1 each is (82 − 16 − 4) / 2 = 31 px wide.
        int i19 = (right - i - iC9 - iC8) / 2;
        int iC10 = (int) (24.0f * density);
        float buttonsTop = i18;
        int copyRight = iC5 + i19;
        float buttonsBottom = i18 + iC10;
        RectF copy = this.copyRect;
        copy.set(textLeft, buttonsTop, copyRight, buttonsBottom);
        boolean hasPoints = this.currentPoints != null && !this.currentPoints.isEmpty();
        buttonFill.setColor(!hasPoints ? Color.argb(255, 80, 80, 85) : Color.argb(255, 33, 150, 243));
        float buttonRadius = iC3;
        canvas.drawRoundRect(copy, buttonRadius, buttonRadius, buttonFill);
        Paint buttonText = this.buttonTextPaint;
        buttonText.setColor(hasPoints ? -1 : Color.argb(100, 255, 255, 255));
        // buttonTextPaint is shared with the header and bottom buttons, so its 9 dp size is
        // restored at the end of this method.
        buttonText.setTextSize(capRadius);
        Paint.FontMetrics fontMetrics2 = buttonText.getFontMetrics();
        float buttonBaseline = (iC10 / 2.0f) + buttonsTop - ((fontMetrics2.ascent + fontMetrics2.descent) / 2.0f);
        canvas.drawText(getContext().getString(2131821038), copy.centerX(), buttonBaseline, buttonText);
        int pasteLeft = copyRight + iC8;
        RectF paste = this.pasteRect;
        paste.set(pasteLeft, buttonsTop, pasteLeft + i19, buttonsBottom);
        boolean hasCopied = COPIED_POINTS != null && !COPIED_POINTS.isEmpty();
        buttonFill.setColor(!hasCopied ? Color.argb(255, 80, 80, 85) : Color.argb(255, 76, 175, 80));
        canvas.drawRoundRect(paste, buttonRadius, buttonRadius, buttonFill);
        buttonText.setColor(hasCopied ? -1 : Color.argb(100, 255, 255, 255));
        canvas.drawText(getContext().getString(2131821039), paste.centerX(), buttonBaseline, buttonText);
        buttonText.setTextSize((int) (9.0f * density));
    }

    /**
     * False when nothing is selected or the index is out of range. The list itself is never
     * reordered; only a copy is sorted.
     */
    public final boolean isSelectedPointFirst() {
        int i = this.selectedPointIndex;
        if (i >= 0 && this.currentPoints != null && i < this.currentPoints.size()) {
            double[] dArr = (double[]) this.currentPoints.get(this.selectedPointIndex);
            ArrayList arrayList = new ArrayList<>(this.currentPoints);
            Collections.sort(arrayList, Comparator.comparingDouble(new ValueExtractor(1)));
            // indexOf matches by array identity, so it finds the selected array even when another
            // point has equal values.
            if (arrayList.indexOf(dArr) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inverse of dataXToPixel, clamped to the whole 0–20 s domain rather than the visible range.
     * With plotLeft 50, plotWidth 200, xMin 0 and xMax 2, pixel 150 gives 1.0.
     */
    public final float pixelToDataX(float f) {
        float fraction = (f - this.plotLeft) / this.plotWidth;
        return Math.max(0.0f, Math.min(20.0f, (this.xMax - this.xMin) * fraction + this.xMin));
    }

    /**
     * Inverse of dataYToPixel, clamped to 0–1000.
     */
    public final float pixelToDataY(float f) {
        float fraction = (this.plotBottom - f) / this.plotHeight;
        return Math.max(0.0f, Math.min(1000.0f, (this.yMax - this.yMin) * fraction + this.yMin));
    }

    public void setAdjustPanelExpanded(boolean z) {
        if (this.adjustPanelExpanded != z) {
            this.adjustPanelExpanded = z;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Expects times in milliseconds and stores seconds. Only the scopes present in the map are
     * replaced; the others keep their curves. A null map is ignored.
     */
    public void setAllScopeDataPoints(Map<Integer, List<double[]>> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<Integer, List<double[]>> entry : map.entrySet()) {
            String strScopeName = SensitivitySettings.scopeName(entry.getKey().intValue());
            ArrayList arrayList = new ArrayList<>();
            for (double[] dArr : entry.getValue()) {
                arrayList.add(new double[]{dArr[0] / 1000.0d, dArr[1]});
            }
            this.scopeDataPoints.put(strScopeName, arrayList);
        }
        // Re-fetched because the selected scope's list may just have been replaced, which would
        // leave currentPoints pointing at a list no longer stored.
        this.currentPoints = (List) this.scopeDataPoints.get(SensitivitySettings.scopeName(this.selectedScopeIndex));
        recomputeAxisRange(false);
        invalidate();
    }

    public void setCurrentConditions(List<String> list) {
    }

    public void setOnEditorActionListener(Item scopeEditListener) {
        this.editListener = scopeEditListener;
    }

    /**
     * Each inner map is copied, so later changes to the caller's maps do not reach this view. A
     * null map is ignored.
     */
    public void setScopeCoefficients(Map<Integer, Map<String, Double>> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<Integer, Map<String, Double>> entry : map.entrySet()) {
            String strScopeName = SensitivitySettings.scopeName(entry.getKey().intValue());
            HashMap map2 = new HashMap<>(entry.getValue());
            this.scopeCoefficients.put(strScopeName, map2);
        }
        invalidate();
    }

    /**
     * Does not invalidate; the chevron and the list follow the new value on the next draw.
     */
    public void setScopeSwitchLocked(boolean z) {
        this.scopeSwitchLocked = z;
    }

    /**
     * Switching drops the selection and refits the axes. currentPoints becomes null if the new
     * scope has no list.
     */
    public void setSelectedScopeIndex(int i) {
        if (i < 0 || i >= 2 || i == this.selectedScopeIndex) {
            return;
        }
        this.selectedScopeIndex = i;
        this.currentPoints = (List) this.scopeDataPoints.get(SensitivitySettings.scopeName(i));
        this.selectedPointIndex = -1;
        recomputeAxisRange(false);
        invalidate();
    }

    /**
     * Auto-fit pads the points by 10% on each side. x is held to at least 1 and at most 20 at the
     * top, and y to at least 10 and at most 1000. The default points (0, 50) and (1, 80) give x
     * 0–1.1 and y 45–88. With no points the result is x 0–1 and y 0–10.
     */
    public final void recomputeAxisRange(boolean z) {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = 0.0f;
        float maxY = 0.0f;
        if (this.currentPoints != null) {
            for (double[] dArr : (List<double[]>) this.currentPoints) {
                minX = Math.min(minX, (float) dArr[0]);
                minY = Math.min(minY, (float) dArr[1]);
                maxX = Math.max(maxX, (float) dArr[0]);
                maxY = Math.max(maxY, (float) dArr[1]);
            }
        }
        // Float.MAX_VALUE still being there means no points were seen, and 0 is used instead.
        float f6 = minY == Float.MAX_VALUE ? 0.0f : minY;
        float fMax2 = Math.max(0.0f, (minX == Float.MAX_VALUE ? 0.0f : minX) * 0.9f);
        float fMax3 = Math.max(0.0f, f6 * 0.9f);
        // maxX and maxY start at 0, so negative data could never raise the upper bound.
        float fMin3 = Math.min(20.0f, Math.max(1.0f, maxX * 1.1f));
        float fMin4 = Math.min(1000.0f, Math.max(10.0f, maxY * 1.1f));
        if (fMin3 - fMax2 < 1.0f) {
            fMin3 = fMax2 + 1.0f;
        }
        if (fMin4 - fMax3 < 10.0f) {
            fMin4 = fMax3 + 10.0f;
        }
        if (z && this.selectedPointIndex >= 0 && this.currentPoints != null && this.selectedPointIndex < this.currentPoints.size()) {
            // Manually dragged ranges only grow to keep the selected point visible
            double[] dArr2 = (double[]) this.currentPoints.get(this.selectedPointIndex);
            float f7 = (float) dArr2[0];
            float f8 = (float) dArr2[1];
            // An axis auto-fits only while neither of its thumbs has ever been dragged.
            if (!this.xMaxDragged && !this.xMinDragged) {
                this.xMax = fMin3;
                this.xMin = fMax2;
            } else {
                // A dragged point at x 12, with dragXMax 10, pushes dragXMax to 13.2. The range
                // never shrinks here.
                float f9 = f7 * 1.1f;
                if (f9 > this.dragXMax) {
                    this.dragXMax = Math.min(20.0f, f9);
                }
                float f10 = f7 * 0.9f;
                if (f10 < this.dragXMin && f7 >= 0.0f) {
                    this.dragXMin = Math.max(0.0f, f10);
                }
                this.xMax = this.dragXMax;
                this.xMin = this.dragXMin;
            }
            if (!this.yMaxDragged && !this.yMinDragged) {
                this.yMax = fMin4;
                this.yMin = fMax3;
            } else {
                float f11 = 1.1f * f8;
                if (f11 > this.dragYMax) {
                    this.dragYMax = Math.min(1000.0f, f11);
                }
                float f12 = f8 * 0.9f;
                if (f12 < this.dragYMin && f8 >= 0.0f) {
                    this.dragYMin = Math.max(0.0f, f12);
                }
                this.yMax = this.dragYMax;
                this.yMin = this.dragYMin;
            }
        } else {
            if (!this.xMaxDragged && !this.xMinDragged) {
                this.xMax = fMin3;
                this.xMin = fMax2;
            } else {
                this.xMax = this.dragXMax;
                this.xMin = this.dragXMin;
            }
            if (!this.yMaxDragged && !this.yMinDragged) {
                this.yMax = fMin4;
                this.yMin = fMax3;
            } else {
                this.yMax = this.dragYMax;
                this.yMin = this.dragYMin;
            }
        }
        // A final span check covers the dragged values as well, keeping at least 1 s and 10 units
        // visible.
        if (this.xMax - this.xMin < 1.0f) {
            this.xMax = this.xMin + 1.0f;
        }
        if (this.yMax - this.yMin < 10.0f) {
            this.yMax = this.yMin + 10.0f;
        }
    }
}
