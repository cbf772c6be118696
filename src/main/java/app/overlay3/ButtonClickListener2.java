package app.overlay3;

import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;

import app.editor.EditorRequest;
import app.layer.OverlayHandle;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayType;
import app.overlay2.OverlayWindowManager;
import app.recoil.DirectionNudger;
import app.recoil.GeneralMenuItem;
import app.task.TaskHolder;
import app.ui2.BooleanCheck;
import app.ui2.SaveTask;
import app.ui2.ToolbarItemListener;

/**
 * ButtonClickListener2 — the toolbar of the general recognition layout editor (the GraphEditorView
 * its click listener holds): 0 opens the layout configs, 1 closes the editor, 2 reloads the stored
 * layout, 3 saves the layout into the active config and closes, 4 shows or hides the D-pad.
 */
public final class ButtonClickListener2 implements View.OnClickListener {
    public final ToolbarView toolbar;
    public final int kind;

    public ButtonClickListener2(ToolbarView toolbar, int kind) {
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (toolbar.clickListener == null) {
            return;
        }
        GraphEditorView editor = (GraphEditorView) toolbar.clickListener.target;
        ToolbarItemListener owner = editor.toolbarActionListener;
        switch (kind) {
            case 0: {
                BundlePickerView panel = new BundlePickerView(editor.getContext());
                panel.setOnConfigChangedListener(new DirectionNudger(editor));
                OverlayWindowManager manager = OverlayWindowManager.getInstance();
                manager.registerOverlay(new EditorRequest(OverlayType.GENERAL_RECOGNITION_CONFIG,
                        EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD),
                        new OverlayHandle(new PanelBuilderRunnable(panel, 1), new PanelBuilderRunnable(panel, 2),
                                new BooleanCheck(3, panel))));
                manager.requestToggle(OverlayType.GENERAL_RECOGNITION_CONFIG);
                return;
            }
            case 1:
                if (owner != null) {
                    GeneralMenuItem.deactivate((GeneralMenuItem) owner.item, owner.menu);
                }
                return;
            case 2:
                editor.saveCurrentBundle();
                return;
            case 3: {
                GeneralRecognitionConfigManager manager = GeneralRecognitionConfigManager.getInstance();
                BundleItem config = manager.findByGuid(manager.activeConfigGuid);
                if (config != null && owner != null) {
                    manager.executor.execute(new SaveTask(manager, new ArrayList(editor.canvasView.nodes), config.guid,
                            config.name, manager.userId, config.official, config.createdAt,
                            Math.max(1, config.sortIndex) + 1, new TaskHolder(21, owner), 1));
                }
                return;
            }
            default: {
                boolean show = editor.selection.getVisibility() != View.VISIBLE;
                editor.selection.setVisibility(show ? View.VISIBLE : View.GONE);
                toolbar.applyCorners(!show);
            }
        }
    }
}
