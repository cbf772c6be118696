package app.activation;

import android.util.Log;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.config.RCConfigManager;
import app.config.RemoteConfig;
import app.core.RecoilModuleTask;
import app.overlay3.GeneralPatternConfigManager;
import app.recoil.GeneralRecognitionController;
import app.recoil.MouseSettingsView;
import app.recoil.RecoilController;
import app.recoil2.RecoilManager;
import app.recoil2.RecoilSettingsView;
import app.settings.ValueListener;
import app.task.TaskHolder;
import settings.SensitivitySettings;

import java.io.IOException;

import javax.net.ssl.SSLProtocolException;

import moe.heroman.eventtest.adbhelper.AdbClient;
import moe.heroman.eventtest.adbhelper.AdbKey;

/**
 * 无线端口查找器
 */
public final class WirelessPortFinder implements PortFinder, ValueListener, AccessibilityViewCommand {

    public final Object wirelessActivator;
    public final int port;
    public final int kind;

    public WirelessPortFinder(Object wirelessActivator, int port, int kind) {
        this.wirelessActivator = wirelessActivator;
        this.port = port;
        this.kind = kind;
    }

    @Override
    public final int findPort(AdbKey adbKey) {
        ActivationDispatcher dispatcher = ((WirelessActivator) this.wirelessActivator).listener;

        // 1. 尝试无线调试端口
        int wirelessPort = AdbPort.wireless();
        if (wirelessPort > 0) {
            try (AdbClient client = new AdbClient("127.0.0.1", wirelessPort, adbKey)) {
                client.connect();
                client.shellCommand("true", output -> {
                });
                return wirelessPort;
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // 2. 尝试切换到 tcpip 模式
        int usbPort = this.port;
        // Step 2 runs only with a known port from the caller. Otherwise the error is reported
        // directly.
        if (usbPort > 0) {
            try (AdbClient client = new AdbClient("127.0.0.1", usbPort, adbKey)) {
                client.connect();
                try {
                    // The IOException is ignored because the connection may drop once the switch
                    // takes effect.
                    client.command("tcpip:5555"); // 触发无线端口开放
                } catch (IOException e) {
                    e.getMessage();
                }
            } catch (SSLProtocolException e) {
                dispatcher.onError("Device not paired for wireless debugging. Please pair first.");
                return -1;
            } catch (Exception e) {
                Log.e("WirelessActivation", "Failed to switch to tcpip mode", e);
                dispatcher.onError("Failed to switch to tcpip mode: " + e.getMessage());
                return -1;
            }

            // 重试端口 5555（最多 5 次，每次等待时间递增 1 秒）
            int retryDelay = 0;
            for (int attempt = 1; attempt <= 5; attempt++) {
                try {
                    if (retryDelay > 0) {
                        Thread.sleep(retryDelay);
                    }
                    try (AdbClient client = new AdbClient("127.0.0.1", 5555, adbKey)) {
                        client.connect();
                    }
                    // Only a successful connect is checked here. No command is sent.
                    return 5555;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    e.getMessage();
                    retryDelay += 1000;
                }
            }
            dispatcher.onError("Failed to reconnect on tcpip port 5555");
            return -1;
        }

        dispatcher.onError("No wireless debugging connection found. Please pair and enable wireless debugging.");
        return -1;
    }

    @Override
    public void onValueChanged(float progress) {
        // kind 1 drives MouseSettingsView, and any other kind drives RecoilSettingsView. port is
        // the index of the slot being changed.
        switch (kind) {
            case 1:
                MouseSettingsView mouseSettingsView = (MouseSettingsView) wirelessActivator;
                int val = this.port;
                // Scales 0..1 to a percentage with a floor of 1. For example, 0.5 gives 50 and
                // 0.004 rounds to 0, which is raised to 1.
                int threshold = Math.max(1, Math.round(progress * 100.0f));
                mouseSettingsView.values[val] = threshold;
                SensitivitySettings settings = mouseSettingsView.settings;
                if (settings != null) {
                    settings.setScopeSensitivity(val, threshold);
                    GeneralPatternConfigManager.getInstance().stagePattern(mouseSettingsView.settings);
                } else {
                    // With no settings loaded yet, values are buffered. pendingScheduled makes
                    // sure only one load is queued, however many changes arrive.
                    mouseSettingsView.pending.put(val, threshold);
                    if (!mouseSettingsView.pendingScheduled) {
                        mouseSettingsView.pendingScheduled = true;
                        GeneralPatternConfigManager.getInstance().loadActivePattern(new TaskHolder(23, mouseSettingsView));
                    }
                }
                mouseSettingsView.dirty = true;
                GeneralRecognitionController controller = mouseSettingsView.recoilController;
                if (controller != null && controller.scopeState != null) {
                    controller.scopeState.reloadPattern();
                    break;
                }
                break;
            default:
                RecoilSettingsView recoilSettingsView = (RecoilSettingsView) wirelessActivator;
                int val2 = this.port;
                int threshold2 = Math.max(1, Math.round(progress * 100.0f));
                recoilSettingsView.recoilCoefficients[val2] = threshold2;
                RemoteConfig savedPattern = recoilSettingsView.savedPattern;
                if (savedPattern != null) {
                    savedPattern.setThreshold(val2, threshold2);
                    RCConfigManager.getInstance().tryRestore(recoilSettingsView.savedPattern);
                } else {
                    // Same buffering as the mouse case, guarded by queued.
                    recoilSettingsView.cache.put(val2, threshold2);
                    if (!recoilSettingsView.queued) {
                        recoilSettingsView.queued = true;
                        RCConfigManager.getInstance().exportConfig(new RecoilModuleTask(3, recoilSettingsView));
                    }
                }
                recoilSettingsView.dirty = true;
                RecoilManager recoilManager = recoilSettingsView.overlay;
                if (recoilManager != null) {
                    RecoilController recoilController = recoilManager.recoilWorker;
                    if (recoilController != null) {
                        // reloadPattern runs while holding the controller's lock.
                        synchronized (recoilController) {
                            recoilController.reloadPattern();
                            break;
                        }
                    }
                }
                break;
        }
    }

    /** Sets the side sheet's state; setState itself rejects 1 (dragging) and 2 (settling). */
    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.wirelessActivator;
        sideSheetBehavior.setState(this.port);
        return true;
    }
}
