package app.automation;

/**
 * Action — a key-binding unit that KeyInputManager stores per key code or key combo: start when
 * the key goes down, stop when it goes up, reset when the mapping is replaced.
 */
public abstract class Action {

    /** 1 for recoil toggles; KeyInputManager.hasGestureAction looks for 7. */
    public int priority;

    public void start(int keyCode) {
        start2(keyCode);
    }

    public abstract void start2(int keyCode);

    public void stop(int keyCode) {}

    /** Drops any pressed state; called once per action when the mapping is replaced. */
    public void reset() {}
}
