package app.recoil2;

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
import android.view.ViewManager;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.config.CurveData;
import app.config.CurveTables;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.config.WeaponTable;
import app.core.RecoilModuleTask;
import app.overlay.DraggableWindowView;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.recoil.EventMessage;
import app.ui2.ActionTask;
import app.util.PaintSetup;
import attachment.vision.WeaponNames;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

public final class RecoilGraphView extends DraggableWindowView {
    public static final int[] SCOPE_IDS = {0, 1, 2, 3, 4, 5, 6, 9};
    public static final int SCOPE_COUNT;
    public static final int CONDITION_COUNT;
    public static final int[] SCOPE_LABEL_RES;
    // points taken with the copy button, shared between editor instances
    public static ArrayList<double[]> copiedPoints;
    public ArrayList<String> currentConditions;
    public OnEditorActionListener actionListener;
    public HashMap<Integer, List<double[]>> savedDataPoints;
    public HashMap<Integer, Map<String, Double>> savedAdjustments;
    public float touchDownX;
    public float touchDownY;
    public float dragStartX;
    public float dragStartY;
    public float dragStartValueX;
    public float dragStartValueY;
    public float dragStartRangeX;
    public float dragStartRangeY;
    public float lastTapX;
    public float lastTapY;
    public int graphLeft;
    public int graphTop;
    public int graphRight;
    public int graphBottom;
    public int graphWidth;
    public int graphHeight;
    public ActionTask momentumTask;
    public RecoilToggleView lockOverlay;
    public String weaponId = "";
    public String weaponLabel = "";
    public int selectedScopeIndex = 0;
    public boolean scopeListExpanded = false;
    public boolean scopeSwitchLocked = false;
    public final HashMap<Integer, List<double[]>> allScopePoints = new HashMap<>();
    public float minX = 0.0F;
    public float minY = 0.0F;
    public float maxX = 1.0F;
    public float maxY = 10.0F;
    public boolean minXLocked = false;
    public boolean minYLocked = false;
    public boolean maxXLocked = false;
    public boolean maxYLocked = false;
    public float lockedMinX = 0.0F;
    public float lockedMinY = 0.0F;
    public float lockedMaxX = 1.0F;
    public float lockedMaxY = 10.0F;
    public final RectF xRangeSliderRect = new RectF();
    public final RectF yRangeSliderRect = new RectF();
    public int draggingRangeHandle = -1;
    public int selectedPointIndex = -1;
    public boolean draggingPoint = false;
    public boolean draggingWindow = false;
    public long lastTapTime = 0L;
    public final RectF closeButtonRect = new RectF();
    public final RectF saveButtonRect = new RectF();
    public final RectF resetButtonRect = new RectF();
    public final RectF addButtonRect = new RectF();
    public final RectF removeButtonRect = new RectF();
    public final RectF clearButtonRect = new RectF();
    public final RectF stepPanelButtonRect = new RectF();
    public final RectF scopeSelectorRect = new RectF();
    public final RectF[] scopeRowRects = new RectF[RecoilGraphView.SCOPE_COUNT];
    public final RectF scopeListRect = new RectF();
    public boolean closePressed = false;
    public boolean savePressed = false;
    public boolean resetPressed = false;
    public boolean addPressed = false;
    public boolean removePressed = false;
    public boolean clearPressed = false;
    public boolean stepPanelButtonPressed = false;
    public int pressedScopeRow = -1;
    public float scopeListScroll = 0.0F;
    public boolean scopeListScrolling = false;
    public float scopeListTouchY = 0.0F;
    public boolean showConditionPanel = false;
    public final HashMap<Integer, Map<String, Double>> allScopeAdjustments = new HashMap<>();
    public final RectF[] conditionSliderRects;
    public final float[] conditionKnobX;
    public final float[] conditionKnobY;
    public int draggingConditionIndex;
    public boolean showStepPanel;
    public int stepSizeIndex;
    public boolean verticalOnly;
    public final RectF dpadRect;
    public final RectF upButtonRect;
    public final RectF downButtonRect;
    public final RectF leftButtonRect;
    public final RectF rightButtonRect;
    public final RectF[] stepOptionRects;
    public final RectF verticalOnlyRect;
    public final RectF stepPanelRect;
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public final RectF conditionsButtonRect;
    public boolean conditionsButtonPressed;
    public float conditionScroll;
    public boolean conditionScrolling;
    public float conditionTouchY;
    public float conditionScrollStart;
    public final RectF conditionListRect;
    public boolean momentumActive;
    public long momentumTime;
    public float momentumX;
    public boolean momentumHeld;
    public final Handler mainHandler;
    public boolean locked;
    public final RectF copyButtonRect;
    public final RectF pasteButtonRect;
    public boolean copyPressed;
    public boolean pastePressed;
    public final RectF middleButtonRect;
    public final RectF lockButtonRect;
    public boolean lockPressed;
    public final int panelWidth;
    public final int panelHeight;
    public final int headerHeight;
    public final int graphMargin;
    public final int bottomButtonHeight;
    public final int bottomButtonGap;
    public final int cornerRadius;
    public final float pointRadius;
    public final float touchRadius;
    public final float selectedPointRadius;
    public final int graphPaddingLeft;
    public final int graphPaddingBottom;
    public final int graphPaddingTop;
    public final int graphPaddingRight;
    public final int mainContentOffset;
    public final int conditionRowHeight;
    public final int sliderTrackHeight;
    public final int sliderKnobRadius;
    public final int rangeTrackHeight;
    public final int rangeKnobRadius;
    public final int selectorHeight;
    public final int selectorMargin;
    public final int scopeRowHeight;
    public final int stepPanelWidth;
    public final int dpadSize;
    public final int dpadButtonWidth;
    public final int dpadCenterSize;
    public final int stepOptionHeight;
    public final int checkboxSize;
    public final float doubleTapSlop;
    public final int touchSlop;
    public final Paint backgroundPaint;
    public final Paint headerPaint;
    public final Paint titlePaint;
    public final Paint graphBackgroundPaint;
    public final Paint gridPaint;
    public final Paint axisLabelPaint;
    public final Paint tickLabelPaint;
    public final Paint curvePaint;
    public final Paint pointPaint;
    public final Paint selectedPointPaint;
    public final Paint selectedPointStrokePaint;
    public final Paint buttonPaint;
    public final Paint buttonTextPaint;
    public final Paint outlinePaint;
    public final Paint tooltipBackgroundPaint;
    public final Paint tooltipTextPaint;
    public final Paint conditionTextPaint;
    public final Paint multiplierTextPaint;
    public final Paint trackPaint;
    public final Paint trackFillPaint;
    public final Paint knobPaint;
    public final Paint selectorPaint;
    public final Paint scopeHighlightPaint;
    public final Paint selectorTextPaint;
    public final Paint scopeListPaint;
    public final Paint momentumPaint;
    public final Paint anchorPointPaint;
    public final Drawable clearIcon;
    public final Drawable stepPanelIcon;
    public final Drawable upIcon;
    public final Drawable downIcon;
    public final Drawable leftIcon;
    public final Drawable rightIcon;
    public Map<String, Double> currentAdjustments;
    public List<double[]> currentPoints;

    static {
        SCOPE_COUNT = 8;
        CONDITION_COUNT = WeaponTable.attachmentSlots.length;
        SCOPE_LABEL_RES = new int[]{R.string.scope_none, R.string.scope_red_dot, R.string.scope_2x, R.string.scope_3x, R.string.scope_4x, R.string.scope_6x, R.string.scope_8x, R.string.scope_15x};
        copiedPoints = null;
    }

    public RecoilGraphView(Context context) {
        super(context);
        int conditionCount = CONDITION_COUNT;
        conditionSliderRects = new RectF[conditionCount];
        conditionKnobX = new float[conditionCount];
        conditionKnobY = new float[conditionCount];
        draggingConditionIndex = -1;
        showStepPanel = false;
        stepSizeIndex = 0;
        verticalOnly = false;
        dpadRect = new RectF();
        upButtonRect = new RectF();
        downButtonRect = new RectF();
        leftButtonRect = new RectF();
        rightButtonRect = new RectF();
        this.stepOptionRects = new RectF[3];
        verticalOnlyRect = new RectF();
        stepPanelRect = new RectF();
        upPressed = false;
        this.downPressed = false;
        leftPressed = false;
        rightPressed = false;
        conditionsButtonRect = new RectF();
        conditionsButtonPressed = false;
        conditionScroll = 0.0F;
        conditionScrolling = false;
        conditionTouchY = 0.0F;
        conditionScrollStart = 0.0F;
        conditionListRect = new RectF();
        momentumActive = false;
        momentumTime = 0L;
        momentumX = 0.0F;
        momentumHeld = false;
        mainHandler = new Handler(Looper.getMainLooper());
        locked = false;
        copyButtonRect = new RectF();
        pasteButtonRect = new RectF();
        copyPressed = false;
        pastePressed = false;
        middleButtonRect = new RectF();
        lockButtonRect = new RectF();
        lockPressed = false;
        panelWidth = dp(236);
        panelHeight = dp(310);
        headerHeight = dp(32);
        graphMargin = dp(9);
        bottomButtonHeight = dp(27);
        bottomButtonGap = dp(6);
        cornerRadius = dp(9);
        pointRadius = dpFloat(4.0F);
        touchRadius = dpFloat(15.0F);
        selectedPointRadius = dpFloat(6.0F);
        graphPaddingLeft = dp(32);
        graphPaddingBottom = dp(30);
        graphPaddingTop = dp(7);
        graphPaddingRight = dp(7);
        mainContentOffset = dp(110);
        conditionRowHeight = dp(32);
        sliderTrackHeight = dp(3);
        sliderKnobRadius = dp(6);
        rangeTrackHeight = dp(3);
        rangeKnobRadius = dp(6);
        selectorHeight = dp(24);
        selectorMargin = dp(6);
        scopeRowHeight = dp(27);
        stepPanelWidth = dp(82);
        dpadSize = dp(66);
        dpadButtonWidth = dp(22);
        dpadCenterSize = dp(22);
        stepOptionHeight = dp(19);
        checkboxSize = dp(13);
        doubleTapSlop = dpFloat(30.0F);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        backgroundPaint = new Paint(1);
        backgroundPaint.setColor(Color.argb(250, 35, 35, 40));
        Paint.Style fill = Paint.Style.FILL;
        backgroundPaint.setStyle(fill);
        headerPaint = new Paint(1);
        this.titlePaint = PaintSetup.fillAndCreate(headerPaint, Color.argb(255, 50, 50, 55), fill, 1);
        this.titlePaint.setColor(-1);
        this.titlePaint.setTextSize(dp(9));
        Paint.Align center = Paint.Align.CENTER;
        this.titlePaint.setTextAlign(center);
        graphBackgroundPaint = new Paint(1);
        gridPaint = PaintSetup.fillAndCreate(graphBackgroundPaint, Color.argb(255, 25, 25, 30), fill, 1);
        gridPaint.setColor(Color.argb(60, 100, 100, 100));
        Paint.Style stroke = Paint.Style.STROKE;
        gridPaint.setStyle(stroke);
        gridPaint.setStrokeWidth(dpFloat(0.5F));
        axisLabelPaint = new Paint(1);
        axisLabelPaint.setColor(Color.argb(200, 200, 200, 200));
        axisLabelPaint.setTextSize(dp(7));
        this.tickLabelPaint = new Paint(1);
        this.tickLabelPaint.setColor(Color.argb(150, 180, 180, 180));
        this.tickLabelPaint.setTextSize(dp(8));
        curvePaint = new Paint(1);
        curvePaint.setColor(Color.argb(255, 76, 175, 80));
        curvePaint.setStyle(stroke);
        curvePaint.setStrokeWidth(dp(2));
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        pointPaint = new Paint(1);
        selectedPointPaint = PaintSetup.fillAndCreate(pointPaint, Color.argb(255, 129, 199, 132), fill, 1);
        selectedPointStrokePaint = PaintSetup.fillAndCreate(selectedPointPaint, Color.argb(255, 255, 193, 7), fill, 1);
        selectedPointStrokePaint.setColor(-1);
        selectedPointStrokePaint.setStyle(stroke);
        selectedPointStrokePaint.setStrokeWidth(dp(2));
        buttonPaint = new Paint(1);
        buttonPaint.setStyle(fill);
        buttonTextPaint = new Paint(1);
        buttonTextPaint.setColor(-1);
        buttonTextPaint.setTextSize(dp(9));
        buttonTextPaint.setTextAlign(center);
        outlinePaint = new Paint(1);
        outlinePaint.setStyle(stroke);
        outlinePaint.setStrokeWidth(dp(1));
        tooltipBackgroundPaint = new Paint(1);
        tooltipTextPaint = PaintSetup.fillAndCreate(tooltipBackgroundPaint, Color.argb(220, 60, 60, 65), fill, 1);
        tooltipTextPaint.setColor(-1);
        tooltipTextPaint.setTextSize(dp(7));
        tooltipTextPaint.setTextAlign(center);
        Paint badgePaint = new Paint(1);
        badgePaint.setColor(Color.argb(255, 244, 67, 54));
        badgePaint.setStyle(fill);
        Paint badgeTextPaint = new Paint(1);
        badgeTextPaint.setColor(-1);
        badgeTextPaint.setTextSize(dp(10));
        badgeTextPaint.setTextAlign(center);
        conditionTextPaint = PaintSetup.fillAndCreate(new Paint(1), Color.argb(255, 40, 40, 45), fill, 1);
        conditionTextPaint.setColor(-1);
        conditionTextPaint.setTextSize(dp(8));
        conditionTextPaint.setTextAlign(Paint.Align.LEFT);
        multiplierTextPaint = new Paint(1);
        multiplierTextPaint.setColor(Color.argb(200, 200, 200, 200));
        multiplierTextPaint.setTextSize(dp(7));
        multiplierTextPaint.setTextAlign(Paint.Align.RIGHT);
        trackPaint = new Paint(1);
        trackFillPaint = PaintSetup.fillAndCreate(trackPaint, Color.argb(100, 100, 100, 100), fill, 1);
        knobPaint = PaintSetup.fillAndCreate(trackFillPaint, Color.argb(255, 76, 175, 80), fill, 1);
        selectorPaint = PaintSetup.fillAndCreate(knobPaint, -1, fill, 1);
        scopeHighlightPaint = PaintSetup.fillAndCreate(selectorPaint, Color.argb(255, 45, 45, 50), fill, 1);
        selectorTextPaint = PaintSetup.fillAndCreate(scopeHighlightPaint, Color.argb(255, 0, 150, 136), fill, 1);
        selectorTextPaint.setColor(-1);
        selectorTextPaint.setTextSize(dp(8));
        selectorTextPaint.setTextAlign(center);
        scopeListPaint = new Paint(1);
        momentumPaint = PaintSetup.fillAndCreate(scopeListPaint, Color.argb(250, 50, 50, 55), fill, 1);
        anchorPointPaint = PaintSetup.fillAndCreate(momentumPaint, Color.argb(80, 76, 175, 80), fill, 1);
        anchorPointPaint.setStyle(fill);
        anchorPointPaint.setColor(Color.argb(255, 255, 152, 0));
        setWillNotDraw(false);
        setDraggable(true);
        setClickable(true);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.ic_clear);
        stepPanelIcon = ContextCompat.getDrawable(context, R.drawable.ic_crop);
        upIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_up);
        downIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_down_shooting);
        leftIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_left);
        rightIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_right);
        int sliderIndex = 0;
        while (true) {
            RectF[] sliderRects = conditionSliderRects;
            if (sliderIndex >= sliderRects.length) {
                break;
            }
            sliderRects[sliderIndex] = new RectF();
            sliderIndex++;
        }
        HashMap<Integer, Map<String, Double>> adjustmentsByScope = allScopeAdjustments;
        adjustmentsByScope.clear();
        int scopeIndex = 0;
        int[] scopeIds;
        while (true) {
            scopeIds = SCOPE_IDS;
            if (scopeIndex >= 8) {
                break;
            }
            int scopeId = scopeIds[scopeIndex];
            HashMap<String, Double> defaults = new HashMap<>();
            String[] keys = WeaponTable.attachmentSlots;
            for (String key : keys) {
                defaults.put(key, 1.0);
            }
            adjustmentsByScope.put(scopeId, defaults);
            scopeIndex++;
        }
        currentAdjustments = adjustmentsByScope.get(scopeIdAt(selectedScopeIndex));
        int rowIndex = 0;
        while (true) {
            RectF[] rowRects = scopeRowRects;
            if (rowIndex >= rowRects.length) {
                break;
            }
            rowRects[rowIndex] = new RectF();
            rowIndex++;
        }
        int optionIndex = 0;
        while (true) {
            RectF[] optionRects = this.stepOptionRects;
            if (optionIndex >= optionRects.length) {
                break;
            }
            optionRects[optionIndex] = new RectF();
            optionIndex++;
        }
        HashMap<Integer, List<double[]>> pointsByScope = allScopePoints;
        pointsByScope.clear();
        for (int index = 0; index < 8; index++) {
            int scopeId = scopeIds[index];
            ArrayList<double[]> points = new ArrayList<>();
            points.add(new double[]{0.0, 0.0});
            pointsByScope.put(scopeId, points);
        }
        currentPoints = pointsByScope.get(scopeIdAt(selectedScopeIndex));
        updateAxisRange(false);
    }

    public static int scopeIdAt(int index) {
        if (index >= 0 && index < 8) {
            return SCOPE_IDS[index];
        }
        return 0;
    }

    private double[] getMomentumPoint() {
        if (currentPoints.size() < 2) {
            return null;
        }
        ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
        Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
        if (sorted.get(0)[0] == 0.0 && sorted.get(1)[0] == 0.0) {
            return sorted.get(1);
        }
        return null;
    }

    private float getSelectedStepValue() {
        int index = stepSizeIndex;
        if (index != 1) {
            if (index != 2) {
                return 0.1F;
            }
            return 10.0F;
        }
        return 1.0F;
    }

    public static void unlock(RecoilGraphView view) {
        view.setLocked(false);
    }

    private void setLocked(boolean locked) {
        if (this.locked == locked) {
            return;
        }
        this.locked = locked;
        setDraggable(!locked);
        WindowManager.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null && windowManager != null) {
            int flags = layoutParams.flags;
            // FLAG_NOT_TOUCHABLE lets touches pass through while locked
            if (locked) {
                layoutParams.flags = flags | 0x10;
            } else {
                layoutParams.flags = flags & ~0x10;
            }
            applyLayoutParams(layoutParams);
        }
        if (locked) {
            if (windowManager != null && this.lockOverlay == null) {
                this.lockOverlay = new RecoilToggleView(this, getContext());
                int gap = bottomButtonGap;
                int buttonWidth = (panelWidth - gap * 4) / 3;
                int rowSpacing = dp(3);
                int buttonHeight = bottomButtonHeight;
                int offsetY = panelHeight - buttonHeight * 2 - gap - rowSpacing;
                int offsetX = buttonWidth * 2 + (gap * 3 + mainContentOffset);
                WindowManager.LayoutParams currentParams = getLayoutParams();
                int baseX = currentParams != null ? currentParams.x : 0;
                int baseY = currentParams != null ? currentParams.y : 0;
                WindowManager.LayoutParams params = DraggableWindowView.createLayoutParams(buttonWidth, buttonHeight);
                params.x = baseX + offsetX;
                params.y = baseY + offsetY;
                windowManager.addView(this.lockOverlay, params);
            }
        } else {
            ViewManager manager = windowManager;
            if (manager != null) {
                RecoilToggleView overlay = this.lockOverlay;
                if (overlay != null) {
                    try {
                        manager.removeView(overlay);
                    } catch (Exception e) {
                        // the overlay may already be detached
                    }
                    this.lockOverlay = null;
                }
            }
        }
        invalidate();
    }

    public final void updateAxisRange(boolean followSelected) {
        float lowestX = Float.MAX_VALUE;
        float lowestY = Float.MAX_VALUE;
        float highestX = 0.0F;
        float highestY = 0.0F;
        for (double[] point : currentPoints) {
            double pointX = point[0];
            if (pointX < lowestX) {
                lowestX = (float) pointX;
            }
            double pointY = point[1];
            if (pointY < lowestY) {
                lowestY = (float) pointY;
            }
            if (pointX > highestX) {
                highestX = (float) pointX;
            }
            if (pointY > highestY) {
                highestY = (float) pointY;
            }
        }
        float baseY = lowestY == Float.MAX_VALUE ? 0.0F : lowestY;
        float autoMinX = Math.max(0.0F, (lowestX == Float.MAX_VALUE ? 0.0F : lowestX) * 0.9F);
        float autoMinY = Math.max(0.0F, baseY * 0.9F);
        float autoMaxX = Math.min(20.0F, Math.max(1.0F, highestX * 1.1F));
        float autoMaxY = Math.min(1000.0F, Math.max(10.0F, highestY * 1.1F));
        if (autoMaxX - autoMinX < 1.0F) {
            autoMaxX = autoMinX + 1.0F;
        }
        if (autoMaxY - autoMinY < 10.0F) {
            autoMaxY = autoMinY + 10.0F;
        }
        int selected;
        if (followSelected && (selected = selectedPointIndex) >= 0) {
            double[] point = currentPoints.get(selected);
            if (!maxXLocked && !minXLocked) {
                maxX = autoMaxX;
                minX = autoMinX;
            } else {
                double pointX = point[0];
                if (pointX * 1.100000023841858 > lockedMaxX) {
                    lockedMaxX = (float) Math.min(20.0, pointX * 1.1);
                }
                double currentX = point[0];
                if (currentX * 0.8999999761581421 < lockedMinX && currentX >= 0.0) {
                    lockedMinX = (float) Math.max(0.0, currentX * 0.9);
                }
                maxX = lockedMaxX;
                minX = lockedMinX;
            }
            if (!maxYLocked && !minYLocked) {
                maxY = autoMaxY;
                minY = autoMinY;
            } else {
                double pointY = point[1];
                if (1.100000023841858 * pointY > lockedMaxY) {
                    lockedMaxY = (float) Math.min(1000.0, pointY * 1.1);
                }
                double currentY = point[1];
                if (currentY * 0.8999999761581421 < lockedMinY && currentY >= 0.0) {
                    lockedMinY = (float) Math.max(0.0, currentY * 0.9);
                }
                maxY = lockedMaxY;
                minY = lockedMinY;
            }
        } else {
            if (!maxXLocked && !minXLocked) {
                maxX = autoMaxX;
                minX = autoMinX;
            } else {
                maxX = lockedMaxX;
                minX = lockedMinX;
            }
            if (!maxYLocked && !minYLocked) {
                maxY = autoMaxY;
                minY = autoMinY;
            } else {
                maxY = lockedMaxY;
                minY = lockedMinY;
            }
        }
        float rangeMaxX = maxX;
        float rangeMinX = minX;
        if (rangeMaxX - rangeMinX < 1.0F) {
            maxX = rangeMinX + 1.0F;
        }
        float rangeMaxY = maxY;
        float rangeMinY = minY;
        if (rangeMaxY - rangeMinY < 10.0F) {
            maxY = rangeMinY + 10.0F;
        }
    }

    public final float toScreenX(float value) {
        float max = maxX;
        float min = minX;
        float range = max - min;
        float span = range <= 0.0F ? 1.0F : range;
        float left = graphLeft;
        return (value - min) / span * graphWidth + left;
    }

    public final float toScreenY(float value) {
        float max = maxY;
        float min = minY;
        float range = max - min;
        float span = range <= 0.0F ? 1.0F : range;
        return graphBottom - (value - min) / span * graphHeight;
    }

    @Override
    public final void dismiss() {
        momentumActive = false;
        momentumX = 0.0F;
        momentumHeld = false;
        ActionTask task = this.momentumTask;
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
        invalidate();
        ViewManager manager = windowManager;
        if (manager != null) {
            RecoilToggleView overlay = this.lockOverlay;
            if (overlay != null) {
                try {
                    manager.removeView(overlay);
                } catch (Exception e) {
                    // the overlay may already be detached
                }
                this.lockOverlay = null;
            }
        }
        super.dismiss();
    }

    // x values are kept in seconds here and handed out in milliseconds
    public Map<Integer, List<double[]>> getAllScopeDataPoints() {
        HashMap<Integer, List<double[]>> result = new HashMap<>();
        for (int index = 0; index < 8; index++) {
            int scopeId = SCOPE_IDS[index];
            List<double[]> points = allScopePoints.get(scopeId);
            ArrayList<double[]> converted = new ArrayList<>();
            if (points != null) {
                for (double[] point : points) {
                    converted.add(new double[]{point[0] * 1000.0, point[1]});
                }
            }
            result.put(scopeId, converted);
        }
        return result;
    }

    public List<String> getCurrentConditions() {
        return currentConditions;
    }

    public int getMainContentOffset() {
        return mainContentOffset;
    }

    public Map<Integer, Map<String, Double>> getScopeAdjustments() {
        HashMap<Integer, Map<String, Double>> result = new HashMap<>();
        for (Map.Entry<Integer, Map<String, Double>> entry : allScopeAdjustments.entrySet()) {
            result.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
        return result;
    }

    public int getSelectedScopeIndex() {
        return selectedScopeIndex;
    }

    public String getWeaponId() {
        return weaponId;
    }

    public final void addPointAt(float screenX, float screenY) {
        float rangeMaxX = maxX;
        float rangeMinX = minX;
        float rangeX = rangeMaxX - rangeMinX;
        float spanX = rangeX <= 0.0F ? 1.0F : rangeX;
        float valueX = Math.max(0.0F, (screenX - graphLeft) / graphWidth * spanX + rangeMinX);
        float rangeMaxY = maxY;
        float rangeMinY = minY;
        float rangeY = rangeMaxY - rangeMinY;
        float spanY = !(rangeY <= 0.0F) ? rangeY : 1.0F;
        float valueY = Math.max(0.0F, (graphBottom - screenY) / graphHeight * spanY + rangeMinY);
        double[] point = {Math.max(0.0F, Math.min(18.0F, valueX)), Math.max(0.0F, Math.min(900.0F, valueY))};
        currentPoints.add(point);
        selectedPointIndex = currentPoints.size() - 1;
        updateAxisRange(false);
        invalidate();
    }

    public final void nudgeX(float direction) {
        if (selectedPointIndex >= 0 && !verticalOnly && !isFirstPointSelected()) {
            double[] point = currentPoints.get(selectedPointIndex);
            float targetX = direction * getSelectedStepValue() + (float) point[0];
            ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
            Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
            int sortedIndex = sorted.indexOf(point);
            int isAnchor;
            if (sortedIndex == 1 && sorted.get(0)[0] == 0.0) {
                isAnchor = 1;
            } else {
                isAnchor = 0;
            }
            float bounded = Math.max(isAnchor != 0 ? 0.0F
                    : sortedIndex > 0 ? (float) sorted.get(sortedIndex - 1)[0] + 0.1F : 0.1F,
                    Math.min(sortedIndex < sorted.size() - 1 ? (float) sorted.get(sortedIndex + 1)[0] - 0.1F : 18.0F,
                    targetX));
            point[0] = isAnchor == 0 || !(bounded < 0.1F) ? bounded : 0.0F;
            updateAxisRange(false);
            invalidate();
        }
    }

    public final void nudgeY(float direction) {
        int index = selectedPointIndex;
        if (index < 0) {
            return;
        }
        double[] point = currentPoints.get(index);
        point[1] = Math.max(0.0F, Math.min(900.0F, direction * getSelectedStepValue() + (float) point[1]));
        updateAxisRange(false);
        invalidate();
    }

    public final int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int sideWidth = mainContentOffset;
        int contentWidth = panelWidth;
        int panelRight = sideWidth + contentWidth;
        int panelLeft = showConditionPanel ? 0 : sideWidth;
        boolean stepPanelOpen = showStepPanel;
        int stepWidth = this.stepPanelWidth;
        int backgroundRight = stepPanelOpen ? panelRight + stepWidth : panelRight;
        if (locked) {
            canvas.saveLayerAlpha(0.0F, 0.0F, getWidth(), height, 128);
        }
        float left = panelLeft;
        float right = backgroundRight;
        float bottom = height;
        int radius = cornerRadius;
        float radiusF = radius;
        canvas.drawRoundRect(left, 0.0F, right, bottom, radiusF, radiusF, backgroundPaint);
        Path headerPath = new Path();
        int headerHeightPx = headerHeight;
        float cornerF = radius;
        float[] radii = {cornerF, cornerF, cornerF, cornerF, 0.0F, 0.0F, 0.0F, 0.0F};
        Path.Direction direction = Path.Direction.CW;
        float headerBottom = headerHeightPx;
        headerPath.addRoundRect(left, 0.0F, right, headerBottom, radii, direction);
        canvas.drawPath(headerPath, headerPaint);
        boolean conditionsShown = showConditionPanel;
        Paint textPaint = conditionTextPaint;
        Paint grid = this.gridPaint;
        Paint title = this.titlePaint;
        if (conditionsShown) {
            String heading = getContext().getString(R.string.conditions_heading);
            Paint.FontMetrics metrics = title.getFontMetrics();
            float headingY = headerBottom / 2.0F - (metrics.ascent + metrics.descent) / 2.0F;
            float sideRight = sideWidth;
            canvas.drawText(heading, sideRight / 2.0F, headingY, title);
            grid.setColor(Color.argb(40, 100, 100, 100));
            canvas.drawLine(sideRight, 0.0F, sideRight, bottom, grid);
            grid.setColor(Color.argb(60, 100, 100, 100));
            float panelStart = 0;
            canvas.drawLine(panelStart, headerBottom, sideRight, headerBottom, grid);
            String[] labels = {getContext().getString(R.string.attachment_compensator), getContext().getString(R.string.attachment_flash_hider),
                    getContext().getString(R.string.attachment_suppressor), getContext().getString(R.string.attachment_vertical_grip),
                    getContext().getString(R.string.attachment_horizontal_grip), getContext().getString(R.string.attachment_half_grip),
                    getContext().getString(R.string.attachment_light_grip), getContext().getString(R.string.attachment_thumb_grip),
                    getContext().getString(R.string.attachment_laser), getContext().getString(R.string.attachment_stock),
                    getContext().getString(R.string.stance_crouch), getContext().getString(R.string.stance_prone)};
            int labelLeft = dp(16);
            int sliderOffset = dp(28);
            int listTop = dp(4) + headerHeightPx;
            int listBottom = height - dp(4);
            int listHeight = listBottom - listTop;
            int rowHeight = conditionRowHeight;
            int contentHeight = 12 * rowHeight;
            int maxScroll = Math.max(0, contentHeight - listHeight);
            float listTopF = listTop;
            conditionListRect.set(panelStart, listTopF, sideRight, listBottom);
            float maxScrollF = maxScroll;
            conditionScroll = Math.max(0.0F, Math.min(maxScrollF, conditionScroll));
            canvas.save();
            canvas.clipRect(0, listTop, sideWidth, listBottom);
            int row = 0;
            Paint track;
            while (true) {
                track = trackPaint;
                if (row >= 12) {
                    break;
                }
                int rowTop = row * rowHeight + listTop - (int) conditionScroll;
                int rowBottom = rowTop + rowHeight;
                RectF[] sliderRects = conditionSliderRects;
                if (rowBottom >= listTop && rowTop <= listBottom) {
                    float labelY = dp(15) + rowTop;
                    String label = labels[row];
                    float sliderLeft = labelLeft;
                    canvas.drawText(label, sliderLeft, labelY, textPaint);
                    String key = WeaponTable.attachmentSlots[row];
                    Map<String, Double> adjustments = currentAdjustments;
                    double multiplier = 1.0;
                    if (adjustments != null) {
                        multiplier = adjustments.getOrDefault(key, 1.0);
                    }
                    String multiplierText = String.format(Locale.US, "%.2fx", Double.valueOf(multiplier));
                    int sliderRightPx = sideWidth - labelLeft;
                    float sliderRight = sliderRightPx;
                    canvas.drawText(multiplierText, sliderRight, labelY, multiplierTextPaint);
                    int trackHeight = sliderTrackHeight;
                    int trackCenter = trackHeight / 2 + (rowTop + sliderOffset);
                    RectF hitRect = sliderRects[row];
                    int knobRadius = sliderKnobRadius;
                    int hitHalfHeight = knobRadius * 2;
                    hitRect.set(labelLeft - knobRadius, trackCenter - hitHalfHeight, sliderRightPx + knobRadius,
                            hitHalfHeight + trackCenter);
                    float centerY = trackCenter;
                    float halfTrack = trackHeight / 2.0F;
                    float trackTop = centerY - halfTrack;
                    float trackBottom = halfTrack + centerY;
                    canvas.drawRoundRect(new RectF(sliderLeft, trackTop, sliderRight, trackBottom),
                            halfTrack, halfTrack, track);
                    float knobX = (float) (multiplier - 0.0) / 1.0F * (sliderRightPx - labelLeft) + sliderLeft;
                    canvas.drawRoundRect(new RectF(sliderLeft, trackTop, knobX, trackBottom), halfTrack, halfTrack,
                            trackFillPaint);
                    canvas.drawCircle(knobX, centerY, knobRadius, knobPaint);
                    conditionKnobX[row] = knobX;
                    conditionKnobY[row] = centerY;
                    if (row < 11) {
                        grid.setColor(Color.argb(50, 100, 100, 100));
                        float lineY = rowBottom;
                        canvas.drawLine(sliderLeft, lineY, sliderRight, lineY, grid);
                    }
                } else {
                    sliderRects[row].set(0.0F, 0.0F, 0.0F, 0.0F);
                }
                row++;
            }
            canvas.restore();
            if (maxScroll > 0) {
                int barWidth = dp(3);
                int barInset = dp(2);
                float visible = listHeight;
                float barHeight = visible * visible / contentHeight;
                float barTop = (visible - barHeight) * (conditionScroll / maxScrollF) + listTopF;
                track.setColor(Color.argb(80, 255, 255, 255));
                int barRight = sideWidth - barInset;
                RectF bar = new RectF(barRight - barWidth, barTop, barRight, barHeight + barTop);
                float barRadius = barWidth / 2.0F;
                canvas.drawRoundRect(bar, barRadius, barRadius, track);
                track.setColor(Color.argb(100, 100, 100, 100));
            }
        }
        boolean stepShown = showStepPanel;
        Paint buttonText = this.buttonTextPaint;
        if (stepShown) {
            int stepRight = panelRight + stepWidth;
            String heading = getContext().getString(R.string.adjust_heading);
            Paint.FontMetrics metrics = title.getFontMetrics();
            float headingY = headerBottom / 2.0F - (metrics.ascent + metrics.descent) / 2.0F;
            int centerSum = panelRight + stepRight;
            canvas.drawText(heading, centerSum / 2.0F, headingY, title);
            grid.setColor(Color.argb(40, 100, 100, 100));
            float stepLeft = panelRight;
            canvas.drawLine(stepLeft, 0.0F, stepLeft, bottom, grid);
            grid.setColor(Color.argb(60, 100, 100, 100));
            float stepRightF = stepRight;
            canvas.drawLine(stepLeft, headerBottom, stepRightF, headerBottom, grid);
            stepPanelRect.set(stepLeft, headerBottom, stepRightF, bottom);
            int hasSelection;
            if (selectedPointIndex >= 0) {
                hasSelection = 1;
            } else {
                hasSelection = 0;
            }
            int canMoveX;
            if (hasSelection != 0 && !verticalOnly && !isFirstPointSelected()) {
                canMoveX = 1;
            } else {
                canMoveX = 0;
            }
            int dpadTop = dp(8) + headerHeightPx;
            int centerX = centerSum / 2;
            int dpadSizePx = this.dpadSize;
            int halfDpad = dpadSizePx / 2;
            int dpadLeftPx = centerX - halfDpad;
            float dpadLeft = dpadLeftPx;
            float dpadTopF = dpadTop;
            float dpadRight = dpadLeftPx + dpadSizePx;
            int dpadBottomPx = dpadTop + dpadSizePx;
            float dpadBottom = dpadBottomPx;
            dpadRect.set(dpadLeft, dpadTopF, dpadRight, dpadBottom);
            int dpadCenterYPx = halfDpad + dpadTop;
            float centerXF = centerX;
            float halfButton = dpadButtonWidth / 2.0F;
            float columnLeft = centerXF - halfButton;
            float columnRight = halfButton + centerXF;
            float centerYF = dpadCenterYPx;
            float halfCenter = dpadCenterSize / 2.0F;
            upButtonRect.set(columnLeft, dpadTopF, columnRight, centerYF - halfCenter);
            downButtonRect.set(columnLeft, halfCenter + centerYF, columnRight, dpadBottom);
            float rowTop = centerYF - halfButton;
            float rowBottom = halfButton + centerYF;
            leftButtonRect.set(dpadLeft, rowTop, centerXF - halfCenter, rowBottom);
            rightButtonRect.set(halfCenter + centerXF, rowTop, dpadRight, rowBottom);
            int armRadius = dp(8);
            int activeColor = Color.argb(255, 76, 175, 80);
            int pressedColor = Color.argb(255, 60, 130, 70);
            int disabledColor = Color.argb(255, 60, 60, 65);
            float halfDpadF = dpadSizePx / 2.0F;
            float armTop = centerYF - halfDpadF;
            float armBottom = halfDpadF + centerYF;
            float armRight = halfDpadF + centerXF;
            int centerColor = hasSelection == 0 ? disabledColor : activeColor;
            float armLeft = centerXF - halfDpadF;
            RectF centerRect = new RectF(columnLeft, rowTop, columnRight, rowBottom);
            Paint fillPaint = this.buttonPaint;
            fillPaint.setColor(centerColor);
            canvas.drawRect(centerRect, fillPaint);
            fillPaint.setColor(hasSelection == 0 ? disabledColor : upPressed ? pressedColor : activeColor);
            float armLength = armRadius * 2;
            RectF upCap = new RectF(columnLeft, armTop, columnRight, armTop + armLength);
            float armRadiusF = armRadius;
            canvas.drawRoundRect(upCap, armRadiusF, armRadiusF, fillPaint);
            canvas.drawRect(columnLeft, armTop + armRadiusF, columnRight, rowTop, fillPaint);
            fillPaint.setColor(hasSelection == 0 ? disabledColor : this.downPressed ? pressedColor : activeColor);
            canvas.drawRoundRect(new RectF(columnLeft, armBottom - armLength, columnRight, armBottom), armRadiusF,
                    armRadiusF, fillPaint);
            canvas.drawRect(columnLeft, rowBottom, columnRight, armBottom - armRadiusF, fillPaint);
            fillPaint.setColor(canMoveX == 0 ? disabledColor : leftPressed ? pressedColor : activeColor);
            canvas.drawRoundRect(new RectF(armLeft, rowTop, armLeft + armLength, rowBottom), armRadiusF, armRadiusF,
                    fillPaint);
            canvas.drawRect(armLeft + armRadiusF, rowTop, columnLeft, rowBottom, fillPaint);
            fillPaint.setColor(canMoveX == 0 ? disabledColor : rightPressed ? pressedColor : activeColor);
            canvas.drawRoundRect(new RectF(armRight - armLength, rowTop, armRight, rowBottom), armRadiusF, armRadiusF,
                    fillPaint);
            canvas.drawRect(columnRight, rowTop, armRight - armRadiusF, rowBottom, fillPaint);
            int iconSize = dp(14);
            int iconInset = dp(6);
            Drawable upDrawable = this.upIcon;
            if (upDrawable != null) {
                int halfIcon = iconSize / 2;
                int iconCenterY = (int) (iconSize / 2.0F + (armTop + iconInset));
                upDrawable.setBounds(centerX - halfIcon, iconCenterY - halfIcon, centerX + halfIcon,
                        iconCenterY + halfIcon);
                upDrawable.setColorFilter(hasSelection != 0 ? -1 : Color.argb(100, 255, 255, 255),
                        PorterDuff.Mode.SRC_IN);
                upDrawable.draw(canvas);
            }
            Drawable downDrawable = this.downIcon;
            if (downDrawable != null) {
                int iconCenterY = (int) (armBottom - iconInset - iconSize / 2.0F);
                int halfIcon = iconSize / 2;
                downDrawable.setBounds(centerX - halfIcon, iconCenterY - halfIcon, centerX + halfIcon,
                        iconCenterY + halfIcon);
                downDrawable.setColorFilter(hasSelection != 0 ? -1 : Color.argb(100, 255, 255, 255),
                        PorterDuff.Mode.SRC_IN);
                downDrawable.draw(canvas);
            }
            Drawable leftDrawable = this.leftIcon;
            if (leftDrawable != null) {
                int iconCenterX = (int) (iconSize / 2.0F + (armLeft + iconInset));
                int halfIcon = iconSize / 2;
                leftDrawable.setBounds(iconCenterX - halfIcon, dpadCenterYPx - halfIcon, iconCenterX + halfIcon,
                        dpadCenterYPx + halfIcon);
                leftDrawable.setColorFilter(canMoveX != 0 ? -1 : Color.argb(100, 255, 255, 255),
                        PorterDuff.Mode.SRC_IN);
                leftDrawable.draw(canvas);
            }
            Drawable rightDrawable = this.rightIcon;
            if (rightDrawable != null) {
                int iconCenterX = (int) (armRight - iconInset - iconSize / 2.0F);
                int halfIcon = iconSize / 2;
                rightDrawable.setBounds(iconCenterX - halfIcon, dpadCenterYPx - halfIcon, iconCenterX + halfIcon,
                        dpadCenterYPx + halfIcon);
                rightDrawable.setColorFilter(canMoveX != 0 ? -1 : Color.argb(100, 255, 255, 255),
                        PorterDuff.Mode.SRC_IN);
                rightDrawable.draw(canvas);
            }
            int stepLabelTop = dp(12) + dpadBottomPx;
            String stepLabel = getContext().getString(R.string.step_label);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setAlpha(hasSelection != 0 ? 200 : 80);
            canvas.drawText(stepLabel, dp(8) + panelRight, dp(12) + stepLabelTop, textPaint);
            textPaint.setAlpha(200);
            String[] stepLabels = {getContext().getString(R.string.step_small), getContext().getString(R.string.step_medium),
                    getContext().getString(R.string.step_large)};
            int optionsTop = dp(20) + stepLabelTop;
            int radioSize = dp(14);
            int optionInset = dp(8);
            int option = 0;
            int optionHeight;
            while (true) {
                optionHeight = this.stepOptionHeight;
                if (option >= 3) {
                    break;
                }
                int optionTop = option * optionHeight + optionsTop;
                int radioLeft = panelRight + optionInset;
                int optionCenterY = optionHeight / 2 + optionTop;
                stepOptionRects[option].set(stepLeft, optionTop, stepRightF, optionTop + optionHeight);
                Paint radioPaint = new Paint(1);
                radioPaint.setStyle(Paint.Style.STROKE);
                radioPaint.setStrokeWidth(dp(2));
                int radioColor;
                if (hasSelection == 0) {
                    radioColor = Color.argb(80, 100, 100, 100);
                } else if (stepSizeIndex == option) {
                    radioColor = Color.argb(255, 76, 175, 80);
                } else {
                    radioColor = Color.argb(150, 150, 150, 150);
                }
                radioPaint.setColor(radioColor);
                float radioSizeF = radioSize;
                float radioRadius = radioSizeF / 2.0F;
                float radioCenterX = radioLeft + radioRadius;
                float radioCenterY = optionCenterY;
                canvas.drawCircle(radioCenterX, radioCenterY, radioRadius, radioPaint);
                if (stepSizeIndex == option && hasSelection != 0) {
                    radioPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(radioCenterX, radioCenterY, radioSizeF / 3.0F, radioPaint);
                }
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setAlpha(hasSelection != 0 ? 200 : 80);
                canvas.drawText(stepLabels[option], dp(8) + (radioLeft + radioSize), dp(4) + optionCenterY, textPaint);
                textPaint.setAlpha(200);
                option++;
            }
            int checkboxTop = dp(8) + (optionHeight * 3 + optionsTop);
            int checkboxLeft = panelRight + optionInset;
            int checkboxSizePx = this.checkboxSize;
            int checkboxCenterY = checkboxSizePx / 2 + checkboxTop;
            float hitTop = checkboxTop - dp(4);
            int checkboxBottom = checkboxTop + checkboxSizePx;
            float hitBottom = dp(4) + checkboxBottom;
            this.verticalOnlyRect.set(stepLeft, hitTop, stepRightF, hitBottom);
            boolean firstSelected = isFirstPointSelected();
            int checked = !verticalOnly && !firstSelected ? 0 : 1;
            int labelEnabled;
            if (hasSelection != 0 && !firstSelected) {
                labelEnabled = 1;
            } else {
                labelEnabled = 0;
            }
            Paint boxPaint = new Paint(1);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(dp(2));
            int boxColor;
            if (hasSelection == 0) {
                boxColor = Color.argb(80, 100, 100, 100);
            } else if (firstSelected) {
                boxColor = Color.argb(80, 100, 100, 100);
            } else if (verticalOnly) {
                boxColor = Color.argb(255, 76, 175, 80);
            } else {
                boxColor = Color.argb(150, 150, 150, 150);
            }
            boxPaint.setColor(boxColor);
            float boxLeft = checkboxLeft;
            int boxRight = checkboxLeft + checkboxSizePx;
            canvas.drawRoundRect(new RectF(boxLeft, checkboxTop, boxRight, checkboxBottom), dp(3), dp(3), boxPaint);
            if (checked != 0 && hasSelection != 0) {
                boxPaint.setStrokeWidth(dpFloat(2.5F));
                boxPaint.setStrokeCap(Paint.Cap.ROUND);
                boxPaint.setStrokeJoin(Paint.Join.ROUND);
                Path checkMark = new Path();
                checkMark.moveTo(dp(4) + checkboxLeft, checkboxCenterY);
                checkMark.lineTo(checkboxSizePx / 2.0F + boxLeft - dp(1), checkboxBottom - dp(4));
                checkMark.lineTo(boxRight - dp(4), dp(4) + checkboxTop);
                canvas.drawPath(checkMark, boxPaint);
            }
            String verticalOnlyLabel = getContext().getString(R.string.vertical_only);
            textPaint.setAlpha(labelEnabled != 0 ? 200 : 80);
            canvas.drawText(verticalOnlyLabel, dp(8) + boxRight, dp(4) + checkboxCenterY, textPaint);
            textPaint.setAlpha(200);
            int copyTop = dp(16) + checkboxBottom;
            int buttonGap = dp(4);
            int copyWidth = (stepRight - panelRight - dp(16) - buttonGap) / 2;
            int copyHeight = dp(24);
            int copyLeft = dp(8) + panelRight;
            float copyTopF = copyTop;
            int copyRight = copyLeft + copyWidth;
            float copyBottom = copyTop + copyHeight;
            RectF copyRect = copyButtonRect;
            copyRect.set(copyLeft, copyTopF, copyRight, copyBottom);
            List<double[]> points = currentPoints;
            int canCopy;
            if (points != null && points.size() >= 1) {
                canCopy = 1;
            } else {
                canCopy = 0;
            }
            fillPaint.setColor(canCopy == 0 ? Color.argb(255, 80, 80, 85)
                    : copyPressed ? Color.argb(255, 25, 118, 210) : Color.argb(255, 33, 150, 243));
            canvas.drawRoundRect(copyRect, dp(6), dp(6), fillPaint);
            buttonText.setColor(canCopy != 0 ? -1 : Color.argb(100, 255, 255, 255));
            buttonText.setTextSize(dp(8));
            Paint.FontMetrics buttonMetrics = buttonText.getFontMetrics();
            float buttonTextY = copyHeight / 2.0F + copyTopF - (buttonMetrics.ascent + buttonMetrics.descent) / 2.0F;
            canvas.drawText(getContext().getString(R.string.copy), copyRect.centerX(), buttonTextY, buttonText);
            int pasteLeft = copyRight + buttonGap;
            RectF pasteRect = pasteButtonRect;
            pasteRect.set(pasteLeft, copyTopF, pasteLeft + copyWidth, copyBottom);
            ArrayList<double[]> copied = copiedPoints;
            int canPaste;
            if (copied != null && !copied.isEmpty()) {
                canPaste = 1;
            } else {
                canPaste = 0;
            }
            fillPaint.setColor(canPaste == 0 ? Color.argb(255, 80, 80, 85)
                    : pastePressed ? Color.argb(255, 56, 142, 60) : Color.argb(255, 76, 175, 80));
            canvas.drawRoundRect(pasteRect, dp(6), dp(6), fillPaint);
            buttonText.setColor(canPaste != 0 ? -1 : Color.argb(100, 255, 255, 255));
            canvas.drawText(getContext().getString(R.string.paste_curve), pasteRect.centerX(), buttonTextY, buttonText);
            buttonText.setTextSize(dp(9));
        }
        int selectorMarginPx = this.selectorMargin;
        int selectorTop = headerHeightPx + selectorMarginPx;
        int graphMarginPx = graphMargin;
        int graphAreaLeft = sideWidth + graphMarginPx;
        int selectorHeightPx = this.selectorHeight;
        int graphAreaTop = selectorTop + selectorHeightPx + selectorMarginPx;
        int graphAreaRight = panelRight - graphMarginPx;
        int graphAreaBottom = height - bottomButtonHeight * 2 - bottomButtonGap * 2 - dp(3) - dp(4);
        int plotLeft = graphLeft = graphPaddingLeft + graphAreaLeft;
        int plotTop = graphTop = graphPaddingTop + graphAreaTop;
        int plotRight = this.graphRight = graphAreaRight - graphPaddingRight;
        int plotBottom = graphBottom = graphAreaBottom - graphPaddingBottom;
        graphWidth = plotRight - plotLeft;
        graphHeight = plotBottom - plotTop;
        int headerButtonSize = dp(27);
        int headerInset = dp(6);
        int headerButtonTop = (headerHeightPx - headerButtonSize) / 2;
        int addLeft = sideWidth + headerInset;
        float buttonTop = headerButtonTop;
        int addRight = addLeft + headerButtonSize;
        float buttonBottom = headerButtonTop + headerButtonSize;
        RectF addRect = this.addButtonRect;
        addRect.set(addLeft, buttonTop, addRight, buttonBottom);
        boolean canAdd = canAddPoint();
        int addColor;
        if (!canAdd) {
            addColor = Color.argb(255, 80, 80, 85);
        } else if (addPressed) {
            addColor = Color.argb(255, 30, 120, 180);
        } else {
            addColor = Color.argb(255, 33, 150, 243);
        }
        Paint fillPaint = this.buttonPaint;
        fillPaint.setColor(addColor);
        canvas.drawRoundRect(addRect, dp(6), dp(6), fillPaint);
        float addCenterX = addRect.centerX();
        float addCenterY = addRect.centerY();
        buttonText.setColor(canAdd ? -1 : Color.argb(100, 255, 255, 255));
        buttonText.setTextSize(dp(15));
        canvas.drawText("+", addCenterX, addCenterY + dp(4), buttonText);
        buttonText.setTextSize(dp(9));
        int removeLeft = dp(3) + addRight;
        RectF removeRect = this.removeButtonRect;
        removeRect.set(removeLeft, buttonTop, removeLeft + headerButtonSize, buttonBottom);
        boolean canRemove = canRemovePoint();
        fillPaint.setColor(!canRemove ? Color.argb(255, 80, 80, 85)
                : removePressed ? Color.argb(255, 211, 47, 47) : Color.argb(255, 244, 67, 54));
        canvas.drawRoundRect(removeRect, dp(6), dp(6), fillPaint);
        float removeCenterX = removeRect.centerX();
        float removeCenterY = removeRect.centerY();
        buttonText.setColor(canRemove ? -1 : Color.argb(100, 255, 255, 255));
        buttonText.setTextSize(dp(15));
        canvas.drawText("\u2212", removeCenterX, removeCenterY + dp(4), buttonText);
        buttonText.setTextSize(dp(9));
        int rightEdge = panelRight - headerInset;
        int clearLeft = rightEdge - headerButtonSize * 2 - dp(3);
        RectF clearRect = clearButtonRect;
        clearRect.set(clearLeft, buttonTop, clearLeft + headerButtonSize, buttonBottom);
        int canClear;
        if (currentPoints.size() >= 1) {
            canClear = 1;
        } else {
            canClear = 0;
        }
        fillPaint.setColor(canClear == 0 ? Color.argb(255, 80, 80, 85)
                : clearPressed ? Color.argb(255, 180, 100, 30) : Color.argb(255, 255, 152, 0));
        canvas.drawRoundRect(clearRect, dp(6), dp(6), fillPaint);
        Drawable clearDrawable = this.clearIcon;
        if (clearDrawable != null) {
            int iconSize = (int) (Math.min(clearRect.width(), clearRect.height()) * 0.55F);
            float iconCenterX = clearRect.centerX();
            float halfIcon = iconSize / 2.0F;
            int iconLeft = (int) (iconCenterX - halfIcon);
            int iconTop = (int) (clearRect.centerY() - halfIcon);
            clearDrawable.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconSize + iconTop);
            clearDrawable.setColorFilter(canClear != 0 ? -1 : Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            clearDrawable.draw(canvas);
        }
        float stepButtonLeft = rightEdge - headerButtonSize;
        float stepButtonRight = rightEdge;
        RectF stepRect = this.stepPanelButtonRect;
        stepRect.set(stepButtonLeft, buttonTop, stepButtonRight, buttonBottom);
        fillPaint.setColor(stepPanelButtonPressed ? Color.argb(255, 100, 60, 130)
                : showConditionPanel ? Color.argb(255, 156, 39, 176) : Color.argb(255, 120, 80, 150));
        canvas.drawRoundRect(stepRect, dp(6), dp(6), fillPaint);
        Drawable stepDrawable = this.stepPanelIcon;
        if (stepDrawable != null) {
            int iconSize = (int) (Math.min(stepRect.width(), stepRect.height()) * 0.55F);
            float iconCenterX = stepRect.centerX();
            float halfIcon = iconSize / 2.0F;
            int iconLeft = (int) (iconCenterX - halfIcon);
            int iconTop = (int) (stepRect.centerY() - halfIcon);
            stepDrawable.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconSize + iconTop);
            stepDrawable.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            stepDrawable.draw(canvas);
        }
        String headerTitle = attachment.vision.WeaponNames.lookupWeaponName(weaponId);
        if (scopeSwitchLocked && hasWeapon()) {
            String label = this.weaponLabel;
            headerTitle = headerTitle + " - " + (label != null && !label.isEmpty() ? this.weaponLabel
                    : getContext().getString(SCOPE_LABEL_RES[selectedScopeIndex]));
        } else if (!hasWeapon()) {
            headerTitle = getContext().getString(R.string.no_weapon);
        }
        Paint.FontMetrics titleMetrics = title.getFontMetrics();
        canvas.drawText(headerTitle, contentWidth / 2.0F + sideWidth,
                headerBottom / 2.0F - (titleMetrics.ascent + titleMetrics.descent) / 2.0F, title);
        int selectorWidth = graphAreaRight - graphAreaLeft;
        int selectorRadius = selectorHeightPx / 2;
        float selectorLeft = graphAreaLeft;
        float selectorTopF = selectorTop;
        float selectorRight = graphAreaRight;
        float selectorBottom = selectorTop + selectorHeightPx;
        RectF selectorRect = new RectF(selectorLeft, selectorTopF, selectorRight, selectorBottom);
        if (scopeListExpanded) {
            Path selectorPath = new Path();
            float selectorRadiusF = selectorRadius;
            selectorPath.addRoundRect(selectorRect, new float[]{selectorRadiusF, selectorRadiusF, selectorRadiusF,
                    selectorRadiusF, 0.0F, 0.0F, 0.0F, 0.0F}, Path.Direction.CW);
            canvas.drawPath(selectorPath, scopeListPaint);
        } else {
            float selectorRadiusF = selectorRadius;
            canvas.drawRoundRect(selectorRect, selectorRadiusF, selectorRadiusF, selectorPaint);
        }
        this.scopeSelectorRect.set(selectorLeft, selectorTopF, selectorRight, selectorBottom);
        Paint selectorText = selectorTextPaint;
        Paint.FontMetrics selectorMetrics = selectorText.getFontMetrics();
        float selectorCenterY = selectorHeightPx / 2.0F + selectorTopF;
        float selectorTextY = selectorCenterY - (selectorMetrics.ascent + selectorMetrics.descent) / 2.0F;
        selectorText.setColor(-1);
        List<String> conditions;
        if (scopeSwitchLocked && (conditions = currentConditions) != null && !conditions.isEmpty()) {
            List<String> conditionList = currentConditions;
            String conditionText;
            if (conditionList != null && !conditionList.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < currentConditions.size(); index++) {
                    if (index > 0) {
                        builder.append(", ");
                    }
                    String condition = currentConditions.get(index);
                    Context context = getContext();
                    switch (condition) {
                        case "horizontalGrip":
                            condition = context.getString(R.string.attachment_horizontal_grip);
                            break;
                        case "crouch":
                            condition = context.getString(R.string.stance_crouch);
                            break;
                        case "halfGrip":
                            condition = context.getString(R.string.attachment_half_grip);
                            break;
                        case "verticalGrip":
                            condition = context.getString(R.string.attachment_vertical_grip);
                            break;
                        case "prone":
                            condition = context.getString(R.string.stance_prone);
                            break;
                        case "lightGrip":
                            condition = context.getString(R.string.attachment_light_grip);
                            break;
                        case "suppressorMuzzle":
                            condition = context.getString(R.string.attachment_suppressor);
                            break;
                        case "compensatorMuzzle":
                            condition = context.getString(R.string.attachment_compensator);
                            break;
                        case "thumbGrip":
                            condition = context.getString(R.string.attachment_thumb_grip);
                            break;
                        case "generalStock":
                            condition = context.getString(R.string.attachment_stock);
                            break;
                        case "flashHidderMuzzle":
                            condition = context.getString(R.string.attachment_flash_hider);
                            break;
                        case "laserGrip":
                            condition = context.getString(R.string.attachment_laser);
                            break;
                        default:
                            break;
                    }
                    builder.append(condition);
                }
                conditionText = builder.toString();
            } else {
                conditionText = "";
            }
            canvas.drawText(conditionText, selectorWidth / 2.0F + selectorLeft, selectorTextY, selectorText);
        } else {
            canvas.drawText(getContext().getString(SCOPE_LABEL_RES[selectedScopeIndex]),
                    selectorWidth / 2.0F + selectorLeft, selectorTextY, selectorText);
            if (!scopeSwitchLocked) {
                int arrowSize = dp(6);
                float arrowX = graphAreaRight - dp(16);
                Path arrow = new Path();
                if (scopeListExpanded) {
                    float arrowSizeF = arrowSize;
                    float halfArrow = arrowSizeF / 2.0F;
                    float quarterArrow = arrowSizeF / 4.0F;
                    float arrowBaseY = selectorCenterY + quarterArrow;
                    arrow.moveTo(arrowX - halfArrow, arrowBaseY);
                    arrow.lineTo(arrowX, selectorCenterY - quarterArrow);
                    arrow.lineTo(arrowX + halfArrow, arrowBaseY);
                } else {
                    float arrowSizeF = arrowSize;
                    float halfArrow = arrowSizeF / 2.0F;
                    float quarterArrow = arrowSizeF / 4.0F;
                    float arrowBaseY = selectorCenterY - quarterArrow;
                    arrow.moveTo(arrowX - halfArrow, arrowBaseY);
                    arrow.lineTo(arrowX, selectorCenterY + quarterArrow);
                    arrow.lineTo(arrowX + halfArrow, arrowBaseY);
                }
                Paint arrowPaint = new Paint(1);
                arrowPaint.setColor(-1);
                arrowPaint.setStyle(Paint.Style.STROKE);
                arrowPaint.setStrokeWidth(dp(2));
                arrowPaint.setStrokeCap(Paint.Cap.ROUND);
                arrowPaint.setStrokeJoin(Paint.Join.ROUND);
                canvas.drawPath(arrow, arrowPaint);
            }
        }
        drawGraph(canvas, graphAreaLeft, graphAreaTop, graphAreaRight, graphAreaBottom);
        drawBottomButtons(canvas, sideWidth, contentWidth, height);
        if (scopeListExpanded) {
            drawScopeList(canvas, graphAreaLeft, selectorTop + selectorHeightPx, graphAreaRight);
        }
        if (locked) {
            canvas.restore();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mainContentOffset + panelWidth + stepPanelWidth, panelHeight);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int actionMasked = event.getActionMasked();
        RectF resetButtonRect = this.resetButtonRect;
        RectF saveButtonRect = this.saveButtonRect;
        RectF closeButtonRect = this.closeButtonRect;
        RectF conditionsButtonRect = this.conditionsButtonRect;
        int scopeCount = SCOPE_COUNT;
        RectF[] scopeRowRects = this.scopeRowRects;
        RectF scopeSelectorRect = this.scopeSelectorRect;
        RectF pasteButtonRect = this.pasteButtonRect;
        RectF copyButtonRect = this.copyButtonRect;
        RectF rightButtonRect = this.rightButtonRect;
        RectF leftButtonRect = this.leftButtonRect;
        RectF downButtonRect = this.downButtonRect;
        RectF upButtonRect = this.upButtonRect;
        RectF lockButtonRect = this.lockButtonRect;
        RectF conditionListRect = this.conditionListRect;
        int knobRadius = sliderKnobRadius;
        RectF yRangeSliderRect = this.yRangeSliderRect;
        RectF xRangeSliderRect = this.xRangeSliderRect;
        RectF scopeListRect = this.scopeListRect;
        RectF stepPanelButtonRect = this.stepPanelButtonRect;
        RectF addButtonRect = this.addButtonRect;
        RectF clearButtonRect = this.clearButtonRect;
        RectF removeButtonRect = this.removeButtonRect;
        if (actionMasked != 0) {
            int touchSlop = this.touchSlop;
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked == 3) {
                        draggingPoint = false;
                        draggingWindow = false;
                        closePressed = false;
                        savePressed = false;
                        resetPressed = false;
                        addPressed = false;
                        removePressed = false;
                        clearPressed = false;
                        copyPressed = false;
                        pastePressed = false;
                        stepPanelButtonPressed = false;
                        conditionsButtonPressed = false;
                        lockPressed = false;
                        upPressed = false;
                        this.downPressed = false;
                        leftPressed = false;
                        rightPressed = false;
                        draggingRangeHandle = -1;
                        draggingConditionIndex = -1;
                        conditionScrolling = false;
                        pressedScopeRow = -1;
                        scopeListScrolling = false;
                        invalidate();
                        return true;
                    }
                    if (actionMasked != 4) {
                        return super.onTouchEvent(event);
                    }
                    if (selectedPointIndex >= 0) {
                        selectedPointIndex = -1;
                        invalidate();
                        return true;
                    }
                } else {
                    if (draggingPoint) {
                        int index = selectedPointIndex;
                        if (index >= 0) {
                            double[] point = currentPoints.get(index);
                            float deltaX = x - this.dragStartX;
                            float deltaY = y - dragStartY;
                            float valueDeltaX = deltaX / graphWidth * this.dragStartRangeX;
                            float valueDeltaY = -(deltaY / graphHeight) * dragStartRangeY;
                            float newX = this.dragStartValueX + valueDeltaX;
                            float newY = dragStartValueY + valueDeltaY;
                            float clampedX = Math.max(0.0F, Math.min(18.0F, newX));
                            float clampedY = Math.max(0.0F, Math.min(900.0F, newY));
                            ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
                            Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
                            int sortedIndex = sorted.indexOf(point);
                            int isFirst = sortedIndex == 0 ? 1 : 0;
                            int isAnchor;
                            if (sortedIndex == 1 && sorted.get(0)[0] == 0.0) {
                                isAnchor = 1;
                            } else {
                                isAnchor = 0;
                            }
                            if (isFirst == 0 && !verticalOnly) {
                                float lower = isAnchor != 0 ? 0.0F
                                        : sortedIndex > 0 ? (float) sorted.get(sortedIndex - 1)[0] + 0.1F : 0.0F;
                                float upper;
                                if (sortedIndex < sorted.size() - 1) {
                                    sortedIndex++;
                                    upper = (float) sorted.get(sortedIndex)[0] - 0.1F;
                                } else {
                                    upper = Float.MAX_VALUE;
                                }
                                float bounded = Math.max(lower, Math.min(upper, clampedX));
                                point[0] = isAnchor != 0 && bounded < 0.1F ? 0.0F : bounded;
                            }
                            point[1] = clampedY;
                            updateAxisRange(true);
                            invalidate();
                            return true;
                        }
                    }
                    if (scopeListExpanded && scopeListRect.contains(x, y)
                            && (Math.abs(y - scopeListTouchY) > touchSlop || scopeListScrolling)) {
                        scopeListScrolling = true;
                        pressedScopeRow = -1;
                        scopeListScroll -= y - scopeListTouchY;
                        scopeListTouchY = y;
                        invalidate();
                        return true;
                    }
                    int handle = draggingRangeHandle;
                    if (handle >= 0) {
                        float sliderLeft = xRangeSliderRect.left;
                        float rangeKnob = rangeKnobRadius;
                        float trackLeft = sliderLeft + rangeKnob;
                        float trackRight = xRangeSliderRect.right - rangeKnob;
                        float trackTop = yRangeSliderRect.top + rangeKnob;
                        float trackBottom = yRangeSliderRect.bottom - rangeKnob;
                        if (handle == 0) {
                            float value = Math.max(0.0F, Math.min(1.0F, (x - trackLeft) / (trackRight - trackLeft))) * 20.0F;
                            maxX = lockedMaxX = Math.max(Math.max(minX + 1.0F, 1.0F), Math.min(20.0F, value));
                            maxXLocked = true;
                        } else if (handle == 1) {
                            float value = Math.max(0.0F, Math.min(1.0F, (trackBottom - y) / (trackBottom - trackTop))) * 1000.0F;
                            maxY = lockedMaxY = Math.max(Math.max(minY + 10.0F, 10.0F), Math.min(1000.0F, value));
                            maxYLocked = true;
                        } else if (handle == 2) {
                            float value = Math.max(0.0F, Math.min(1.0F, (x - trackLeft) / (trackRight - trackLeft))) * 20.0F;
                            minX = lockedMinX = Math.max(0.0F, Math.min(maxX - 1.0F, value));
                            minXLocked = true;
                        } else if (handle == 3) {
                            float value = Math.max(0.0F, Math.min(1.0F, (trackBottom - y) / (trackBottom - trackTop))) * 1000.0F;
                            minY = lockedMinY = Math.max(0.0F, Math.min(maxY - 10.0F, value));
                            minYLocked = true;
                        }
                        invalidate();
                        return true;
                    }
                    int conditionIndex = draggingConditionIndex;
                    if (conditionIndex >= 0) {
                        if (conditionIndex >= 0) {
                            RectF[] sliderRects = conditionSliderRects;
                            if (conditionIndex < sliderRects.length && currentAdjustments != null) {
                                RectF sliderRect = sliderRects[conditionIndex];
                                float sliderLeft = sliderRect.left;
                                float knob = knobRadius;
                                int trackLeft = (int) (sliderLeft + knob);
                                float value = Math.max(0.0F, Math.min(1.0F, (x - trackLeft) / ((int) (sliderRect.right - knob) - trackLeft)))
                                        * 1.0F + 0.0F;
                                String key = WeaponTable.attachmentSlots[conditionIndex];
                                currentAdjustments.put(key, (double) value);
                                invalidate();
                                return true;
                            }
                        }
                    } else {
                        if (showConditionPanel && conditionListRect.contains(x, y)) {
                            float delta = y - conditionTouchY;
                            if (Math.abs(delta) > touchSlop || conditionScrolling) {
                                conditionScrolling = true;
                                conditionScroll = conditionScrollStart - delta;
                                invalidate();
                                return true;
                            }
                        }
                        if (draggingWindow) {
                            return super.onTouchEvent(event);
                        }
                    }
                }
            } else {
                long now = System.currentTimeMillis();
                boolean removeWasPressed = removePressed;
                List<double[]> savedPoints = null;
                Object target = null;
                if (removeWasPressed && removeButtonRect.contains(x, y) && canRemovePoint()) {
                    int index = selectedPointIndex;
                    if (index >= 0 && index < currentPoints.size() && currentPoints.size() > 1) {
                        double[] point = currentPoints.get(selectedPointIndex);
                        ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
                        Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
                        int sortedIndex = sorted.indexOf(point);
                        if (sortedIndex > 0) {
                            sortedIndex--;
                            target = sorted.get(sortedIndex);
                        }
                        currentPoints.remove(selectedPointIndex);
                        if (target != null) {
                            selectedPointIndex = currentPoints.indexOf(target);
                        } else {
                            selectedPointIndex = -1;
                        }
                        updateAxisRange(false);
                        invalidate();
                    }
                    removePressed = false;
                    invalidate();
                    return true;
                }
                removePressed = false;
                if (clearPressed && clearButtonRect.contains(x, y) && currentPoints.size() >= 1) {
                    int size = currentPoints.size();
                    List<double[]> points = currentPoints;
                    if (size <= 1) {
                        if (points.size() == 1) {
                            currentPoints.get(0)[0] = 0.0;
                            currentPoints.get(0)[1] = 0.0;
                        }
                        selectedPointIndex = -1;
                        updateAxisRange(false);
                        invalidate();
                    } else {
                        points.clear();
                        currentPoints.add(new double[]{0.0, 0.0});
                        selectedPointIndex = -1;
                        updateAxisRange(false);
                        invalidate();
                    }
                    clearPressed = false;
                    invalidate();
                    return true;
                }
                clearPressed = false;
                boolean addWasPressed = addPressed;
                float interpolatedY = -1.0F;
                if (addWasPressed && addButtonRect.contains(x, y) && canAddPoint()) {
                    // while a momentum marker is shown, a new point goes onto the curve at its x
                    if (this.momentumX > 0.0F && (momentumActive || momentumHeld) && currentPoints.size() >= 2) {
                        Iterator<double[]> iterator = currentPoints.iterator();
                        do {
                            if (!iterator.hasNext()) {
                                float targetX = this.momentumX;
                                if (currentPoints.size() >= 2) {
                                    ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
                                    Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
                                    int index = 0;
                                    while (true) {
                                        double value;
                                        if (index < sorted.size() - 1) {
                                            double[] start = sorted.get(index);
                                            index++;
                                            double[] end = sorted.get(index);
                                            double targetXD = targetX;
                                            double startX = start[0];
                                            if (!(targetXD >= startX)) {
                                                continue;
                                            }
                                            double endX = end[0];
                                            if (!(targetXD <= endX)) {
                                                continue;
                                            }
                                            double span = endX - startX;
                                            if (!(span < 0.0001)) {
                                                double startY = start[1];
                                                interpolatedY = (float) ((end[1] - startY) * (float) ((targetXD - startX) / span) + startY);
                                                break;
                                            }
                                            value = start[1];
                                        } else {
                                            double targetXD = targetX;
                                            if (targetXD >= sorted.get(sorted.size() - 1)[0]) {
                                                value = sorted.get(sorted.size() - 1)[1];
                                            } else {
                                                if (!(targetXD <= sorted.get(0)[0])) {
                                                    break;
                                                }
                                                value = sorted.get(0)[1];
                                            }
                                        }
                                        interpolatedY = (float) value;
                                        break;
                                    }
                                }
                                if (interpolatedY < 0.0F) {
                                    break;
                                }
                                double[] point = {Math.max(0.0F, Math.min(18.0F, this.momentumX)),
                                        Math.max(0.0F, Math.min(900.0F, interpolatedY))};
                                currentPoints.add(point);
                                selectedPointIndex = currentPoints.size() - 1;
                                updateAxisRange(true);
                                invalidate();
                                addPressed = false;
                                invalidate();
                                return true;
                            }
                        } while (!(Math.abs(iterator.next()[0] - this.momentumX) < 0.1F));
                    }
                    float highestY = 0.0F;
                    float highestX = 0.0F;
                    for (double[] point : currentPoints) {
                        double pointX = point[0];
                        if (pointX > highestX) {
                            highestX = (float) pointX;
                        }
                        double pointY = point[1];
                        if (pointY > highestY) {
                            highestY = (float) pointY;
                        }
                    }
                    float nextX = Math.min(18.0F, highestX + 1.0F);
                    float nextY = Math.min(900.0F, highestY + 5.0F);
                    if (nextX > highestX) {
                        double[] point = {nextX, nextY};
                        currentPoints.add(point);
                        selectedPointIndex = currentPoints.size() - 1;
                        updateAxisRange(true);
                        invalidate();
                    }
                    addPressed = false;
                    invalidate();
                    return true;
                }
                addPressed = false;
                if (stepPanelButtonPressed && stepPanelButtonRect.contains(x, y)) {
                    showStepPanel ^= true;
                    invalidate();
                    stepPanelButtonPressed = false;
                    return true;
                }
                stepPanelButtonPressed = false;
                if (lockPressed && lockButtonRect.contains(x, y)) {
                    setLocked(true);
                    lockPressed = false;
                    return true;
                }
                lockPressed = false;
                if (upPressed) {
                    if (upButtonRect.contains(x, y) && selectedPointIndex >= 0) {
                        nudgeY(1.0F);
                    }
                    upPressed = false;
                    invalidate();
                    return true;
                }
                if (this.downPressed) {
                    if (downButtonRect.contains(x, y) && selectedPointIndex >= 0) {
                        nudgeY(-1.0F);
                    }
                    this.downPressed = false;
                    invalidate();
                    return true;
                }
                if (leftPressed) {
                    if (leftButtonRect.contains(x, y) && selectedPointIndex >= 0 && !verticalOnly && !isFirstPointSelected()) {
                        nudgeX(-1.0F);
                    }
                    leftPressed = false;
                    invalidate();
                    return true;
                }
                if (rightPressed) {
                    if (rightButtonRect.contains(x, y) && selectedPointIndex >= 0 && !verticalOnly && !isFirstPointSelected()) {
                        nudgeX(1.0F);
                    }
                    rightPressed = false;
                    invalidate();
                    return true;
                }
                if (copyPressed) {
                    if (copyButtonRect.contains(x, y)) {
                        List<double[]> points = currentPoints;
                        if (points != null && points.size() >= 1) {
                            List<double[]> source = currentPoints;
                            if (source != null && !source.isEmpty()) {
                                copiedPoints = new ArrayList<>();
                                for (double[] point : currentPoints) {
                                    copiedPoints.add(new double[]{point[0], point[1]});
                                }
                                FloatingService.showToast(getContext().getString(R.string.toast_curve_copied));
                            }
                        }
                    }
                    copyPressed = false;
                    invalidate();
                    return true;
                }
                if (pastePressed) {
                    if (pasteButtonRect.contains(x, y)) {
                        ArrayList<double[]> copied = copiedPoints;
                        if (copied != null && !copied.isEmpty()) {
                            ArrayList<double[]> source = copiedPoints;
                            if (source != null && !source.isEmpty()) {
                                currentPoints.clear();
                                ArrayList<double[]> pasted = copiedPoints;
                                int size = pasted.size();
                                int index = 0;
                                while (index < size) {
                                    double[] point = pasted.get(index);
                                    index++;
                                    currentPoints.add(new double[]{point[0], point[1]});
                                }
                                selectedPointIndex = -1;
                                updateAxisRange(false);
                                invalidate();
                                FloatingService.showToast(getContext().getString(R.string.toast_curve_pasted));
                            }
                        }
                    }
                    pastePressed = false;
                    invalidate();
                    return true;
                }
                if (scopeSelectorRect.contains(x, y) && !scopeListScrolling) {
                    if (!scopeSwitchLocked) {
                        scopeListExpanded ^= true;
                        scopeListScroll = 0.0F;
                        invalidate();
                        return true;
                    }
                } else {
                    boolean expanded = scopeListExpanded;
                    HashMap<Integer, List<double[]>> pointsByScope = allScopePoints;
                    HashMap<Integer, Map<String, Double>> adjustmentsByScope = allScopeAdjustments;
                    if (expanded) {
                        if (scopeListScrolling) {
                            scopeListScrolling = false;
                            pressedScopeRow = -1;
                            invalidate();
                            return true;
                        }
                        int row = pressedScopeRow;
                        if (row >= 0) {
                            if (scopeRowRects[row].contains(x, y)) {
                                int pressed = pressedScopeRow;
                                if (selectedScopeIndex != pressed && pressed >= 0 && pressed < scopeCount && !scopeSwitchLocked) {
                                    selectedScopeIndex = pressed;
                                    selectedPointIndex = -1;
                                    int scopeId = scopeIdAt(pressed);
                                    if ((currentPoints = pointsByScope.get(scopeId)) == null) {
                                        ArrayList<double[]> points = new ArrayList<>();
                                        currentPoints = points;
                                        points.add(new double[]{0.0, 0.0});
                                        pointsByScope.put(scopeId, currentPoints);
                                    }
                                    if ((currentAdjustments = adjustmentsByScope.get(scopeId)) == null) {
                                        currentAdjustments = new HashMap<>();
                                        for (String key : WeaponTable.attachmentSlots) {
                                            currentAdjustments.put(key, 1.0);
                                        }
                                        adjustmentsByScope.put(scopeId, currentAdjustments);
                                    }
                                    updateAxisRange(false);
                                    invalidate();
                                }
                                scopeListExpanded = false;
                                scopeListScroll = 0.0F;
                            }
                            pressedScopeRow = -1;
                            invalidate();
                            return true;
                        }
                    }
                    if (conditionScrolling) {
                        conditionScrolling = false;
                        return true;
                    }
                    if (draggingRangeHandle >= 0) {
                        draggingRangeHandle = -1;
                        return true;
                    }
                    if (draggingConditionIndex >= 0) {
                        draggingConditionIndex = -1;
                        return true;
                    }
                    if (conditionsButtonPressed && conditionsButtonRect.contains(x, y)) {
                        showConditionPanel ^= true;
                        invalidate();
                        conditionsButtonPressed = false;
                        return true;
                    }
                    conditionsButtonPressed = false;
                    if (closePressed && closeButtonRect.contains(x, y)) {
                        OnEditorActionListener listener = actionListener;
                        if (listener != null) {
                            RecoilManager session = ((GraphActionHandler) listener).session;
                            if (session.recognizerCache != null) {
                                OverlayWindowManager manager = OverlayWindowManager.getInstance();
                                OverlayType type = OverlayType.PUBG_PATTERN_EDITOR;
                                manager.requestToggle(type);
                                OverlayWindowManager.getInstance().unregisterOverlay(type);
                                session.recognizerCache = null;
                            }
                        }
                        closePressed = false;
                        return true;
                    }
                    closePressed = false;
                    if (savePressed && saveButtonRect.contains(x, y)) {
                        OnEditorActionListener listener = actionListener;
                        if (listener != null) {
                            String weaponId = this.weaponId;
                            Map<Integer, List<double[]>> allScopeDataPoints = getAllScopeDataPoints();
                            Map<Integer, Map<String, Double>> scopeAdjustments = getScopeAdjustments();
                            GraphActionHandler handler = (GraphActionHandler) listener;
                            int scopeIndex = handler.scopeIndex;
                            int scopeId = handler.scopeId;
                            if (weaponId != null && !weaponId.isEmpty()) {
                                RCConfigManager manager = RCConfigManager.getInstance();
                                if (manager.activeConfigId != null && manager.userId != null) {
                                    RemoteConfig config = handler.config;
                                    CurveTables weapon = config.getGroup(handler.weaponKey);
                                    if (weapon != null) {
                                        ArrayList adjustments = weapon.scopeMaps;
                                        if (allScopeDataPoints != null) {
                                            savedPoints = allScopeDataPoints.get(scopeId);
                                            target = savedPoints;
                                        }
                                        if (target != null) {
                                            CurveData pattern = weapon.findCurve(handler.patternGroup, handler.scopeIndex,
                                                    handler.patternVariant, handler.patternStance, handler.patternMode);
                                            if (pattern != null) {
                                                pattern.points = savedPoints;
                                            } else {
                                                weapon.curves.add(new CurveData(handler.patternGroup, handler.scopeIndex,
                                                        handler.patternVariant, handler.patternStance, handler.patternMode,
                                                        savedPoints));
                                            }
                                        }
                                        if (scopeAdjustments != null) {
                                            Map<String, Double> scopeMap = scopeAdjustments.get(scopeId);
                                            if (scopeMap != null && scopeIndex < adjustments.size()) {
                                                adjustments.set(scopeIndex, new HashMap<>(scopeMap));
                                            }
                                        }
                                        if (manager.tryRestore(config)) {
                                            DraggableWindowView listWindow = handler.session.listWindow;
                                            if (listWindow != null) {
                                                listWindow.dismiss();
                                            }
                                            manager.commitPending(new EventMessage(11));
                                        } else {
                                            manager.applyConfig(config, new RecoilModuleTask(handler, weaponId));
                                        }
                                    }
                                }
                            }
                        }
                        snapshotState();
                        savePressed = false;
                        return true;
                    }
                    savePressed = false;
                    if (resetPressed && resetButtonRect.contains(x, y)) {
                        if (savedDataPoints != null) {
                            pointsByScope.clear();
                            for (Map.Entry<Integer, List<double[]>> entry : savedDataPoints.entrySet()) {
                                ArrayList<double[]> copy = new ArrayList<>();
                                for (double[] point : entry.getValue()) {
                                    copy.add(new double[]{point[0], point[1]});
                                }
                                pointsByScope.put(entry.getKey(), copy);
                            }
                            currentPoints = pointsByScope.get(scopeIdAt(selectedScopeIndex));
                        }
                        if (savedAdjustments != null) {
                            adjustmentsByScope.clear();
                            for (Map.Entry<Integer, Map<String, Double>> entry : savedAdjustments.entrySet()) {
                                adjustmentsByScope.put(entry.getKey(), new HashMap<>(entry.getValue()));
                            }
                            currentAdjustments = adjustmentsByScope.get(scopeIdAt(selectedScopeIndex));
                        }
                        selectedPointIndex = -1;
                        updateAxisRange(false);
                        invalidate();
                        resetPressed = false;
                        return true;
                    }
                    resetPressed = false;
                    if (draggingPoint) {
                        draggingPoint = false;
                        invalidate();
                        return true;
                    }
                    if (draggingWindow) {
                        draggingWindow = false;
                        return super.onTouchEvent(event);
                    }
                    if (isInsideGraph(x, y) && Math.hypot(x - touchDownX, y - this.touchDownY) < touchSlop) {
                        float tapDeltaX = x - this.lastTapX;
                        float tapDeltaY = y - lastTapY;
                        if (now - lastTapTime < 300L && Math.hypot(tapDeltaX, tapDeltaY) < this.doubleTapSlop) {
                            if (findPointAt(x, y) < 0) {
                                addPointAt(x, y);
                            }
                            lastTapTime = 0L;
                        } else {
                            int hit = findPointAt(x, y);
                            if (hit >= 0) {
                                selectedPointIndex = hit;
                            } else {
                                selectedPointIndex = -1;
                            }
                            lastTapTime = now;
                            this.lastTapX = x;
                            lastTapY = y;
                        }
                        invalidate();
                        return true;
                    }
                }
            }
        } else {
            touchDownX = x;
            this.touchDownY = y;
            draggingPoint = false;
            if (lockButtonRect.contains(x, y)) {
                lockPressed = true;
                invalidate();
                return true;
            }
            if (showStepPanel) {
                if (upButtonRect.contains(x, y) && selectedPointIndex >= 0) {
                    upPressed = true;
                    invalidate();
                    return true;
                }
                if (downButtonRect.contains(x, y) && selectedPointIndex >= 0) {
                    this.downPressed = true;
                    invalidate();
                    return true;
                }
                int canMoveX;
                if (selectedPointIndex >= 0 && !verticalOnly && !isFirstPointSelected()) {
                    canMoveX = 1;
                } else {
                    canMoveX = 0;
                }
                if (leftButtonRect.contains(x, y) && canMoveX != 0) {
                    leftPressed = true;
                    invalidate();
                    return true;
                }
                if (rightButtonRect.contains(x, y) && canMoveX != 0) {
                    rightPressed = true;
                    invalidate();
                    return true;
                }
                if (selectedPointIndex >= 0) {
                    for (int option = 0; option < 3; option++) {
                        if (stepOptionRects[option].contains(x, y)) {
                            stepSizeIndex = option;
                            invalidate();
                            return true;
                        }
                    }
                    if (this.verticalOnlyRect.contains(x, y) && !isFirstPointSelected()) {
                        verticalOnly ^= true;
                        invalidate();
                        return true;
                    }
                }
                if (copyButtonRect.contains(x, y)) {
                    List<double[]> points = currentPoints;
                    if (points != null && points.size() >= 1) {
                        copyPressed = true;
                        invalidate();
                    }
                    return true;
                }
                if (pasteButtonRect.contains(x, y)) {
                    ArrayList<double[]> copied = copiedPoints;
                    if (copied != null && !copied.isEmpty()) {
                        pastePressed = true;
                        invalidate();
                    }
                    return true;
                }
                if (stepPanelRect.contains(x, y)) {
                    return true;
                }
            }
            if (removeButtonRect.contains(x, y)) {
                if (canRemovePoint()) {
                    removePressed = true;
                    invalidate();
                    return true;
                }
            } else {
                if (clearButtonRect.contains(x, y)) {
                    if (currentPoints.size() >= 1) {
                        clearPressed = true;
                        invalidate();
                    }
                    return true;
                }
                if (addButtonRect.contains(x, y)) {
                    if (canAddPoint()) {
                        addPressed = true;
                        invalidate();
                        return true;
                    }
                    if (!hasWeapon()) {
                        FloatingService.showToast(getContext().getString(R.string.toast_no_weapon));
                        return true;
                    }
                } else {
                    if (stepPanelButtonRect.contains(x, y)) {
                        stepPanelButtonPressed = true;
                        invalidate();
                        return true;
                    }
                    if (!scopeSelectorRect.contains(x, y)) {
                        if (scopeListExpanded) {
                            if (!scopeListRect.contains(x, y)) {
                                scopeListExpanded = false;
                                scopeListScroll = 0.0F;
                                invalidate();
                                return true;
                            }
                            scopeListTouchY = y;
                            scopeListScrolling = false;
                            for (int row = 0; row < scopeCount; row++) {
                                if (scopeRowRects[row].contains(x, y)) {
                                    pressedScopeRow = row;
                                    invalidate();
                                    return true;
                                }
                            }
                        } else {
                            if (showConditionPanel && conditionListRect.contains(x, y)) {
                                int index = 0;
                                int hit;
                                while (true) {
                                    float[] knobXs = conditionKnobX;
                                    if (index >= knobXs.length) {
                                        hit = 0;
                                        break;
                                    }
                                    if (!conditionSliderRects[index].isEmpty()
                                            && (float) Math.hypot(x - knobXs[index], y - conditionKnobY[index]) <= knobRadius * 1.5F) {
                                        draggingConditionIndex = index;
                                        hit = 1;
                                        break;
                                    }
                                    index++;
                                }
                                conditionTouchY = y;
                                conditionScrollStart = conditionScroll;
                                if (hit == 0) {
                                    conditionScrolling = false;
                                    return true;
                                }
                                return true;
                            }
                            if (xRangeSliderRect.contains(x, y)) {
                                int plotLeft = this.graphLeft;
                                float plotLeftF = plotLeft;
                                float plotWidth = this.graphRight - plotLeft;
                                float minKnobX = minX / 20.0F * plotWidth + plotLeftF;
                                float maxKnobX = maxX / 20.0F * plotWidth + plotLeftF;
                                if (Math.abs(x - minKnobX) < Math.abs(x - maxKnobX)) {
                                    draggingRangeHandle = 2;
                                    return true;
                                }
                                draggingRangeHandle = 0;
                                return true;
                            }
                            if (yRangeSliderRect.contains(x, y)) {
                                int plotTop = this.graphTop;
                                int plotBottom = this.graphBottom;
                                float plotHeight = plotBottom - plotTop;
                                float plotBottomF = plotBottom;
                                float minKnobY = plotBottomF - minY / 1000.0F * plotHeight;
                                float maxKnobY = plotBottomF - maxY / 1000.0F * plotHeight;
                                if (Math.abs(y - minKnobY) < Math.abs(y - maxKnobY)) {
                                    draggingRangeHandle = 3;
                                    return true;
                                }
                                draggingRangeHandle = 1;
                                return true;
                            }
                            if (conditionsButtonRect.contains(x, y)) {
                                conditionsButtonPressed = true;
                                invalidate();
                                return true;
                            }
                            if (closeButtonRect.contains(x, y)) {
                                closePressed = true;
                                invalidate();
                                return true;
                            }
                            if (saveButtonRect.contains(x, y)) {
                                savePressed = true;
                                invalidate();
                                return true;
                            }
                            if (resetButtonRect.contains(x, y)) {
                                resetPressed = true;
                                invalidate();
                                return true;
                            }
                            float reach = touchRadius * 1.5F;
                            if (x >= this.graphLeft - reach && x <= this.graphRight + reach && y >= this.graphTop - reach
                                    && y <= this.graphBottom + reach) {
                                int hit = findPointAt(x, y);
                                if (hit >= 0) {
                                    selectedPointIndex = hit;
                                    draggingPoint = true;
                                    double[] point = currentPoints.get(hit);
                                    this.dragStartX = x;
                                    dragStartY = y;
                                    this.dragStartValueX = (float) point[0];
                                    dragStartValueY = (float) point[1];
                                    this.dragStartRangeX = maxX - minX;
                                    dragStartRangeY = maxY - minY;
                                    invalidate();
                                    return true;
                                }
                                if (isInsideGraph(x, y)) {
                                    return true;
                                }
                            }
                            if (y <= headerHeight && !addButtonRect.contains(x, y) && !removeButtonRect.contains(x, y)
                                    && !clearButtonRect.contains(x, y) && !stepPanelButtonRect.contains(x, y)) {
                                draggingWindow = true;
                                if (selectedPointIndex >= 0) {
                                    selectedPointIndex = -1;
                                    invalidate();
                                }
                                return super.onTouchEvent(event);
                            }
                            if (selectedPointIndex >= 0) {
                                selectedPointIndex = -1;
                                invalidate();
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public final float dpFloat(float value) {
        return value * getContext().getResources().getDisplayMetrics().density;
    }

    public final void drawBottomButtons(Canvas canvas, int left, int width, int height) {
        int gap = bottomButtonGap;
        int buttonWidth = (width - gap * 4) / 3;
        int rowSpacing = dp(3);
        int buttonHeight = bottomButtonHeight;
        int bottomRowTopPx = height - buttonHeight - gap;
        int topRowTopPx = bottomRowTopPx - buttonHeight - rowSpacing;
        Paint text = this.buttonTextPaint;
        Paint.FontMetrics metrics = text.getFontMetrics();
        float topRowTop = topRowTopPx;
        float halfHeight = buttonHeight / 2.0F;
        float baselineOffset = (metrics.ascent + metrics.descent) / 2.0F;
        float topRowTextY = halfHeight + topRowTop - baselineOffset;
        float bottomRowTop = bottomRowTopPx;
        float bottomRowTextY = halfHeight + bottomRowTop - baselineOffset;
        int leftStartPx = left + gap;
        float leftStart = leftStartPx;
        float leftEnd = leftStartPx + buttonWidth;
        float topRowBottom = topRowTopPx + buttonHeight;
        RectF conditionsRect = this.conditionsButtonRect;
        conditionsRect.set(leftStart, topRowTop, leftEnd, topRowBottom);
        int conditionsColor;
        if (conditionsButtonPressed) {
            conditionsColor = Color.argb(255, 100, 60, 130);
        } else {
            conditionsColor = showConditionPanel ? Color.argb(255, 156, 39, 176) : Color.argb(255, 120, 80, 150);
        }
        Paint fillPaint = this.buttonPaint;
        fillPaint.setColor(conditionsColor);
        canvas.drawRoundRect(conditionsRect, dp(8), dp(8), fillPaint);
        text.setColor(-1);
        canvas.drawText(getContext().getString(R.string.conditions_button), conditionsRect.centerX(), topRowTextY, text);
        int middleStartPx = gap * 2 + left + buttonWidth;
        float middleStart = middleStartPx;
        float middleEnd = middleStartPx + buttonWidth;
        RectF middleRect = middleButtonRect;
        middleRect.set(middleStart, topRowTop, middleEnd, topRowBottom);
        fillPaint.setColor(Color.argb(255, 120, 120, 120));
        canvas.drawRoundRect(middleRect, dp(8), dp(8), fillPaint);
        text.setColor(-1);
        canvas.drawText(getContext().getString(R.string.graph_adjust), middleRect.centerX(), topRowTextY, text);
        int rightStartPx = buttonWidth * 2 + (gap * 3 + left);
        float rightStart = rightStartPx;
        float rightEnd = rightStartPx + buttonWidth;
        RectF lockRect = lockButtonRect;
        lockRect.set(rightStart, topRowTop, rightEnd, topRowBottom);
        boolean pressed = lockPressed;
        boolean isLocked = this.locked;
        int lockColor;
        if (pressed) {
            lockColor = isLocked ? Color.argb(255, 56, 142, 60) : Color.argb(255, 69, 90, 100);
        } else {
            lockColor = isLocked ? Color.argb(255, 76, 175, 80) : Color.argb(255, 96, 125, 139);
        }
        fillPaint.setColor(lockColor);
        canvas.drawRoundRect(lockRect, dp(8), dp(8), fillPaint);
        text.setColor(-1);
        canvas.drawText(getContext().getString(this.locked ? R.string.unlock : R.string.lock), lockRect.centerX(), topRowTextY, text);
        float bottomRowBottom = bottomRowTopPx + buttonHeight;
        RectF closeRect = this.closeButtonRect;
        closeRect.set(leftStart, bottomRowTop, leftEnd, bottomRowBottom);
        fillPaint.setColor(closePressed ? Color.argb(255, 80, 80, 85) : Color.argb(255, 60, 60, 65));
        canvas.drawRoundRect(closeRect, dp(8), dp(8), fillPaint);
        int outlineColor = Color.argb(150, 150, 150, 150);
        Paint outline = this.outlinePaint;
        outline.setColor(outlineColor);
        canvas.drawRoundRect(closeRect, dp(8), dp(8), outline);
        text.setColor(Color.argb(220, 255, 255, 255));
        canvas.drawText(getContext().getString(R.string.graph_close), closeRect.centerX(), bottomRowTextY, text);
        RectF saveRect = this.saveButtonRect;
        saveRect.set(middleStart, bottomRowTop, middleEnd, bottomRowBottom);
        fillPaint.setColor(savePressed ? Color.argb(255, 56, 142, 60) : Color.argb(255, 76, 175, 80));
        canvas.drawRoundRect(saveRect, dp(8), dp(8), fillPaint);
        text.setColor(-1);
        canvas.drawText(getContext().getString(R.string.graph_save), saveRect.centerX(), bottomRowTextY, text);
        RectF resetRect = this.resetButtonRect;
        resetRect.set(rightStart, bottomRowTop, rightEnd, bottomRowBottom);
        fillPaint.setColor(resetPressed ? Color.argb(255, 200, 120, 0) : Color.argb(255, 255, 152, 0));
        canvas.drawRoundRect(resetRect, dp(8), dp(8), fillPaint);
        text.setColor(-1);
        canvas.drawText(getContext().getString(R.string.graph_reset), resetRect.centerX(), bottomRowTextY, text);
    }

    public final void drawGraph(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.drawRoundRect(new RectF(left, top, right, bottom), dp(6), dp(6), graphBackgroundPaint);
        int column = 0;
        Paint grid;
        while (true) {
            grid = this.gridPaint;
            if (column > 5) {
                break;
            }
            float lineX = this.graphLeft + (float) (graphWidth * column) / 5;
            canvas.drawLine(lineX, this.graphTop, lineX, this.graphBottom, grid);
            column++;
        }
        for (int row = 0; row <= 5; row++) {
            float plotTopF = this.graphTop;
            float lineY = (float) (graphHeight * row) / 5 + plotTopF;
            canvas.drawLine(this.graphLeft, lineY, this.graphRight, lineY, grid);
        }
        Paint.Align center = Paint.Align.CENTER;
        Paint axisLabel = this.axisLabelPaint;
        axisLabel.setTextAlign(center);
        canvas.drawText(getContext().getString(R.string.axis_time) + " (s)", (this.graphLeft + this.graphRight) / 2.0F,
                bottom - dp(2), axisLabel);
        Paint tickLabel = this.tickLabelPaint;
        tickLabel.setTextAlign(center);
        float rangeX = maxX - minX;
        for (int tick = 0; tick <= 5; tick++) {
            float start = minX;
            float divisions = 5;
            float value = tick * rangeX / divisions + start;
            float plotLeftF = this.graphLeft;
            float tickX = graphWidth * tick / divisions + plotLeftF;
            int whole = (int) value;
            String label = value == whole ? String.valueOf(whole) : String.format(Locale.US, "%.1f", Float.valueOf(value));
            int plotBottomPx = this.graphBottom;
            canvas.drawText(label, tickX, dp(12) + plotBottomPx, tickLabel);
        }
        axisLabel.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        float labelX = dp(8) + left;
        float labelY = (this.graphTop + this.graphBottom) / 2.0F;
        canvas.rotate(-90.0F, labelX, labelY);
        canvas.drawText(getContext().getString(R.string.axis_value), labelX, labelY + dp(4), axisLabel);
        canvas.restore();
        tickLabel.setTextAlign(Paint.Align.RIGHT);
        float rangeY = maxY - minY;
        for (int tick = 0; tick <= 5; tick++) {
            float start = minY;
            float divisions = 5;
            float value = tick * rangeY / divisions + start;
            float tickY = this.graphBottom - graphHeight * tick / divisions;
            int whole = (int) value;
            canvas.drawText(value == whole ? String.valueOf(whole) : String.format(Locale.US, "%.1f", Float.valueOf(value)),
                    this.graphLeft - dp(4), tickY + dp(3), tickLabel);
        }
        int sliderY = bottom - dp(6);
        int plotLeft = this.graphLeft;
        int plotRight = this.graphRight;
        float plotWidth = plotRight - plotLeft;
        int rangeKnob = rangeKnobRadius;
        int hitHalf = rangeKnob * 2;
        xRangeSliderRect.set(plotLeft - rangeKnob, sliderY - hitHalf, plotRight + rangeKnob, hitHalf + sliderY);
        float trackStart = plotLeft;
        float sliderYF = sliderY;
        float halfTrack = rangeTrackHeight / 2.0F;
        float trackTop = sliderYF - halfTrack;
        float trackBottom = halfTrack + sliderYF;
        RectF track = new RectF(trackStart, trackTop, plotRight, trackBottom);
        Paint trackBackground = trackPaint;
        canvas.drawRoundRect(track, halfTrack, halfTrack, trackBackground);
        float minKnobX = minX / 20.0F * plotWidth + trackStart;
        float maxKnobX = maxX / 20.0F * plotWidth + trackStart;
        RectF range = new RectF(minKnobX, trackTop, maxKnobX, trackBottom);
        Paint trackFill = trackFillPaint;
        canvas.drawRoundRect(range, halfTrack, halfTrack, trackFill);
        float rangeKnobF = rangeKnob;
        Paint knobFill = knobPaint;
        canvas.drawCircle(minKnobX, sliderYF, rangeKnobF, knobFill);
        canvas.drawCircle(maxKnobX, sliderYF, rangeKnobF, knobFill);
        int sliderX = dp(6) + left;
        int plotTop = this.graphTop;
        int plotBottom = this.graphBottom;
        float plotHeight = plotBottom - plotTop;
        yRangeSliderRect.set(sliderX - hitHalf, plotTop - rangeKnob, hitHalf + sliderX, rangeKnob + plotBottom);
        float sliderXF = sliderX;
        float verticalLeft = sliderXF - halfTrack;
        float verticalRight = halfTrack + sliderXF;
        float plotBottomF = plotBottom;
        canvas.drawRoundRect(new RectF(verticalLeft, plotTop, verticalRight, plotBottomF), halfTrack, halfTrack,
                trackBackground);
        float minKnobY = plotBottomF - minY / 1000.0F * plotHeight;
        float maxKnobY = plotBottomF - maxY / 1000.0F * plotHeight;
        canvas.drawRoundRect(new RectF(verticalLeft, maxKnobY, verticalRight, minKnobY), halfTrack, halfTrack, trackFill);
        canvas.drawCircle(sliderXF, minKnobY, rangeKnobF, knobFill);
        canvas.drawCircle(sliderXF, maxKnobY, rangeKnobF, knobFill);
        canvas.save();
        float clipLeft = this.graphLeft;
        float selectedRadius = selectedPointRadius;
        canvas.clipRect(clipLeft - selectedRadius, this.graphTop - selectedRadius, this.graphRight + selectedRadius,
                this.graphBottom + selectedRadius);
        if (!(momentumX <= 0.0F) && (momentumActive || momentumHeld)) {
            float shadeStart = toScreenX(Math.max(0.0F, minX));
            float shadeEnd = toScreenX(momentumX);
            float shadeLeft = Math.max(shadeStart, this.graphLeft);
            float shadeRight = Math.min(shadeEnd, this.graphRight);
            if (!(shadeRight <= shadeLeft)) {
                canvas.drawRect(shadeLeft, this.graphTop, shadeRight, this.graphBottom, momentumPaint);
            }
        }
        if (!currentPoints.isEmpty()) {
            ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
            Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
            // a second point at x = 0 is the anchor and stays off the curve
            double[] anchor;
            if (sorted.size() >= 2 && sorted.get(0)[0] == 0.0 && sorted.get(1)[0] == 0.0) {
                anchor = sorted.get(1);
            } else {
                anchor = null;
            }
            if (sorted.size() >= 2) {
                Path curve = new Path();
                int size = sorted.size();
                int first = 1;
                int index = 0;
                while (index < size) {
                    double[] point = sorted.get(index);
                    index++;
                    if (point == anchor) {
                        continue;
                    }
                    float screenX = toScreenX((float) point[0]);
                    float screenY = toScreenY((float) point[1]);
                    if (first != 0) {
                        curve.moveTo(screenX, screenY);
                        first = 0;
                        continue;
                    }
                    curve.lineTo(screenX, screenY);
                }
                canvas.drawPath(curve, curvePaint);
            }
            for (int index = 0; index < currentPoints.size(); index++) {
                double[] point = currentPoints.get(index);
                float screenX = toScreenX((float) point[0]);
                float screenY = toScreenY((float) point[1]);
                int isAnchor;
                if (point == anchor) {
                    isAnchor = 1;
                } else {
                    isAnchor = 0;
                }
                if (index == selectedPointIndex) {
                    Paint selectedFill = this.selectedPointPaint;
                    if (isAnchor != 0) {
                        Paint anchorFill = new Paint(selectedFill);
                        anchorFill.setColor(Color.argb(255, 255, 167, 38));
                        canvas.drawCircle(screenX, screenY, selectedRadius, anchorFill);
                    } else {
                        canvas.drawCircle(screenX, screenY, selectedRadius, selectedFill);
                    }
                    canvas.drawCircle(screenX, screenY, selectedRadius, selectedPointStrokePaint);
                } else {
                    float radius = pointRadius;
                    if (isAnchor != 0) {
                        canvas.drawCircle(screenX, screenY, radius, anchorPointPaint);
                    } else {
                        canvas.drawCircle(screenX, screenY, radius, pointPaint);
                    }
                }
            }
        }
        canvas.restore();
        int selected = selectedPointIndex;
        if (selected >= 0 && selected < currentPoints.size()) {
            int current = selectedPointIndex;
            if (current >= 0 && current < currentPoints.size()) {
                double[] point = currentPoints.get(selectedPointIndex);
                float screenX = toScreenX((float) point[0]);
                float screenY = toScreenY((float) point[1]);
                int index = selectedPointIndex;
                String label;
                if (index >= 0 && index < currentPoints.size() && currentPoints.size() >= 2) {
                    double[] selectedPoint = currentPoints.get(index);
                    ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
                    Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
                    if (sorted.indexOf(selectedPoint) == 1 && selectedPoint[0] == 0.0 && sorted.get(0)[0] == 0.0) {
                        label = String.format(Locale.US, "M: %.1f", Double.valueOf(point[1]));
                    } else {
                        label = String.format(Locale.US, "X:%.1fs Y:%.1f", Double.valueOf(point[0]), Double.valueOf(point[1]));
                    }
                } else {
                    label = String.format(Locale.US, "X:%.1fs Y:%.1f", Double.valueOf(point[0]), Double.valueOf(point[1]));
                }
                Paint tooltipText = tooltipTextPaint;
                float boxWidth = tooltipText.measureText(label) + dp(16);
                float boxHeight = dp(22);
                float halfWidth = boxWidth / 2.0F;
                float boxLeft = screenX - halfWidth;
                float boxTop = screenY + selectedRadius + dp(8);
                float minLeft = this.graphLeft;
                if (boxLeft < minLeft) {
                    boxLeft = minLeft;
                }
                float boxRight = boxLeft + boxWidth;
                float maxRight = this.graphRight;
                if (boxRight > maxRight) {
                    boxLeft = maxRight - boxWidth;
                }
                if (boxTop + boxHeight > this.graphBottom) {
                    boxTop = screenY - selectedRadius - boxHeight - dp(8);
                }
                canvas.drawRoundRect(new RectF(boxLeft, boxTop, boxWidth + boxLeft, boxTop + boxHeight), dp(4), dp(4),
                        tooltipBackgroundPaint);
                Paint.FontMetrics metrics = tooltipText.getFontMetrics();
                canvas.drawText(label, boxLeft + halfWidth, boxHeight / 2.0F + boxTop - (metrics.ascent + metrics.descent) / 2.0F,
                        tooltipText);
            }
        }
    }

    public final void drawScopeList(Canvas canvas, int left, int top, int right) {
        int count = SCOPE_COUNT;
        int rowHeight = this.scopeRowHeight;
        int contentHeight = count * rowHeight;
        int visibleHeight = rowHeight * 4;
        int corner = dp(8);
        float maxScroll = Math.max(0, contentHeight - visibleHeight);
        scopeListScroll = Math.max(0.0F, Math.min(scopeListScroll, maxScroll));
        float leftF = left;
        float topF = top;
        float rightF = right;
        int bottomPx = top + visibleHeight;
        float bottomF = bottomPx;
        RectF listRect = scopeListRect;
        listRect.set(leftF, topF, rightF, bottomF);
        Path path = new Path();
        float cornerF = corner;
        path.addRoundRect(listRect, new float[]{0.0F, 0.0F, 0.0F, 0.0F, cornerF, cornerF, cornerF, cornerF}, Path.Direction.CW);
        canvas.drawPath(path, scopeListPaint);
        canvas.save();
        canvas.clipRect(left, top, right, bottomPx);
        for (int row = 0; row < count; row++) {
            float rowTop = row * rowHeight + top - scopeListScroll;
            float rowHeightF = rowHeight;
            float rowBottom = rowTop + rowHeightF;
            RectF[] rowRects = scopeRowRects;
            if (!(rowBottom < topF) && !(rowTop > bottomF)) {
                rowRects[row].set(leftF, rowTop, rightF, rowBottom);
                int selected = this.selectedScopeIndex;
                Paint highlight = scopeHighlightPaint;
                if (row == selected) {
                    canvas.drawRoundRect(new RectF(dp(4) + left, rowTop + dp(2), right - dp(4), rowBottom - dp(2)), dp(4), dp(4),
                            highlight);
                } else if (row == pressedScopeRow) {
                    RectF pressedRect = new RectF(dp(4) + left, rowTop + dp(2), right - dp(4), rowBottom - dp(2));
                    highlight.setAlpha(100);
                    canvas.drawRoundRect(pressedRect, dp(4), dp(4), highlight);
                    highlight.setAlpha(255);
                }
                String label = getContext().getString(SCOPE_LABEL_RES[row]);
                Paint text = selectorTextPaint;
                Paint.FontMetrics metrics = text.getFontMetrics();
                float textY = rowHeightF / 2.0F + rowTop - (metrics.ascent + metrics.descent) / 2.0F;
                text.setColor(row == this.selectedScopeIndex ? -1 : Color.argb(200, 220, 220, 220));
                canvas.drawText(label, (right - left) / 2.0F + leftF, textY, text);
                if (row < count - 1) {
                    int dividerColor = Color.argb(40, 100, 100, 100);
                    Paint grid = this.gridPaint;
                    grid.setColor(dividerColor);
                    canvas.drawLine(dp(12) + left, rowBottom, right - dp(12), rowBottom, grid);
                }
            } else {
                rowRects[row].set(0.0F, 0.0F, 0.0F, 0.0F);
            }
        }
        canvas.restore();
        if (contentHeight > visibleHeight) {
            float thumbHeight = visibleHeight * visibleHeight / contentHeight;
            float thumbTop = (visibleHeight - thumbHeight) * (scopeListScroll / maxScroll) + topF;
            float thumbRight = right - dp(2);
            float thumbLeft = thumbRight - dp(3);
            Paint thumb = new Paint(1);
            thumb.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawRoundRect(thumbLeft, thumbTop, thumbRight, thumbTop + thumbHeight, dp(2), dp(2), thumb);
        }
    }

    // incoming x values are in milliseconds and stored in seconds
    public void setAllScopeDataPoints(Map<Integer, List<double[]>> map) {
        HashMap<Integer, List<double[]>> pointsByScope = allScopePoints;
        pointsByScope.clear();
        for (int index = 0; index < 8; index++) {
            int scopeId = SCOPE_IDS[index];
            List<double[]> points;
            if (map != null) {
                points = map.get(scopeId);
            } else {
                points = null;
            }
            ArrayList<double[]> converted = new ArrayList<>();
            if (points != null && !points.isEmpty()) {
                for (double[] point : points) {
                    converted.add(new double[]{point[0] / 1000.0, point[1]});
                }
            } else {
                converted.add(new double[]{0.0, 0.0});
            }
            pointsByScope.put(scopeId, converted);
        }
        currentPoints = pointsByScope.get(scopeIdAt(selectedScopeIndex));
        selectedPointIndex = -1;
        updateAxisRange(false);
        invalidate();
    }

    public void setCurrentConditions(List<String> list) {
        currentConditions = list != null ? new ArrayList<>(list) : null;
    }

    public void setOnEditorActionListener(OnEditorActionListener listener) {
        actionListener = listener;
    }

    public void setScopeAdjustments(Map<Integer, Map<String, Double>> map) {
        if (map != null) {
            HashMap<Integer, Map<String, Double>> adjustmentsByScope = allScopeAdjustments;
            adjustmentsByScope.clear();
            for (Map.Entry<Integer, Map<String, Double>> entry : map.entrySet()) {
                adjustmentsByScope.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            int scopeId = scopeIdAt(selectedScopeIndex);
            if ((currentAdjustments = adjustmentsByScope.get(scopeId)) == null) {
                currentAdjustments = new HashMap<>();
                for (String key : WeaponTable.attachmentSlots) {
                    currentAdjustments.put(key, 1.0);
                }
                adjustmentsByScope.put(scopeId, currentAdjustments);
            }
            snapshotState();
            invalidate();
        }
    }

    public void setScopeSwitchLocked(boolean scopeSwitchLocked) {
        this.scopeSwitchLocked = scopeSwitchLocked;
    }

    public void setSelectedScopeIndex(int selectedScopeIndex) {
        if (selectedScopeIndex >= 0 && selectedScopeIndex < SCOPE_COUNT) {
            this.selectedScopeIndex = selectedScopeIndex;
            int scopeId = scopeIdAt(selectedScopeIndex);
            currentPoints = allScopePoints.get(scopeId);
            HashMap<Integer, Map<String, Double>> adjustmentsByScope = allScopeAdjustments;
            if ((currentAdjustments = adjustmentsByScope.get(scopeId)) == null) {
                currentAdjustments = new HashMap<>();
                for (String key : WeaponTable.attachmentSlots) {
                    currentAdjustments.put(key, 1.0);
                }
                adjustmentsByScope.put(scopeId, currentAdjustments);
            }
            selectedPointIndex = -1;
            updateAxisRange(false);
            invalidate();
        }
    }

    public void setWeaponId(String weaponId) {
        this.weaponId = weaponId;
    }

    public final int findPointAt(float screenX, float screenY) {
        int size = currentPoints.size();
        float radius = touchRadius;
        float hitRadius;
        if (size == 1) {
            hitRadius = radius * 1.5F;
        } else {
            hitRadius = radius;
        }
        for (int index = 0; index < currentPoints.size(); index++) {
            double[] point = currentPoints.get(index);
            float pointX = toScreenX((float) point[0]);
            float pointY = toScreenY((float) point[1]);
            float reach = point[1] != 0.0 && point[0] != 0.0 ? hitRadius : Math.max(hitRadius, radius * 1.5F);
            if ((float) Math.hypot(screenX - pointX, screenY - pointY) <= reach) {
                return index;
            }
        }
        return -1;
    }

    public final boolean hasWeapon() {
        if (weaponId.isEmpty()) {
            return false;
        }
        return !"unknown".equals(weaponId);
    }

    public final boolean canAddPoint() {
        if (!hasWeapon()) {
            return false;
        }
        float highestX = 0.0F;
        for (double[] point : currentPoints) {
            double pointX = point[0];
            if (pointX > highestX) {
                highestX = (float) pointX;
            }
        }
        return highestX < 18.0F;
    }

    public final boolean canRemovePoint() {
        if (selectedPointIndex >= 0 && currentPoints.size() > 1) {
            double[] point = currentPoints.get(selectedPointIndex);
            ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
            Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
            if (sorted.indexOf(point) != 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isFirstPointSelected() {
        int index = selectedPointIndex;
        if (index >= 0 && index < currentPoints.size()) {
            double[] point = currentPoints.get(selectedPointIndex);
            ArrayList<double[]> sorted = new ArrayList<>(currentPoints);
            Collections.sort(sorted, Comparator.comparingDouble(candidate -> candidate[0]));
            if (sorted.indexOf(point) == 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isInsideGraph(float screenX, float screenY) {
        return screenX >= graphLeft && screenX <= graphRight && screenY >= graphTop && screenY <= graphBottom;
    }

    // keeps a copy of all scopes so the reset button can restore it
    public final void snapshotState() {
        savedDataPoints = new HashMap<>();
        for (Map.Entry<Integer, List<double[]>> entry : allScopePoints.entrySet()) {
            ArrayList<double[]> copy = new ArrayList<>();
            for (double[] point : entry.getValue()) {
                copy.add(new double[]{point[0], point[1]});
            }
            savedDataPoints.put(entry.getKey(), copy);
        }
        savedAdjustments = new HashMap<>();
        for (Map.Entry<Integer, Map<String, Double>> entry : allScopeAdjustments.entrySet()) {
            savedAdjustments.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
    }
}
