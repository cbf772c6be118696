package app.overlay;

/** BooleanCallback — told when the position editor closes, with whether it saved. */
public interface BooleanCallback {
    void onResult(boolean save);
}
