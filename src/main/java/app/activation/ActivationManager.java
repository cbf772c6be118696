package app.activation;

import app.ui2.BackgroundTask;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;


import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import moe.heroman.eventtest.App;

import app.util.ColorUtil;
import app.util.MathUtil;

import moe.heroman.eventtest.R;
import rikka.shizuku.Shizuku;
import rikka.shizuku.ShizukuRemoteProcess;

/**
 * 激活管理器 (单例，状态机)
 */
public final class ActivationManager {

    /**
     * Created lazily with no locking. The Handler is bound to the main looper, so the timeout runs
     * on the main thread whatever thread builds the instance.
     */
    public static ActivationManager instance;

    public final ArrayList listeners = new ArrayList();
    /**
     * Dispatcher and timeout code write this field, as do cancel and beginActivation.
     */
    public volatile int state = 1;// 1=IDLE, 2=STARTING, 3=RUNNING
    /**
     * 0 means no activation has been started, or the last one was cancelled. stopActivation does
     * nothing in that case.
     */
    public volatile int mode = 0;
    public final Handler handler;
    public ActivationTimeout timeoutTask;
    public final ActivationDispatcher dispatcher;
    public final RootActivator rootActivator;
    public final ShizukuActivator shizukuActivator;
    public final AdbActivator adbActivator;
    public final WirelessActivator wirelessActivator;
    public volatile boolean cancelled;
    /**
     * -1 means no saved port. activateWithWireless then requires AdbPort.wireless() to be positive.
     */
    public int lastPort = -1;

    public ActivationManager() {
        this.handler = new Handler(Looper.getMainLooper());
        this.dispatcher = new ActivationDispatcher(0, this);
        this.rootActivator = new RootActivator(this.dispatcher);
        this.shizukuActivator = new ShizukuActivator(this.dispatcher);
        this.adbActivator = new AdbActivator(this.dispatcher);
        this.wirelessActivator = new WirelessActivator(this.dispatcher);
    }

    public static ActivationManager getInstance() {
        if (instance == null) {
            instance = new ActivationManager();
        }
        return instance;
    }

    public final void addListener(ActivationListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(ActivationListener listener) {
        this.listeners.remove(listener);
    }

    public final void notifyListeners(int state) {
        Object[] snapshot = this.listeners.toArray();
        for (Object o : snapshot) {
            ((ActivationListener) o).onStateChanged(state);
        }
    }

    /**
     * Rejects only a second start while one is in progress. Starting from running (3) is allowed.
     */
    public final boolean beginActivation(int mode) {
        if (this.state == 2) {
            return false;
        }
        this.cancelled = false;
        this.state = 2;
        this.mode = mode;
        // Listeners see the starting state before the timeout is scheduled. A timeout left over
        // from an earlier attempt is removed first.
        notifyListeners(2);
        cancelTimeout();
        this.timeoutTask = new ActivationTimeout(this, 2);
        // 30000 ms gives 30 s. ActivationTimeout kind 2 then stops the attempt if the state is
        // still 2.
        this.handler.postDelayed(this.timeoutTask, 30000L);
        return true;
    }

    public final void cancelTimeout() {
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
    }

    /**
     * 停止当前模式启动的服务进程
     */
    public final void stopActivation() {
        // Nothing was started, so there is no process to kill.
        if (mode == 0) return;
        int kind = ColorUtil.ordinal(mode);
        switch (kind) {
            case 0:// Root
                try {
                    Process process = Runtime.getRuntime().exec("su");
                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                    // Kills by the name given with --nice-name at launch. This works even if the
                    // launching process reference is gone.
                    os.writeBytes("killall -9 et_touch\n");
                    os.writeBytes("exit\n");
                    os.flush();
                    process.waitFor();
                } catch (Exception e) {
                    Log.e("RootActivation", "Failed to kill app_process", e);
                }
                if (rootActivator.process != null) {
                    rootActivator.process.destroy();
                }
                if (rootActivator.thread != null) {
                    rootActivator.thread.interrupt();
                    try {
                        rootActivator.thread.join(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    rootActivator.thread = null;
                }
                break;
            case 1:// Shizuku
                ShizukuActivator shizukuActivator = this.shizukuActivator;
                try {
                    // Same kill as the root path, sent through Shizuku without a shell. A null
                    // process means the call failed, and the kill is skipped.
                    ShizukuRemoteProcess proc = ShizukuActivator.startRemoteProcess(new String[]{"killall", "-9", "et_touch"}, null);
                    if (proc != null) {
                        proc.waitFor();
                    }
                } catch (Exception e) {
                    Log.e("ShizukuActivation", "Failed to kill app_process via Shizuku", e);
                }

                if (shizukuActivator.process != null) {
                    shizukuActivator.process.destroy();
                }
                if (shizukuActivator.thread != null) {
                    shizukuActivator.thread.interrupt();
                    try {
                        shizukuActivator.thread.join(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    shizukuActivator.thread = null;
                }
                break;
            case 2:// ADB
                this.adbActivator.stop();
                break;
            case 3:// Wireless
                // Same steps as AdbActivator.stop(), applied to the wireless activator's
                // connection.
                AdbActivator adbActivator = wirelessActivator.adbActivator;
                if (adbActivator.client != null) {
                    adbActivator.client.close();
                }
                if (adbActivator.thread != null) {
                    adbActivator.thread.interrupt();
                    try {
                        adbActivator.thread.join(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    adbActivator.thread = null;
                }
                break;
        }
    }

    // ==================== Root 模式 ====================
    public final void activateWithRoot() {
        // Mode 1. beginActivation returns false while another attempt is starting.
        if (!beginActivation(1)) {
            return;
        }
        RootActivator activator = rootActivator;

        // 通过 su 查询本应用的安装路径
        String packagePath = null;
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // Output has the form "package:/data/app/x/base.apk". The directory part becomes
            // packagePath, for example "/data/app/x".
            os.writeBytes("pm path moe.heroman.eventtest\n");
            os.writeBytes("exit\n");
            os.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("package:")) {
                    String path = line.substring("package:".length());
                    packagePath = path.substring(0, path.lastIndexOf('/'));
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String nativeLibraryDir = App.appContext.getApplicationInfo().nativeLibraryDir;
        // If either path is missing, onError resets the state to 1. The pending timeout then finds
        // a state other than 2 and does nothing.
        if (packagePath != null && nativeLibraryDir != null) {
            // The class path must be exported in the su shell because app_process is started from
            // that shell.
            String classPathCmd = MathUtil.concat("export CLASSPATH=", packagePath, "/base.apk\n");
            // The name et_touch is what stopActivation's killall matches. nativeLibraryDir is
            // passed to the touch process as its only argument.
            String launchCmd = MathUtil.concat("app_process /data/local/tmp --nice-name=et_touch moe.heroman.eventtest.shellprocess.TouchService ",
                    nativeLibraryDir, "\n");
            // 在后台线程启动服务进程
            (activator.thread = new Thread(new BackgroundTask((Object) activator, (Object) classPathCmd, (Object) launchCmd, 13))).start();
        } else {
            activator.listener.onError("Root activation failed: cannot resolve package or native library path");
        }
    }

    // ==================== Shizuku 模式 ====================
    public final void activateWithShizuku() {
        // Mode 2.
        if (!beginActivation(2)) {
            return;
        }
        ShizukuActivator activator = shizukuActivator;
        Context context = activator.context;
        ActivationDispatcher listener = activator.listener;

        // 检查 Shizuku 服务是否可用以及是否已授权
        IBinder binder = Shizuku.getBinder();
        // Each early return reports through the listener, which resets the state to idle.
        if (binder == null || !binder.pingBinder()) {
            listener.onError(context.getString(R.string.activation_shizuku_not_running));
            return;
        }
        if (Shizuku.checkSelfPermission() != 0) {
            listener.onError(context.getString(R.string.activation_shizuku_denied));
            return;
        }

        String packagePath = null;
        try {
            ShizukuRemoteProcess process = ShizukuActivator.startRemoteProcess(new String[]{"pm", "path", "moe.heroman.eventtest"}, null);
            if (process != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("package:")) {
                        String path = line.substring("package:".length());
                        packagePath = path.substring(0, path.lastIndexOf('/'));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String nativeLibraryDir = App.appContext.getApplicationInfo().nativeLibraryDir;
        if (packagePath != null && nativeLibraryDir != null) {
            // Shizuku runs an argument array without a shell, so the class path goes in as
            // -Djava.class.path instead of an exported variable.
            String[] cmd = {"app_process", MathUtil.concat("-Djava.class.path=", packagePath, "/base.apk"), "/data/local/tmp",
                    "--nice-name=et_touch", "moe.heroman.eventtest.shellprocess.TouchService", nativeLibraryDir};
            (activator.thread = new Thread(new BackgroundTask(activator, cmd, nativeLibraryDir, 14))).start();
        } else {
            listener.onError(context.getString(R.string.activation_no_native_path));
        }
    }

    // ==================== 无线 ADB 模式 ====================
    public final void activateWithWireless() {
        // Mode 4.
        if (!beginActivation(4)) {
            return;
        }
        int port = lastPort;
        WirelessActivator activator = wirelessActivator;
        // Fails fast only when there is neither a saved port nor a positive AdbPort.wireless().
        // WirelessPortFinder probes again on its own.
        if (port <= 0) {
            if (AdbPort.wireless() <= 0) {
                Log.e("WirelessActivation", "No valid ADB port available for wireless activation");
                activator.listener.onError("No wireless debugging connection found. Please ensure wireless debugging is enabled and paired.");
                return;
            }
        }
        AdbActivator adbActivator = activator.adbActivator;
        // Passes lastPort, which may be -1. In that case WirelessPortFinder skips its tcpip
        // fallback.
        WirelessPortFinder portFinder = new WirelessPortFinder(activator, port, 0);
        String nativeLibraryDir = App.appContext.getApplicationInfo().nativeLibraryDir;
        if (nativeLibraryDir == null) {
            adbActivator.listener.onError("Failed to get native library path");
            return;
        }
        (adbActivator.thread = new Thread(new BackgroundTask(adbActivator, portFinder, nativeLibraryDir, 12))).start();
    }

    public final void cancel() {
        // Only a starting or running activation can be cancelled.
        if (state != 2 && state != 3) {
            return;
        }
        // Must be set before stopActivation, so that the exit callback reports a stop rather than
        // an unexpected exit.
        cancelled = true;
        cancelTimeout();
        // 尝试停止已有的激活进程
        stopActivation();
        state = 1;
        // Cleared after stopActivation, which needs the old mode to pick what to kill.
        mode = 0;
        notifyListeners(1);
    }
}
