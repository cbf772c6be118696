/*
 * Passes a compound button's checked change to one of several targets, picked by the kind given at
 * construction. The target is cast to the type that kind expects, so a kind paired with the wrong
 * target object throws ClassCastException. Kinds 2 to 5 write the new state into a settings
 * object, then pass it on through a DispatchHolder or the owner's notifyChanged. The default kind
 * saves a preference and shows a restart dialog.
 */
package app.settings;

import app.ui2.DispatchHolder;


import app.action.ClickGestureItem;
import app.action.ContinuousTapItem;

import app.settings2.IndexedItem;
import app.settings2.RangeSettingsView;
import app.settings2.SettingsPanel;
import app.settings2.ConfigHolder;
import app.settings2.PlaybackSettingsView;

import app.settings3.ExitClickListener;
import app.settings3.SettingsFragment;

import app.bridge.SettingsStore;
import moe.heroman.eventtest.R;

public final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;
    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
        switch (this.kind) {
            // Kind 0 is what createSwitchRow installs. The target is that row's ToggleListener,
            // and it is called with no null check.
            case 0:
                ((ToggleListener)target).onToggled(checked);
                break;
            case 1:
                // Forwards the event unchanged to the chip's own listener; nothing happens when
                // there is none.
                android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
                        (android.widget.CompoundButton.OnCheckedChangeListener) this.target;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(button, checked);
                    break;
                }
                break;
            case 2:
                IndexedItem indexedItem = (IndexedItem) target;
                RangeSettingsView rangeSettingsView = indexedItem.target;
                // Index 3 writes enabledA and every other index writes enabledB. In both cases the
                // whole ClickGestureItem goes to bind() when the view has a listener, and is
                // otherwise only changed in place.
                switch (indexedItem.index) {
                    case 3:
                        ClickGestureItem clickGestureItem = rangeSettingsView.settings;
                        clickGestureItem.enabledA = checked;
                        DispatchHolder dispatchHolder = rangeSettingsView.listener;
                        if (dispatchHolder != null) {
                            dispatchHolder.bind(clickGestureItem);
                            break;
                        }
                        break;
                    default:
                        ClickGestureItem clickGestureItem2 = rangeSettingsView.settings;
                        clickGestureItem2.enabledB = checked;
                        DispatchHolder dispatchHolder2 = rangeSettingsView.listener;
                        if (dispatchHolder2 != null) {
                            dispatchHolder2.bind(clickGestureItem2);
                            break;
                        }
                        break;
                }
                break;
            case 3:
                SettingsPanel settings = (SettingsPanel) target;
                android.view.View container = settings.detailPanel;
                // 8 and 0 are View.GONE and View.VISIBLE. The detail panel shows only while the
                // switch is checked, and settings.fixed takes the same value before the change
                // listener is given the item.
                int vis = 8;
                if(checked) {
                    vis = 0;
                }
                container.setVisibility(vis);
                ContinuousTapItem settingsItem = settings.settings;
                settingsItem.fixed = checked;
                DispatchHolder changeListener = settings.changeListener;
                if (changeListener != null) {
                    changeListener.bind(settingsItem);
                }
                break;
            case 4:
                PlaybackSettingsView settingsView = (PlaybackSettingsView) target;
                settingsView.settings.lockDrag = checked;
                // Here the change is passed on by the view's own notifyChanged, not by a
                // DispatchHolder.
                settingsView.notifyChanged();
                break;
            case 5:
                ConfigHolder configHolder = (ConfigHolder)target;
                // Value 1 writes invertX; any other value writes invertY.
                switch (configHolder.value) {
                    case 1:
                        configHolder.owner.settings.invertX = checked;
                        configHolder.owner.notifyChanged();
                        break;
                    default:
                        configHolder.owner.settings.invertY = checked;
                        configHolder.owner.notifyChanged();
                        break;
                }
                break;
            // Every kind not matched above ends here, including negative kinds, so the target must
            // be a SettingsFragment. The flag is saved with apply(), which writes asynchronously.
            // The value is stored before the dialog opens. The dialog cannot be cancelled and has
            // only an OK button, wired to ExitClickListener.
            default:
                SettingsFragment settingsFragment = (SettingsFragment)target;
                SettingsStore.getInstance().prefs.edit().putBoolean("force_touch_compat_mode", checked).apply();
                new android.app.AlertDialog.Builder(settingsFragment.requireContext())
                        .setMessage(R.string.force_compat_restart).setCancelable(false)
                        .setPositiveButton(R.string.ok, new ExitClickListener()).show();
                return;
        }
    }
}
