package common;

import java.io.IOException;

import app.overlay.OnCloseListener;

/**
 * Logger2 — failed preconditions thrown as exceptions, and a panel close listener (kind 7 the
 * general pattern panel, 9 the recognition config panel; the panels ignore it).
 */
public final class Logger2 implements OnCloseListener {
    public final int kind;

    public Logger2(int kind) {
        this.kind = kind;
    }

    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void fail(String message) throws IOException {
        throw new IOException(message);
    }
}
