package app.ui2;

import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * FloatingMessageTask — posts a node-load failure: kind 0 to the DispatchHolder of a
 * NodeEditorView, kind 2 (the general layout canvas, TaskHolder) as an overlay message.
 */
public final class FloatingMessageTask implements Runnable {
    public final Object target;
    public final String message;
    public final int kind;

    public FloatingMessageTask(Object target, String message, int kind) {
        this.target = target;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            ((DispatchHolder) target).onMessage(message);
        } else {
            FloatingService.showToast(message);
        }
    }
}
