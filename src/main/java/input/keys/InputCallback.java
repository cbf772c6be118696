package input.keys;

public interface InputCallback {
    void onStart();

    void onPressed( int x, int y );

    void onReleased( int x, int y );

    void deactivate();
}
