package app.ui2;

/**
 * Runnable that passes a stored message to a {@link MessageListener};
 * kind 0 skips a missing listener.
 */
public final class StringCallbackRunnable implements Runnable {
    public final MessageListener target;
    public final String text;
    public final int kind;

    public StringCallbackRunnable(MessageListener target, String text, int kind) {
        this.target = target;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 0 checks for null; every other kind calls target directly and throws if it is
        // null.
        switch (kind) {
            case 0: {
                MessageListener r = target;
                if (r != null) r.onMessage(text);
                break;
            }
            default:
                target.onMessage(text);
                break;
        }
    }
}
