/*
 * Paints every BaseAction in nodes at its position, sizing each from group and order (60 when
 * either is 0 or less). Disabled nodes become labelled rectangles. Enabled nodes are drawn by
 * type: 9 is a text circle, 3 a fixed-size d-pad, 1, 2 and 6 a circle labelled with the bound key,
 * 7 a circle whose key label has a prefix, and any other type a circle labelled by labelFor. All
 * text goes through drawFittedText, which wraps per character and shrinks the size until the lines
 * fit a box. nodes and the five paints are not set in the constructor, so they must be assigned
 * before the first draw.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Point;

import moe.heroman.eventtest.R;

public final class NodeView extends android.view.View {
    public java.util.ArrayList<app.action.BaseAction> nodes;
    public android.graphics.Paint borderPaint, fillPaint, textPaint, circleTextPaint, accentPaint;

    /**
     * Converts dp to pixels using the display density and rounds the result; at density 2.0,
     * dpToPx(12) gives 24.
     */
    public final int dpToPx(int dp) {
        return Math.round(android.util.TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Type 0 labels come from ConfigRegistry, keyed by getTypeName, with "?" when there is no
     * name. Other types go through ColorUtil.ordinal, whose result picks a fixed label, a key
     * label or a sequence label.
     */
    public final String labelFor(app.action.BaseAction action) {
        int type = action.type;
        if (type == 0) {
            String key = action.getTypeName();
            return key != null ? app.action.ConfigRegistry.getInstance().getLabel(getContext(), key) : "?";
        }
        switch (app.util.ColorUtil.ordinal(type)) {
            case 1: return "C";
            case 2: return "J";
            case 3:
                // Only a layer above 0 is shown as a key name; 0 and -1 both fall back to the
                // placeholder label.
                if (action.layer > 0)
                    return app.core.LayoutBehavior.keyLabel(getContext(), action.layer);
                return "空";
            case 4: return "视角";
            case 5: return "S";
            case 7:
                if (action instanceof app.action.ActionSequence) {
                    String lab = ((app.action.ActionSequence) action).label;
                    // A non-empty sequence label is added after one space to the localized
                    // sequence text; a null or empty label shows the text alone.
                    return (lab != null && !lab.isEmpty()) ? getContext().getString(R.string.node_sequence) + " " + lab : getContext().getString(R.string.node_sequence);
                }
                return getContext().getString(R.string.node_sequence);
            case 8: return "滚动";
            case 9: return "悬浮球";
            case 0: return "N";
            default: return "?";
        }
    }

    public final void drawCircleNode(android.graphics.Canvas canvas, app.action.BaseAction action, int cx, int cy, float radius) {
        canvas.drawCircle(cx, cy, radius, borderPaint);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        int layer = action.layer;
        String label;
        // Layer -1 marks a node with no key bound and gets the placeholder label.
        if (layer == -1) label = "空";
        else label = app.core.LayoutBehavior.keyLabel(getContext(), layer);
        if (action instanceof app.action.ContinuousTapItem) {
            app.action.ContinuousTapItem t = (app.action.ContinuousTapItem) action;
            // An active continuous-tap item also shows the key name of its pointerId after a "+".
            if (t.isActive()) label += "+" + app.core.LayoutBehavior.keyLabel(getContext(), t.pointerId);
        }
        // A copy of textPaint is resized so the shared paint keeps its own size. The label box is
        // 1.6 times the radius on each side, for example 48 by 48 px for radius 30.
        android.graphics.Paint tp = new android.graphics.Paint(textPaint);
        tp.setTextSize(dpToPx(12));
        drawFittedText(canvas, label, cx, cy, radius * 1.6f, radius * 1.6f, tp);
    }

    public final void drawTextCircle(android.graphics.Canvas canvas, int cx, int cy, float radius, String label) {
        canvas.drawCircle(cx, cy, radius, borderPaint);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        android.graphics.Paint tp = new android.graphics.Paint(circleTextPaint);
        tp.setTextSize(dpToPx(12));
        drawFittedText(canvas, label, cx, cy, radius * 1.6f, radius * 1.6f, tp);
    }

    /**
     * Wraps greedily, one character at a time. A new line starts when the next character would
     * push the line past mw and the current line is not empty, so even a character wider than mw
     * gets a line of its own. With 10 px characters and mw 25, "ABCD" becomes "AB" and "CD". A
     * string that already fits, including the empty one, comes back as a single line.
     */
    public static String[] wrapLines(String s, android.text.TextPaint p, float mw) {
        if (p.measureText(s) <= mw) return new String[]{s};
        java.util.ArrayList<String> ll = new java.util.ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (p.measureText(sb.toString() + c) > mw && sb.length() > 0) {
                ll.add(sb.toString());
                sb = new StringBuilder();
            }
            sb.append(c);
        }
        if (sb.length() > 0) ll.add(sb.toString());
        if (ll.isEmpty()) return new String[]{s};
        return ll.toArray(new String[0]);
    }

    public final void drawFittedText(android.graphics.Canvas c, String t, float cx, float cy, float maxW, float maxH, android.graphics.Paint p) {
        if (t == null || t.isEmpty()) return;
        android.text.TextPaint tp = new android.text.TextPaint(p);
        tp.setTextAlign(android.graphics.Paint.Align.CENTER);
        // Starts at the paint's size and steps down 1 dp at a time, rewrapping each time because
        // smaller glyphs fit more per line. It stops once the block fits maxH or the size reaches
        // the 6 dp floor; at the floor the text is drawn even if it still overflows.
        float textSize = tp.getTextSize();
        float minTextSize = (float) dpToPx(6);
        String[] lines = wrapLines(t, tp, maxW);
        android.graphics.Paint.FontMetrics fm = tp.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float totalHeight = lines.length * lineHeight;
        while (totalHeight > maxH && textSize > minTextSize) {
            textSize -= dpToPx(1);
            tp.setTextSize(textSize);
            lines = wrapLines(t, tp, maxW);
            fm = tp.getFontMetrics();
            lineHeight = fm.descent - fm.ascent;
            totalHeight = lines.length * lineHeight;
        }
        // Centres the block vertically. ascent is negative, so the first baseline sits |ascent|
        // below the block top. With two 20 px lines, ascent -16 and cy 100, the block spans 80 to
        // 120 and the baselines fall at 96 and 116.
        float startY = cy - totalHeight / 2f - fm.ascent;
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], cx, startY + i * lineHeight, tp);
        }
    }

    @Override
    public final void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        for (app.action.BaseAction action : nodes) {
            Point pos = action.position;
            // group and order serve as width and height in px; for example, group 0 and order 80
            // give a 60 by 80 box and a circle radius of 30.
            int w = action.group > 0 ? action.group : 60;
            int h = action.order > 0 ? action.order : 60;
            int cx = pos.x, cy = pos.y;
            int type = action.type;
            // This is checked before the type, so a disabled node of any type is drawn as a
            // rectangle with a 0.9w by 0.8h text box.
            if (!action.enabled) {
                String label = labelFor(action);
                int hw = w / 2, hh = h / 2;
                canvas.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, borderPaint);
                canvas.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, fillPaint);
                android.graphics.Paint tp = new android.graphics.Paint(circleTextPaint);
                tp.setTextSize(dpToPx(12));
                drawFittedText(canvas, label, cx, cy, w * 0.9f, h * 0.8f, tp);
                continue;
            }
            if (type == 9) {
                float radius = Math.min(w, h) / 2f;
                String ballLabel = labelFor(action);
                drawTextCircle(canvas, cx, cy, radius, ballLabel);
                continue;
            }
            if (type == 3) {
                // d-pad: a centre block, four arms and a white arrow on each arm
                Math.min(w, h);
                app.action.KeyActionConfig ka = (app.action.KeyActionConfig) action;
                float cx2 = pos.x;
                float cy2 = pos.y;
                // The d-pad ignores w and h and scales from a 50 dp base: a 20 dp centre square,
                // four 25 dp arms as wide as the centre, and arrows with a 7 dp half-width centred
                // 0.6 of the way along each arm. At density 1 the up arm spans cy-35 to cy-10, and
                // its arrow tip sits at cy-32 with its base at cy-21.5.
                float ballSize = (float) dpToPx(50);
                float platformSize = ballSize * 0.4f;
                float iconR = (float) dpToPx(4);
                android.graphics.Paint ip = new android.graphics.Paint();
                ip.setAntiAlias(true);
                ip.setColor(android.graphics.Color.rgb(180, 100, 220));
                ip.setStyle(android.graphics.Paint.Style.FILL);
                android.graphics.RectF platform = new android.graphics.RectF(cx2 - platformSize/2, cy2 - platformSize/2,
                    cx2 + platformSize/2, cy2 + platformSize/2);
                float axSize = ballSize * 0.5f;
                android.graphics.RectF axUp = new android.graphics.RectF(cx2 - platformSize/2, cy2 - platformSize/2 - axSize,
                    cx2 + platformSize/2, cy2 - platformSize/2);
                android.graphics.RectF axDown = new android.graphics.RectF(cx2 - platformSize/2, cy2 + platformSize/2,
                    cx2 + platformSize/2, cy2 + platformSize/2 + axSize);
                android.graphics.RectF axLeft = new android.graphics.RectF(cx2 - platformSize/2 - axSize, cy2 - platformSize/2,
                    cx2 - platformSize/2, cy2 + platformSize/2);
                android.graphics.RectF axRight = new android.graphics.RectF(cx2 + platformSize/2, cy2 - platformSize/2,
                    cx2 + platformSize/2 + axSize, cy2 + platformSize/2);
                canvas.drawRoundRect(platform, iconR, iconR, ip);
                canvas.drawRoundRect(axUp, iconR, iconR, ip);
                canvas.drawRoundRect(axDown, iconR, iconR, ip);
                canvas.drawRoundRect(axLeft, iconR, iconR, ip);
                canvas.drawRoundRect(axRight, iconR, iconR, ip);
                android.graphics.Paint wp = new android.graphics.Paint();
                wp.setAntiAlias(true);
                wp.setColor(android.graphics.Color.WHITE);
                wp.setStyle(android.graphics.Paint.Style.FILL);
                float aw = platformSize * 0.35f;
                android.graphics.Path upTri = new android.graphics.Path();
                upTri.moveTo(cx2, cy2 - platformSize/2 - axSize * 0.6f - aw);
                upTri.lineTo(cx2 - aw, cy2 - platformSize/2 - axSize * 0.6f + aw * 0.5f);
                upTri.lineTo(cx2 + aw, cy2 - platformSize/2 - axSize * 0.6f + aw * 0.5f);
                upTri.close();
                canvas.drawPath(upTri, wp);
                android.graphics.Path downTri = new android.graphics.Path();
                downTri.moveTo(cx2, cy2 + platformSize/2 + axSize * 0.6f + aw);
                downTri.lineTo(cx2 - aw, cy2 + platformSize/2 + axSize * 0.6f - aw * 0.5f);
                downTri.lineTo(cx2 + aw, cy2 + platformSize/2 + axSize * 0.6f - aw * 0.5f);
                downTri.close();
                canvas.drawPath(downTri, wp);
                android.graphics.Path leftTri = new android.graphics.Path();
                leftTri.moveTo(cx2 - platformSize/2 - axSize * 0.6f - aw, cy2);
                leftTri.lineTo(cx2 - platformSize/2 - axSize * 0.6f + aw * 0.5f, cy2 - aw);
                leftTri.lineTo(cx2 - platformSize/2 - axSize * 0.6f + aw * 0.5f, cy2 + aw);
                leftTri.close();
                canvas.drawPath(leftTri, wp);
                android.graphics.Path rightTri = new android.graphics.Path();
                rightTri.moveTo(cx2 + platformSize/2 + axSize * 0.6f + aw, cy2);
                rightTri.lineTo(cx2 + platformSize/2 + axSize * 0.6f - aw * 0.5f, cy2 - aw);
                rightTri.lineTo(cx2 + platformSize/2 + axSize * 0.6f - aw * 0.5f, cy2 + aw);
                rightTri.close();
                canvas.drawPath(rightTri, wp);
                continue;
            }
            // Types 1, 6 and 2 share the same circle drawing with the bound key label.
            if (type == 1) {
                float radius = Math.min(w, h) / 2f;
                drawCircleNode(canvas, action, pos.x, pos.y, radius);
                continue;
            }
            if (type == 6) {
                float radius = Math.min(w, h) / 2f;
                drawCircleNode(canvas, action, pos.x, pos.y, radius);
                continue;
            }
            if (type == 2) {
                float radius = Math.min(w, h) / 2f;
                drawCircleNode(canvas, action, pos.x, pos.y, radius);
                continue;
            }
            if (type == 7) {
                float radius = Math.min(w, h) / 2f;
                int sx = pos.x, sy = pos.y;
                canvas.drawCircle(sx, sy, radius, borderPaint);
                canvas.drawCircle(sx, sy, radius, fillPaint);
                int layer = action.layer;
                // The key label, or the placeholder for layer -1, gets a fixed one-character
                // prefix and a space.
                String label = (layer == -1) ? "长 空" : "长 " + app.core.LayoutBehavior.keyLabel(getContext(), layer);
                android.graphics.Paint tp = new android.graphics.Paint(textPaint);
                tp.setTextSize(dpToPx(12));
                drawFittedText(canvas, label, sx, sy, radius * 1.6f, radius * 1.6f, tp);
                continue;
            }
            // Any other enabled type falls back to a circle labelled by labelFor.
            float radius = Math.min(w, h) / 2f;
            drawTextCircle(canvas, pos.x, pos.y, radius, labelFor(action));
        }
    }

    public NodeView(Context context) {
        super(context);
    }
}
