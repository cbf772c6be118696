package app.recoil;

import android.content.Context;

import java.util.HashSet;
import java.util.Objects;

import app.core.ProfileInstallerHelper;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.bridge.SettingsStore;
import app.task.TaskHolder;
import app.plugin.BundleEntry;
import app.plugin.PluginTask;
import app.menu.MenuGroup;
import app.panel.OverlayGroup;
import app.panel.PatternGroup;

public final class GeneralRecoilPlugin extends BundleEntry {

    public GeneralPlugin menuPlugin;
    public RecogBarView barView;
    public GeneralPlugin overlayPlugin;
    public GeneralRecognitionController recoilController;
    public GeneralPlugin patternPlugin;
    public GeneralSlotHolder settingsState;
    public ScopeInputHandler inputHandler;

    @Override
    public final PatternGroup getPatternGroup() {
        return patternPlugin;
    }

    @Override
    public final MenuGroup getMenuGroup() {
        return menuPlugin;
    }

    @Override
    public final OverlayGroup getOverlayGroup() {
        return overlayPlugin;
    }

    @Override
    public final PluginTask createActiveTask() {
        if (!enabled || recoilController == null || recoilController.scopeState == null) {
            return null;
        }
        return new TaskHolder(22, recoilController.scopeState);
    }

    @Override
    public final GeneralSlotHolder getSlotHolder() {
        return settingsState;
    }

    @Override
    public final ScopeInputHandler getInputHandler() {
        return inputHandler;
    }

    @Override
    public final HashSet getSupportedTypes() {
        HashSet set = new HashSet();
        set.add("*");
        return set;
    }

    @Override
    public final String getPluginName() {
        return "general_recoil_plugin";
    }

    @Override
    public final void start(String newConfigName) {
        if (!enabled) {
            configName = newConfigName;
            enabled = true;
        }
        GeneralPatternConfigManager.getInstance().switchAccount(newConfigName, new GeneralPlugin(this, newConfigName));
        GeneralRecognitionConfigManager.getInstance().loadForUser(newConfigName, new ProfileInstallerHelper(29));
        if (SettingsStore.getInstance().isRecoilEnabled() && recoilController != null) {
            recoilController.start();
        }
    }

    @Override
    public final void changeTarget(String aString) {
        if (Objects.equals(aString, configName)) {
            return;
        }
        configName = aString;
        GeneralPatternConfigManager.getInstance().switchAccount(aString, new GeneralPlugin(this, aString));
        GeneralRecognitionConfigManager.getInstance().loadForUser(aString, new ProfileInstallerHelper(29));
    }

    @Override
    public final void stop() {
        if (recoilController != null) {
            recoilController.stop();
        }
        GeneralPatternConfigManager.getInstance().switchAccount(null, null);
        GeneralRecognitionConfigManager.getInstance().loadForUser(null, null);
        if (!enabled) {
            return;
        }
        enabled = false;
        configName = null;
    }

    @Override
    public final void attach(Context aContext) {
        context = aContext.getApplicationContext();
        barView = new RecogBarView(aContext);
        recoilController = new GeneralRecognitionController(aContext, barView);
        menuPlugin = new GeneralPlugin(this);
        settingsState = new GeneralSlotHolder(this, 0);
        inputHandler = new ScopeInputHandler(this, 0);
        overlayPlugin = new GeneralPlugin(this);
        patternPlugin = new GeneralPlugin(this);
    }

    @Override
    public final void detach() {
        if (recoilController != null) {
            recoilController.stop();
            recoilController = null;
        }
        barView = null;
        if (enabled) {
            stop();
        }
        context = null;
    }
}
