/*
 * Writes switch changes from an AdvancedSettingsView into its settings and sends the updated
 * settings to the view's listener. The border switch also sets alpha, width and enabled as a fixed
 * pair of presets, while the fullscreen switch changes only its own flag.
 */
package app.settings2;

import android.widget.CompoundButton;

/**
 * Toggle for AdvancedSettingsView controls. Implements CompoundButton.OnCheckedChangeListener.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final AdvancedSettingsView owner;
    /**
     * Only 0 picks the border handler; any other value is treated as the fullscreen switch.
     */
    public final int kind; // 0=border, 1=fullscreen

    public ToggleListener(AdvancedSettingsView owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 0: onBorderToggled(button, checked); break;
            default: onFullscreenToggled(button, checked); break;
        }
    }

    private void onBorderToggled(CompoundButton button, boolean checked) {
        AdvancedSettingsView ctx = owner;
        ctx.settings.showBorder = checked;
        // Checked sets alpha and width to 60 and enabled to true; unchecked restores 100, 100 and
        // false.
        if (checked) {
            ctx.settings.alpha = 60;
            ctx.settings.width = 60;
            ctx.settings.enabled = true;
        } else {
            ctx.settings.alpha = 100;
            ctx.settings.width = 100;
            ctx.settings.enabled = false;
        }
        // The listener is called after every field has been written, so it never sees a
        // half-updated settings object.
        if (ctx.listener != null) ctx.listener.bind(ctx.settings);
    }

    private void onFullscreenToggled(CompoundButton button, boolean checked) {
        AdvancedSettingsView ctx = owner;
        // Only the fullscreen flag changes here; border presets keep their values.
        ctx.settings.fullscreen = checked;
        if (ctx.listener != null) ctx.listener.bind(ctx.settings);
    }
}
