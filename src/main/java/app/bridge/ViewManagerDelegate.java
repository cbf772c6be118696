package app.bridge;

import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * ViewManagerDelegate — the handler of one share-code import: the panel that started it (second,
 * with its context first) and the panel family (kind: 1, 2, 10, 16 or a bundle picker).
 * MainThreadTask 9 applies a successful import; a failure comes to onMessage.
 */
public final class ViewManagerDelegate {
    public final Object first;
    public final Object second;
    public final int kind;

    public ViewManagerDelegate(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    /** Shows why the import failed; the popup stays open for another code. */
    public final void onMessage(String message) {
        FloatingService.showToast(message);
    }
}
