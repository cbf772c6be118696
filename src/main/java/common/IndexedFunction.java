package common;

import app.config.RemoteConfig;

/** IndexedFunction — kind 5: a weapon index to that weapon's curve tables in config. */
public final class IndexedFunction {
    public final int kind;
    public final RemoteConfig config;

    public IndexedFunction(int kind, RemoteConfig config) {
        this.kind = kind;
        this.config = config;
    }

    public final Object apply(int index) {
        return config.getGroup(index);
    }
}
