package app.activation;

import android.content.Context;

import java.lang.reflect.Method;

import moe.heroman.eventtest.App;

import rikka.shizuku.Shizuku;
import rikka.shizuku.ShizukuRemoteProcess;

/**
 *  Shizuku 启动器 (通过 Shizuku 执行 shell 命令)
 */
public final class ShizukuActivator {

    /**
     * Taken from App.appContext at construction, so App.appContext must already be set.
     */
    public final Context context;

    public volatile ShizukuRemoteProcess process;

    public Thread thread;

    public final ActivationDispatcher listener;

    public ShizukuActivator(ActivationDispatcher listener) {
        this.listener = listener;
        this.context = App.appContext;
    }

    // 通过反射调用 Shizuku 的内部方法创建远程进程
    public static ShizukuRemoteProcess startRemoteProcess(String[] cmd, String dir) {
        try {
            // The method is looked up by its (String[], String[], String) signature. It is invoked
            // statically with null for the middle argument.
            Method method = Shizuku.class.getDeclaredMethod("newProcess", new Class[]{
                    String[].class,
                    String[].class,
                    String.class
            });
            method.setAccessible(true);
            return (ShizukuRemoteProcess) method.invoke(null, cmd, null, dir);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
