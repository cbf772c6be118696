package app.settings2;

import android.view.View;

/**
 * BundleItemClickListener — an option of the joystick editor: group 0 picks the mode, 1 starts key
 * capture for a key value (index 0–4), 2 picks the key style.
 */
public final class BundleItemClickListener implements View.OnClickListener {
    public final SettingsPanelView owner;
    public final int index;
    public final int group;

    public BundleItemClickListener(SettingsPanelView owner, int index, int group) {
        this.owner = owner;
        this.index = index;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        switch (group) {
            case 0:
                owner.selectedMode = index;
                owner.settings.profile = index;
                owner.refreshModeButtons();
                owner.percentSection.setVisibility(index != SettingsPanelView.DEFAULT_MODE ? View.VISIBLE : View.GONE);
                break;
            case 1:
                owner.setSelectedIndex(index);
                return;
            default:
                owner.selectedStyle = index;
                owner.settings.keyMode = index;
                owner.refreshStyleButtons();
                owner.optionsSection.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
                break;
        }
        owner.notifyChanged();
    }
}
