package app.activation;

import java.lang.reflect.Method;

/** AdbPort — the port wireless debugging currently listens on. */
public final class AdbPort {

    /**
     * Reads the adb TLS port from the system properties. -1 when wireless debugging is off or the
     * property cannot be read.
     */
    public static int wireless() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, "service.adb.tls.port", -1);
        } catch (Exception ignored) {
            return -1;
        }
    }
}
