/*
 * Runnable that recomputes the mapping panel's layout for the current rotation and requests a
 * layout pass. Action 0 also invalidates so the panel redraws, while any other action skips the
 * redraw.
 */
package app.overlay;

public final class LayoutRefreshTask implements Runnable {
  public final MappingPanel target;
  public final int action;

  public LayoutRefreshTask(MappingPanel panel, int action) {
    this.target = panel;
    this.action = action;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0: {
        MappingPanel panel = target;
        panel.updateLayoutForRotation();
        panel.requestLayout();
        panel.invalidate();
        break;
      }
      default: {
        MappingPanel panel = target;
        panel.updateLayoutForRotation();
        panel.requestLayout();
        break;
      }
    }
  }
}
