/*
 * Dispatches clicks for several config lists, rename popups and editors, with kind choosing both
 * the action and how target, data and view are cast. Selection kinds 0, 2, 4, 10 and 12 store the
 * clicked row as a lock, disable the panel's action buttons and ask the matching manager singleton
 * to activate the config, handing it a SelectionCallback. Rename kinds 1, 3, 5, 8 and 11 trim the
 * input and close the popup if nothing changed. They reject names the manager already holds, then
 * either queue a rename task on the manager's executor or post an error task to its main handler.
 * Kind 6 swaps a mapping node's type, kind 7 toggles a favorite game, and the rest switch a
 * category or tab.
 */
package app.ui2;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.action.ActionBinder;
import app.action.MenuEntry;
import app.action.ActionType;
import app.action.BaseAction;
import app.action.ConfigRegistry;
import app.action.DelayConfig;
import app.action.KeyActionConfig;
import app.action.ScreenRegionConfig;
import app.config.OfficialConfigTask;
import app.config.RCConfigManager;
import app.overlay.NodeTypeChangedListener;
import app.overlay.BundleHolder;
import app.overlay.KeyInputOverlay;
import app.overlay.MappingConfigManager;
import app.overlay.MappingPanel;
import app.overlay.MindMapView;
import app.overlay.NodeTypeExistsChecker;
import app.overlay.ResultPanelCallback;
import app.overlay.SavedProfile;
import app.overlay.ValidationMessageTask;
import app.overlay2.OverlayDelegate;
import app.overlay3.Bundle2;
import app.overlay3.BundleItem;
import app.overlay3.BundlePickerView;
import app.overlay3.ConfigRunnable;
import app.overlay3.FloatingPanelView;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.OfficialToastRunnable;
import app.overlay3.OverlayCallback;
import app.overlay3.PatternResultPresenter;
import app.recoil2.PubgMenuItemFactory;
import app.settings3.GameItem;
import app.settings3.GameListAdapter;
import app.settings3.GameViewHolder;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

/**
 * Click listener shared by several config panels; {@link #kind} selects the action and the
 * meaning of the three stored objects.
 */
public final class ClickActionHandler implements View.OnClickListener {
    /**
     * Picks the branch in onClick; the same number also fixes the runtime types of the three
     * Object fields, so a mismatched construction fails with ClassCastException only when clicked.
     */
    public final int kind;
    /**
     * The panel, dialog or adapter being acted on, cast according to kind.
     */
    public final Object target;
    /**
     * Mostly the clicked row or item view, but rename kinds 3, 5, 8 and 11 keep the config object
     * here, kind 1 keeps the EditText, and kind 9 and the default keep a category or tab string.
     */
    public final Object view;
    /**
     * The selected config in selection kinds, the EditText in rename kinds 3, 5, 8 and 11, the
     * profile in kind 1, a MenuEntry in kind 6, a GameItem in kind 7, and a TextView in kind 9 and
     * the default.
     */
    public final Object data;

    /**
     * Parameter order differs from field order: data is the second argument and view the third.
     */
    public ClickActionHandler(Object target, Object data, Object view, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.view = view;
    }

    /**
     * Builds the kind 1 rename action, placing the EditText in view and the profile in data, the
     * reverse of the placement rename kinds 3, 5, 8 and 11 use.
     */
    public ClickActionHandler(ConfigPanelView holder, EditText editText, SensitivityProfile bundle) {
        this.kind = 1; this.target = holder; this.view = editText; this.data = bundle;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ConfigPanelView holder = (ConfigPanelView) target;
                SensitivityProfile selected = (SensitivityProfile) data;
                String guid = selected.guid;
                final LinearLayout row = (LinearLayout) view;
                // A stored row means an activation request is still pending, so every click is
                // ignored while the field is set.
                if (holder.selectedItemLayout != null) return;
                // Clicking the config that is already active does nothing.
                if (holder.selectedBundle != null && holder.selectedBundle.guid.equals(guid)) return;
                // Setting the lock before the request is what blocks a second selection from
                // starting.
                holder.selectedItemLayout = row;
                ConfigPanelView.updateItemState(row, true);
                // Share, remove and edit stay disabled while the switch is pending, so they cannot
                // act on a config that is about to change.
                ConfigPanelView.setButtonState(holder.shareButton, false);
                ConfigPanelView.setButtonState(holder.removeButton, false);
                ConfigPanelView.setButtonState(holder.editButton, false);
                // SelectionCallback code 0 binds the result to this panel and the chosen profile.
                RCConfigManager.getInstance().setActiveConfig(guid, new SelectionCallback(holder, 0, selected));
                return;
            }
            case 1: {
                ConfigPanelView holder = (ConfigPanelView) target;
                EditText nameInput = (EditText) view;
                SensitivityProfile bundle = (SensitivityProfile) data;
                // Trimming means surrounding spaces never count as a change: " Default " typed
                // over a profile named "Default" just closes the popup.
                String newName = nameInput.getText().toString().trim();
                // An empty or unchanged name is not an error; the popup closes and no request is
                // made.
                if (newName.isEmpty() || newName.equals(bundle.name)) {
                    holder.removePopup(holder.popupLayer);
                    return;
                }
                RCConfigManager mgr = RCConfigManager.getInstance();
                // On a duplicate the popup stays open, so the user can edit the name and try
                // again.
                if (mgr.hasConfigNamed(newName)) {
                    ConfigPanelView.showToast(holder.getContext().getString(R.string.settings_duplicate_name));
                    return;
                }
                RCConfigManager manager = RCConfigManager.getInstance();
                String guid = bundle.guid;
                ResultViewCallback callback = new ResultViewCallback(holder, 0);
                Handler handler = manager.mainHandler;
                // Without a user id no rename is sent; OfficialConfigTask code 0 reports this
                // through the main handler.
                if (manager.userId == null) {
                    handler.post(new OfficialConfigTask(callback, 0));
                } else {
                    SensitivityProfile config = manager.findConfig(guid);
                    // official configs cannot be renamed
                    if (config != null && !config.official) {
                        String token = manager.userId;
                        // The rename runs on the manager's executor, off the UI thread, with the
                        // user id, guid, new name and the config found above.
                        manager.executor.execute(new ConfigLoadTask(manager, token, guid, callback, newName, config, 5));
                    } else {
                        // A config that is missing and one that is official both end here, posting
                        // code 1.
                        handler.post(new OfficialConfigTask(callback, 1));
                    }
                }
                return;
            }
            case 2: {
                ConfigDialog holder = (ConfigDialog) target;
                CloudConfig selected = (CloudConfig) data;
                String guid = selected.guid;
                final LinearLayout row = (LinearLayout) view;
                // Same single-pending-selection guard as kind 0, with the dialog's container field
                // as the lock.
                if (holder.container != null) return;
                if (holder.selectedBundle != null && holder.selectedBundle.guid.equals(guid)) return;
                holder.container = row;
                ConfigDialog.setRowLoading(row, true);
                ConfigDialog.setButtonEnabled(holder.editButton, false);
                ConfigDialog.setButtonEnabled(holder.removeButton, false);
                ConfigDialog.setButtonEnabled(holder.selectButton, false);
                // Activation goes to the recognition manager; SelectionCallback code 1 marks a
                // ConfigDialog target.
                RecognitionConfigManager.getInstance().setActiveConfig(guid, new SelectionCallback(holder, 1, selected));
                return;
            }
            case 3: {
                ConfigDialog holder = (ConfigDialog) target;
                // Unlike kind 1, data holds the EditText and view holds the config.
                EditText nameInput = (EditText) data;
                CloudConfig bundle = (CloudConfig) view;
                String newName = nameInput.getText().toString().trim();
                if (newName.isEmpty() || newName.equals(bundle.name)) {
                    holder.removePopup(holder.popupOverlay);
                    return;
                }
                RecognitionConfigManager mgr = RecognitionConfigManager.getInstance();
                if (mgr.hasName(newName)) {
                    ConfigDialog.showFloatingMessage(holder.getContext().getString(R.string.settings_duplicate_name));
                    return;
                }
                RecognitionConfigManager manager = RecognitionConfigManager.getInstance();
                String guid = bundle.guid;
                DialogCallback callback = new DialogCallback(holder, 0);
                Handler handler = manager.mainHandler;
                // configId plays the user-id role here; the codes are swapped against kind 1, with
                // a null id posting 1 and a missing or official config posting 0.
                if (manager.configId == null) {
                    handler.post(new ToastRunnable(callback, 1));
                } else {
                    CloudConfig config = manager.findConfig(guid);
                    // official configs cannot be renamed
                    if (config != null && !config.official) {
                        String token = manager.configId;
                        // Rename runs on the recognition manager's executor with that manager's id
                        // as the token.
                        manager.executor.execute(new ConfigLoadTask(manager, token, guid, callback, newName, config, 0));
                    } else {
                        handler.post(new ToastRunnable(callback, 0));
                    }
                }
                return;
            }
            case 4: {
                app.overlay.FloatingPanel holder = (app.overlay.FloatingPanel) target;
                SavedProfile selected = (SavedProfile) data;
                String guid = selected.guid;
                final LinearLayout row = (LinearLayout) view;
                // The placeholder layout field serves as the pending-selection lock for this
                // panel.
                if (holder.placeholderLayout != null) return;
                if (holder.selectedBundle != null && holder.selectedBundle.guid.equals(guid)) return;
                holder.placeholderLayout = row;
                app.overlay.FloatingPanel.updateItemState(row, true);
                app.overlay.FloatingPanel.styleButton(holder.tab1Button, false);
                app.overlay.FloatingPanel.styleButton(holder.tab2Button, false);
                app.overlay.FloatingPanel.styleButton(holder.tab3Button, false);
                // The mapping manager uses selectConfig rather than setActiveConfig, and
                // SelectionCallback code 15 marks a FloatingPanel target.
                MappingConfigManager.getInstance().selectConfig(guid, new SelectionCallback(holder, 15, selected));
                return;
            }
            case 5: {
                app.overlay.FloatingPanel holder = (app.overlay.FloatingPanel) target;
                EditText nameInput = (EditText) data;
                SavedProfile bundle = (SavedProfile) view;
                String newName = nameInput.getText().toString().trim();
                if (newName.isEmpty() || newName.equals(bundle.name)) {
                    holder.removeOverlay(holder.popupLayer);
                    return;
                }
                MappingConfigManager mgr = MappingConfigManager.getInstance();
                if (mgr.hasConfigNamed(newName)) {
                    app.overlay.FloatingPanel.showMessage(holder.getContext().getString(R.string.settings_duplicate_name));
                    return;
                }
                MappingConfigManager manager = MappingConfigManager.getInstance();
                String guid = bundle.guid;
                ResultPanelCallback callback = new ResultPanelCallback(holder, 0);
                Handler handler = manager.mainHandler;
                // A null bundleId posts ValidationMessageTask code 0 and sends nothing.
                if (manager.bundleId == null) {
                    handler.post(new ValidationMessageTask(callback, 0));
                } else {
                    SavedProfile config = manager.findConfig(guid);
                    // This kind has no official-config check; only a missing config fails, posting
                    // code 1.
                    if (config != null) {
                        ArrayList<?> configs = manager.configs;
                        int size = configs.size();
                        // A second, case-insensitive scan that skips the config being renamed:
                        // renaming A to "MAIN" ignores A even if A is named "Main", but a config B
                        // named "main" posts code 2 and stops the rename.
                        for (int i = 0; i < size; i++) {
                            SavedProfile other = (SavedProfile) configs.get(i);
                            // another config already uses this name (case-insensitive)
                            if (!other.guid.equals(guid) && other.name.equalsIgnoreCase(newName)) {
                                handler.post(new ValidationMessageTask(callback, 2));
                                return;
                            }
                        }
                        String token = manager.bundleId;
                        // Reached only when no other config clashes; the rename then runs on the
                        // mapping manager's executor.
                        manager.executor.execute(new ConfigLoadTask(manager, token, guid, callback, newName, config, 2));
                        return;
                    }
                    handler.post(new ValidationMessageTask(callback, 1));
                }
                return;
            }
            case 6: {
                MappingPanel holder = (MappingPanel) target;
                MenuEntry action = (MenuEntry) data;
                TextView itemView = (TextView) view;
                String actionName = action.key;
                // Choosing the type the node already has does nothing.
                if (actionName.equals(holder.selectedName)) return;
                // The node now in the editor, kept so it can be skipped in the duplicate scan and
                // found and replaced in the graph.
                BaseAction oldNode = holder.mappingNode;
                // these node types may exist only once in the overlay
                if ("fps_view".equals(actionName) || "joystick".equals(actionName)) {
                    // The uniqueness scan runs only when a checker is attached and its controller
                    // has an editor; otherwise these types are added without any check.
                    NodeTypeExistsChecker checker = holder.nodeTypeExistsChecker;
                    if (checker != null) {
                        OverlayDelegate delegate = (OverlayDelegate) checker;
                        KeyInputOverlay overlayControl2 = delegate.controller.mappingEditor;
                        if (overlayControl2 != null) {
                            boolean duplicate = false;
                            for (BaseAction node : overlayControl2.getNodes()) {
                                // The node being replaced is skipped, so it never counts as its
                                // own duplicate.
                                if (node != oldNode && actionName.equals(node.getTypeName())) {
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (duplicate) {
                                // The warning needs toastCallback; without it the click is still
                                // rejected, with no message.
                                if (holder.toastCallback != null) {
                                    String label = ConfigRegistry.getInstance().getLabel(holder.getContext(), actionName);
                                    BundleHolder hostCallback = holder.toastCallback;
                                    String msg = holder.getContext().getString(R.string.floating_unique_config, label);
                                    ((OverlayDelegate) hostCallback).controller.enqueueToast(msg);
                                }
                                return;
                            }
                        }
                    }
                }

                // Primary action types are tried before secondary factories; a name in neither
                // gives null and the click is dropped with nothing changed.
                ConfigRegistry reg = ConfigRegistry.getInstance();
                HashMap<?, ?> pubgFactories = (HashMap<?, ?>) reg.secondaryFactories;
                HashMap<?, ?> actionTypes = (HashMap<?, ?>) reg.primaryTypes;
                BaseAction newNode;
                if (actionTypes.containsKey(actionName)) {
                    newNode = ((ActionType) actionTypes.get(actionName)).create();
                } else if (pubgFactories.containsKey(actionName)) {
                    newNode = ((PubgMenuItemFactory) pubgFactories.get(actionName)).createDefaultItem();
                } else {
                    newNode = null;
                }
                if (newNode == null) return;

                // The new node takes the old position, and the old layer only when it is positive,
                // so a zero layer leaves the new node's own default.
                newNode.setPosition(holder.currentNode.position);
                if (holder.currentNode.layer > 0) {
                    newNode.setLayer(holder.currentNode.layer);
                }
                // Type-specific settings are copied only when old and new nodes both implement
                // that config type.
                if (newNode instanceof ScreenRegionConfig && holder.currentNode instanceof ScreenRegionConfig) {
                    ((ScreenRegionConfig)newNode).maxCount = ((ScreenRegionConfig)holder.currentNode).maxCount;
                }
                // Carried-over delay seconds are clamped to 1 to 300: 0 becomes 1, 500 becomes 300
                // and 45 stays 45.
                if (newNode instanceof DelayConfig && holder.currentNode instanceof DelayConfig) {
                    ((DelayConfig)newNode).secondCount = Math.max(1, Math.min(300, ((DelayConfig)holder.currentNode).secondCount));
                }
                // All four direction keys move to the new node, so a type change keeps the
                // bindings.
                if (newNode instanceof KeyActionConfig && holder.currentNode instanceof KeyActionConfig) {
                    KeyActionConfig kam = (KeyActionConfig) newNode;
                    KeyActionConfig oldKam = (KeyActionConfig) holder.currentNode;
                    kam.keyUp = oldKam.keyUp;
                    kam.keyDown = oldKam.keyDown;
                    kam.keyLeft = oldKam.keyLeft;
                    kam.keyRight = oldKam.keyRight;
                }
                // The holder is switched to the new node first, because the graph swap, binder and
                // detail refresh below all read from it.
                holder.currentNode = newNode;
                holder.selectedName = actionName;
                // With a listener attached, the old node is replaced at its own index in the
                // editor graph, and the graph selection moves to the new node if it pointed at the
                // old one.
                NodeTypeChangedListener listener = holder.nodeTypeChangedListener;
                if (listener != null) {
                    OverlayDelegate delegateCb = (OverlayDelegate) listener;
                    KeyInputOverlay overlayControl = delegateCb.controller.mappingEditor;
                    if (overlayControl != null) {
                        MindMapView editorView = overlayControl.graphView;
                        java.util.List<BaseAction> nodes = editorView.nodes;
                        int index = nodes.indexOf(oldNode);
                        // If the old node is not in the graph, nothing is replaced or redrawn.
                        if (index != -1) {
                            nodes.set(index, newNode);
                            if (editorView.selectedNode == oldNode) editorView.selectedNode = newNode;
                            editorView.invalidate();
                        }
                    }
                    // mappingNode changes only when a listener exists, even when the graph swap
                    // was skipped.
                    holder.mappingNode = holder.currentNode;
                }
                ActionBinder bindingHandler2 = holder.nodeChangedListener;
                if (bindingHandler2 != null) {
                    bindingHandler2.bind(holder.currentNode);
                }
                holder.refreshDetail();

                // The previous item loses its highlight and gets the theme's selectable background
                // back; when the theme gives resource id 0, only the transparent colour stays.
                if (holder.selectedItemView != null) {
                    holder.selectedItemView.setBackgroundColor(Color.TRANSPARENT);
                    int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                    android.content.res.TypedArray ta = holder.getContext().obtainStyledAttributes(attrs);
                    int resId = ta.getResourceId(0, 0);
                    // A TypedArray must be recycled after use, so it is released once the id is
                    // read.
                    ta.recycle();
                    if (resId != 0) {
                        holder.selectedItemView.setBackgroundResource(resId);
                    }
                }

                // The clicked entry becomes the highlighted item with a fixed dark grey
                // background.
                holder.selectedItemView = itemView;
                holder.selectedItemView.setBackgroundColor(0xFF3A3A3A);
                return;
            }
            case 7: {
                GameListAdapter adapter = (GameListAdapter) target;
                GameItem game = (GameItem) data;
                GameViewHolder vh = (GameViewHolder) view;
                // The favorites set belongs to the adapter's fragment and is changed in place; the
                // icon is then set to match membership.
                HashSet<String> favorites = adapter.fragment.selectedGames;
                String packageName = game.packageName;
                // Toggle by package name: a listed game is removed and shown unselected, any other
                // is added and shown selected.
                if (favorites.contains(packageName)) {
                    favorites.remove(packageName);
                    adapter.updateFavoriteIcon(vh.actionButton, false);
                } else {
                    favorites.add(packageName);
                    adapter.updateFavoriteIcon(vh.actionButton, true);
                }
                return;
            }
            case 8: {
                FloatingPanelView holder = (FloatingPanelView) target;
                // Same layout as kinds 3 and 5: data is the EditText and view is the config.
                EditText nameInput = (EditText) data;
                Bundle2 bundle = (Bundle2) view;
                String newName = nameInput.getText().toString().trim();
                if (newName.isEmpty() || newName.equals(bundle.name)) {
                    holder.dismissPopup(holder.popupOverlay);
                    return;
                }
                GeneralPatternConfigManager mgr = GeneralPatternConfigManager.getInstance();
                if (mgr.hasConfigNamed(newName)) {
                    FloatingService.instance.dispatchToController(holder.getContext().getString(R.string.settings_duplicate_name));
                    return;
                }
                GeneralPatternConfigManager manager = GeneralPatternConfigManager.getInstance();
                String guid = bundle.guid;
                PatternResultPresenter callback = new PatternResultPresenter(holder, 3);
                Handler handler = manager.mainHandler;
                // Here a null user id posts code 1 and a missing or official config posts code 2.
                if (manager.currentUserId == null) {
                    handler.post(new OfficialToastRunnable(callback, 1));
                } else {
                    Bundle2 config = manager.findConfig(guid);
                    // official configs cannot be renamed
                    if (config != null && !config.isOfficial) {
                        String token = manager.currentUserId;
                        // Rename runs on the pattern manager's executor.
                        manager.executor.execute(new ConfigLoadTask(manager, token, guid, callback, newName, config, 3));
                    } else {
                        handler.post(new OfficialToastRunnable(callback, 2));
                    }
                }
                return;
            }
            // Category switching goes to the panel, with data as the label view and view as the
            // category string.
            case 9: {
                ((FloatingPanelView) target).selectCategory((TextView) data, (String) view);
                return;
            }
            case 10: {
                FloatingPanelView holder = (FloatingPanelView) target;
                Bundle2 selected = (Bundle2) data;
                String guid = selected.guid;
                final LinearLayout row = (LinearLayout) view;
                // The placeholder layout field is the pending-selection lock; SelectionCallback
                // code 2 marks a FloatingPanelView target.
                if (holder.placeholderLayout != null) return;
                if (holder.selectedBundle != null && holder.selectedBundle.guid.equals(guid)) return;
                holder.placeholderLayout = row;
                FloatingPanelView.updateActiveLabel(row, true);
                FloatingPanelView.setButtonEnabled(holder.firstActionButton, false);
                FloatingPanelView.setButtonEnabled(holder.secondActionButton, false);
                FloatingPanelView.setButtonEnabled(holder.thirdActionButton, false);
                GeneralPatternConfigManager.getInstance().setActiveConfig(guid, new SelectionCallback(holder, 2, selected));
                return;
            }
            case 11: {
                BundlePickerView holder = (BundlePickerView) target;
                EditText nameInput = (EditText) data;
                BundleItem bundle = (BundleItem) view;
                // Same trim, unchanged-name and duplicate handling as the other rename kinds, here
                // against the general recognition manager.
                String newName = nameInput.getText().toString().trim();
                if (newName.isEmpty() || newName.equals(bundle.name)) {
                    holder.removeOverlay(holder.overlayLayer);
                    return;
                }
                GeneralRecognitionConfigManager mgr = GeneralRecognitionConfigManager.getInstance();
                if (mgr.hasConfigNamed(newName)) {
                    FloatingService.instance.dispatchToController(holder.getContext().getString(R.string.settings_duplicate_name));
                    return;
                }
                GeneralRecognitionConfigManager manager = GeneralRecognitionConfigManager.getInstance();
                String guid = bundle.guid;
                OverlayCallback callback = new OverlayCallback(holder, 3);
                Handler handler = manager.mainHandler;
                // A null user id posts ConfigRunnable code 1, and a missing or official config
                // posts code 2.
                if (manager.userId == null) {
                    handler.post(new ConfigRunnable(callback, 1));
                } else {
                    BundleItem config = manager.findByGuid(guid);
                    // official configs cannot be renamed
                    if (config != null && !config.official) {
                        String token = manager.userId;
                        manager.executor.execute(new ConfigLoadTask(manager, token, guid, callback, newName, config, 4));
                    } else {
                        handler.post(new ConfigRunnable(callback, 2));
                    }
                }
                return;
            }
            case 12: {
                BundlePickerView holder = (BundlePickerView) target;
                BundleItem selected = (BundleItem) data;
                String guid = selected.guid;
                final LinearLayout row = (LinearLayout) view;
                // The toolbar layout field is the pending-selection lock; SelectionCallback code 3
                // marks a BundlePickerView target.
                if (holder.toolbarLayout != null) return;
                if (holder.selectedBundle != null && holder.selectedBundle.guid.equals(guid)) return;
                holder.toolbarLayout = row;
                BundlePickerView.updateActiveLabel(row, true);
                BundlePickerView.setButtonEnabled(holder.firstActionButton, false);
                BundlePickerView.setButtonEnabled(holder.secondActionButton, false);
                BundlePickerView.setButtonEnabled(holder.thirdActionButton, false);
                GeneralRecognitionConfigManager.getInstance().setActiveConfig(guid, new SelectionCallback(holder, 3, selected));
                return;
            }
            // Every kind not matched above, including negatives, switches the picker's tab using
            // the label view and tab string.
            default: {
                ((BundlePickerView) target).selectTab((TextView) data, (String) view);
            }
        }
    }
}
