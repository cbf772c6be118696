package app.activation;

/**
 * ROOT
 */
public final class RootActivator {

    /**
     * Volatile because stopActivation may read it from another thread.
     */
    public volatile Process process;

    /**
     * Set by activateWithRoot and cleared by stopActivation after a join of up to 2 s.
     */
    public Thread thread;

    public final ActivationDispatcher listener;

    public RootActivator(ActivationDispatcher listener) {
        this.listener = listener;
    }
}
