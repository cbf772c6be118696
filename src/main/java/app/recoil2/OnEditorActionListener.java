package app.recoil2;

/** OnEditorActionListener — the close/save listener of the pattern editor (RecoilGraphView.actionListener). */
public interface OnEditorActionListener {
}
