package app.overlay;

/** OnNodeDoubleClickListener — told when a node of the mapping editor is double-tapped. */
public interface OnNodeDoubleClickListener {
}
