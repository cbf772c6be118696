package app.ui2;

/** OnNodeDoubleClickListener — the action listener of the recognition toolbar (RecognitionToolbar.actionListener). */
public interface OnNodeDoubleClickListener {
}
