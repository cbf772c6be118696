package app.ui2;

/** ActionHost — the click listener of a ToolbarLayout; callers cast it back to its implementer. */
public interface ActionHost {
}
