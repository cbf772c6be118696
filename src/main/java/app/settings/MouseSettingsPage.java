/*
 * Builds the mouse settings page eagerly in its constructor: a Basic Settings panel is filled from
 * saved preferences and wired to its listeners, then one navigation row per slot of every bundle
 * that exposes a slot holder. Bundle rows pick their title and detail view by slot type. Each
 * detail view is created lazily and kept on its slot.
 */
package app.settings;

import android.content.Context;
import android.widget.LinearLayout;

import app.bridge.SettingsStore;
import app.bundle.BundleRegistry;
import app.plugin.BundleEntry;
import app.recoil.GeneralRecoilPlugin;
import app.recoil.GeneralSlot;
import app.recoil.GeneralSlotHolder;
import app.recoil.MouseSettingsView;
import app.recoil2.PubgPlugin;
import app.recoil2.RecoilSettingsView;
import moe.heroman.eventtest.R;
import ui.SliderChangeListener;

import java.util.ArrayList;

/**
 * Mouse Settings page:
 * - Basic Settings entry
 * - One settings entry per registered bundle
 */
public final class MouseSettingsPage extends SettingsPanel {

    public MouseSettingsPage(Context ctx) {
        super(ctx);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; these params are shared by every nav row
        // this page adds.
        LinearLayout.LayoutParams fw = new LinearLayout.LayoutParams(
                -1, -2);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                -1, dp(1));
        dividerParams.topMargin = dp(6);
        dividerParams.bottomMargin = dp(6);

        // --- Basic Settings nav entry ---
        String basicTitle = getContext().getString(R.string.basic_settings);
        BasicSettingsPanel basicPanel = new BasicSettingsPanel(getContext());
        // Provisional index; it is replaced once the saved rate has been matched below.
        basicPanel.pollingRateIndex = 2;
        basicPanel.sensitivity = SettingsStore.getInstance().prefs.getFloat("mouse_sensitivity", 1.0f);
        // The saved rate is read as a delay value, not as an index into the label table.
        int delay = SettingsStore.getInstance().prefs.getInt("mouse_polling_rate", 750);
        // Unknown saved rates fall back to 750
        int best = 750;
        // Keeps the saved delay only if it equals one of the first five delays; otherwise 750 is
        // used.
        for (int i = 0; i < 5; i++) {
            if (SettingsStore.delays[i] == delay) { best = delay; break; }
        }
        int rateIndex = 2;
        // Maps the chosen delay to its position; if 750 itself is not among the five, the index
        // stays 2.
        for (int i = 0; i < 5; i++) {
            if (SettingsStore.delays[i] == best) { rateIndex = i; break; }
        }
        basicPanel.pollingRateIndex = rateIndex;

        // --- Sensitivity ---
        LinearLayout sensyRow = basicPanel.createSliderRow(basicPanel.getContext().getString(R.string.sensitivity), basicPanel.sensitivity,
                0.2f, 5.0f, 0.1f, false, new MousePollingHandler(basicPanel));

        // --- Cursor Size ---
        LinearLayout cursorRow = basicPanel.createSliderRow(basicPanel.getContext().getString(R.string.cursor_size),
                SettingsStore.getInstance().prefs.getInt("pointer_size", 24),
                16f, 48f, 1f, false, new SliderChangeListener(1));

        // --- Polling Rate ---
        LinearLayout rateRow = basicPanel.rateRow = basicPanel.createChoiceRow(basicPanel.getContext().getString(R.string.polling_rate),
                BasicSettingsPanel.pollingRateLabels, basicPanel.pollingRateIndex, new MousePollingHandler(basicPanel));

        // --- About entry ---
        LinearLayout about = basicPanel.createNavRow(basicPanel.getContext().getString(R.string.about), new AboutPanel(basicPanel.getContext()));

        // Separate LayoutParams objects are built for the basic panel's rows instead of reusing
        // this page's.
        LinearLayout.LayoutParams fullW = new LinearLayout.LayoutParams(-1, -2);
        LinearLayout.LayoutParams aboutParams = new LinearLayout.LayoutParams(-1, -2);
        LinearLayout.LayoutParams rowDividerParams = new LinearLayout.LayoutParams(-1, basicPanel.dp(1));
        rowDividerParams.topMargin = basicPanel.dp(6);
        rowDividerParams.bottomMargin = basicPanel.dp(6);

        // Add order fixes the on-screen order: sensitivity, cursor size, polling rate, then About,
        // with dividers between rows but none after About.
        basicPanel.addView(sensyRow, fullW); basicPanel.addView(basicPanel.createDivider(), rowDividerParams);
        basicPanel.addView(cursorRow, fullW); basicPanel.addView(basicPanel.createDivider(), rowDividerParams);
        basicPanel.addView(rateRow, fullW); basicPanel.addView(basicPanel.createDivider(), rowDividerParams);
        basicPanel.addView(about, aboutParams);

        // The basic panel appears only as the target of this nav row, not inline on the page.
        addView(createNavRow(basicTitle, basicPanel), fw);

        // --- Bundle provider entries ---
        BundleRegistry registry = BundleRegistry.getInstance();
        ArrayList<GeneralSlotHolder> holders = new ArrayList<>();
        // Bundles whose getSlotHolder returns null get no entry on this page.
        for (BundleEntry entry : registry.bundles) {
            GeneralSlotHolder holder = entry.getSlotHolder();
            if (holder != null) {
                holders.add(holder);
            }
        }
        for (GeneralSlotHolder er : holders) {
            ArrayList<GeneralSlot> slots = new ArrayList<>();
            // Holder type 0 yields a general slot of type 0; any other holder type yields a slot
            // of type 1.
            switch (er.type) {
                case 0: {
                    slots.add(new GeneralSlot(er, 0));
                    break;
                }
                default: {
                    slots.add(new GeneralSlot(er, 1));
                    break;
                }
            }
            for (GeneralSlot slot : slots) {
                // Divider between entries
                addView(createDivider(), dividerParams);

                String entryName;
                switch (slot.type) {
                    case 0:
                        // A type 0 slot's host must be a GeneralRecoilPlugin and any other type's
                        // host a PubgPlugin, or these casts throw ClassCastException.
                        entryName = ((GeneralRecoilPlugin) slot.owner.host).context.getString(R.string.general_recoil_entry);
                        break;
                    default:
                        entryName = ((PubgPlugin) slot.owner.host).context.getString(R.string.pubg_recoil_title);
                        break;
                }
                SettingsPanel entryPanel;
                switch (slot.type) {
                    case 0: {
                        // The view is created only when the slot has none yet, and it is stored on
                        // the slot for reuse.
                        if (slot.entryView == null) {
                            final GeneralRecoilPlugin r0 = (GeneralRecoilPlugin) slot.owner.host;
                            slot.entryView = new MouseSettingsView(r0.context, r0.recoilController);
                        }
                        entryPanel = (MouseSettingsView) slot.entryView;
                        break;
                    }
                    default: {
                        if (slot.entryView == null) {
                            final PubgPlugin r1 = (PubgPlugin) slot.owner.host;
                            slot.entryView = new RecoilSettingsView(r1.context, r1.controller);
                        }
                        entryPanel = (RecoilSettingsView) slot.entryView;
                        break;
                    }
                }
                addView(createNavRow(entryName, entryPanel), fw);
            }
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.mouse_settings_title);
    }
}
