package app.overlay3;

/** OnNodeSelectionListener — told when the selection of a recognition node editor changes. */
public interface OnNodeSelectionListener {
}
