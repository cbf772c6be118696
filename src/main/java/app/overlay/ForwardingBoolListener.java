package app.overlay;

public final class ForwardingBoolListener implements BooleanCallback {
    public final DragHost host;

    public ForwardingBoolListener(DragHost host) {
        this.host = host;
    }

    @Override
    public void onResult(boolean success) {
        // A false result is ignored; only success reaches the host adapter.
        if (success) {
            host.adapter.notifyDataSetChanged();
        }
    }
}
