/*
 * A vertical LinearLayout with horizontally centred children that the user can drag inside a
 * FrameLayout parent by rewriting its left and top margins. A touch starts as an ordinary tap for
 * the children. onInterceptTouchEvent watches the pointer and takes over the gesture once it
 * travels past the system touch slop, while onTouchEvent runs the same test when no child consumed
 * the touch. At the first drag, fixPosition turns the placement into explicit margins, and from
 * then on each move sets the margins to the anchor margins plus the pointer offset. The three
 * methods share the public fields as their state, and any mode other than 1 runs the mode 0 path.
 */
package app.ui2;

import android.content.Context;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.util.MathUtil;

public final class DraggableLayout extends LinearLayout {
    /**
     * True from the moment the pointer passes the slop until ACTION_UP or ACTION_CANCEL, and reset
     * on every ACTION_DOWN.
     */
    public boolean dragging;
    /**
     * Raw screen coordinates of the pointer at ACTION_DOWN. They move to the pointer's position
     * when dragging begins, so offsets are counted from there.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Margins captured with the anchor. Each move adds the whole pointer offset to these rather
     * than to the current margins, so truncation from the int casts does not build up over many
     * moves.
     */
    public int startLeftMargin;
    public int startTopMargin;
    /**
     * Set by fixPosition after its one conversion and never cleared in this class, so later drags
     * start from the margins already in place.
     */
    public boolean placed;
    /**
     * Distance in pixels, scaled for the device, that the pointer must exceed before a gesture
     * counts as a drag.
     */
    public final int touchSlop;
    /**
     * Selects the branch in each method; through the default label, any value other than 1 takes
     * the mode 0 branch.
     */
    public final int mode;

    public DraggableLayout(Context ctx, int mode) {
        super(ctx);
        this.mode = mode;
        dragging = false;
        placed = false;
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        // Children stack top to bottom, each centred across the width.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Decides whether to take the gesture away from the children. Returning true sends this
        // event and every later event of the gesture to onTouchEvent, and the framework sends the
        // child an ACTION_CANCEL.
        switch (mode) {
            default:
            case 0: {
                ViewGroup.LayoutParams lp0 = getLayoutParams();
                // Without FrameLayout margins there is nothing to move, so the view acts as a
                // plain LinearLayout.
                if (!(lp0 instanceof FrameLayout.LayoutParams)) return super.onInterceptTouchEvent(ev);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lp0;

                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only records the anchor and then returns through super, so taps still
                        // reach the children.
                        downRawX = ev.getRawX();
                        downRawY = ev.getRawY();
                        startLeftMargin = lp.leftMargin;
                        startTopMargin = lp.topMargin;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) {
                            float dx = ev.getRawX() - downRawX;
                            float dy = ev.getRawY() - downRawY;
                            // Example: with a slop of 8, a move of (5, 4) gives about 6.4 and is
                            // ignored, while a move of (10, 6) gives about 11.7 and starts the
                            // drag.
                            if (Math.hypot(dx, dy) > touchSlop) {
                                dragging = true;
                                // fixPosition may rewrite the margins, so the start margins are
                                // read again after it. The anchor also moves to the current
                                // pointer, so the view does not jump by the slop distance.
                                fixPosition();
                                startLeftMargin = lp.leftMargin;
                                startTopMargin = lp.topMargin;
                                downRawX = ev.getRawX();
                                downRawY = ev.getRawY();
                                return true; // intercept
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
            return super.onInterceptTouchEvent(ev);

            // Mode 1 takes the same steps as mode 0.
            case 1: {
                ViewGroup.LayoutParams lp0 = getLayoutParams();
                if (!(lp0 instanceof FrameLayout.LayoutParams)) return super.onInterceptTouchEvent(ev);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lp0;

                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = ev.getRawX();
                        downRawY = ev.getRawY();
                        startLeftMargin = lp.leftMargin;
                        startTopMargin = lp.topMargin;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) {
                            float dx = ev.getRawX() - downRawX;
                            float dy = ev.getRawY() - downRawY;
                            if (Math.hypot(dx, dy) > touchSlop) {
                                dragging = true;
                                fixPosition();
                                startLeftMargin = lp.leftMargin;
                                startTopMargin = lp.topMargin;
                                downRawX = ev.getRawX();
                                downRawY = ev.getRawY();
                                return true; // intercept
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Runs when no child took the gesture or after interception, and moves the view on each
        // ACTION_MOVE by rewriting its margins.
        switch (mode) {
            default:
            case 0: {
                ViewGroup.LayoutParams lp1 = getLayoutParams();
                if (!(lp1 instanceof FrameLayout.LayoutParams)) return super.onTouchEvent(event);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lp1;

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startLeftMargin = lp.leftMargin;
                        startTopMargin = lp.topMargin;
                        dragging = false;
                        // Returning true keeps the rest of the gesture coming to this view.
                        return true;

                    case MotionEvent.ACTION_MOVE: {
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;

                        if (!dragging) {
                            if (Math.hypot(dx, dy) > touchSlop) {
                                dragging = true;
                                fixPosition();
                                startLeftMargin = lp.leftMargin;
                                startTopMargin = lp.topMargin;
                                downRawX = event.getRawX();
                                downRawY = event.getRawY();
                                // Zeroing the offset makes the first drag frame leave the margins
                                // where fixPosition put them.
                                dx = 0; dy = 0;
                            } else {
                                // Below the slop, the move gets the default handling.
                                return super.onTouchEvent(event);
                            }
                        }

                        // Example: start margins (50, 120) with a pointer offset of (20.7, -3.4)
                        // give (70, 117), because the int cast truncates toward zero.
                        int newLeft = startLeftMargin + (int) dx;
                        int newTop = startTopMargin + (int) dy;

                        // The display size is fetched on every move. MathUtil.clamp receives that
                        // size, the view's own size, the proposed margin and 0, and its result
                        // becomes the margin.
                        Size screen = DispatchHolder.getWindowHolder().getDisplaySize();
                        final int[] out = new int[2];
                        out[0] = MathUtil.clamp(screen.getWidth(), getWidth(), newLeft, 0);
                        out[1] = MathUtil.clamp(screen.getHeight(), getHeight(), newTop, 0);

                        lp.leftMargin = out[0];
                        lp.topMargin = out[1];
                        // Setting the params again requests a new layout, so the changed margins
                        // take effect.
                        setLayoutParams(lp);
                    }
                    return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Ending the gesture clears only dragging; placed and the margins stay for
                        // the next drag.
                        dragging = false;
                        return true;
                }
            }
            // Other actions, such as extra pointers, get the default handling.
            return super.onTouchEvent(event);

            // Mode 1 repeats these steps, with an explicit default for unlisted actions that has
            // the same effect as falling out of the mode 0 switch.
            case 1: {
                ViewGroup.LayoutParams lp1 = getLayoutParams();
                if (!(lp1 instanceof FrameLayout.LayoutParams)) return super.onTouchEvent(event);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lp1;

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        startLeftMargin = lp.leftMargin;
                        startTopMargin = lp.topMargin;
                        dragging = false;
                        return true;

                    case MotionEvent.ACTION_MOVE: {
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;

                        if (!dragging) {
                            if (Math.hypot(dx, dy) > touchSlop) {
                                dragging = true;
                                fixPosition();
                                startLeftMargin = lp.leftMargin;
                                startTopMargin = lp.topMargin;
                                downRawX = event.getRawX();
                                downRawY = event.getRawY();
                                dx = 0; dy = 0;
                            } else {
                                return super.onTouchEvent(event);
                            }
                        }

                        int newLeft = startLeftMargin + (int) dx;
                        int newTop = startTopMargin + (int) dy;

                        Size screen = DispatchHolder.getWindowHolder().getDisplaySize();
                        final int[] out = new int[2];
                        out[0] = MathUtil.clamp(screen.getWidth(), getWidth(), newLeft, 0);
                        out[1] = MathUtil.clamp(screen.getHeight(), getHeight(), newTop, 0);

                        lp.leftMargin = out[0];
                        lp.topMargin = out[1];
                        setLayoutParams(lp);
                    }
                    return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        return true;

                    default:
                        return super.onTouchEvent(event);
                }
            }
        }
    }

    // Once, turns the gravity-based placement into explicit margins relative to the parent.
    public final void fixPosition() {
        // Example: a view at screen (300, 500) inside a parent at (0, 80) gets margins (300, 420).
        // Clearing the gravity makes FrameLayout measure those margins from the parent's top-left
        // corner, so the view stays where it was drawn.
        switch (mode) {
            default:
            case 0: {
                if (placed) return;
                final ViewGroup.LayoutParams lp0 = getLayoutParams();
                // Returns before placed is set, so a later call tries again.
                if (!(lp0 instanceof FrameLayout.LayoutParams)) return;
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lp0;

                final int[] loc = new int[2];
                getLocationOnScreen(loc);

                // If the parent is not a ViewGroup, the margins keep their old values, but gravity
                // is still cleared and placed is still set.
                if (getParent() instanceof ViewGroup) {
                    final int[] parentLoc = new int[2];
                    ((ViewGroup) getParent()).getLocationOnScreen(parentLoc);
                    lp.leftMargin = loc[0] - parentLoc[0];
                    lp.topMargin = loc[1] - parentLoc[1];
                }

                lp.gravity = Gravity.NO_GRAVITY;
                setLayoutParams(lp);

                placed = true;
                return;
            }

            case 1: {
                if (placed) return;
                final ViewGroup.LayoutParams lp0 = getLayoutParams();
                if (!(lp0 instanceof FrameLayout.LayoutParams)) return;
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lp0;

                final int[] loc = new int[2];
                getLocationOnScreen(loc);

                if (getParent() instanceof ViewGroup) {
                    final int[] parentLoc = new int[2];
                    ((ViewGroup) getParent()).getLocationOnScreen(parentLoc);
                    lp.leftMargin = loc[0] - parentLoc[0];
                    lp.topMargin = loc[1] - parentLoc[1];
                }

                lp.gravity = Gravity.NO_GRAVITY;
                setLayoutParams(lp);

                placed = true;
            } break;
        }
    }
}
