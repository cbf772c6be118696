/*
 * Rectangular editor node whose width and height stay locked to a ratio chosen by the anchor's
 * type. It is drawn as a translucent filled box with a border, a centred label and handles.
 * Dragging a handle resizes it about its fixed centre, keeping the ratio and a minimum half-size
 * of 25 px on the dragged axis.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.util.ColorUtil;

public final class RectNode extends EditorNode
{
	// width-to-height ratio of the node type
	public final float ratio;
	/**
	 * Translucent black fill, alpha 120 of 255, drawn beneath the border.
	 */
	public final Paint fillPaint3;

	public RectNode(AttachmentSlot anchor, float cx, float cy, float w, float h)
	{
		super(anchor, cx, cy, w, h);

		int type = anchor.type;
		// Type 0 is rejected, type 1 gives a square, type 2 a fixed wide ratio, and any other type
		// makes construction fail.
		if (type == 0)
		{
			throw new IllegalArgumentException("Node type must be rectangular: " + anchor);
		}
		if (type == 1)
			ratio = 1f;
		else if (type == 2)
			ratio = 3.189655f;
		else
			throw null;

		// The passed height is replaced so the ratio holds: with ratio 1 and width 80, height
		// becomes 80.
		height = width / ratio;

		fillPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint3.setStyle(Paint.Style.FILL);
		fillPaint3.setColor(Color.argb(120, 0, 0, 0));
	}

	@Override
	public final void draw(Canvas canvas)
	{
		canvas.drawRect(x, y, x + width, y + height, fillPaint3);
		canvas.drawRect(x, y, x + width, y + height, borderPaint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(18f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(
			label,
			x + width / 2f,
			y + height / 2f + 6f,
			textPaint);

		drawHandles(canvas);
	}

	@Override
	public final void dragTo(float tx, float ty)
	{
		if (!handleDragging) return;
		if (activeHandle == 0) return;

		// The centre is computed before any change and reused for x and y, so resizing never moves
		// it.
		float cx = x + width / 2f;
		float cy = y + height / 2f;

		// each edge stays at least 25px away from the center
		switch (ColorUtil.ordinal(activeHandle))
		{
			// Top edge: ty is capped at cy minus 25, height is twice the distance to the centre,
			// and width follows the ratio. With cy 100, ty 90 and ratio 1, top becomes 75, so
			// height and width are both 50.
			case 0:
			{
				float newHeight = Math.min(ty, cy - 25f);
				float newWidth  = ratio * ((cy - newHeight) * 2);

				height = (cy - newHeight) * 2;
				width  = newWidth;

				x = cx - width / 2f;
				y = cy - height / 2f;

				break;
			}
			case 1:
			{
				float newHeight = Math.max(ty, cy + 25f);
				float newWidth  = ratio * ((newHeight - cy) * 2);

				height = (newHeight - cy) * 2;
				width  = newWidth;

				x = cx - width / 2f;
				y = cy - height / 2f;

				break;
			}
			// Left edge: tx is capped at cx minus 25, width is twice the distance to the centre,
			// and height is that width divided by the ratio.
			case 2:
			{
				float newWidth  = Math.min(tx, cx - 25f);
				float newHeight = (cx - newWidth) * 2 / ratio;

				width  = (cx - newWidth) * 2;
				height = newHeight;

				x = cx - width / 2f;
				y = cy - height / 2f;

				break;
			}
			case 3:
			{
				float newWidth  = Math.max(tx, cx + 25f);
				float newHeight = (newWidth - cx) * 2 / ratio;

				width  = (newWidth - cx) * 2;
				height = newHeight;

				x = cx - width / 2f;
				y = cy - height / 2f;

				break;
			}
		}
	}
}
