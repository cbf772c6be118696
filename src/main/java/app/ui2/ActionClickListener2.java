/*
 * Handles the buttons of the recognition toolbar with one listener, choosing the action by kind.
 * Every branch starts the same way: it reads the owner's clickListener, casts it to DispatchHolder
 * and casts that holder's target to RecognitionToolbar, so another ActionHost implementation
 * throws ClassCastException. Kind 0 opens a config dialog as a registered overlay, and kind 1
 * resets recognition control. Kind 2 rebuilds the default node layout, kind 3 saves the current
 * nodes to the selected config, and any other value toggles the toolbar's button row. A null
 * clickListener or a null actionListener turns the matching click into a no-op.
 */
package app.ui2;

import android.os.Handler;
import android.util.Size;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import app.layer.OverlayHandle;
import app.action.PositionCallback;
import app.core.RecoilModuleTask;
import app.editor.EditorRequest;
import common.Logger2;
import app.menu.MenuContext;
import app.overlay2.OverlayFlag;
import app.overlay2.OverlayType;
import app.overlay2.OverlayViewHandler;
import app.overlay2.OverlayWindowManager;
import app.recognition.RecognitionCallback;
import app.recoil2.PubgToolbarItem;

/**
 * One instance is created per button, and kind fixes which branch of onClick runs. Only the values
 * 0 to 3 have their own branches, and every other value falls through to the toggle.
 */
public final class ActionClickListener2 implements View.OnClickListener {

    public final int kind;
    /**
     * Read on each click rather than captured at construction, so a clickListener set later is
     * still picked up.
     */
    public final ToolbarLayout owner;

    public ActionClickListener2(ToolbarLayout toolbarLayout, int param) {
        this.kind = param;
        this.owner = toolbarLayout;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ActionHost parent = this.owner.clickListener;
                if (parent != null) {
                    DispatchHolder holder = ((DispatchHolder) parent);
                    RecognitionToolbar target = (RecognitionToolbar) holder.target;
                    OnNodeDoubleClickListener nodeListener = target.actionListener;
                    if (nodeListener != null) {
                        ToolbarItemListener writer = (ToolbarItemListener) nodeListener;
                        PubgToolbarItem item = (PubgToolbarItem) writer.item;
                        MenuContext geo = writer.menu;
                        RecognitionToolbar recogView = (RecognitionToolbar) item.overlayView;
                        // The dialog gets the service that belongs to the menu context's
                        // controller, so the menu context must be an OverlayViewHandler.
                        ConfigDialog panel = new ConfigDialog(((OverlayViewHandler) geo).controller.service);
                        panel.setOnConfigChangedListener(new PositionCallback(item, recogView));
                        panel.setOnCloseListener(new Logger2(9));
                        OverlayWindowManager mgr = OverlayWindowManager.getInstance();
                        // While this config overlay is shown, the HIDE_BALL and HIDE_HUD flags are
                        // passed to the window manager along with it.
                        EnumSet<OverlayFlag> flags = EnumSet.of(OverlayFlag.HIDE_BALL, OverlayFlag.HIDE_HUD);
                        PanelTask askPanelTask = new PanelTask(panel, 3);
                        PanelTask focusPanelTask = new PanelTask(panel, 4);
                        BooleanCheck removeTask = new BooleanCheck(1, panel);
                        // The handle bundles three callbacks, and all three are bound to this same
                        // panel instance.
                        OverlayHandle request = new OverlayHandle(askPanelTask, focusPanelTask, removeTask);
                        // The overlay is registered before the toggle on the next line, so that
                        // when that toggle names PUBG_RECOGNITION_CONFIG, it names a type the
                        // manager already holds.
                        mgr.registerOverlay(new EditorRequest(OverlayType.PUBG_RECOGNITION_CONFIG, flags, request));
                        OverlayWindowManager.getInstance().requestToggle(OverlayType.PUBG_RECOGNITION_CONFIG);
                        // Post defers this task to the panel's message queue, so it runs after the
                        // current click has returned.
                        panel.post(new PanelTask(panel, 5));
                    }
                }
                return;
            }

            case 1: {
                ActionHost parent = this.owner.clickListener;
                if (parent != null) {
                    DispatchHolder holder = ((DispatchHolder) parent);
                    RecognitionToolbar target = (RecognitionToolbar) holder.target;
                    OnNodeDoubleClickListener nodeListener = target.actionListener;
                    if (nodeListener != null) {
                        ToolbarItemListener writer = (ToolbarItemListener) nodeListener;
                        // Hands both the item and its menu context to the static reset.
                        PubgToolbarItem.resetRecognitionControl((PubgToolbarItem) writer.item, writer.menu);
                    }
                }
                return;
            }

            case 2: {
                ActionHost parent = this.owner.clickListener;
                if (parent != null) {
                    DispatchHolder holder = ((DispatchHolder) parent);
                    RecognitionToolbar target = (RecognitionToolbar) holder.target;
                    NodeEditorView recogView = target.recognitionView;
                    if (recogView != null) {
                        // The list is cleared first, so repeated clicks replace the layout instead
                        // of stacking a second set of nodes.
                        recogView.nodes.clear();
                        Size size = DispatchHolder.getWindowHolder().getDisplaySize();
                        float width = (float) size.getWidth();
                        float height = (float) size.getHeight();
                        // Every offset and radius below is a fraction of the screen height, so the
                        // layout keeps its shape on any display. For example, on a 2400x1080
                        // display the centre is (1200, 540). SCOPE then sits at y = 540 -
                        // 0.182*1080 ≈ 343.4, with a radius of 0.042*1080 ≈ 45.4.
                        float centerX = width / 2.0f;
                        float centerY = height / 2.0f;
                        AttachmentSlot type = AttachmentSlot.SCOPE;
                        AttachmentSlot type2 = AttachmentSlot.SCOPE_TOGGLE;
                        recogView.nodes.add(recogView.createNode(type, centerX, centerY - (0.182f * height), 0.042f * height));
                        recogView.nodes.add(recogView.createNode(type2, centerX + (0.13f * height), centerY - (0.182f * height), 0.042f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.CROUCH, centerX - (0.13f * height), centerY + (0.182f * height), 0.042f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.PRONE, centerX, centerY + (0.182f * height), 0.042f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.STOCK_1, centerX - (0.182f * height), centerY - (0.078f * height), 0.063f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.STOCK_2, centerX - (0.182f * height), centerY + (0.016f * height), 0.063f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.GRIP_1, centerX - (0.078f * height), centerY - (0.078f * height), 0.063f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.GRIP_2, centerX - (0.078f * height), centerY + (0.016f * height), 0.063f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.MUZZLE_1, centerX + (0.026f * height), centerY - (0.078f * height), 0.063f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.MUZZLE_2, centerX + (0.026f * height), centerY + (0.016f * height), 0.063f * height));
                        // The two weapon nodes use the largest radius, 0.125 of the height, which
                        // is about 135 px at a height of 1080.
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.WEAPON_1, centerX - (0.146f * height), centerY + (0.104f * height), 0.125f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.WEAPON_2, centerX + (0.021f * height), centerY + (0.104f * height), 0.125f * height));
                        // This is the only coordinate that scales with the width, and it pins the
                        // sight column to the left side. With a width of 2400 it comes to 264 px.
                        float sideX = 0.11f * width;
                        // The three nodes in this column are stacked 0.063 of the height apart,
                        // starting at the same y as the crouch and prone row.
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.SIGHT_1, sideX, centerY + (0.182f * height), 0.052f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.SIGHT_2, sideX, centerY + (0.182f * height) + (0.063f * height), 0.052f * height));
                        recogView.nodes.add(recogView.createNode(AttachmentSlot.LOW_MAGNIFICATION, sideX, centerY + (0.182f * height) + (0.126f * height), 0.052f * height));
                        // The selection is dropped because the node it pointed to is no longer in
                        // the rebuilt list.
                        recogView.selectedNode = null;
                        recogView.invalidate();
                    }
                    // The item's own overlay view is looked up separately from the view edited
                    // above, and it is refreshed only if it has a recognition view.
                    OnNodeDoubleClickListener nodeListener = target.actionListener;
                    if (nodeListener != null) {
                        PubgToolbarItem item = (PubgToolbarItem) ((ToolbarItemListener) nodeListener).item;
                        RecognitionToolbar toolbar = (RecognitionToolbar) item.overlayView;
                        if (toolbar != null && toolbar.getRecognitionView() != null) {
                            // Redraws the default layout; a reload() would bring the saved one back
                            // before the user saves it.
                            ((RecognitionToolbar) item.overlayView).getRecognitionView().invalidate();
                        }
                    }
                }
                return;
            }

            case 3: {
                ActionHost parent = this.owner.clickListener;
                if (parent != null) {
                    DispatchHolder holder = ((DispatchHolder) parent);
                    RecognitionToolbar target = (RecognitionToolbar) holder.target;
                    OnNodeDoubleClickListener nodeListener = target.actionListener;
                    if (nodeListener != null) {
                        ToolbarItemListener writer = (ToolbarItemListener) nodeListener;
                        PubgToolbarItem item = (PubgToolbarItem) writer.item;
                        RecognitionToolbar recogView = (RecognitionToolbar) item.overlayView;
                        // When there is no recognition view, nothing is saved, and the click falls
                        // back to the same reset that kind 1 performs.
                        if (recogView != null && recogView.getRecognitionView() != null) {
                            List nodes = ((RecognitionToolbar) item.overlayView).getRecognitionView().getNodes();
                            RecognitionConfigManager configManager = RecognitionConfigManager.getInstance();
                            // The same saveTask travels with every outcome below: each early-exit
                            // message and each save path receives it.
                            RecoilModuleTask saveTask = new RecoilModuleTask(1, writer);
                            Handler mainHandler = configManager.mainHandler;
                            // Both ids must be set. Otherwise message 0 is posted on the main
                            // handler and nothing is saved.
                            if (configManager.configId == null || configManager.selectedId == null) {
                                mainHandler.post(new ToastRunnable2(saveTask, 0));
                                return;
                            }
                            // If the selected id matches no known config, message 1 is posted
                            // instead.
                            CloudConfig item2 = configManager.findConfig(configManager.selectedId);
                            if (item2 == null) {
                                mainHandler.post(new ToastRunnable2(saveTask, 1));
                                return;
                            }
                            // An official config is not edited in place. Instead, a copy under a
                            // unique name derived from its name goes through runRecognition, and
                            // the callback receives the ids, the nodes and the source config.
                            if (item2.official) {
                                String configId = configManager.configId;
                                String shareId = item2.guid;
                                if (configId == null) {
                                    mainHandler.post(new ToastRunnable2(saveTask, 2));
                                    return;
                                }
                                String normalized = configManager.uniqueName(item2.name);
                                // A snapshot of the nodes is taken, so later edits in the view
                                // cannot change what this save writes.
                                ArrayList nodeList = new ArrayList<>(nodes);
                                configManager.runRecognition(normalized, new RecognitionCallback(configManager, configId, shareId, saveTask, nodeList, item2, 1));
                            } else {
                                // A personal config is handed to duplicateConfig with the selected
                                // id and the view's live node list.
                                configManager.duplicateConfig(configManager.selectedId, nodes, saveTask);
                            }
                        } else {
                            PubgToolbarItem.resetRecognitionControl(item, writer.menu);
                        }
                    }
                }
                return;
            }

            default: {
                ActionHost fab = this.owner.clickListener;
                if (fab != null) {
                    DispatchHolder holder = ((DispatchHolder) fab);
                    RecognitionToolbar recogView = (RecognitionToolbar) holder.target;
                    // Busy works as an expanded flag. For the visibility, 0 is View.VISIBLE and 8
                    // is View.GONE, so the buttons appear while busy and are removed from the
                    // layout otherwise.
                    recogView.busy = !recogView.busy;
                    recogView.toolbarButtons.setVisibility(recogView.busy ? 0 : 8);
                    // The D-pad menu's expanded state is kept in step with the same flag.
                    recogView.toolbarMenu.setDPadExpanded(recogView.busy);
                }
                return;
            }
        }
    }
}
