package moe.shizuku.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import moe.shizuku.api.BinderContainer;

/**
 * ShizukuService — stand-in for the Shizuku server (the privileged service that the Shizuku app,
 * moe.shizuku.privileged.api, runs). Started, it hands its binder to the app's ShizukuProvider as
 * the real server does; it grants the app's permission request as its user answers (allow); it
 * runs the commands the app sends as processes of this machine, whose PATH starts with the phone's
 * stand-in commands (stubs/bin: pm, app_process, killall).
 */
public final class ShizukuService extends IShizukuService.Stub {
    /** The user's answer to the app's permission request. */
    public volatile boolean allow;
    public volatile boolean granted;
    private IShizukuApplication application;

    /** Starts the server for the app of context, with the permission granted already or not. */
    public static ShizukuService start(Context context, boolean granted) {
        ShizukuService service = new ShizukuService();
        service.granted = granted;
        Bundle extras = new Bundle();
        extras.putParcelable("moe.shizuku.privileged.api.intent.extra.BINDER", new BinderContainer(service));
        context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + ".shizuku"), "sendBinder", null, extras);
        return service;
    }

    @Override
    public void attachApplication(IShizukuApplication application, Bundle args) throws RemoteException {
        this.application = application;
        Bundle reply = new Bundle();
        reply.putInt("shizuku:attach-reply-uid", 2000);
        reply.putInt("shizuku:attach-reply-version", 13);
        reply.putString("shizuku:attach-reply-secontext", getSELinuxContext());
        reply.putBoolean("shizuku:attach-reply-permission-granted", granted);
        application.bindApplication(reply);
    }

    @Override
    public void requestPermission(int requestCode) throws RemoteException {
        granted = allow;
        Bundle reply = new Bundle();
        reply.putBoolean("shizuku:request-permission-reply-allowed", allow);
        application.dispatchRequestPermissionResult(requestCode, reply);
    }

    @Override
    public boolean checkSelfPermission() {
        return granted;
    }

    @Override
    public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        try {
            return new RemoteProcess(new ProcessBuilder(cmd).redirectErrorStream(true).start());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getVersion() {
        return 13;
    }

    @Override
    public int getUid() {
        return 2000;
    }

    @Override
    public int checkPermission(String permission) {
        return 0;
    }

    @Override
    public String getSELinuxContext() {
        return "u:r:shell:s0";
    }

    @Override
    public String getSystemProperty(String name, String defaultValue) {
        return defaultValue;
    }

    @Override
    public void setSystemProperty(String name, String value) {
    }

    @Override
    public int addUserService(IShizukuServiceConnection connection, Bundle options) {
        return -1;
    }

    @Override
    public int removeUserService(IShizukuServiceConnection connection, Bundle options) {
        return -1;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale() {
        return false;
    }

    @Override
    public void exit() {
    }

    @Override
    public void attachUserService(IBinder binder, Bundle options) {
    }

    @Override
    public void dispatchPackageChanged(Intent intent) {
    }

    @Override
    public boolean isHidden(int uid) {
        return false;
    }

    @Override
    public void dispatchPermissionConfirmationResult(int requestUid, int requestPid, int requestCode, Bundle data) {
    }

    @Override
    public int getFlagsForUid(int uid, int mask) {
        return 0;
    }

    @Override
    public void updateFlagsForUid(int uid, int mask, int value) {
    }

    /** A started command; its output reaches the app through a named pipe, as a real pipe would. */
    private static final class RemoteProcess extends IRemoteProcess.Stub {
        private final Process process;

        RemoteProcess(Process process) {
            this.process = process;
        }

        @Override
        public ParcelFileDescriptor getInputStream() {
            try {
                File pipe = File.createTempFile("shizuku", ".out");
                pipe.delete();
                new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
                new Thread(() -> {
                    try (OutputStream out = new FileOutputStream(pipe)) {
                        process.getInputStream().transferTo(out);
                    } catch (IOException ignored) {
                    }
                }).start();
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_ONLY);
                pipe.delete();
                return descriptor;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ParcelFileDescriptor getOutputStream() {
            return null;
        }

        @Override
        public ParcelFileDescriptor getErrorStream() {
            return null;
        }

        @Override
        public int waitFor() throws RemoteException {
            try {
                return process.waitFor();
            } catch (InterruptedException e) {
                throw new RemoteException(e.toString());
            }
        }

        @Override
        public int exitValue() {
            return process.exitValue();
        }

        @Override
        public void destroy() {
            process.destroy();
        }

        @Override
        public boolean alive() {
            return process.isAlive();
        }

        @Override
        public boolean waitForTimeout(long timeout, String unit) throws RemoteException {
            try {
                return process.waitFor(timeout, TimeUnit.valueOf(unit));
            } catch (InterruptedException e) {
                throw new RemoteException(e.toString());
            }
        }
    }
}
