package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.activation.ActivationManager;
import app.activation.ActivationTimeout;
import app.activation.AdbActivator;
import app.activation.PortFinder;
import app.activation.RootActivator;
import app.activation.ShizukuActivator;
import app.bridge.ViewManagerDelegate;
import app.config.RCConfigManager;
import app.core.LayoutBehavior;
import app.net.ShareManager;
import app.overlay.MappingConfigManager;
import app.overlay.ResultPanelCallback;
import app.overlay.SavedProfile;
import app.overlay3.Bundle2;
import app.overlay3.BundleItem;
import app.overlay3.GeneralPatternConfigManager;
import app.overlay3.GeneralRecognitionConfigManager;
import app.overlay3.OverlayCallback;
import app.overlay3.PatternResultPresenter;
import app.recoil.RecogBarView;
import app.settings3.UiTask;
import eventauth.JsonValue;
import moe.heroman.eventtest.R;
import moe.heroman.eventtest.adbhelper.AdbClient;
import moe.heroman.eventtest.adbhelper.AdbKey;
import moe.heroman.eventtest.auth.NativeAuth;
import rikka.shizuku.ShizukuRemoteProcess;

/**
 * BackgroundTask — work off the main thread, or its result on it, by kind:
 * <ul>
 * <li>loading a user's config list into its manager (0 and 4 recognition, 7 and 9 mapping, 18
 * pattern, 22 general recognition, 29 RC), each its own configs, then the manager's list refresh
 * (a ConfigTask);</li>
 * <li>a rename's result on the main thread (1 recognition, 8 mapping, 19 pattern, 23 general
 * recognition): the config takes the new name;</li>
 * <li>starting the privileged touch service (12 over ADB, 13 as root, 14 through Shizuku): it
 * counts as running once it writes its first output, and its exit is reported;</li>
 * <li>6 importing a share code, 16 the general plugin's bar texts, 27 two tasks in a row, and the
 * hardware-id line of the settings page (the (template, context, view) constructor).</li>
 * </ul>
 */
public final class BackgroundTask implements Runnable {
    public static final String LAUNCH = "app_process /data/local/tmp --nice-name=et_touch moe.heroman.eventtest.shellprocess.TouchService ";

    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /** The hardware-id worker: shows String.format(template, version, hwid) in view. */
    public BackgroundTask(String template, Context context, TextView view) {
        this(template, context, view, 3);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 4: {
                RecognitionConfigManager mgr = (RecognitionConfigManager) first;
                list(mgr.mainHandler, NativeAuth.RECOGNITION, 2, () -> RecognitionConfigManager.resolveOverride("Failed to load configs"));
                return;
            }
            case 7:
            case 9: {
                MappingConfigManager mgr = (MappingConfigManager) first;
                list(mgr.mainHandler, NativeAuth.MAPPING, 6, () -> MappingConfigManager.resolveBundleName("Failed to load configs"));
                return;
            }
            case 18: {
                GeneralPatternConfigManager mgr = (GeneralPatternConfigManager) first;
                list(mgr.mainHandler, NativeAuth.PATTERN, 7, () -> GeneralPatternConfigManager.resolveName("Failed to load configs"));
                return;
            }
            case 22: {
                GeneralRecognitionConfigManager mgr = (GeneralRecognitionConfigManager) first;
                list(mgr.mainHandler, NativeAuth.RECOGNITION, 11, () -> GeneralRecognitionConfigManager.resolveId("Failed to load configs"));
                return;
            }
            case 29: {
                RCConfigManager mgr = (RCConfigManager) first;
                list(mgr.mainHandler, NativeAuth.PATTERN, 14, () -> RCConfigManager.resolveError("Failed to load configs"));
                return;
            }
            case 1:
                ((CloudConfig) first).name = (String) second;
                ((DialogCallback) third).onDone();
                return;
            case 8:
                ((SavedProfile) first).name = (String) second;
                ((ResultPanelCallback) third).onDone();
                return;
            case 19:
                ((Bundle2) first).name = (String) second;
                ((PatternResultPresenter) third).onDone();
                return;
            case 23:
                ((BundleItem) first).name = (String) second;
                ((OverlayCallback) third).onDone();
                return;
            case 3: {
                Context context = (Context) second;
                String hwid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                new Handler(Looper.getMainLooper()).post(new UiTask(third, 0, String.format((String) first, "26.0.3 (29)", hwid)));
                return;
            }
            case 6: {
                ShareManager manager = (ShareManager) first;
                ViewManagerDelegate delegate = (ViewManagerDelegate) second;
                // Stored under the owner the asking panel's store lists with (its kind as in MainThreadTask 9).
                String owner = delegate.kind == 1 ? RCConfigManager.getInstance().userId
                        : delegate.kind == 2 ? RecognitionConfigManager.getInstance().configId
                        : delegate.kind == 10 ? MappingConfigManager.getInstance().bundleId
                        : delegate.kind == 16 ? GeneralPatternConfigManager.getInstance().currentUserId
                        : GeneralRecognitionConfigManager.getInstance().userId;
                NativeAuth.ShareImportResult result = NativeAuth.importShare((String) third, owner);
                if (result == null) {
                    String error = NativeAuth.getLastErrorMessage();
                    manager.mainHandler.post(() -> delegate.onMessage(error != null ? error : "Import failed"));
                } else {
                    manager.dispatchImportResult(result, delegate);
                }
                return;
            }
            case 12:
                startOverAdb();
                return;
            case 13:
                startAsRoot();
                return;
            case 14:
                startThroughShizuku();
                return;
            case 16: {
                RecogBarView bar = (RecogBarView) first;
                bar.text = (String) second;
                bar.shortcut = (String) third;
                bar.requestLayout();
                bar.invalidate();
                return;
            }
            default:
                // The first task shows toasts and starts activities: it runs on the main thread.
                new Handler(Looper.getMainLooper()).post((Runnable) second);
                ((Runnable) third).run();
        }
    }

    /** Lists the configs of type for the user (second) and posts the manager's refresh, or the error. */
    private void list(Handler handler, int type, int refresh, Supplier<String> error) {
        String user = (String) second;
        NativeAuth.ConfigSummary[] summaries = NativeAuth.listConfigs(type, user);
        if (summaries != null && type == NativeAuth.RECOGNITION) {
            summaries = ownLayouts(user, summaries, first instanceof RecognitionConfigManager ? "pubg_recognition" : "general_recognition");
        }
        if (summaries != null && type == NativeAuth.PATTERN) {
            summaries = ownPatterns(user, summaries, first instanceof RCConfigManager);
        }
        if (summaries != null) {
            handler.post(new ConfigTask(first, user, summaries, third, refresh));
        } else {
            String message = error.get();
            handler.post(() -> AuthRunnable.report(third, message));
        }
    }

    /** PUBG and general layouts share the store: a panel lists those whose nodes (key 2) are its own, and empty ones. */
    private static NativeAuth.ConfigSummary[] ownLayouts(String user, NativeAuth.ConfigSummary[] summaries, String tag) {
        ArrayList<NativeAuth.ConfigSummary> own = new ArrayList<>();
        for (NativeAuth.ConfigSummary summary : summaries) {
            long handle = NativeAuth.getRecognition(user, summary.guid);
            List<JsonValue> nodes = LayoutBehavior.readTagList(NativeAuth.getConfigSealed(15, handle));
            NativeAuth.releaseConfig(handle);
            if (nodes.isEmpty() || tag.equals(nodes.get(0).getString(2, null))) {
                own.add(summary);
            }
        }
        return own.toArray(new NativeAuth.ConfigSummary[0]);
    }

    /**
     * PUBG recoil configs and general patterns share the store: the recoil list (pubg) takes those with weapon
     * groups (key 84), the general one those with scope curves (key 95), and both the empty ones.
     */
    public static NativeAuth.ConfigSummary[] ownPatterns(String user, NativeAuth.ConfigSummary[] summaries, boolean pubg) {
        ArrayList<NativeAuth.ConfigSummary> own = new ArrayList<>();
        for (NativeAuth.ConfigSummary summary : summaries) {
            long handle = NativeAuth.getPattern(user, summary.guid);
            JsonValue pattern = LayoutBehavior.readTag(NativeAuth.getConfigSealed(16, handle));
            NativeAuth.releaseConfig(handle);
            if (pattern == null || pattern.hasKey(pubg ? 84 : 95)) {
                own.add(summary);
            }
        }
        return own.toArray(new NativeAuth.ConfigSummary[0]);
    }

    private void startOverAdb() {
        AdbActivator activator = (AdbActivator) first;
        ActivationManager manager = (ActivationManager) activator.listener.target;
        AdbKey key = new AdbKey();
        int port = ((PortFinder) second).findPort(key);
        String packagePath = port > 0 ? AdbActivator.getPackagePath(port, key) : null;
        if (packagePath == null) {
            // A port finder that failed has already reported why.
            if (manager.state == 2) {
                activator.listener.onError("ADB activation failed: cannot reach adbd or resolve the package path");
            }
            return;
        }
        try (AdbClient client = new AdbClient("127.0.0.1", port, key)) {
            activator.client = client;
            client.connect();
            boolean[] started = {false};
            client.shellCommand("export CLASSPATH=" + packagePath + "/base.apk; " + LAUNCH + third, output -> {
                if (!started[0]) {
                    started[0] = true;
                    manager.handler.post(new ActivationTimeout(manager, 1));
                }
            });
        } catch (Exception e) {
            if (!manager.cancelled && manager.state == 2) {
                activator.listener.onError("ADB activation failed: " + e.getMessage());
                return;
            }
        }
        manager.handler.post(new ActivationTimeout(manager, 0));
    }

    private void startAsRoot() {
        RootActivator activator = (RootActivator) first;
        ActivationManager manager = (ActivationManager) activator.listener.target;
        try {
            Process process = Runtime.getRuntime().exec("su");
            activator.process = process;
            DataOutputStream shell = new DataOutputStream(process.getOutputStream());
            shell.writeBytes((String) second);
            shell.writeBytes((String) third);
            // The shell then ends with the service, so that its output ends when the service dies.
            shell.writeBytes("exit\n");
            shell.flush();
            pump(process.getInputStream(), manager);
        } catch (Exception e) {
            if (!manager.cancelled) {
                activator.listener.onError("Root activation failed: " + e.getMessage());
            }
        }
    }

    private void startThroughShizuku() {
        ShizukuActivator activator = (ShizukuActivator) first;
        ActivationManager manager = (ActivationManager) activator.listener.target;
        ShizukuRemoteProcess process = ShizukuActivator.startRemoteProcess((String[]) second, null);
        if (process == null) {
            activator.listener.onError(activator.context.getString(R.string.activation_no_native_path));
            return;
        }
        activator.process = process;
        try {
            pump(process.getInputStream(), manager);
        } catch (Exception e) {
            manager.handler.post(new ActivationTimeout(manager, 0));
        }
    }

    /** Reads the service's output: its first line means it is running, the end that it exited. */
    private static void pump(InputStream output, ActivationManager manager) throws java.io.IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(output));
        boolean started = false;
        while (reader.readLine() != null) {
            if (!started) {
                started = true;
                manager.handler.post(new ActivationTimeout(manager, 1));
            }
        }
        manager.handler.post(new ActivationTimeout(manager, 0));
    }
}
