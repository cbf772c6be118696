/*
 * Routes clicks from many views through one listener class. The constructor fixes a receiver, a
 * kind that selects the action, and a captured value, and onClick casts both objects to the types
 * that kind expects. Depending on the kind, a click closes a popup or overlay, runs a menu item,
 * pushes a settings screen, deletes a list row, drops a model child, starts game loading on an
 * executor, or shows a step help dialog. If the kind does not match the target or captured type,
 * the failure is a ClassCastException at click time, not at construction.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.menu.MenuItem2;
import app.overlay.DragHost;
import app.overlay.FloatingMenuView;
import app.overlay.NavigationPanel;
import app.overlay.FloatingPanel;
import app.overlay3.BundlePickerView;
import app.overlay3.FloatingPanelView;
import app.settings.SettingsPanel;
import app.settings2.ActionAdapter;
import app.settings2.ActionEditorView;
import app.settings2.ActionViewHolder;
import app.settings3.AdbSetupFragment;
import app.settings3.DeveloperOptionsFragment;
import app.settings3.GameAdapter;
import app.settings3.GameItem;
import app.settings3.GameLoadTask;
import app.settings3.GameSelectFragment;
import app.settings3.ShizukuFragment;
import app.settings3.StepInfo;
import dialog.RoundedAlertDialog;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.auth.LicenseSessionService;

/**
 * Shared click listener; {@code kind} selects the action run on {@code target}.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Receives the action; its expected class depends on kind.
     */
    public final Object target;
    /**
     * Per-click argument fixed when the listener is built, such as a popup layer, menu item, view
     * holder, key, game or step info; only kind 4 checks it for null.
     */
    public final Object captured;
    public final int kind;

    public ClickDispatcher(Object target, int kind, Object captured) {
        this.target = target;
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: ((ConfigPanelView) target).removePopup((FrameLayout) captured); break;
            case 1: ((ConfigDialog) target).removePopup((FrameLayout) captured); break;
            case 2: ((FloatingPanel) target).removeOverlay((FrameLayout) captured); break;
            case 3: {
                FloatingMenuView o = (FloatingMenuView) target;
                MenuItem2 item = (MenuItem2) captured;
                // With no menu context the click does nothing, so the item's action never runs
                // without one.
                if (o.menuItemContext != null) {
                    item.onAction(o.menuItemContext);
                }
                break;
            }
            case 4: {
                SettingsPanel o = (SettingsPanel) target;
                SettingsPanel sub = (SettingsPanel) captured;
                // The sub panel is given the parent's navigation listener before it is pushed, so
                // it can navigate further on its own; with no listener or no sub panel the click
                // is ignored.
                if (o.navigationListener != null && sub != null) {
                    sub.setNavigationListener(o.navigationListener);
                    o.navigationListener.pushScreen(sub);
                }
                break;
            }
            case 5: {
                ActionAdapter o = (ActionAdapter) target;
                ActionViewHolder vh = (ActionViewHolder) captured;
                // The position is read at click time, not bind time, because earlier removals
                // shift rows; NO_POSITION means the holder is not currently bound to an adapter
                // position.
                int pos = vh.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && o.dispatchHolder != null) {
                    DragHost host = (DragHost) o.dispatchHolder.target;
                    // A second range check keeps a stale position from removing past the end of
                    // the host list.
                    if (pos >= 0 && pos < host.items.size()) {
                        host.items.remove(pos);
                        host.adapter.notifyItemRemoved(pos);
                        // Rebinds the rows that moved up. For example, removing index 2 from 5
                        // items leaves 4, so the range is (2, 4 - 2 = 2), which covers the new
                        // positions 2 and 3.
                        host.adapter.notifyItemRangeChanged(pos, host.items.size() - pos);
                        // The host is told only after the list and adapter agree again.
                        host.onItemsChanged();
                    }
                }
                break;
            }
            case 6: {
                ActionEditorView o = (ActionEditorView) target;
                String key = (String) captured;
                // Nothing changes unless the member is found; without a session the view still
                // refreshes.
                if (o.model.removeChild(key)) {
                    if (o.session != null) o.session.bind(o.model);
                    o.refresh();
                }
                break;
            }
            case 7: {
                GameAdapter o = (GameAdapter) target;
                GameItem game = (GameItem) captured;
                GameSelectFragment fragment = o.owner;
                String pkg = game.packageName;
                LicenseSessionService service = LicenseSessionService.getInstance();
                // The click does no loading itself: the package name goes into a main-thread task,
                // which is wrapped together with a fragment load task in a BackgroundTask on the
                // license session service's executor.
                MainThreadTask taskA = new MainThreadTask(fragment, 28,
                    pkg);
                GameLoadTask taskB = new GameLoadTask(fragment, 0);
                service.executor.execute(new BackgroundTask(service, taskA, taskB, 27));
                break;
            }
            case 8: {
                ShizukuFragment o = (ShizukuFragment) target;
                StepInfo info = (StepInfo) captured;
                String title = info.infoTitle;
                String message = info.infoBody;
                // Kinds 8, 9 and 10 differ only in the fragment type. requireContext throws
                // IllegalStateException if the fragment is detached, and the OK button has no
                // listener, so it only closes the dialog.
                RoundedAlertDialog dlg = new RoundedAlertDialog(o.requireContext());
                dlg.setTitle(title);
                dlg.setMessage(message);
                dlg.setPositiveButton(R.string.ok, null);
                dlg.show();
                break;
            }
            case 9: {
                DeveloperOptionsFragment o = (DeveloperOptionsFragment) target;
                StepInfo info = (StepInfo) captured;
                String title = info.infoTitle;
                String message = info.infoBody;
                RoundedAlertDialog dlg = new RoundedAlertDialog(o.requireContext());
                dlg.setTitle(title);
                dlg.setMessage(message);
                dlg.setPositiveButton(R.string.ok, null);
                dlg.show();
                break;
            }
            case 10: {
                AdbSetupFragment o = (AdbSetupFragment) target;
                StepInfo info = (StepInfo) captured;
                String title = info.infoTitle;
                String message = info.infoBody;
                RoundedAlertDialog dlg = new RoundedAlertDialog(o.requireContext());
                dlg.setTitle(title);
                dlg.setMessage(message);
                dlg.setPositiveButton(R.string.ok, null);
                dlg.show();
                break;
            }
            // Kind 11 and the default branch both pass the popup layer to a view from
            // app.overlay3; any unlisted kind, including a negative one, takes the default bundle
            // picker path.
            case 11: ((FloatingPanelView) target).dismissPopup((FrameLayout) captured); break;
            default: ((BundlePickerView) target).removeOverlay((FrameLayout) captured); break;
        }
    }
}
