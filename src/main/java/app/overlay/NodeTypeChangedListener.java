package app.overlay;

/** NodeTypeChangedListener — told by MappingPanel when the edited node is replaced by one of another type. */
public interface NodeTypeChangedListener {
}
