package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.overlay2.OverlayController;
import app.ui2.MainThreadTask;

/** ToastAnimListener — ends the overlay toast's fade-out: the toast is removed and the next one scheduled. */
public final class ToastAnimListener extends AnimatorListenerAdapter {
    public final OverlayController controller;
    public final int kind;
    public final View toast;

    public ToastAnimListener(OverlayController controller, int kind, View toast) {
        this.controller = controller;
        this.kind = kind;
        this.toast = toast;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (kind == 1) {
            controller.mainHandler.post(new MainThreadTask(this, 22, toast));
        }
    }
}
