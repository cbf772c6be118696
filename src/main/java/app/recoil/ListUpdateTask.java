/*
 * Runnable that applies an on/off change to one of three views. mode chooses the class that target
 * is cast to, so the mode has to match the real view type or the cast throws ClassCastException.
 * Mode 0 and the default case start or stop a repeating animation task on the view's own Handler.
 * Mode 1 shows or hides the condition area of a RecogBarView and lays it out again.
 */
package app.recoil;

import android.os.Handler;

import app.overlay.DraggableWindowView;
import app.recoil2.RecoilGraphView;
import app.ui2.ActionTask;

import java.util.List;

public final class ListUpdateTask implements Runnable{

    /**
     * 0 means ScopeChartView preview, 1 means RecogBarView conditions, and any other value means
     * RecoilGraphView momentum.
     */
    public final int mode;
    public final DraggableWindowView target;
    public final boolean enabled;

    public ListUpdateTask(DraggableWindowView target, boolean enabled, int mode) {
        this.mode = mode;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run(){
        switch (mode) {
            case 0 -> {
                ScopeChartView b = (ScopeChartView) target;
                boolean enabled = this.enabled;

                // needs at least two points to animate
                if (b .currentPoints == null || b .currentPoints.size() < 2) return;

                // Enabling restarts the preview clock and value, then posts one cached task
                // object; keeping that object is what lets the disable branch cancel it with
                // removeCallbacks.
                if(enabled){
                    b .previewActive = true;
                    b .lastUpdateTime = System.currentTimeMillis();
                    b .previewValue = 0;
                    b .previewHeld = false;
                    if (b .pendingRunnable == null) {
                        b .pendingRunnable = new ActionTask(14, b);
                    }
                    b .uiHandler.post(b .pendingRunnable);
                }else{

                    // Disabling marks the preview as held, drops any queued tick, and redraws once
                    // so the frozen state shows.
                    b .previewActive = false;
                    b .previewHeld = true;
                    if (b .pendingRunnable != null) b .uiHandler.removeCallbacks(b .pendingRunnable);
                    b .invalidate();
                }
            }
            case 1 -> {
                RecogBarView b = (RecogBarView) target;
                boolean show = this.enabled;

                b .showConditions = show;
                // requestLayout is needed because showing or hiding the conditions can change the
                // view's size; invalidate alone would only repaint.
                b .requestLayout();
                b .invalidate();
            }
            default -> {
                RecoilGraphView b = (RecoilGraphView) target;
                boolean enabled = this.enabled;

                List pts = b. currentPoints;
                Handler handler = b. mainHandler;

                // Same two-point minimum as mode 0: with fewer than two points, both enable and
                // disable return without touching any state.
                if (pts == null || pts.size() < 2) return;

                if(enabled){
                    b .momentumActive = true;
                    b .momentumTime = System.currentTimeMillis();
                    b .momentumX = 0;
                    b .momentumHeld = false;

                    // The task is created once and reused, so the same instance can be removed
                    // later when momentum is turned off.
                    if(b .momentumTask == null){
                        b .momentumTask = new ActionTask(17, b);
                    }
                    handler.post(b .momentumTask);
                }else{
                    b .momentumActive = false;
                    b .momentumHeld = true;
                    if(b .momentumTask != null)handler.removeCallbacks(b .momentumTask);
                    b .invalidate();
                }
            }
        }
    }
}
