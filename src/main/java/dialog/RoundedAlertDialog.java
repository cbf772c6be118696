/*
 * Builds AlertDialogs with Material 3 alert theming and a rounded MaterialShapeDrawable background
 * inset from the window edges. The constructor resolves a themed context, reads four insets and a
 * fill color from styled attributes, and sets the corner radius from dialogCornerRadius. create()
 * installs the background on the window inside an InsetDrawable. It also attaches
 * OutsideTouchListener with the same insets, so touches in the transparent margin are handled as
 * outside touches.
 */
package dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.resources.attrs.AttrIds;

import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import moe.heroman.eventtest.R;

public final class RoundedAlertDialog extends AlertDialog.Builder {

  public final Rect insets;

  public final MaterialShapeDrawable background;

  /**
   * Wraps the context with the Material alert overlay first. If materialAlertDialogTheme resolves
   * to a nonzero theme, that theme is layered on top; otherwise the overlay alone is returned.
   */
  private static Context themedContext(Context context) {
    TypedValue value = MaterialAttributes.resolve(context, R.attr.materialAlertDialogTheme);
    int dialogTheme = value == null ? 0 : value.data;
    final Context styledAlertContext = MaterialThemeOverlay.wrap(context, null, R.attr.alertDialogStyle,
      /*R.style.ThemeOverlay_Material3_MaterialAlertDialog*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog);
    if (dialogTheme != 0) {
      return new ContextThemeWrapper(styledAlertContext, dialogTheme);
    }
    else {
      return styledAlertContext;
    }
  }

  public RoundedAlertDialog(Context originalContext) {
    super(themedContext(originalContext), /*R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);

    Context context = getContext();
    Resources.Theme theme = context.getTheme();

    int[] attributeSet = new int[0];
    int defaultStyle = /*R.style.ThemeOverlay_Material3_MaterialAlertDialog*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog;
    // Checks the theme and text appearance, then reads the attributes.
    TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(
      context, null, AttrIds.checkBoxAttrs, R.attr.alertDialogStyle, defaultStyle, attributeSet);

    // Each inset comes from the styled attributes when set, and otherwise from the matching
    // mtrl_alert_dialog_background_inset dimension.
    int startInset = attributes.getDimensionPixelSize(
      2,
      context.getResources().getDimensionPixelSize(
        /*R.dimen.mtrl_alert_dialog_background_inset_start*/R.dimen.mtrl_alert_dialog_background_inset_start
      )
    );

    int topInset = attributes.getDimensionPixelSize(
      3,
      context.getResources().getDimensionPixelSize(
        /*R.dimen.mtrl_alert_dialog_background_inset_top*/R.dimen.mtrl_alert_dialog_background_inset_top
      )
    );

    int endInset = attributes.getDimensionPixelSize(
      1,
      context.getResources().getDimensionPixelSize(
        /*R.dimen.mtrl_alert_dialog_background_inset_end*/R.dimen.mtrl_alert_dialog_background_inset_end
      )
    );

    int bottomInset = attributes.getDimensionPixelSize(
      0,
      context.getResources().getDimensionPixelSize(
        /*R.dimen.mtrl_alert_dialog_background_inset_bottom*/R.dimen.mtrl_alert_dialog_background_inset_bottom
      )
    );

    // The array must not be used after recycle, so every value is read before this point.
    attributes.recycle();

    int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
    // A layout direction of 1 is right-to-left. Example: start 24 and end 16 become left 16 and
    // right 24.
    if (layoutDirection == 1) {
      // Start and end swap sides in right-to-left layouts.
      int swappedInset = endInset;
      endInset = startInset;
      startInset = swappedInset;
    }

    // The Rect holds physical left, top, right and bottom, which is what InsetDrawable and
    // OutsideTouchListener expect.
    this.insets = new Rect(startInset, topInset, endInset, bottomInset);

    // Throws if the theme does not define colorSurface.
    TypedValue dialogBackgroundValue = MaterialAttributes.resolveTypedValueOrThrow(
      context, R.attr.colorSurface, RoundedAlertDialog.class.getCanonicalName()
    );

    int dialogBackgroundColor;

    int backgroundResourceId = dialogBackgroundValue.resourceId;
    // A resource id means the value points at a color resource, which ContextCompat resolves;
    // otherwise the value is the color itself.
    if (backgroundResourceId != 0) {
      dialogBackgroundColor = ContextCompat.getColor(context, backgroundResourceId);
    }
    else {
      dialogBackgroundColor = dialogBackgroundValue.data;
    }

    TypedArray contentAttributes = context.obtainStyledAttributes(
      null,
      AttrIds.checkBoxAttrs,
      R.attr.alertDialogStyle,
      /*R.style.ThemeOverlay_Material3_MaterialAlertDialog*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog
    );

    // The styled value wins when present; otherwise the surface color is used as the fill.
    int fillColor = contentAttributes.getColor(4, dialogBackgroundColor);
    contentAttributes.recycle();

    MaterialShapeDrawable mutableBackground = new MaterialShapeDrawable(
      context, null, R.attr.alertDialogStyle,
      /*R.style.ThemeOverlay_Material3_MaterialAlertDialog*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog);
    // Enables the elevation overlay so that the elevation set in create() can lighten the fill in
    // dark themes.
    mutableBackground.initializeElevationOverlay(context);
    mutableBackground.setFillColor(ColorStateList.valueOf(fillColor));

    TypedValue tmpValue = new TypedValue();
    theme.resolveAttribute(android.R.attr.dialogCornerRadius, tmpValue, true);
    float radius = tmpValue.getDimension(context.getResources().getDisplayMetrics());

    // Type 5 is TypedValue.TYPE_DIMENSION. Corners change only for a plain, non-negative
    // dimension; otherwise the drawable keeps its default shape.
    if (tmpValue.type == 5 && radius >= 0.0f) {
      ShapeAppearanceModel.Builder shapeBuilder = mutableBackground.getShapeAppearanceModel().toBuilder();
      shapeBuilder.setTopLeftCornerSize(new AbsoluteCornerSize(radius));
      shapeBuilder.setTopRightCornerSize(new AbsoluteCornerSize(radius));
      shapeBuilder.setBottomRightCornerSize(new AbsoluteCornerSize(radius));
      shapeBuilder.setBottomLeftCornerSize(new AbsoluteCornerSize(radius));
      MaterialShapeDrawable newDrawable = mutableBackground;
      newDrawable.setShapeAppearanceModel(shapeBuilder.build());
    }

    this.background = mutableBackground;
  }

  @Override
  public final AlertDialog create() {
    AlertDialog dialog = super.create();

    Window window = dialog.getWindow();
    View decorView = window.getDecorView();

    MaterialShapeDrawable background = this.background;
    if (background != null) {
      // Matching the decor view's elevation keeps the overlay tint consistent with the window.
      background.setElevation(ViewCompat.getElevation(decorView));
    }

    Rect insets = this.insets;
    // The insets leave a transparent margin around the rounded background; OutsideTouchListener
    // uses the same insets so touches there count as outside.
    InsetDrawable res = new InsetDrawable(background, insets.left, insets.top, insets.right, insets.bottom);

    window.setBackgroundDrawable(res);

    decorView.setOnTouchListener(new OutsideTouchListener(dialog, insets));

    return dialog;
  }

  /**
   * Sets the positive button's label, without a click listener. The text is resolved immediately
   * through the builder's context, not when the dialog is shown.
   */
  public final void setPositiveButtonText(int resId) {
    // Clicking the button still dismisses the dialog, since AlertDialog buttons dismiss whether or
    // not a listener is set.
    setPositiveButton(resId, null);
  }

}
