/*
 * A draggable overlay ball drawn as a full-size image. It stays inside the screen and passes
 * clicks to an optional BallClickListener. On each touch-down it cancels any pending delayed task
 * and running animator, and if canSnap is set it moves its window to y = 0 before the inherited
 * drag handling runs. After a snapped gesture ends, and after every drag, it posts a TaskRunnable
 * with code 11 to the main-thread handler to run 1200 ms later. onDragEnd also stores the final
 * position in preferences, and detaching cancels both pending items.
 */
package app.overlay;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import moe.heroman.eventtest.R;

public final class FloatingBall extends app.overlay.DraggableWindowView {

    public app.overlay.BallClickListener ballClickListener;
    public android.animation.ValueAnimator moveAnimator;

    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    public app.ui2.TaskRunnable hideRunnable;
    public boolean canSnap = false;    public boolean snapped = false;
    public FloatingBall(ContextThemeWrapper ma) {
        super(ma);
        android.widget.ImageView iv = new androidx.appcompat.widget.AppCompatImageView(ma);
        iv.setImageResource(R.drawable.overlay_logo);
        iv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        iv.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        addView(iv, new FrameLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        setElevation(10f);
        setDraggable(true);
        setBoundaryMode(BoundaryMode.KEEP_IN_SCREEN);

        // The listener is read at click time, so setOnBallClickListener may be called at any point
        // after construction; with none set, a click does nothing.
        setOnClickListener(v -> {
            if (ballClickListener != null)
                ballClickListener.onBallClicked();
        });
    }

    public void setOnBallClickListener(app.overlay.BallClickListener listener) {
        ballClickListener = listener;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hideRunnable != null) { handler.removeCallbacks(hideRunnable); hideRunnable = null; }
        if (moveAnimator != null) { moveAnimator.cancel(); moveAnimator = null; }
        // Cleared so that the first touch-down after a re-attachment does not start in snapped
        // mode.
        canSnap = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (hideRunnable != null) { handler.removeCallbacks(hideRunnable); hideRunnable = null; }
            if (moveAnimator != null) { moveAnimator.cancel(); moveAnimator = null; }
            // snapped holds the mode for the whole gesture; canSnap is cleared below, so only this
            // one gesture uses it.
            snapped = canSnap;
            if (snapped && layoutParams != null && windowManager != null) {
                layoutParams.y = 0;
                // updateViewLayout applies only to a view added to the window manager, so it is
                // skipped while detached; the new y still stays in layoutParams.
                if (getParent() != null)
                    windowManager.updateViewLayout(this, layoutParams);
                canSnap = false;
            }
        }
        boolean handled = super.onTouchEvent(e);
        if ((e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) && snapped) {
            // The old callback is removed before posting, so at most one delayed task is pending
            // and repeated gestures restart the 1200 ms wait instead of stacking.
            if (hideRunnable != null) { handler.removeCallbacks(hideRunnable); hideRunnable = null; }
            hideRunnable = new app.ui2.TaskRunnable(11, this);
            handler.postDelayed(hideRunnable, 1200);
            snapped = false;
        }
        return handled;
    }

    @Override
    public final void onDragEnd() {
        if (layoutParams != null) {
            // apply() writes asynchronously; the two keys store the window coordinates x and y
            // taken from layoutParams.
            app.bridge.SettingsStore.getInstance().prefs.edit()
                    .putInt("floating_ball_x", layoutParams.x)
                    .putInt("floating_ball_y", layoutParams.y)
                    .apply();
        }

        if (hideRunnable != null) { handler.removeCallbacks(hideRunnable); hideRunnable = null; }
        hideRunnable = new app.ui2.TaskRunnable(11, this);
        handler.postDelayed(hideRunnable, 1200);
    }

}
