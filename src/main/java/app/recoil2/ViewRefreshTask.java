package app.recoil2;

public final class ViewRefreshTask implements Runnable {
    public final boolean flag;

    public final RecoilBarView view;

    public final String text;

    public ViewRefreshTask(RecoilBarView view, boolean flag, String text) {
        this.view = view;
        this.flag = flag;
        this.text = text;
    }

    @Override
    public final void run() {
        final RecoilBarView view = this.view;
        final boolean flag = this.flag;
        final String text = this.text;
        view.scopeActive = flag;
        view.scopeType = text;
        view.requestLayout();
        view.invalidate();
    }
}
