package app.recoil2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import app.bridge.SettingsStore;
import app.config.RCConfigManager;
import app.menu.MenuGroup;
import app.panel.OverlayGroup;
import app.panel.PatternGroup;
import app.plugin.BundleEntry;
import app.plugin.PluginTask;
import app.recoil.GeneralSlotHolder;
import app.recoil.HudTypeHolder;
import app.recoil.ScopeInputHandler;
import app.task.TaskHolder;
import app.ui.UiUtils;
import app.ui2.RecognitionConfigManager;

/**
 * PubgPlugin — the PUBG recoil plugin, the twin of GeneralRecoilPlugin: for the signed-in account
 * it loads the RC patterns and recognition layouts and, with PUBG recoil on, runs the recoil
 * module (controller); it offers the HUD bar, two ball-menu items and three mapping-node types.
 */
public final class PubgPlugin extends BundleEntry implements RecoilCallback, MenuGroup, OverlayGroup, PatternGroup {
    public RecoilManager controller;
    public GeneralSlotHolder settingsState;
    public ScopeInputHandler inputHandler;

    @Override
    public String getPluginName() {
        return "pubg_recoil_plugin";
    }

    @Override
    public HashSet getSupportedTypes() {
        HashSet set = new HashSet();
        set.add("com.tencent.tmgp.pubgmhd");
        set.add("com.tencent.ig");
        return set;
    }

    @Override
    public PatternGroup getPatternGroup() {
        return this;
    }

    @Override
    public MenuGroup getMenuGroup() {
        return this;
    }

    @Override
    public OverlayGroup getOverlayGroup() {
        return this;
    }

    @Override
    public PluginTask createActiveTask() {
        return enabled && controller != null ? new TaskHolder(22, controller.recoilWorker) : null;
    }

    @Override
    public GeneralSlotHolder getSlotHolder() {
        return settingsState;
    }

    @Override
    public ScopeInputHandler getInputHandler() {
        return inputHandler;
    }

    @Override
    public void start(String account) {
        if (!enabled) {
            configName = account;
            enabled = true;
        }
        load(account);
        if (controller != null && controller.processingThread == null
                && SettingsStore.getInstance().prefs.getBoolean("pubg_recoil_enabled", true)) {
            controller.startProcessing();
        }
    }

    @Override
    public void changeTarget(String account) {
        if (!Objects.equals(account, configName)) {
            configName = account;
            load(account);
        }
    }

    private void load(String account) {
        RCConfigManager.getInstance().loadConfig(account, account != null ? this : null);
        RecognitionConfigManager.getInstance().loadConfig(account, account != null ? this : null);
    }

    @Override
    public void stop() {
        if (controller != null) {
            controller.stopProcessing();
        }
        load(null);
        enabled = false;
        configName = null;
    }

    @Override
    public void attach(Context context) {
        this.context = context.getApplicationContext();
        controller = new RecoilManager(context);
        settingsState = new GeneralSlotHolder(this, 1);
        inputHandler = new ScopeInputHandler(this, 1);
    }

    @Override
    public void detach() {
        if (enabled) {
            stop();
        }
        controller = null;
        context = null;
    }

    /** A pattern or layout list arrived: the regions and the curve follow it. */
    @Override
    public void onDone() {
        if (controller != null) {
            controller.updateRegion();
            controller.recoilWorker.reloadPattern();
        }
    }

    @Override
    public void onMessage(String message) {
        UiUtils.logMessage("Failed to load config: ", message, "PubgPlugin");
    }

    @Override
    public ArrayList createMenuItems() {
        ArrayList items = new ArrayList();
        items.add(new PubgToolbarItem(this, 0));
        items.add(new PubgToolbarItem(this, 1));
        return items;
    }

    @Override
    public List<HudTypeHolder> getHolders() {
        ArrayList<HudTypeHolder> holders = new ArrayList<>();
        holders.add(new HudTypeHolder(this, 1));
        return holders;
    }

    @Override
    public ArrayList createExtraItems() {
        ArrayList factories = new ArrayList();
        for (int kind = 0; kind < 3; kind++) {
            factories.add(new PubgMenuItemFactory(this, kind));
        }
        return factories;
    }
}
