package app.ui2;

/** NodeChangeListener — told when the nodes of a NodeEditorView change. */
public interface NodeChangeListener {
}
