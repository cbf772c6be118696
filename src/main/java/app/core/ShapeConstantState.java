package app.core;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.material.elevation.ElevationOverlayProvider;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.lang.reflect.Field;

public class ShapeConstantState extends Drawable.ConstantState {
    public ShapeAppearanceModel shape;
    public ElevationOverlayProvider state;

    public int flags;

    public float scaleX;

    public float scaleY;

    public float elevation;

    public Rect bounds;
    public ColorStateList tintList = null;
    public ColorStateList backgroundTintList = null;
    public ColorStateList strokeTintList = null;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public int alpha = 255;

    public float offsetX = 0.0f;
    public float elevationOverlayColor = 0.0f;

    public int parentScaleX = 0;


    public Paint.Style style = Paint.Style.FILL_AND_STROKE;

    public ShapeConstantState(ShapeAppearanceModel shape) {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.flags = 0;
        this.shape = shape;
        this.state = null;
    }

    public ShapeConstantState(ShapeConstantState shapeConstantState) {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.flags = 0;
        this.shape = shapeConstantState.shape;
        this.state = shapeConstantState.state;
        this.elevation = shapeConstantState.elevation;
        this.tintList = shapeConstantState.tintList;
        this.backgroundTintList = shapeConstantState.backgroundTintList;
        this.tintMode = shapeConstantState.tintMode;
        this.strokeTintList = shapeConstantState.strokeTintList;
        this.alpha = shapeConstantState.alpha;
        this.scaleX = shapeConstantState.scaleX;
        this.flags = shapeConstantState.flags;
        this.scaleY = shapeConstantState.scaleY;
        this.offsetX = shapeConstantState.offsetX;
        this.elevationOverlayColor = shapeConstantState.elevationOverlayColor;
        this.parentScaleX = shapeConstantState.parentScaleX;
        this.style = shapeConstantState.style;
        if (shapeConstantState.bounds != null) {
            this.bounds = new Rect(shapeConstantState.bounds);
        }
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public final int getChangingConfigurations() {
        return 0;
    }

    @Override // android.graphics.drawable.Drawable.ConstantState
    public Drawable newDrawable() {
        // MaterialShapeDrawable keeps its own state type protected, so the drawable is built from
        // this shape and given the rest through its setters; it works out its path on first draw.
        // The fields follow MaterialShapeDrawableState's copy order: elevation is the stroke width,
        // tintList the fill, backgroundTintList the stroke colour, strokeTintList the tint, scaleX
        // the scale, flags the shadow offset, scaleY the interpolation, offsetX the parent
        // elevation, elevationOverlayColor the elevation, parentScaleX the shadow radius, bounds
        // the padding.
        MaterialShapeDrawable drawable = new MaterialShapeDrawable(this.shape);
        if (this.state != null) {
            // Its state keeps the elevation-overlay provider in a package field; hand it on too.
            try {
                Field provider = drawable.getConstantState().getClass().getDeclaredField("elevationOverlayProvider");
                provider.setAccessible(true);
                provider.set(drawable.getConstantState(), this.state);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        drawable.setStrokeWidth(this.elevation);
        drawable.setFillColor(this.tintList);
        drawable.setStrokeColor(this.backgroundTintList);
        drawable.setTintMode(this.tintMode);
        drawable.setTintList(this.strokeTintList);
        drawable.setAlpha(this.alpha);
        drawable.setScale(this.scaleX);
        drawable.setInterpolation(this.scaleY);
        drawable.setParentAbsoluteElevation(this.offsetX);
        drawable.setElevation(this.elevationOverlayColor);
        // after the elevation calls, which recompute the shadow offset and radius
        drawable.setShadowVerticalOffset(this.flags);
        drawable.setShadowRadius(this.parentScaleX);
        drawable.setPaintStyle(this.style);
        if (this.bounds != null) {
            drawable.setPadding(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
        }
        return drawable;
    }
}
