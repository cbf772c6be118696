package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.action.BaseAction;
import app.action.ActionSequence;
import app.action.ChildEntry;
import app.action.ClickGestureItem;
import app.action.ConfigRegistry;
import app.action.ContainerWidget;
import app.action.ContentWidget;
import app.action.Countable;
import app.action.LinkMoveAction;
import app.action.ContinuousTapItem;
import app.action.KeyActionConfig;
import app.action.ScreenRegionConfig;
import app.action.SwipeItem;
import app.core.LayoutBehavior;
import app.util.ColorUtil;
import app.util.MathUtil;

import java.util.ArrayList;
import java.util.List;
import moe.heroman.eventtest.R;

/**
 * Editor overlay that draws action nodes and lets the user select, drag, resize and drop them into
 * containers. A node with enabled set is handled as a circle of radius min(w, h) / 2. Any other
 * node is handled as a rectangle centred on position. Width comes from group and height from
 * order, and each falls back to 60 px when it is not positive.
 */
public final class MindMapView extends View {
    public Paint shadowPaint;
    public Paint fillPaint;
    public Paint handleFillPaint;
    public Paint borderPaint;
    public Paint selectedBorderPaint;
    public Paint handleStrokePaint;
    public Paint textPaint;
    public Paint labelPaint;
    public Paint linkPaint;
    public Paint guidePaint;
    public Paint endHandlePaint;
    public Paint endTextPaint;
    public Paint closeButtonPaint;
    public Paint closeTextPaint;
    public Paint groupLinePaint;
    public Paint groupFillPaint;
    public Paint knobPaint;

    public GestureDetector gestureDetector;


    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * Node that follows the finger during a plain drag. It is set on ACTION_DOWN and cleared on
     * up, cancel, or when a second pointer goes down.
     */
    public BaseAction pressedNode;
    public BaseAction selectedNode;
    // 缩放状态：0=无, 1=左侧, 2=顶部, 3=右侧, 4=底部
    public int resizeMode = 0;
    /**
     * Node whose handle is being dragged. It is only meaningful while resizeMode is non-zero.
     */
    public BaseAction resizedNode;
    // 是否锁定（无法编辑）
    public boolean locked = false;

    /**
     * List order is z-order: later entries are drawn on top and hit-tested first. The list must be
     * assigned before the first size change, draw or touch, because all three iterate it.
     */
    public ArrayList<app.action.BaseAction> nodes;
    public MindMapView(Context context) {
        super(context);
    }

    /**
     * 获取节点列表副本
     */
    public List<BaseAction> getNodes() {
        // Shallow copy, so adding or removing entries does not affect the view, but the node
        // objects are shared.
        return new ArrayList<>(nodes);
    }


    /** 获取当前选中节点 */
    public BaseAction getSelectedNode() {
        return selectedNode;
    }

    /** 设置是否锁定（锁定后无法选择/移动/删除节点） */
    public void setLocked(boolean locked) {
        // Locking drops the selection and any pending drag or resize, so no handles stay visible.
        // onTouchEvent returns false while locked.
        this.locked = locked;
        if (locked) {
            selectedNode = null;
            resizeMode = 0;
            resizedNode = null;
            invalidate();
            pressedNode = null; resizeMode = 0; resizedNode = null;
        }
        invalidate();
    }

    /** 设置双击事件监听器 */
    public void setOnNodeDoubleClickListener(OnNodeDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }
    public OnNodeDoubleClickListener doubleClickListener;


    // ===== 测量与约束 =====

    public final int dpToPx(int dp) {
        // Rounded to whole pixels. For example, 15 dp at density 2.0 gives 30 px.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public final void clampNodeToBounds(app.action.BaseAction node) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0 and every bound would be negative, so clamping waits until
        // onSizeChanged calls this again.
        if (w == 0 || h == 0) return;
        if (node == null) return;
        Point pos = node.position;
        int bw = node.group > 0 ? node.group : 60;
        int bh = node.order > 0 ? node.order : 60;
        int half, minX, minY, maxX, maxY;
        // ceil and floor keep the whole circle on screen. For example, w=100 and h=60 give r=30,
        // so on a 1080 px wide view x stays in [30, 1050].
        if (node.enabled) {
            // 圆形节点：用半径做边界判断
            float r = Math.min(bw, bh) / 2f;
            minX = (int) Math.ceil(r);
            minY = (int) Math.ceil(r);
            maxX = (int) Math.floor(w - r);
            maxY = (int) Math.floor(h - r);
        } else {
            // Integer halves: a width of 61 gives half=30. The drag code in onTouchEvent uses the
            // same bounds and must stay in step.
            half = bw / 2;
            minX = half;
            minY = bh / 2;
            maxX = w - half;
            maxY = h - minY;
        }
        if (pos.x < minX) pos.x = minX;
        if (pos.y < minY) pos.y = minY;
        if (pos.x > maxX) pos.x = maxX;
        if (pos.y > maxY) pos.y = maxY;
        // 也约束终点
        if (node.type == 6) {
            SwipeItem s = (SwipeItem) node;
            int margin = dpToPx(15);
            int endMaxX = w - margin;
            int endMaxY = h - margin;
            Point ep = s.endPoint;
            if (ep.x < margin) ep.x = margin;
            if (ep.y < margin) ep.y = margin;
            if (ep.x > endMaxX) ep.x = endMaxX;
            if (ep.y > endMaxY) ep.y = endMaxY;
        }
    }

    // ===== 文字绘制（多行换行） =====

    public static String[] wrapText(String text, TextPaint paint, float maxWidth) {
        // Breaks are per character, not per word. The sb.length() > 0 check means one character
        // wider than maxWidth still gets its own line instead of producing an empty line.
        if (text.indexOf('\n') < 0 && paint.measureText(text) <= maxWidth) return new String[]{text};
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                lines.add(sb.toString());
                sb = new StringBuilder();
                continue;
            }
            if (paint.measureText(sb.toString() + ch) > maxWidth && sb.length() > 0) {
                // 字符放不下，换行
                lines.add(sb.toString());
                sb = new StringBuilder();
                sb.append(ch);
            } else {
                sb.append(ch);
            }
        }
        if (sb.length() > 0) lines.add(sb.toString());
        // lines is empty only for empty text, which then comes back as a single line.
        return lines.isEmpty() ? new String[]{text} : lines.toArray(new String[0]);
    }

    /**
     * The height is fitted by shrinking the text 1 dp at a time down to 6 dp, and the width is
     * fitted by wrapping. At the minimum size the block can still be taller than maxHeight. The
     * paint is copied so the caller's size and alignment stay unchanged.
     */
    public final void drawFittedText(Canvas canvas, String text, float cx, float cy,
                                float maxWidth, float maxHeight, Paint paint) {
        if (text == null || text.isEmpty()) return;
        // 复制画笔并居中对齐
        TextPaint tp = new TextPaint(paint);
        tp.setTextAlign(Paint.Align.CENTER);
        float size = tp.getTextSize();
        float minSize = dpToPx(6);

        // 先用原始字号换行测量
        String[] lines = wrapText(text, tp, maxWidth);
        Paint.FontMetrics fm = tp.getFontMetrics();
        // ascent is negative, so descent - ascent is the full line height.
        float lineH = fm.descent - fm.ascent;
        float totalH = lines.length * lineH;

        // 逐步缩小字号直到装下
        while (totalH > maxHeight && size > minSize) {
            size -= dpToPx(1);
            tp.setTextSize(size);
            lines = wrapText(text, tp, maxWidth);
            fm = tp.getFontMetrics();
            lineH = fm.descent - fm.ascent;
            totalH = lines.length * lineH;
        }

        // 计算起始 Y，让文字块垂直居中
        float startY = cy - totalH / 2f - fm.ascent;

        // 逐行绘制
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], cx, startY + i * lineH, tp);
        }
    }

    // ===== 绘制 =====

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // 屏幕尺寸变化时钳位所有节点
        if (getWidth() == 0 || getHeight() == 0) return;
        // Keeps every node reachable after rotation or a resize of the overlay.
        for (app.action.BaseAction node : nodes) clampNodeToBounds(node);
    }

    /** 获取节点的边界矩形（圆形用外切正方形近似） */
    public static android.graphics.RectF getBounds(app.action.BaseAction node) {
        // Circles are approximated by their bounding square. This is only used for the
        // drop-into-container overlap test.
        Point p = node.position;
        int w = node.group > 0 ? node.group : 60;
        int h = node.order > 0 ? node.order : 60;
        return new android.graphics.RectF(
                p.x - w / 2f, p.y - h / 2f,
                p.x + w / 2f, p.y + h / 2f);
    }

    /**
     * Types 3 and 9 always have handles. Types 4 and 5 have handles only while drawn as rectangles
     * and not in border or full-screen mode. Every other node has none.
     */
    public static boolean hasResizeHandles(app.action.BaseAction node) {
        if (node == null) return false;
        int type = node.type;
        if (type == 3 || type == 9) return true;
        if (!node.enabled) {
            if (type == 4) return !((LinkMoveAction) node).showBorder;
            if (type == 5) return !((ScreenRegionConfig) node).fullScreen;
        }
        return false;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /** 关闭按钮命中区域 */
    public static boolean isCloseButtonHit(MindMapView v, float tx, float ty, app.action.BaseAction node) {
        if (node == null) return false;
        Point p = node.position;
        int bw = node.group > 0 ? node.group : 60;
        int bh = node.order > 0 ? node.order : 60;
        // Radius and margin are raw pixels, not dp, and must match drawCloseButton.
        float btnR = 24;
        float margin = 10;
        int btnX, btnY;
        if (!node.enabled) {
            // Rectangle: the button centre sits 24 px left of and above the top-left corner.
            btnX = p.x - bw / 2 - (int) btnR;
            btnY = p.y - bh / 2 - (int) btnR;
        } else {
            float r = Math.min(bw, bh) / 2f;
            // Circle: the centre lies on the 45° diagonal at distance r + 24 + 10. For example,
            // r=30 gives (30+24+10)*0.7071 ≈ 45 px on each axis.
            float offset = (float)((r + btnR + margin) * 0.7071);
            btnX = p.x - (int) offset;
            btnY = p.y - (int) offset;
        }
        float dx = tx - btnX, dy = ty - btnY;
        return dx * dx + dy * dy <= btnR * btnR;
    }

    public static BaseAction findChildAt(int x, int y, app.action.ContainerWidget pc) {
        List<app.action.ChildEntry> entries = pc.children;
        // Walks backwards so the last child, drawn on top, wins where children overlap.
        for (int i = entries.size() - 1; i >= 0; i--) {
            BaseAction child = entries.get(i).widget;
            if (containsPoint(x, y, child)) return child;
        }
        return null;
    }

    /**
     * The new node is appended, so it becomes the top of the z-order, and it is selected at once
     * so its close button and guides show.
     */
    public final void addNodeAt(int x, int y) {
        // 新建触点节点
        BaseAction action = new ContinuousTapItem();

        action.position = new Point(x, y);
        // Clamped before and after insertion. The first call does nothing while the view has zero
        // size.
        clampNodeToBounds(action);
        ArrayList<BaseAction> list = nodes;
        int insertIndex = list.size();
        list.add(action);
        clampNodeToBounds(action);
        invalidate();
        int insertIndex2 = list.size();
        selectedNode = action;
        resizeMode = 0;
        resizedNode = null;
        invalidate();
        int px = action.position.x;
        int insertIndex3 = list.size();
    }

    public final void drawCloseButton(Canvas canvas, app.action.BaseAction node) {
        Point p = node.position;
        int bw = node.group > 0 ? node.group : 60;
        int bh = node.order > 0 ? node.order : 60;
        float btnR = 24;
        float margin = 10;
        int btnX, btnY;
        if (!node.enabled) {
            // 方形节点：固定在左上角
            btnX = p.x - bw / 2 - (int) btnR;
            btnY = p.y - bh / 2 - (int) btnR;
        } else {
            // 圆形节点：45度角外侧
            float r = Math.min(bw, bh) / 2f;
            // Same placement as isCloseButtonHit. Change both together or taps will miss the drawn
            // button.
            float offset = (float)((r + btnR + margin) * 0.7071); // cos(45°) * distance
            btnX = p.x - (int) offset;
            btnY = p.y - (int) offset;
        }
        // 背景圆
        canvas.drawCircle(btnX, btnY, btnR, closeButtonPaint);
        // × 文字
        canvas.drawText("×", btnX, btnY + dpToPx(6), closeTextPaint);
    }

    public final void drawHandleDot(Canvas canvas, float cx, float cy, float r) {
        // Fill first, then stroke, so the outline stays visible over the fill.
        canvas.drawCircle(cx, cy, r, handleFillPaint);
        canvas.drawCircle(cx, cy, r, handleStrokePaint);
    }

    /** 绘制单点触发节点（圆形） */
    public final void drawCircleNode(Canvas canvas, app.action.BaseAction node, int cx, int cy, float r, boolean selected) {
        canvas.drawCircle(cx, cy, r, fillPaint);
        if (selected) {
            canvas.drawCircle(cx, cy, r, selectedBorderPaint);
        } else {
            canvas.drawCircle(cx, cy, r, borderPaint);
        }
        String label;
        // Layer -1 means no trigger key. Dropping a node into a container also sets it to -1.
        if (node.layer == -1) label = "空";
        else label = LayoutBehavior.keyLabel(getContext(),node.layer);
        if (node instanceof ContinuousTapItem) {
            ContinuousTapItem st = (ContinuousTapItem) node;
            // An active item shows a second key, so the label reads as a combination.
            if (st.isActive()) label += "+" + LayoutBehavior.keyLabel(getContext(),st.pointerId);
        }
        Paint lp = new Paint(textPaint);
        lp.setTextSize(dpToPx(12));
        // The text box is 1.6r square, so it stays inside the diameter. For example, r=30 gives a
        // 48 px box.
        drawFittedText(canvas, label, cx, cy, r * 1.6f, r * 1.6f, lp);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This is the live list, not a copy, so nothing may add or remove nodes while drawing.
        ArrayList<app.action.BaseAction> nodesCopy = nodes;
        int nodesSnapshotSize = nodesCopy.size();
        for (app.action.BaseAction node : nodesCopy) {
            Point p = node.position;
            int type = node.type;
            // Selection is by identity, so only the exact selected instance is highlighted.
            boolean selected = (node == selectedNode);
            int w = node.group > 0 ? node.group : 60;
            int h = node.order > 0 ? node.order : 60;

            // 选中节点的十字辅助线
            if (selected) {
                int bwa = node.group > 0 ? node.group : 60;
                int bha = node.order > 0 ? node.order : 60;
                int sw = getWidth(), sh = getHeight();
                // Guides run from the node edge, 2 dp outside a circle, to the view edges.
                if (node.enabled) {
                    float r = Math.min(bwa, bha) / 2f;
                    float line = r + dpToPx(2);
                    canvas.drawLine(p.x - line, p.y, 0, p.y, guidePaint);
                    canvas.drawLine(p.x + line, p.y, sw, p.y, guidePaint);
                    canvas.drawLine(p.x, p.y - line, p.x, 0, guidePaint);
                    canvas.drawLine(p.x, p.y + line, p.x, sh, guidePaint);
                } else {
                    int hw = bwa / 2, hh = bha / 2;
                    canvas.drawLine(p.x - hw, p.y, 0, p.y, guidePaint);
                    canvas.drawLine(p.x + hw, p.y, sw, p.y, guidePaint);
                    canvas.drawLine(p.x, p.y - hh, p.x, 0, guidePaint);
                    canvas.drawLine(p.x, p.y + hh, p.x, sh, guidePaint);
                }
            }

            // Type 7 is tested first, so a container is drawn as a circle whatever its enabled
            // flag.
            if (type == 7) {
                app.action.ContainerWidget pc = (app.action.ContainerWidget) node;
                int cx = p.x, cy = p.y;
                // 绘制节点本体（填充 + 边框）
                float r = Math.min(w, h) / 2f;
                canvas.drawCircle(cx, cy, r, groupFillPaint);
                canvas.drawCircle(cx, cy, r, selected ? selectedBorderPaint : borderPaint);
                // 标签：触发按键，无则显示“空”
                int layer = pc.layer;
                int pid = pc.sortOrder;
                String triggerKey = "空";
                // The trigger shows only when layer > 0, and a positive sortOrder adds a second
                // key.
                if (layer > 0) {
                    if (pid > 0) triggerKey = LayoutBehavior.keyLabel(getContext(),layer) + "+" + LayoutBehavior.keyLabel(getContext(),pid);
                    else triggerKey = LayoutBehavior.keyLabel(getContext(),layer);
                }
                String label = "长按组\n" + triggerKey;
                Paint lp = new Paint(textPaint);
                lp.setTextSize(dpToPx(12));
                drawFittedText(canvas, label, cx, cy, r * 1.6f, r * 1.6f, lp);
                // Children and their link lines show only while the container itself is selected.
                if (selected && !pc.children.isEmpty()) {
                    for (app.action.ChildEntry ce : pc.children) {
                        BaseAction child = ce.widget;
                        // The entry's group value, not the child's key, is shown as the child's
                        // label.
                        int gsp = ce.group;
                        Point c = child.position;
                        canvas.drawLine(cx, cy, c.x, c.y, groupLinePaint);
                        boolean sel = (child == selectedNode);
                        // 子节点：显示编号
                        Point cp = child.position;
                        int childW = child.group > 0 ? child.group : 60;
                        int childH = child.order > 0 ? child.order : 60;
                        float childR = Math.min(childW, childH) / 2f;
                        canvas.drawCircle(cp.x, cp.y, childR, groupFillPaint);
                        canvas.drawCircle(cp.x, cp.y, childR, sel ? selectedBorderPaint : borderPaint);
                        // 只显示编号
                        Paint cp2 = new Paint(textPaint);
                        cp2.setTextSize(dpToPx(12));
                        String childLabel = String.valueOf(gsp);
                        drawFittedText(canvas, childLabel, cp.x, cp.y, childR * 1.6f, childR * 1.6f, cp2);
                        // Children get their own close button, placed by the same rules as
                        // top-level nodes.
                        drawCloseButton(canvas, child);
                    }
                }
            } else if (!node.enabled) {
                // 方形边框区域
                int cx = p.x, cy = p.y;
                String label = getNodeLabel(node);
                int hw = w / 2, hh = h / 2;
                // 背景
                canvas.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, fillPaint);
                if (selected) {
                    // 选中时高亮边框
                    canvas.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, selectedBorderPaint);
                } else {
                    canvas.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, borderPaint);
                }
                // 标签
                Paint lp = new Paint(labelPaint);
                lp.setTextSize(dpToPx(12));
                drawFittedText(canvas, label, cx, cy, w * 0.9f, h * 0.8f, lp);
                // 缩放手柄
                if (selected && hasResizeHandles(node)) {
                    float midX = (cx - hw + cx + hw) / 2f, midY = (cy - hh + cy + hh) / 2f;
                    float r = dpToPx(8);
                    drawHandleDot(canvas, cx - hw, midY, r);
                    drawHandleDot(canvas, cx + hw, midY, r);
                    drawHandleDot(canvas, midX, cy - hh, r);
                    drawHandleDot(canvas, midX, cy + hh, r);
                }
            } else if (type == 9) {
                // 点击手势：绘制节点本体（圆形）+ 两条可拖动的横线
                int cx = p.x, cy = p.y;
                float r = Math.min(w, h) / 2f;
                ClickGestureItem g = (ClickGestureItem) node;
                int lineHeightPx = g.height;

                // 节点本体（圆形）
                canvas.drawCircle(cx, cy, r, fillPaint);
                if (selected) {
                    canvas.drawCircle(cx, cy, r, selectedBorderPaint);
                } else {
                    canvas.drawCircle(cx, cy, r, borderPaint);
                }
                // 标签
                Paint lpg = new Paint(labelPaint);
                lpg.setTextSize(dpToPx(12));
                drawFittedText(canvas, getNodeLabel(node), cx, cy, r * 1.6f, r * 1.6f, lpg);

                if (selected) {
                    int lineLen = dpToPx(14);
                    int halfLen = lineLen / 2;
                    int topY = cy - lineHeightPx / 2;
                    int botY = cy + lineHeightPx / 2;
                    // Thickness is h/6 clamped to [10 dp, 14 dp]. At density 2 with h=120, h/6=20
                    // and the clamp range is [20, 28], so it is 20 px. The hit test in
                    // onTouchEvent uses the same formula.
                    int thickness = Math.max(dpToPx(10), Math.min(dpToPx(14), lineHeightPx / 6));

                    // 横线框（边框）
                    Paint framePaint = new Paint(selectedBorderPaint);
                    framePaint.setStrokeWidth(dpToPx(1));
                    canvas.drawRect(cx - halfLen, topY, cx + halfLen, botY, framePaint);

                    // 用 borderPaint 的颜色填充线段（透明度独立设置）
                    int fill = borderPaint.getColor();
                    Paint segPaint = new Paint();
                    segPaint.setAntiAlias(true);
                    segPaint.setStyle(Paint.Style.FILL);
                    segPaint.setColor(fill);
                    // 192 of 255 is about 75 % opacity.
                    segPaint.setAlpha(192); // ~75% for lines

                    // 上方横线（细线）
                    canvas.drawRect(cx - halfLen, topY, cx + halfLen, topY + thickness, segPaint);
                    // 下方横线（细线）
                    canvas.drawRect(cx - halfLen, botY - thickness, cx + halfLen, botY, segPaint);
                }

            } else if (type == 6) {
                // 滑动手势：起点（带按键标签） + 终点 + 连线
                SwipeItem s = (SwipeItem) node;
                int sx = p.x, sy = p.y;
                float radius = Math.min(w, h) / 2f;
                // 起点（圆形，表示按键触发位置）
                int layer = node.layer;
                String keyLabel = layer == -1 ? "空" : LayoutBehavior.keyLabel(getContext(),layer);
                // 节点本体
                canvas.drawCircle(sx, sy, radius, fillPaint);
                if (selected) {
                    canvas.drawCircle(sx, sy, radius, selectedBorderPaint);
                } else {
                    canvas.drawCircle(sx, sy, radius, borderPaint);
                }
                // 绘制按键标签
                Paint lps = new Paint(textPaint);
                lps.setTextSize(dpToPx(12));
                drawFittedText(canvas, keyLabel, sx, sy, radius * 1.6f, radius * 1.6f, lps);
                if (selected) {
                    // 终点（圆形，可拖拽）
                    Point ep = s.endPoint;
                    int ex = ep.x, ey = ep.y;
                    float handleR = dpToPx(15);
                    // 终点与起点连线（起点半径边缘到终点边缘）
                    float ldx = ex - sx, ldy = ey - sy;
                    float ldist = (float) Math.sqrt(ldx * ldx + ldy * ldy);
                    // The line goes from the start circle edge to the end handle edge and is
                    // skipped when the two overlap. Because ldist must be positive here, the
                    // division never hits zero.
                    if (ldist > radius + handleR) {
                        float lnx = ldx / ldist, lny = ldy / ldist;
                        canvas.drawLine(sx + lnx * radius, sy + lny * radius,
                                ex - lnx * handleR, ey - lny * handleR, linkPaint);
                    }
                    // 终点（圆形）
                    canvas.drawCircle(ex, ey, handleR, endHandlePaint);
                    canvas.drawCircle(ex, ey, handleR, borderPaint);
                    // "终" 文字
                    Paint.FontMetrics fmm = endTextPaint.getFontMetrics();
                    // Puts the glyph's vertical centre on ey: baseline = ey + (descent - ascent) /
                    // 2 - descent.
                    float ty = ey + (fmm.descent - fmm.ascent) / 2f - fmm.descent;
                    canvas.drawText("终", ex, ty, endTextPaint);
                }
            } else if (type == 1) {
                float r = Math.min(w, h) / 2f;
                drawCircleNode(canvas, node, p.x, p.y, r, selected);
            } else if (type == 2) {
                float r = Math.min(w, h) / 2f;
                drawCircleNode(canvas, node, p.x, p.y, r, selected);
            } else if (type == 3) {
                // 按键节点：绘制方向键图标，选中时显示 displace 环
                int cx = p.x, cy = p.y;
                float r = Math.min(w, h) / 2f;
                KeyActionConfig skn = (KeyActionConfig) node;
                // 节点边框和填充
                if (selected) {
                    float maxDisp = 0;
                    if (skn.profile != 0) {
                        // 从 size * scale 计算当前最大 displace
                        maxDisp = skn.size * skn.scale / 100;
                    }
                    // A ring larger than the body is drawn first, in green, outside it. A smaller
                    // one is drawn after the body, in yellow, so it stays visible over the fill.
                    // When the value equals r, no ring is drawn.
                    if (skn.profile != 0 && maxDisp > r) {
                        Paint mp = new Paint();
                        mp.setStyle(Paint.Style.STROKE);
                        mp.setColor(Color.argb(180, 100, 200, 100));
                        mp.setStrokeWidth(dpToPx(2));
                        mp.setPathEffect(new android.graphics.DashPathEffect(new float[]{dpToPx(6), dpToPx(4)}, 0));
                        mp.setAntiAlias(true);
                        canvas.drawCircle(cx, cy, maxDisp, mp);
                    }
                    // 节点本体：半透明黑底 + 绿边
                    Paint bodyP = new Paint();
                    bodyP.setAntiAlias(true);
                    bodyP.setColor(Color.argb(100, 0, 0, 0));
                    bodyP.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, r, bodyP);
                    Paint borderP = new Paint();
                    borderP.setAntiAlias(true);
                    borderP.setColor(Color.argb(200, 68, 214, 44));
                    borderP.setStyle(Paint.Style.STROKE);
                    borderP.setStrokeWidth(dpToPx(3));
                    canvas.drawCircle(cx, cy, r, borderP);
                    // displace 环（黄色虚线）
                    if (skn.profile != 0 && maxDisp < r) {
                        Paint dp = new Paint();
                        dp.setStyle(Paint.Style.STROKE);
                        dp.setColor(Color.argb(180, 220, 180, 60)); // 醒目的黄色
                        dp.setStrokeWidth(dpToPx(2));
                        dp.setPathEffect(new android.graphics.DashPathEffect(new float[]{dpToPx(6), dpToPx(4)}, 0));
                        dp.setAntiAlias(true);
                        canvas.drawCircle(cx, cy, maxDisp, dp);
                    }
                }
                // 绘制手柄图标（居中显示，约 50dp）
                float gamepadSize = dpToPx(50);
                float iconHalf = gamepadSize * 0.4f;
                // 手柄按钮参数
                float dpadSz = gamepadSize * 0.5f;
                float dpadArm = dpadSz;
                float stickR = dpToPx(4);
                Paint ic = new Paint();
                ic.setAntiAlias(true);
                ic.setColor(Color.rgb(180, 100, 220)); // 紫色
                ic.setStyle(Paint.Style.FILL);
                // 中心摇杆按钮（方形）
                RectF mainRect = new RectF(cx - iconHalf/2, cy - iconHalf/2, cx + iconHalf/2, cy + iconHalf/2);
                canvas.drawRoundRect(mainRect, stickR, stickR, ic);
                // 左
                RectF leftRect = new RectF(cx-iconHalf/2-dpadArm, cy-iconHalf/2, cx-iconHalf/2, cy+iconHalf/2);
                canvas.drawRoundRect(leftRect, stickR, stickR, ic);
                // 右
                RectF rightRect = new RectF(cx+iconHalf/2, cy-iconHalf/2, cx+iconHalf/2+dpadArm, cy+iconHalf/2);
                canvas.drawRoundRect(rightRect, stickR, stickR, ic);
                // 上
                RectF upRect = new RectF(cx-iconHalf/2, cy-iconHalf/2-dpadArm, cx+iconHalf/2, cy-iconHalf/2);
                canvas.drawRoundRect(upRect, stickR, stickR, ic);
                // 下
                RectF downRect = new RectF(cx-iconHalf/2, cy+iconHalf/2, cx+iconHalf/2, cy+iconHalf/2+dpadArm);
                canvas.drawRoundRect(downRect, stickR, stickR, ic);
                // 在按钮上绘制方向箭头标记
                Paint np = new Paint();
                np.setAntiAlias(true);
                np.setColor(Color.WHITE);
                np.setStyle(Paint.Style.FILL);
                // Each arrow is centred 0.6 of an arm length out from the centre square.
                float arrowSz = iconHalf * 0.35f;
                // 上箭头
                Path ap = new Path();
                ap.moveTo(cx, cy - iconHalf/2 - dpadArm*0.6f - arrowSz);
                ap.lineTo(cx - arrowSz, cy - iconHalf/2 - dpadArm*0.6f + arrowSz*0.5f);
                ap.lineTo(cx + arrowSz, cy - iconHalf/2 - dpadArm*0.6f + arrowSz*0.5f);
                ap.close();
                canvas.drawPath(ap, np);
                // 下箭头
                ap = new Path();
                ap.moveTo(cx, cy + iconHalf/2 + dpadArm*0.6f + arrowSz);
                ap.lineTo(cx - arrowSz, cy + iconHalf/2 + dpadArm*0.6f - arrowSz*0.5f);
                ap.lineTo(cx + arrowSz, cy + iconHalf/2 + dpadArm*0.6f - arrowSz*0.5f);
                ap.close();
                canvas.drawPath(ap, np);
                // 左箭头
                ap = new Path();
                ap.moveTo(cx - iconHalf/2 - dpadArm*0.6f - arrowSz, cy);
                ap.lineTo(cx - iconHalf/2 - dpadArm*0.6f + arrowSz*0.5f, cy - arrowSz);
                ap.lineTo(cx - iconHalf/2 - dpadArm*0.6f + arrowSz*0.5f, cy + arrowSz);
                ap.close();
                canvas.drawPath(ap, np);
                // 右箭头
                ap = new Path();
                ap.moveTo(cx + iconHalf/2 + dpadArm*0.6f + arrowSz, cy);
                ap.lineTo(cx + iconHalf/2 + dpadArm*0.6f - arrowSz*0.5f, cy - arrowSz);
                ap.lineTo(cx + iconHalf/2 + dpadArm*0.6f - arrowSz*0.5f, cy + arrowSz);
                ap.close();
                canvas.drawPath(ap, np);
            } else {
                float r = Math.min(w, h) / 2f;
                String label = getNodeLabel(node);
                int cx = p.x, cy = p.y;
                // Type 0 uses the group fill so it stands apart from other circles.
                canvas.drawCircle(cx, cy, r, type == 0 ? groupFillPaint : fillPaint);
                if (selected) {
                    canvas.drawCircle(cx, cy, r, selectedBorderPaint);
                } else {
                    canvas.drawCircle(cx, cy, r, borderPaint);
                }
                Paint lp2 = new Paint(labelPaint);
                lp2.setTextSize(dpToPx(12));
                drawFittedText(canvas, label, cx, cy, r * 1.6f, r * 1.6f, lp2);
            }

            // 关闭按钮（选中时显示）
            if (selected) {
                drawCloseButton(canvas, node);
                // 调整大小的手柄（仅圆形节点，排除点击手势）
                if (node.enabled && type != 9 && hasResizeHandles(node)) {
                    {
                        // 圆形节点：上下左右四个手柄
                        Point pp = node.position;
                        float br = Math.min(
                                node.group > 0 ? node.group : 60,
                                node.order > 0 ? node.order : 60) / 2f;
                        float hr = dpToPx(8);
                        drawHandleDot(canvas, pp.x - br, pp.y, hr);
                        drawHandleDot(canvas, pp.x + br, pp.y, hr);
                        drawHandleDot(canvas, pp.x, pp.y - br, hr);
                        drawHandleDot(canvas, pp.x, pp.y + br, hr);
                    }
                }
                // 场景控制：绘制屏幕上 offset 可视化点
                if (type == 5) {
                    ScreenRegionConfig ra = (ScreenRegionConfig) node;
                    // Drawn only when the region has the offset switched on and a valid offset. It
                    // uses the same 15 dp handle size as the swipe end point.
                    if (ra.enabled2 && ra.hasOffset()) {
                        int os2 = ra.offsetX;
                        int os3 = ra.offsetY;
                        float handleR = dpToPx(15);
                        canvas.drawCircle(os2, os3, handleR, endHandlePaint);
                        canvas.drawCircle(os2, os3, handleR, knobPaint);
                        String sublabel = getContext().getString(R.string.anchor_point);
                        Paint lp3 = new Paint(endTextPaint);
                        lp3.setTextSize(dpToPx(10));
                        drawFittedText(canvas, sublabel, os2, os3, handleR * 1.8f, handleR * 1.8f, lp3);
                    }
                }
                // 触点节点：绘制固定位置可视化点
                if (type == 1) {
                    ContinuousTapItem st = (ContinuousTapItem) node;
                    // The anchor handle shows only for fixed items with a valid position.
                    if (st.fixed && st.hasValidPosition()) {
                        int os2 = st.anchorX2;
                        int os3 = st.anchorY2;
                        float handleR = dpToPx(15);
                        canvas.drawCircle(os2, os3, handleR, endHandlePaint);
                        canvas.drawCircle(os2, os3, handleR, knobPaint);
                        String regionLabel = getContext().getString(R.string.anchor_point);
                        Paint lp4 = new Paint(endTextPaint);
                        lp4.setTextSize(dpToPx(10));
                        drawFittedText(canvas, regionLabel, os2, os3, handleR * 1.8f, handleR * 1.8f, lp4);
                    }
                }
            }
        }
    }

    // ===== 节点查找 =====

    public static boolean containsPoint(int x, int y, app.action.BaseAction node) {
        Point p = node.position;
        int w = node.group > 0 ? node.group : 60;
        int h = node.order > 0 ? node.order : 60;
        if (!node.enabled) {
            int px = p.x, py = p.y;
            int hw = w / 2, hh = h / 2;
            // Rectangle edges count as inside, and so do points exactly on the circle.
            return x >= px - hw && x <= px + hw && y >= py - hh && y <= py + hh;
        }
        float r = Math.min(w, h) / 2f;
        float dx = x - p.x, dy = y - p.y;
        return dx * dx + dy * dy <= r * r;
    }

    public final BaseAction findNodeAt(int x, int y) {
        // 先在当前选中容器的子节点中查找
        ArrayList<BaseAction> nodeList = nodes;
        BaseAction sel = selectedNode;
        // Children of the selected container are tested first, so they win over any top-level node
        // under them.
        if (sel instanceof app.action.ContainerWidget) {
            BaseAction found = findChildAt(x, y, (app.action.ContainerWidget) sel);
            if (found != null) return found;
        }
        // 再在顶层节点中查找
        for (int i = nodeList.size() - 1; i >= 0; i--) {
            BaseAction node = nodeList.get(i);
            if (containsPoint(x, y, node)) return node;
        }
        return null;
    }

    // ===== 标签 =====

    public final String getNodeLabel(app.action.BaseAction node) {
        int type = node.type;
        if (type == 0) {
            // If the type name is null, the method falls through to "?".
            String uid = node.getTypeName();
            if (uid != null) {
                return ConfigRegistry.getInstance().getLabel(getContext(), uid);
            }
        } else {
            switch (ColorUtil.ordinal(type)) {
                case 0: return "N";
                case 1: return "C";
                case 2: return "J";
                case 3: return node.layer > 0 ? LayoutBehavior.keyLabel(getContext(),node.layer) : "空";
                case 5: return "S";
                case 4: return "视角";
                case 7:
                    if (node instanceof ActionSequence) {
                        String lbl = ((ActionSequence) node).label;
                        if (lbl != null && !lbl.isEmpty()) {
                            return getContext().getString(R.string.node_macro) + " " + lbl;
                        }
                    }
                    return getContext().getString(R.string.node_macro);
                case 8: return "滚动";
                case 9: return "悬浮球";
                default: return "?";
            }
        }
        return "?";
    }

    // ===== 触摸事件 =====

    public float calloutDragOffsetX, calloutDragOffsetY;
    public boolean isDraggingCallout;
    public ScreenRegionConfig draggedCallout;
    public float topicDragOffsetX, topicDragOffsetY;
    public boolean isDraggingTopic;
    public ContinuousTapItem draggedTopic;
    // 滑动终点拖拽模式：0=无，2=终点
    public int pointDragMode = 0;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        ArrayList<app.action.BaseAction> nodesList = nodes;
        if (locked) return false;
        // 双击检测
        boolean isDoubleTap = gestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();

        // On DOWN the checks run in priority order: container child, region offset point, fixed
        // anchor, swipe end, resize handle, then top-level node. Handles must come before node
        // hits because they overlap the node body.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                float tx = event.getX(), ty = event.getY();

                // 优先检测容器子节点
                BaseAction sel = selectedNode;
                if (sel instanceof app.action.ContainerWidget) {
                    app.action.ContainerWidget pc = (app.action.ContainerWidget) sel;
                    BaseAction child = findChildAt((int) tx, (int) ty, pc);
                    if (child != null) {
                        // 只准备拖拽
                        Point cp = child.position;
                        if (cp != null) {
                            touchOffsetX = tx - cp.x;
                            touchOffsetY = ty - cp.y;
                            pressedNode = child;
                            return true;
                        }
                        pressedNode = null;
                        return true;
                    }
                }

                // 场景控制 offset 点拖拽检测
                BaseAction calloutSel = selectedNode;
                if (calloutSel instanceof ScreenRegionConfig) {
                    ScreenRegionConfig ra = (ScreenRegionConfig) calloutSel;
                    if (ra.enabled2 && ra.hasOffset()) {
                        // Hit radius 20 dp = the 15 dp drawn handle + 5 dp slack.
                        float calloutR = (float) dpToPx(15) + dpToPx(5);
                        if (distance(tx, ty, ra.offsetX, ra.offsetY) <= calloutR) {
                            draggedCallout = ra;
                            isDraggingCallout = true;
                            calloutDragOffsetX = tx - ra.offsetX;
                            calloutDragOffsetY = ty - ra.offsetY;
                            pressedNode = null;
                            return true;
                        }
                    }
                }

                // 触点固定位置点拖拽检测
                BaseAction topicSel = selectedNode;
                if (topicSel instanceof ContinuousTapItem) {
                    ContinuousTapItem st = (ContinuousTapItem) topicSel;
                    if (st.fixed && st.hasValidPosition()) {
                        float calloutR = (float) dpToPx(15) + dpToPx(5);
                        if (distance(tx, ty, st.anchorX2, st.anchorY2) <= calloutR) {
                            draggedTopic = st;
                            isDraggingTopic = true;
                            topicDragOffsetX = tx - st.anchorX2;
                            topicDragOffsetY = ty - st.anchorY2;
                            pressedNode = null;
                            return true;
                        }
                    }
                }

                // 滑动终点检测（选中滑动节点时优先响应）
                BaseAction ptSel = selectedNode;
                if (ptSel != null && ptSel.type == 6) {
                    SwipeItem sw = (SwipeItem) ptSel;
                    int pMode = 0;
                    Point ep = sw.endPoint;
                    // 16 dp hit radius against the 15 dp drawn handle.
                    float rr = dpToPx(16);
                    if (distance(tx, ty, ep.x, ep.y) <= rr) pMode = 2;

                    if (pMode != 0) {
                        pointDragMode = pMode;
                        pressedNode = null;
                        return true;
                    }
                }

                // 选中节点的缩放手柄检测
                BaseAction resizeSel = selectedNode;
                if (resizeSel != null && hasResizeHandles(resizeSel)) {
                    BaseAction sn = selectedNode;
                    int mode = 0;
                    if (hasResizeHandles(sn)) {
                        Point sp = sn.position;
                        int sw = sn.group > 0 ? sn.group : 60;
                        int sh = sn.order > 0 ? sn.order : 60;
                        float handleHit = dpToPx(16);

                        // Mode numbers: 1 = left, 2 = top, 3 = right, 4 = bottom. Type 9 uses only
                        // 2 and 4.
                        if (sn.type == 9) {
                            // 点击手势检测两条横线（上下）
                            ClickGestureItem g = (ClickGestureItem) sn;
                            int lineHeightPx = g.height;
                            int lineLen = dpToPx(14);
                            int halfLen = lineLen / 2;
                            int topY = sp.y - lineHeightPx / 2;
                            int botY = sp.y + lineHeightPx / 2;
                            // Must match the thickness used in onDraw so taps land on the drawn
                            // bars.
                            int thickness = Math.max(dpToPx(10), Math.min(dpToPx(14), lineHeightPx / 6));
                            int left = sp.x - halfLen;
                            int right = sp.x + halfLen;
                            // 使用 thickness 作为命中区域
                            if (tx >= left && tx <= right && ty >= topY && ty <= topY + thickness) mode = 2;
                            else if (tx >= left && tx <= right && ty >= botY - thickness && ty <= botY) mode = 4;
                            else mode = 0;
                        } else if (sn.enabled && sn.type == 3) {
                            float rr = Math.min(sw, sh) / 2f;
                            if (distance(tx, ty, sp.x - rr, sp.y) <= handleHit) mode = 1;
                            else if (distance(tx, ty, sp.x + rr, sp.y) <= handleHit) mode = 3;
                            else if (distance(tx, ty, sp.x, sp.y - rr) <= handleHit) mode = 2;
                            else if (distance(tx, ty, sp.x, sp.y + rr) <= handleHit) mode = 4;
                        } else {
                            // Rectangles put their handles at the midpoints of their edges.
                            int ll = sp.x - sw / 2, rr2 = sp.x + sw / 2;
                            int tt = sp.y - sh / 2, bb = sp.y + sh / 2;
                            if (distance(tx, ty, ll, sp.y) <= handleHit) mode = 1;
                            else if (distance(tx, ty, rr2, sp.y) <= handleHit) mode = 3;
                            else if (distance(tx, ty, sp.x, tt) <= handleHit) mode = 2;
                            else if (distance(tx, ty, sp.x, bb) <= handleHit) mode = 4;
                        }
                    }

                    if (mode != 0) {
                        resizeMode = mode;
                        resizedNode = sn;
                        pressedNode = null;
                        return true;
                    }
                }

                // 顶层节点检测
                BaseAction hit = findNodeAt((int) tx, (int) ty);
                // A hit reselects the node and keeps the grab offset, so the node does not jump
                // under the finger.
                if (hit != null) {
                    selectedNode = hit;
                    resizeMode = 0;
                    resizedNode = null;
                    invalidate();

                    Point p = hit.position;
                    if (p != null) {
                        touchOffsetX = tx - p.x;
                        touchOffsetY = ty - p.y;
                        pressedNode = hit;
                        return true;
                    }
                    pressedNode = null;
                    return true;
                }

                // A tap on empty space keeps the current selection.
                pressedNode = null;
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                // 场景控制 offset 点拖动
                if (isDraggingCallout && draggedCallout != null) {
                    float tx = event.getX(), ty = event.getY();
                    if (draggedCallout == null) return true;
                    float margin = dpToPx(15);
                    // Offset points stay 15 dp inside the view, the same margin as the swipe end
                    // point.
                    int newX = (int) Math.max(margin, Math.min(getWidth() - margin, tx - calloutDragOffsetX));
                    int newY = (int) Math.max(margin, Math.min(getHeight() - margin, ty - calloutDragOffsetY));
                    ScreenRegionConfig ra = draggedCallout;
                    ra.offsetX = newX;
                    ra.offsetY = newY;
                    invalidate();
                    return true;
                }

                // 触点固定位置点拖动
                if (isDraggingTopic && draggedTopic != null) {
                    float tx = event.getX(), ty = event.getY();
                    if (draggedTopic == null) return true;
                    float margin = dpToPx(15);
                    int newX = (int) Math.max(margin, Math.min(getWidth() - margin, tx - topicDragOffsetX));
                    int newY = (int) Math.max(margin, Math.min(getHeight() - margin, ty - topicDragOffsetY));
                    ContinuousTapItem st = draggedTopic;
                    st.anchorX2 = newX;
                    st.anchorY2 = newY;
                    invalidate();
                    return true;
                }

                // 滑动终点拖动
                if (pointDragMode != 0) {
                    BaseAction sn = selectedNode;
                    if (sn != null && sn.type == 6) {
                        float tx = event.getX(), ty = event.getY();
                        if (!(selectedNode instanceof SwipeItem)) return true;
                        SwipeItem sw = (SwipeItem) selectedNode;
                        int margin = dpToPx(15);
                        float rawX = tx, rawY = ty;
                        // The end point follows the raw finger position with no grab offset, so it
                        // snaps under the finger.
                        int newX = (int) Math.max(margin, Math.min(getWidth() - margin, rawX));
                        int newY = (int) Math.max(margin, Math.min(getHeight() - margin, rawY));
                        if (pointDragMode == 2) {
                            sw.endPoint = new Point(newX, newY);
                        }
                        invalidate();
                        return true;
                    }
                }

                // 缩放手柄拖动
                if (resizeMode != 0 && resizedNode != null) {
                    float tx = event.getX(), ty = event.getY();
                    BaseAction node = resizedNode;
                    if (node == null || !hasResizeHandles(node)) return true;

                    Point p = resizedNode.position;
                    if (p == null) return true;
                    int scrW = getWidth(), scrH = getHeight();
                    // A 30 px half-size matches the 60 px floor applied below.
                    int minSize = Math.max(1, 30);

                    {
                        // 直接设置 group/order，clamp 由后续 clampNodeToBounds 处理
                        if (resizedNode.type == 9) {
                            ClickGestureItem g = (ClickGestureItem) resizedNode;
                            int curH = g.height;
                            int centerY = p.y;
                            int topY = centerY - curH / 2;
                            int botY = centerY + curH / 2;
                            // Only top and bottom apply. The opposite bar stays put and the centre
                            // moves to the midpoint, while the width is unchanged.
                            if (resizeMode == 2) {
                                // 顶部：固定底部
                                topY = MathUtil.clampTop(botY, 60, Math.round(ty), 0);
                            } else if (resizeMode == 4) {
                                // 底部：固定顶部
                                botY = Math.min(scrH, Math.max(Math.round(ty), topY + 60));
                            } else {
                                return true;
                            }
                            int newH = Math.min(2000, botY - topY);
                            // 中心点跟随调整
                            int newCenterY = (topY + botY) / 2;
                            // Height is kept in [60, 2000].
                            g.height = Math.max(60, Math.min(2000, newH));
                            int px = p.x;
                            g.position = new Point(px, newCenterY);
                            clampNodeToBounds(resizedNode);
                            invalidate();
                            return true;
                        }

                        if (resizedNode.enabled && resizedNode.type == 3) {
                            // 圆形按键节点：宽高同步缩放
                            int bw = resizedNode.group > 0 ? resizedNode.group : 60;
                            int bh = resizedNode.order > 0 ? resizedNode.order : 60;
                            Math.min(bw, bh);
                            int newHalf = minSize;
                            if (resizeMode == 1) newHalf = Math.max(minSize, p.x - Math.round(tx));
                            else if (resizeMode == 3) newHalf = Math.max(minSize, Math.round(tx) - p.x);
                            else if (resizeMode == 2) newHalf = Math.max(minSize, p.y - Math.round(ty));
                            else if (resizeMode == 4) newHalf = Math.max(minSize, Math.round(ty) - p.y);

                            int maxRight, maxLeft, maxBot, maxTop;
                            // Half-size is capped by the nearest view edge so the circle fits
                            // without moving. For example, at (100, 500) in a 1080x1920 view the
                            // cap is 100, giving at most 200 px across.
                            maxRight = Math.min(p.x, scrW - p.x);
                            maxLeft = maxRight;
                            maxBot = Math.min(p.y, scrH - p.y);
                            maxTop = maxBot;
                            int cap = Math.min(maxLeft, maxTop);
                            newHalf = Math.max(minSize, Math.min(newHalf, cap));
                            resizedNode.setGroup(Math.max(60, newHalf * 2));
                            resizedNode.setOrder(Math.max(60, newHalf * 2));
                        } else {
                            // Each handle changes only one dimension, symmetrically about the
                            // centre. For example, centre x=300 with the finger at 200 gives half
                            // 100, so the width becomes 200 and the right edge moves too.
                            if (resizeMode == 1) {
                                int newLeft = Math.min(p.x - minSize, Math.max(0, Math.round(tx)));
                                int centerX = p.x;
                                // The cap is the distance to the nearer horizontal edge, but never
                                // below minSize.
                                int cap = Math.max(minSize, Math.min(Math.max(0, centerX), Math.max(0, scrW - p.x)));
                                int newHalf = Math.max(minSize, Math.min(cap, centerX - newLeft));
                                resizedNode.setGroup(Math.max(60, newHalf * 2));
                            } else if (resizeMode == 3) {
                                int newRight = Math.max(p.x + minSize, Math.min(scrW, Math.round(tx)));
                                int centerX = p.x;
                                int cap = Math.max(minSize, Math.min(Math.max(0, centerX), Math.max(0, scrW - p.x)));
                                int newHalf = Math.max(minSize, Math.min(cap, newRight - centerX));
                                resizedNode.setGroup(Math.max(60, newHalf * 2));
                            } else if (resizeMode == 2) {
                                int newTop = Math.min(p.y - minSize, Math.max(0, Math.round(ty)));
                                int centerY = p.y;
                                int cap = Math.max(minSize, Math.min(Math.max(0, centerY), Math.max(0, scrH - p.y)));
                                int newHalf = Math.max(minSize, Math.min(cap, centerY - newTop));
                                resizedNode.setOrder(Math.max(60, newHalf * 2));
                            } else if (resizeMode == 4) {
                                int newBottom = Math.max(p.y + minSize, Math.min(scrH, Math.round(ty)));
                                int centerY = p.y;
                                int cap = Math.max(minSize, Math.min(Math.max(0, centerY), Math.max(0, scrH - p.y)));
                                int newHalf = Math.max(minSize, Math.min(cap, newBottom - centerY));
                                resizedNode.setOrder(Math.max(60, newHalf * 2));
                            } else return true;
                        }
                    }

                    // Re-clamping covers the case where the new size would push the node past an
                    // edge.
                    clampNodeToBounds(resizedNode);
                    invalidate();
                    return true;
                }

                // A second finger cancels the plain drag but leaves the selection.
                if (event.getPointerCount() > 1) {
                    pressedNode = null;
                    return true;
                }

                // 正常拖动
                if (pressedNode != null) {
                    float tx = event.getX() - touchOffsetX;
                    float ty = event.getY() - touchOffsetY;
                    BaseAction node = pressedNode;
                    int w = node.group > 0 ? node.group : 60;
                    int h = node.order > 0 ? node.order : 60;
                    int nx, ny, maxX, maxY;
                    // Same bounds as clampNodeToBounds. Keep the two in step.
                    if (!node.enabled) {
                        int half = w / 2;
                        nx = half;
                        int halfH = h / 2;
                        ny = halfH;
                        maxX = getWidth() - half;
                        maxY = getHeight() - halfH;
                    } else {
                        float r = Math.min(w, h) / 2f;
                        int margin = (int) Math.ceil(r);
                        nx = margin;
                        ny = (int) Math.ceil(r);
                        maxX = (int) Math.floor(getWidth() - r);
                        maxY = (int) Math.floor(getHeight() - r);
                    }
                    int cx = (int) Math.max(nx, Math.min(maxX, tx));
                    int cy = (int) Math.max(ny, Math.min(maxY, ty));
                    Point pc = pressedNode.position;
                    if (pc != null) {
                        pc.x = cx; pc.y = cy;
                    } else { return true; }
                    invalidate();
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Each special drag ends here without reaching the drop test. Only a plain drag
                // can drop into a container.
                if (isDraggingCallout) { isDraggingCallout = false; draggedCallout = null; return true; }
                if (isDraggingTopic) { isDraggingTopic = false; draggedTopic = null; return true; }

                if (pointDragMode != 0) { pointDragMode = 0; return true; }
                if (resizeMode != 0) { resizeMode = 0; resizedNode = null; pressedNode = null; return true; }

                // ---- 拖拽放入检测：查找与被拖节点相交的最顶层容器 ----
                BaseAction sel = pressedNode;
                // A cancelled gesture drops nothing. Only content nodes not already inside a
                // container can be dropped, because paused marks membership.
                if (action == MotionEvent.ACTION_CANCEL || !(sel instanceof app.action.ContentWidget) || sel.paused) {
                    pressedNode = null;
                    break;
                }
                app.action.ContentWidget contentAction = (app.action.ContentWidget) sel;
                RectF actionBounds = getBounds(contentAction);
                app.action.ContainerWidget targetCluster = null;
                // Searches from the top using bounding squares and skips the dragged node itself.
                for (int i = nodesList.size() - 1; i >= 0; i--) {
                    BaseAction node = nodesList.get(i);
                    if (node == contentAction || !(node instanceof app.action.ContainerWidget)) continue;
                    if (RectF.intersects(actionBounds, getBounds(node))) {
                        targetCluster = (app.action.ContainerWidget) node;
                        break; // 命中最顶层（Z序最高）
                    }
                }
                if (targetCluster != null) {
                    List<app.action.ChildEntry> targetEntries = targetCluster.children;
                    app.action.ContentWidget dragged = (app.action.ContentWidget) pressedNode;
                    pressedNode = null;
                    // The node leaves the top-level list before joining the container, so it lives
                    // in one place only.
                    nodesList.remove(dragged);
                    // The weight is the count times 100. For example, three existing children give
                    // 300 before sortChildren reorders them.
                    int positionWeight = targetEntries.size() * 100;
                    if (dragged instanceof app.action.ContentWidget) {
                        targetEntries.add(new app.action.ChildEntry(dragged, positionWeight));
                        // 标记已放入容器，并记录容器的触发按键
                        dragged.paused = true;
                        // The container's trigger keys are copied onto the child, and the child's
                        // own key is cleared to -1, so it is labelled as unbound.
                        dragged.anchorX = targetCluster.layer;
                        dragged.anchorY = targetCluster.sortOrder;
                        dragged.setLayer(-1);
                        if (dragged instanceof Countable) ((Countable) dragged).resetRemaining(-1);
                        targetCluster.sortChildren();
                    }
                    // Selection is cleared because the dragged node is no longer a top-level node.
                    selectedNode = null; resizeMode = 0; resizedNode = null;
                    invalidate();
                    return true;
                }

                // 重置状态
                pressedNode = null;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels any plain drag.
                pressedNode = null;
                return true;
        }
        // Returns true when the detector consumed a double tap.
        return isDoubleTap || super.onTouchEvent(event);
    }
}
