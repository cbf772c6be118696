/*
 * Runnable that reports a lookup failure to a SheetCallback: kind 0 sends the no-bundle text, any
 * other kind the config-not-found text.
 */
package app.ui2;

public final class ErrorNotifier implements Runnable {
    public final int kind;
    public final SheetCallback owner;

    public ErrorNotifier(SheetCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // SheetCallback.onMessage ignores this text and shows its own error string
                // resource.
                owner.onMessage("No bundle selected");
                return;
            default:
                owner.onMessage("Config not found");
                return;
        }
    }
}
