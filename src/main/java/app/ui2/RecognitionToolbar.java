package app.ui2;

import android.content.Context;

import app.overlay.DraggableWindowView;

/**
 * Draggable toolbar window that hosts a recognition view.
 */
public final class RecognitionToolbar extends DraggableWindowView {

    /**
     * The constructor assigns none of these fields, so they stay null, or false for busy, until
     * they are set from outside.
     */
    public NodeEditorView recognitionView;
    public OnNodeDoubleClickListener actionListener;
    public DirectionPad toolbarButtons;
    public ToolbarLayout toolbarMenu;
    public boolean busy;

    public RecognitionToolbar(Context context) {
        super(context);
    }

    /**
     * Gets the NodeEditorView managed by this toolbar.
     *
     * @return The NodeEditorView.
     */
    public NodeEditorView getRecognitionView() {
        return recognitionView;
    }

    /**
     * Sets the listener for toolbar actions.
     *
     * @param listener The listener.
     */
    public void setOnToolbarActionListener(OnNodeDoubleClickListener listener) {
        // Replaces any earlier listener; passing null clears it.
        this.actionListener = listener;
    }

}
