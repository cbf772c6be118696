package app.bridge;

import moe.heroman.eventtest.common.INativeBinderInterface;

/**
 * AppBridgeHelper — holds the binder of the privileged touch service (input grabbing, polling
 * rate, screenshots); null until the service has connected.
 */
public final class AppBridgeHelper {
    public static AppBridgeHelper instance;
    public volatile INativeBinderInterface nativeBinder;

    public static synchronized AppBridgeHelper getInstance() {
        if (instance == null) {
            instance = new AppBridgeHelper();
        }
        return instance;
    }
}
