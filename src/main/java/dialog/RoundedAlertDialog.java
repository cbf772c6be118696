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

import androidx.appcompat.app.g_2;
import androidx.appcompat.app.h_2;
import androidx.core.content.ContextCompat;

import app.context.HostActivity;
import app.core.FixedCornerSize;
import app.core.LayoutHost;
import app.core.ShapeBuilder;
import app.resources.attrs.AttrIds;
import app.theme.ThemeUtils;
import app.themeoverlay.ThemeOverlay;
import app.view.ViewHelper;
import app.view.ViewPropertyCache;

import com.google.android.material.internal.l_2;

import java.util.WeakHashMap;

import moe.heroman.eventtest.R;

/**
 * Alert dialog builder whose window background is a surface-coloured shape, inset from the window
 * edges, with rounded corners when the theme gives a radius.
 */
public final class RoundedAlertDialog extends g_2 {

  public final Rect insets;

  public final LayoutHost background;

  /**
   * Always applies the alert-dialog overlay. A non-zero materialAlertDialogTheme is layered on top
   * of it, and zero or an unresolved attribute leaves the overlay alone.
   */
  private static Context themedContext(Context context) {
    TypedValue value = ThemeUtils.findThemeAttr(context, R.attr.materialAlertDialogTheme);
    int dialogTheme = value == null ? 0 : value.data;
    final Context styledAlertContext = ThemeOverlay.wrap(context, null, R.attr.alertDialogStyle,
      /*2131886380*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog);
    if (dialogTheme != 0) {
      return new HostActivity(styledAlertContext, dialogTheme);
    }
    else {
      return styledAlertContext;
    }
  }

  public RoundedAlertDialog(Context originalContext) {
    super(themedContext(originalContext), /*2131886717*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog_Centered);

    Context context = ((androidx.appcompat.app.c_2) b_3).a;
    Resources.Theme theme = context.getTheme();

    int[] attributeSet = new int[0];
    l_2.a(context, null, R.attr.alertDialogStyle, /*2131886380*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog);
    int defaultStyle = /*2131886380*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog;
    l_2.b(context, null, AttrIds.checkBoxAttrs, R.attr.alertDialogStyle, defaultStyle, attributeSet);
    TypedArray attributes = context.obtainStyledAttributes(
      null,
      AttrIds.checkBoxAttrs,
      R.attr.alertDialogStyle,
      /*2131886380*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog
    );

    // Indexes into AttrIds.checkBoxAttrs: 0 is bottom, 1 end, 2 start and 3 top. Each inset falls
    // back to the library dimension when the style leaves it unset.
    int startInset = attributes.getDimensionPixelSize(
      2,
      context.getResources().getDimensionPixelSize(
        /*2131165761*/R.dimen.mtrl_alert_dialog_background_inset_start
      )
    );

    int topInset = attributes.getDimensionPixelSize(
      3,
      context.getResources().getDimensionPixelSize(
        /*2131165762*/R.dimen.mtrl_alert_dialog_background_inset_top
      )
    );

    int endInset = attributes.getDimensionPixelSize(
      1,
      context.getResources().getDimensionPixelSize(
        /*2131165760*/R.dimen.mtrl_alert_dialog_background_inset_end
      )
    );

    int bottomInset = attributes.getDimensionPixelSize(
      0,
      context.getResources().getDimensionPixelSize(
        /*2131165759*/R.dimen.mtrl_alert_dialog_background_inset_bottom
      )
    );

    // The array is not read again after this; the second lookup below obtains a fresh one.
    attributes.recycle();

    int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
    if (layoutDirection == 1) {
      // Start and end swap sides in right-to-left layouts.
      int swappedInset = endInset;
      endInset = startInset;
      startInset = swappedInset;
    }

    // Rect fields are physical sides. In a left-to-right layout with start 24 and end 16, left is
    // 24 and right 16; right-to-left gives left 16 and right 24.
    this.insets = new Rect(startInset, topInset, endInset, bottomInset);

    TypedValue dialogBackgroundValue = ThemeUtils.resolveThemeAttr(
      context, R.attr.colorSurface, RoundedAlertDialog.class.getCanonicalName()
    );

    int dialogBackgroundColor;

    // colorSurface may point to a colour resource or hold an inline ARGB value. Either way the
    // result is only the fallback fill.
    int backgroundResourceId = dialogBackgroundValue.resourceId;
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
      /*2131886380*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog
    );

    // A colour set at index 4 of the style wins over colorSurface.
    int fillColor = contentAttributes.getColor(4, dialogBackgroundColor);
    contentAttributes.recycle();

    LayoutHost mutableBackground = new LayoutHost(
      context, null, R.attr.alertDialogStyle,
      /*2131886380*/ R.style.ThemeOverlay_Material3_MaterialAlertDialog);
    mutableBackground.initializeElevationOverlay(context);
    mutableBackground.setFillColor(ColorStateList.valueOf(fillColor));

    TypedValue tmpValue = new TypedValue();
    theme.resolveAttribute(android.R.attr.dialogCornerRadius, tmpValue, true);
    // Converted to pixels with the display metrics, e.g. 28dp at density 2.0 gives 56.0.
    float radius = tmpValue.getDimension(context.getResources().getDisplayMetrics());

    // 5 is TypedValue.TYPE_DIMENSION. A non-dimension or negative radius leaves the default shape
    // untouched.
    if (tmpValue.type == 5 && radius >= 0.0f) {
      ShapeBuilder shapeBuilder = mutableBackground.state.shapeAppearanceModel.toBuilder();
      shapeBuilder.topLeft = new FixedCornerSize(radius);
      shapeBuilder.topRight = new FixedCornerSize(radius);
      shapeBuilder.bottomRight = new FixedCornerSize(radius);
      shapeBuilder.bottomLeft = new FixedCornerSize(radius);
      LayoutHost newDrawable = mutableBackground;
      newDrawable.setShapeAppearanceModel(shapeBuilder.build());
    }

    this.background = mutableBackground;
  }

  @Override
  public final h_2 d() {
    h_2 dialog = super.d();

    Window window = dialog.getWindow();
    View decorView = window.getDecorView();

    LayoutHost background = this.background;
    if (background != null) {
      WeakHashMap cache = ViewPropertyCache.cache;
      background.setParentWindowInsets(ViewHelper.getWindowInsets(decorView));
    }

    Rect insets = this.insets;
    // The same Rect goes to the touch listener so the touchable area lines up with the visible
    // background.
    InsetDrawable res = new InsetDrawable(background, insets.left, insets.top, insets.right, insets.bottom);

    window.setBackgroundDrawable(res);

    decorView.setOnTouchListener(new OutsideTouchListener(dialog, insets));

    return dialog;
  }

  /**
   * The text is resolved immediately through the params context, not when the dialog is shown.
   */
  public final void setMessage(int resId) {
    androidx.appcompat.app.c_2 params = (androidx.appcompat.app.c_2) this.b_3;
    params.g = params.a.getText(resId);
  }

}
