package app.popup;

/** SessionCallback — receives the outcome of a key-capture session: a two-key combo, one key, or cancel. */
public interface SessionCallback {
    void onRange(int first, int second);

    void onResult(int key);

    void onCancel();
}
