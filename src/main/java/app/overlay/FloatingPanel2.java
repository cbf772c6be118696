package app.overlay;

/** FloatingPanel2 — told when the macro step editor (DragHost) closes; the editor only keeps it. */
public interface FloatingPanel2 {
}
