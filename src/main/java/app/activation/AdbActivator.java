package app.activation;

import android.util.Log;

import java.io.ByteArrayOutputStream;

import moe.heroman.eventtest.adbhelper.AdbClient;
import moe.heroman.eventtest.adbhelper.AdbKey;

/**
 * Runs the service over an ADB connection; the wireless path uses it too. The same dispatcher
 * receives errors from both.
 */
public final class AdbActivator {// adb 方式

    /**
     * Volatile because stop() reads it from a thread other than the one running the connection.
     */
    public volatile AdbClient client;

    public Thread thread;

    public final ActivationDispatcher listener;

    public AdbActivator(ActivationDispatcher listener) {
        this.listener = listener;
    }

    /**
     * Returns the directory that holds this app's APK, or null on any failure. For example,
     * "package:/data/app/x/base.apk" gives "/data/app/x".
     */
    public static String getPackagePath(int port, AdbKey key) {
        try (AdbClient client = new AdbClient("127.0.0.1", port, key)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            client.connect();

            String cmd = "pm path moe.heroman.eventtest";
            client.shellCommand(cmd, output::write);

            String result = output.toString();
            // Only the first line with the "package:" prefix is used.
            for (String line : result.split("\n")) {
                if (!line.startsWith("package:")) {
                    continue;
                }

                line = line.substring("package:".length()).trim();

                int index = line.lastIndexOf('/');

                // If there is no '/', substring(0, -1) throws, and the catch below turns that into
                // a null result.
                return line.substring(0, index);
            }

        } catch (Exception e) {
            Log.e("AdbActivator", "Failed to get package path", e);
        }
        return null;
    }

    /**
     * Closing the client comes before the interrupt, because an interrupt alone does not end a
     * thread blocked in plain socket I/O.
     */
    public final void stop() {
        if (client != null) {
            client.close();
        }
        if (thread != null) {
            thread.interrupt();
            try {
                // Waits at most 2 s, then drops the reference whether or not the thread has ended.
                thread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
