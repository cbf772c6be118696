package app.activation;

/**
 * 无线 ADB 启动器
 */
public final class WirelessActivator {

    public final ActivationDispatcher listener;

    public final AdbActivator adbActivator;

    public WirelessActivator(ActivationDispatcher listener) {
        this.listener = listener;
        // Shares the same dispatcher, so errors from either object reach the same manager.
        this.adbActivator = new AdbActivator(listener);
    }
}
