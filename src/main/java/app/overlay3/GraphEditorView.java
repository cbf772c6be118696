package app.overlay3;

import android.content.Context;

import java.io.Serializable;

import app.layer.LayerControl;
import app.overlay.DraggableWindowView;
import app.task.TaskHolder;
import app.ui2.DirectionPad;
import app.ui2.ToolbarItemListener;

/**
 * GraphEditorView — the general recognition layout editor window: the full-screen canvas of the
 * active layout's nodes (canvasView), its toolbar (historyManager) and the D-pad that nudges the
 * selected node (selection). Shown and hidden as an overlay layer.
 */
public final class GraphEditorView extends DraggableWindowView implements LayerControl {
    public NodeGraphView canvasView;
    public ToolbarView historyManager;
    public DirectionPad selection;
    public ToolbarItemListener toolbarActionListener;
    public boolean modified;

    public GraphEditorView(Context context) {
        super(context);
    }

    public void setOnToolbarActionListener(ToolbarItemListener listener) {
        toolbarActionListener = listener;
    }

    /**
     * Loads the active general recognition layout into the canvas; false when there is none (no
     * user, no active layout or no activation).
     */
    public final boolean saveCurrentBundle() {
        GeneralRecognitionConfigManager manager = GeneralRecognitionConfigManager.getInstance();
        String userId = manager.userId;
        String guid = manager.activeConfigGuid;
        if (userId == null || guid == null || manager.token == null) {
            return false;
        }
        manager.executor.execute(new app.ui2.ConfigTask(manager, userId, (Serializable) guid, new TaskHolder(28, canvasView), 13));
        return true;
    }

    @Override
    public void show() {
        attachToWindow();
    }

    @Override
    public void hide() {
        detachFromWindow();
    }

    @Override
    public void destroy() {
        detachFromWindow();
    }

    @Override
    public boolean isVisible() {
        return isShowing();
    }
}
