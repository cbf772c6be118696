package app.recoil;

/** ActionListener — the action listener of the recoil slider overlay; callers cast it back to its implementer. */
public interface ActionListener {
}
