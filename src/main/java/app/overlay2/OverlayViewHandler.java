/*
 * Manages one of the controller's overlay views, chosen by the type given at construction: 0 is
 * the macro action editor, 3 the mapping editor, and any other value the node settings panel. show
 * adds the view to the window when it has no parent, and otherwise just makes it visible. hide
 * only sets INVISIBLE and keeps the view attached, so a later show simply flips visibility back.
 * destroy removes the view from the window. For the mapping editor, show and hide also register
 * and unregister it with EventDispatcher, tracked by its locked flag. bind and getChildren ignore
 * type and always work on the mapping editor.
 */
package app.overlay2;

import android.view.View;
import app.bridge.EventDispatcher;

import app.action.ActionBinder;
import app.action.BaseAction;
import app.layer.LayerControl;
import app.menu.MenuContext;
import app.overlay.DragHost;
import app.overlay.DraggableWindowView;
import app.overlay.KeyInputOverlay;
import app.overlay.LayoutRefreshTask;
import app.overlay.MappingPanel;
import app.overlay.NodeProvider;
import app.overlay.RefreshTask;

import java.util.Collections;
import java.util.List;

/**
 * Shows, hides and destroys the controller's overlay views, chosen by view type.
 */
public final class OverlayViewHandler implements
        LayerControl,
        MenuContext,
        NodeProvider,
        ActionBinder {

    public final int type;
    public final OverlayController controller;

    /**
     * Constructor.
     *
     * @param controller controller.
     * @param viewType   view type.
     */
    public OverlayViewHandler(OverlayController controller, int viewType) {
        type = viewType;
        this.controller = controller;
    }

    @Override
    public void show() {
        switch (type) {
            case 0:
                View macroActionEditor = controller.macroActionEditor;
                if (macroActionEditor != null) {
                    if (macroActionEditor.getParent() == null) {
                        DragHost dragHost = controller.macroActionEditor;
                        // After adding the view through its own window manager, a RefreshTask of
                        // type 1 is posted so that it runs once the view is attached.
                        dragHost.windowManager.addView(dragHost, dragHost.layoutParams);
                        dragHost.post(new RefreshTask(dragHost, 1));
                    } else {
                        controller.macroActionEditor.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                KeyInputOverlay editing = controller.mappingEditor;
                if (editing != null) {
                    if (editing.getParent() == null) {
                        KeyInputOverlay overlay = controller.mappingEditor;
                        // The mapping editor attaches itself through attachToWindow instead of a
                        // direct addView.
                        overlay.attachToWindow();
                    }
                    KeyInputOverlay overlay = controller.mappingEditor;
                    overlay.setVisibility(View.VISIBLE);
                    KeyInputOverlay overlayLock = controller.mappingEditor;
                    // locked stops a second registration when show runs on an already visible
                    // editor. hide clears it again.
                    if (!overlayLock.locked) {
                        EventDispatcher.getInstance().register(overlayLock);
                        overlayLock.locked = true;
                    }
                }
                break;
            default:
                View nodeSettings = controller.nodeSettings;
                if (nodeSettings != null) {
                    if (nodeSettings.getParent() == null) {
                        MappingPanel mappingEditorSettingsPanel = controller.nodeSettings;
                        // Same pattern as the macro editor: add when detached, then post
                        // LayoutRefreshTask type 1.
                        mappingEditorSettingsPanel.windowManager.addView(mappingEditorSettingsPanel, mappingEditorSettingsPanel.layoutParams);
                        mappingEditorSettingsPanel.post(new LayoutRefreshTask(mappingEditorSettingsPanel, 1));
                    } else {
                        controller.nodeSettings.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void hide() {
        switch (type) {
            case 0:
                View macroActionEditor = controller.macroActionEditor;
                if (macroActionEditor != null && macroActionEditor.getParent() != null) {
                    // Only an attached view is hidden, and INVISIBLE keeps its window and layout.
                    controller.macroActionEditor.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                KeyInputOverlay editing = controller.mappingEditor;
                if (editing != null && editing.getParent() != null) {
                    // Hiding also unregisters the editor from EventDispatcher, so a hidden editor
                    // stops getting events until show registers it again.
                    controller.mappingEditor.setVisibility(View.INVISIBLE);
                    KeyInputOverlay overlay = controller.mappingEditor;
                    if (overlay.locked) {
                        EventDispatcher.getInstance().unregister(overlay);
                        overlay.locked = false;
                    }
                }
                break;
            default:
                View nodeSettings = controller.nodeSettings;
                if (nodeSettings != null && nodeSettings.getParent() != null) {
                    controller.nodeSettings.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void destroy() {
        switch (type) {
            case 0:
                View macroActionEditor = controller.macroActionEditor;
                if (macroActionEditor != null && macroActionEditor.getParent() != null) {
                    // Removed through the controller's window manager, while show adds it through
                    // the view's own.
                    controller.windowManager.removeView(controller.macroActionEditor);
                }
                break;
            case 3:
                DraggableWindowView overlay = controller.mappingEditor;
                // Attachment is checked with isAttached, and detachFromWindow undoes
                // attachToWindow.
                if (overlay != null && overlay.isAttached()) {
                    controller.mappingEditor.detachFromWindow();
                }
                break;
            default:
                View nodeSettings = controller.nodeSettings;
                if (nodeSettings != null && nodeSettings.getParent() != null) {
                    MappingPanel mappingEditorSettingsPanel = controller.nodeSettings;
                    if (mappingEditorSettingsPanel.getParent() != null) {
                        mappingEditorSettingsPanel.windowManager.removeView(mappingEditorSettingsPanel);
                    }
                }
                break;
        }
    }

    @Override
    public boolean isVisible() {
        switch (type) {
            case 0:
                View macroActionEditor = controller.macroActionEditor;
                // A view counts as visible only when it exists, has a parent and is set to
                // VISIBLE. A hidden but attached view returns false.
                return macroActionEditor != null && macroActionEditor.getParent() != null && controller.macroActionEditor.getVisibility() == View.VISIBLE;
            case 3:
                View editing = controller.mappingEditor;
                return editing != null && editing.getParent() != null && controller.mappingEditor.getVisibility() == View.VISIBLE;
            default:
                View nodeSettings = controller.nodeSettings;
                return nodeSettings != null && nodeSettings.getParent() != null && controller.nodeSettings.getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public void bind(BaseAction action) {
        KeyInputOverlay editor = controller.mappingEditor;
        if (editor != null) {
            KeyInputOverlay keyInputOverlay = editor;
            // The action argument is not used: binding only redraws the mapping editor's graph
            // view, when there is one.
            View view = keyInputOverlay.graphView;
            if (view != null) {
                view.invalidate();
            }
        }
    }

    @Override
    public List getChildren() {
        KeyInputOverlay editor = controller.mappingEditor;
        if (editor != null) {
            KeyInputOverlay overlay = editor;
            return overlay.getNodes();
        } else {
            // With no editor this returns the shared immutable empty list, so callers must not
            // modify the result.
            return Collections.EMPTY_LIST;
        }
    }
}
