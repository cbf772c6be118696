/*
 * Models one editable box on the editor canvas: its position and size in view pixels, plus
 * selection and drag flags that NodeEditorView's touch handling sets and clears. Subclasses decide
 * how the box is drawn and how a handle drag changes it. This base supplies a shared rectangle hit
 * test and the four handle circles shown while the box is selected.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

public abstract class EditorNode {
    public final AttachmentSlot type;
    public String label;
    public float x, y;
    public float width, height;
    public boolean selected = false;
    public boolean moving = false; // 正在移动
    public boolean handleDragging = false; // 正在拖拽缩放手柄
    public final Paint borderPaint;
    public final Paint fillPaint;
    public final Paint outlinePaint;  // 手柄轮廓
    public final PointF grabOffset = new PointF(); // 拖拽偏移
    public int activeHandle = 0; // 当前拖拽的手柄ID (1..4，0 表示无)

    // 缩放手柄的绘制半径
    private static final float HANDLE_RADIUS = 12f;

    /**
     * The label starts empty; NodeEditorView.createNode fills it in after construction.
     */
    public EditorNode(AttachmentSlot type, float x, float y, float width, float height) {
        this.type = type;
        this.label = "";
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // 边框画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(-1773873620);

        // 填充画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        // 轮廓画笔
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setColor(Color.BLACK);
    }

    /**
     * 检测点 (px, py) 是否在节点矩形内.
     */
    public boolean containsPoint(float px, float py) {
        // Edges count as inside: with x 10 and width 20, both px 10 and px 30 hit.
        return px >= x && px <= x + width
                && py >= y && py <= y + height;
    }

    /**
     * 绘制节点.
     */
    public abstract void draw(Canvas canvas);

    /**
     * 绘制4个缩放手柄.
     */
    public final void drawHandles(Canvas canvas) {
        // Handles appear only on the selected node, since selectNode is what sets this flag.
        if (!selected) return;

        float cx = x + width / 2f;
        float cy = y + height / 2f;
        // Points run top-middle, bottom-middle, left-middle, right-middle, the same order as
        // handle IDs 1 to 4 in the view's touch hit test.
        float[] px = {cx,cx, x, x + width};
        float[] py = {y,y+height, cy,cy};

        for (int i = 0; i < 4; i++) {
            // Filling first and stroking second keeps the black outline on top of the white disc.
            canvas.drawCircle(px[i], py[i], HANDLE_RADIUS, fillPaint);
            canvas.drawCircle(px[i], py[i], HANDLE_RADIUS, outlinePaint);
        }
    }

    /**
     * 拖拽缩放手柄.
     */
    public abstract void dragTo(float px, float py);

}
