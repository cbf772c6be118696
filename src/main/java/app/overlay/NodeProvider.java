package app.overlay;

/** NodeProvider — the click-listener role of the mapping toolbar (FloatingToolbar.toolbarClickListener). */
public interface NodeProvider {
}
