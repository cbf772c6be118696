/*
 * Pointer window whose size and position are stored only in its layout params. The getters return
 * 0 and the setters do nothing until params are set.
 */
package app.overlay;

import android.content.Context;
import android.view.WindowManager;

public final class FloatingPointerView extends DraggableWindowView {

  public FloatingPointerView(Context ctx) {
    super(ctx);
  }

  public void setPointerSize(int size) {
    WindowManager.LayoutParams lp = layoutParams;
    if (lp == null) return;
    lp.width = size;
    lp.height = size;
    applyLayoutParams(lp);
  }

  public int getPointerX() {
    WindowManager.LayoutParams lp = layoutParams;
    return lp != null ? lp.x : 0;
  }

  public int getPointerY() {
    WindowManager.LayoutParams lp = layoutParams;
    return lp != null ? lp.y : 0;
  }

  public final void movePointerTo(int x, int y) {
    WindowManager.LayoutParams lp = layoutParams;
    if (lp == null) return;
    // The target is clamped to the boundary first. The window manager is updated only while the
    // view is attached; otherwise only the stored params change.
    int[] pos = clampToBoundary(x, y);
    lp.x = pos[0];
    lp.y = pos[1];
    if (isAttached() && windowManager != null) {
      windowManager.updateViewLayout(this, lp);
    }
  }
}
