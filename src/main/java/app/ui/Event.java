package app.ui;

/** Event — an input event from the privileged input bridge; type 2 press, 3 move, 4 scroll, 5 touch. */
public abstract class Event {
    public int type;
}
