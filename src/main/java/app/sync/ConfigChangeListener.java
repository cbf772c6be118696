package app.sync;

/** ConfigChangeListener — owner of the lock LockedMessageHandler takes on a timeout message. */
public final class ConfigChangeListener {
    public final Object lock = new Object();
}
