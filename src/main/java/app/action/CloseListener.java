package app.action;

import app.automation.Action;
import app.automation.ScriptRunner;

/** CloseListener — the stop key of a macro: pressing it stops the macro's running playback. */
public final class CloseListener extends Action {
    public final ScriptRunner runner;

    public CloseListener(ScriptRunner runner) {
        this.runner = runner;
    }

    @Override
    public final void start2(int keyCode) {
        runner.reset();
    }
}
