package app.recoil2;

import android.graphics.Rect;

import app.settings3.UiTask;

public final class ScopeRectRunnable implements Runnable {
    public final boolean animate;
    public final Rect initialRect;
    public final RecoilManager owner;
    public final Rect finalRect;

    public ScopeRectRunnable(RecoilManager recoilManager, Rect rect, boolean animate, Rect finalRect) {
        this.owner = recoilManager;
        this.initialRect = rect;
        this.animate = animate;
        this.finalRect = finalRect;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RecoilManager manager = this.owner;
        manager.submitTarget(this.initialRect);
        boolean enable = this.animate;
        manager.setMagnificationActive(enable);
        manager.processingHandler.postDelayed(new UiTask(manager, this.finalRect, enable), 50L);
    }
}
