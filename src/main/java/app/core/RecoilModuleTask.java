package app.core;

import app.ui2.ToolbarItemListener;
import app.config.ExportCallback;
import app.config.LoadCallback;
import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.config.WeaponTable;
import app.recoil.EventMessage;
import app.plugin.PluginTask;
import app.recoil2.GraphActionHandler;
import app.recoil2.PubgToolbarItem;
import app.recoil.RecoilController;
import app.recoil2.RecoilManager;
import app.recoil2.RecoilSettingsView;
import app.ui.UiUtils;
import app.ui2.MessageListener;

import moe.heroman.eventtest.R;
import moe.heroman.eventtest.floatingservice.FloatingService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class RecoilModuleTask implements MessageListener, PluginTask, ExportCallback, LoadCallback {

    public final int kind;
    public final Object target;

    public RecoilModuleTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /** Multiplies the factors that the map holds for the given muzzle, grip, stock and stance. */
    public static double computeMultiplier(Map map, int muzzle, int grip, int stock, int stance) {
        String muzzleName = WeaponTable.muzzleNameForSlot(muzzle);
        double factor = 1.0d;
        if (muzzleName != null) {
            Double value = (Double) map.get(muzzleName);
            if (value != null) {
                factor = 1.0d * value.doubleValue();
            }
        }
        String gripName = WeaponTable.gripNameForSlot(grip);
        if (gripName != null) {
            Double value = (Double) map.get(gripName);
            if (value != null) {
                factor *= value.doubleValue();
            }
        }
        String stockName = stock == 1 ? "generalStock" : null;
        if (stockName != null) {
            Double value = (Double) map.get(stockName);
            if (value != null) {
                factor *= value.doubleValue();
            }
        }
        String stanceName = stance == 1 ? "crouch" : stance == 2 ? "prone" : null;
        if (stanceName != null) {
            Double value = (Double) map.get(stanceName);
            if (value != null) {
                return factor * value.doubleValue();
            }
        }
        return factor;
    }

    @Override
    public void onDone() {
        switch (this.kind) {
            case 1:
                RecoilManager recoilManager = ((PubgToolbarItem) ((ToolbarItemListener) this.target).item).plugin.controller;
                if (recoilManager != null) {
                    recoilManager.updateRegion();
                }
                PubgToolbarItem.resetRecognitionControl((PubgToolbarItem) ((ToolbarItemListener) this.target).item, ((ToolbarItemListener) this.target).menu);
                break;
            default:
                RecoilController recoilController = ((GraphActionHandler) this.target).session.recoilWorker;
                if (recoilController != null) {
                    recoilController.reloadPattern();
                }
                break;
        }
    }

    @Override
    public void onExported(RemoteConfig remoteConfig) {
        ((RecoilSettingsView) this.target).savedPattern = remoteConfig;
        RecoilSettingsView recoilSettingsView = (RecoilSettingsView) this.target;
        recoilSettingsView.queued = false;
        HashMap map = recoilSettingsView.cache;
        Integer num = recoilSettingsView.pendingBarValue;
        if (num != null) {
            remoteConfig.setBaseScale(num);
            recoilSettingsView.pendingBarValue = null;
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            remoteConfig.setThreshold((Integer) entry.getKey(), (Integer) entry.getValue());
        }
        map.clear();
        RCConfigManager.getInstance().tryRestore(recoilSettingsView.savedPattern);
        if (recoilSettingsView.detached) {
            RCConfigManager manager = RCConfigManager.getInstance();
            if (!manager.hasPending) {
                return;
            }
            manager.commitPending(new EventMessage(7));
        }
    }

    @Override
    public void onMessage(String str) {
        switch (this.kind) {
            case 1:
                UiUtils.logMessage("Failed to save recognition node configurations: ", str, "PubgPlugin");
                FloatingService.instance.dispatchToController(((PubgToolbarItem) ((ToolbarItemListener) this.target).item).plugin.context.getString(R.string.toast_save_nodes_failed));
                break;
            default:
                UiUtils.logMessage("Failed to save RCConfig: ", str, "RecoilControlModule");
                break;
        }
    }

    @Override
    public void onStart() {
        ((RecoilSettingsView) this.target).queued = false;
        RecoilSettingsView recoilSettingsView = (RecoilSettingsView) this.target;
        recoilSettingsView.pendingBarValue = null;
        recoilSettingsView.cache.clear();
    }

    @Override
    public void start() {
        ((RecoilController) this.target).start();
    }

    @Override
    public void stop() {
        ((RecoilController) this.target).stop();
    }

    public RecoilModuleTask(GraphActionHandler graphActionHandler, String str) {
        this.kind = 4;
        this.target = graphActionHandler;
    }
}
