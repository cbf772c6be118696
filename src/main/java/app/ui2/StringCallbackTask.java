/*
 * Defers one onMessage call on a DialogCallback with the stored text. kind is kept, but every kind
 * takes the same path, and target is not checked for null.
 */
package app.ui2;

/**
 * Runnable that passes a stored message to a {@link DialogCallback}.
 */
public final class StringCallbackTask implements Runnable {
    public final DialogCallback target;
    public final String text;
    public final int kind;

    public StringCallbackTask(DialogCallback target, String text, int kind) {
        this.target = target;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                target.onMessage(text);
                break;
            default:
                target.onMessage(text);
                break;
        }
    }
}
