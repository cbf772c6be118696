/*
 * Handles touches on a dialog's decor view. Touches inside the content area pass through
 * untouched; others are copied and handed to the dialog, with a release turned into
 * ACTION_OUTSIDE. The content bounds are shifted by the left and top insets that
 * RoundedAlertDialog also uses to inset its background.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

  public final Dialog dialog;
  public final int left;
  public final int top;

  public OutsideTouchListener(Dialog dialog, Rect insets) {
    this.dialog = dialog;
    this.left = insets.left;
    this.top = insets.top;
    ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public final boolean onTouch(View dialogWindow, MotionEvent touchEvent) {
    View contentView = dialogWindow.findViewById(android.R.id.content);
    // Only the left and top insets are needed because the right and bottom edges come from the
    // content size. Example: left inset 24, content left 0 and width 300 give an x range of 24 to
    // 324.
    int left = this.left + contentView.getLeft();
    int right = left + contentView.getWidth();
    int top = this.top + contentView.getTop();
    int bottom = top + contentView.getHeight();
    RectF dialogContentRect = new RectF(left, top, right, bottom);

    if (dialogContentRect.contains(touchEvent.getX(), touchEvent.getY())) {
      // Touches inside the dialog's content bounds are left to the content itself.
      return false;
    }

    // Working on a copy leaves the original event unchanged for any other handlers.
    MotionEvent outsideEvent = MotionEvent.obtain(touchEvent);
    if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
      // A release outside the content is reported to the dialog as an outside touch.
      outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
    }
    // performClick is called so accessibility services see the touch as a click.
    dialogWindow.performClick();
    return this.dialog.onTouchEvent(outsideEvent);
  }
}
