package app.activation;

public interface ActivationListener {

    /**
     * The values are 1 for idle, 2 for starting and 3 for running.
     */
    void onStateChanged(int state);

    /**
     * For ActivationManager listeners, this is always followed by onStateChanged(1).
     */
    void onError(String message);
}
